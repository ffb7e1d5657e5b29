package ad.virtualverse.votingmachine.Other;

public class Candidate {
    public String name;
    public String sign_url;

    public Candidate() {

    }

    public Candidate(String name, String sign_url) {
        this.name = name;
        this.sign_url = sign_url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String sign_url) {
        this.sign_url = sign_url;
    }
}
