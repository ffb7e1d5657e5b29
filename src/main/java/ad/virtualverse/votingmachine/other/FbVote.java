/*
 * Holds a single isBallotEnable flag, set by its constructor.
 */
package ad.virtualverse.votingmachine.other;

public class FbVote {

    public boolean isBallotEnable = false;

    public FbVote(boolean isBallotEnable) {
        this.isBallotEnable = isBallotEnable;
    }
}
