package ad.virtualverse.votingmachine.other;

/**
 * The app's server. Here it is the stand-in in stubs/appserver, running on this machine.
 */
public class C {
    public static final String base_url = "http://localhost:8765/";
    public static final String login = "login";
    public static final String privacy_policy = "privacy-policy.html";
}
