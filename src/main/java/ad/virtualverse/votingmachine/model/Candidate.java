package ad.virtualverse.votingmachine.model;

public class Candidate {
    public String name;
    public String pic_path;

    public Candidate() {

    }

    public Candidate(String name, String sign_url) {
        this.name = name;
        this.pic_path = sign_url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String sign_url) {
        this.pic_path = sign_url;
    }
}
