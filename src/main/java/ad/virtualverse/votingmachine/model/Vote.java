/*
 * Plain holder for one cast vote: its row id, timestamp, chosen candidate name and voter name, all
 * kept as strings.
 */
package ad.virtualverse.votingmachine.model;

public class Vote {
    public String id,time,candidate,voter;

    public Vote() {
    }

    /**
     * Arguments go in the order id, time, candidate, voter, which is the order getVotingDataFull
     * passes them.
     */
    public Vote(String id, String time, String candidate, String voter) {
        this.id = id;
        this.time = time;
        this.candidate = candidate;
        this.voter = voter;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTime(String time) { this.time = time; }

    public void setCandidate(String candidate){
        this.candidate = candidate;
    }

    public void setVoter(String voter) {
        this.voter = voter;
    }
}
