package ad.virtualverse.votingmachine.model;

/**
 * The server's reply to a login.
 */
public class UserModel {
    public boolean success;
}
