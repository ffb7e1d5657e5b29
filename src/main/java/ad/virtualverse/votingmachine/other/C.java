package ad.virtualverse.votingmachine.other;

/**
 * The app's server and media storage. Here both are the stand-in in stubs/appserver, running on
 * this machine.
 */
public class C {
    public static final String base_url = "http://localhost:8765/";
    public static final String login = "login";
    public static final String privacy_policy = "privacy-policy.html";
    public static final String media_url = "https://localhost:8766/storage/";
}
