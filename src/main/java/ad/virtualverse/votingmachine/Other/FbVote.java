package ad.virtualverse.votingmachine.Other;

public class FbVote {

    public boolean isBallotEnable = false;

    public FbVote(boolean isBallotEnable) {
        this.isBallotEnable = isBallotEnable;
    }
}
