/*
 * Plain holder for a candidate's name and picture path, as read from the candidates table.
 */
package ad.virtualverse.votingmachine.model;

public class Candidate {
    public String name;
    public String pic_path;

    public Candidate() {

    }

    public Candidate(String name, String pic_path) {
        this.name = name;
        this.pic_path = pic_path;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * setUrl writes pic_path; there is no separate URL field.
     */
    public void setUrl(String pic_path) {
        this.pic_path = pic_path;
    }
}
