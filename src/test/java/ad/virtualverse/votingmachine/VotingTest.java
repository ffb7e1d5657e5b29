/*
 * Drives the voting machine as a user would: evm() goes from Home to the EVM activity, and the
 * helpers act on whatever fragment fills main_container at that moment, so each click and display
 * read follows the current screen. Waits are made by advancing the paused main looper, and results
 * are checked through toasts, SP flags and votes read back through a MyDataBase on the same
 * application.
 */
package ad.virtualverse.votingmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import ad.virtualverse.votingmachine.model.Vote;
import ad.virtualverse.votingmachine.other.MyDataBase;
import ad.virtualverse.votingmachine.other.SP;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VotingTest {

    MainActivity main;
    MyDataBase db;

    /** Home -> EVM, as a user does, with the permissions that Home asks for granted. */
    static MainActivity evm() {
        Host.firebase();
        // Granted before Home is built, so they already hold when Home is created and resumed.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.POST_NOTIFICATIONS);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.bt_evm).performClick();
        // Robolectric records a started activity but does not create it, so the intent taken from
        // Host.nextStarted after the click is used to build MainActivity.
        return Robolectric.buildActivity(MainActivity.class, Host.nextStarted()).setup().get();
    }

    void openEvm() {
        db = new MyDataBase(Host.app());
        main = evm();
    }

    Fragment shown() {
        // Looked up on each call, since the fragment in main_container changes as the screen
        // changes.
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    void click(int id) {
        shown().requireView().findViewById(id).performClick();
    }

    String display() {
        return ((TextView) shown().requireView().findViewById(R.id.tv_display)).getText().toString();
    }

    static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task due within that span; the
        // tests use these waits to let delayed steps happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The view has height and lies on the screen, not under a cover. */
    void onScreen(int... ids) {
        for (int id : ids) {
            View view = shown().requireView().findViewById(id);
            assertTrue(view.getHeight() > 0 && view.getGlobalVisibleRect(new Rect()));
        }
    }

    @Test
    public void voteCountAndResult() throws Exception {
        openEvm();
        // Ann gets a picture file made in the app's external files folder and Bob gets none, so
        // only the first ballot row should show an image.
        File picture = new File(main.getExternalFilesDir(""), "ann.png");
        CandidatesTest.image(new FileOutputStream(picture));
        db.setCand("Ann", picture.getPath());
        db.setCand("Bob", null);
        assertTrue(shown() instanceof ControlUnitFragment);

        // At first voting counts as closed, so the ballot button only shows this toast.
        click(R.id.bt_ballot);
        assertEquals("Voting is closed now, \nPress Clear and start voting", ShadowToast.getTextOfLatestToast());

        click(R.id.bt_cvr1);
        click(R.id.bt_cvr2);
        idle(3000);
        assertTrue(SP.getCoverIsOpen2(main));
        onScreen(R.id.btn_setcand_controlunit, R.id.bt_close, R.id.bt_clear, R.id.bt_result, R.id.bt_print);
        click(R.id.bt_clear);
        assertFalse(SP.getClose(main));

        click(R.id.bt_ballot);
        idle(200);
        assertTrue(shown() instanceof BallotUnitFragment);
        // Two waits: the first lets the ballot fragment replace the control unit, the second lets
        // the RecyclerView bind its rows before they are read.
        idle(100);
        RecyclerView rv = shown().requireView().findViewById(R.id.rv_ballot_unit);
        // Row 0 is Ann, whose picture loads 600 pixels wide; row 1 is Bob, whose vote button is
        // pressed.
        ImageView sign = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_sign_ballot);
        assertEquals(600, ((BitmapDrawable) sign.getDrawable()).getBitmap().getWidth());
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_vote_ballot).performClick();
        List<Vote> votes = db.getVotingDataFull();
        assertEquals(1, votes.size());
        assertEquals("Bob", votes.get(0).candidate);

        idle(200);
        Fragment control = shown();
        assertTrue(control instanceof ControlUnitFragment);
        assertEquals("Bob", display());
        // A second ballot press right after the vote changes no fragment and shows no toast, and
        // the display is empty once a further 300 + 1600 ms have passed.
        int toasts = ShadowToast.shownToastCount();
        click(R.id.bt_ballot);
        idle(300);
        assertSame(control, shown());
        assertEquals(toasts, ShadowToast.shownToastCount());
        idle(1600);
        assertEquals("", display());

        click(R.id.bt_total);
        assertEquals("Total votes  1", display());
        click(R.id.bt_close);
        assertTrue(SP.getClose(main));
        click(R.id.bt_result);
        // Results come one line every two seconds in candidate order, not vote order: idle(0) runs
        // the first at once, Ann with 0, then Bob with 1, then End.
        idle(0);
        assertEquals("1.  Ann   0 vote", display());
        idle(2000);
        assertEquals("2.  Bob   1 vote", display());
        idle(2000);
        assertEquals("End", display());

        ((CompoundButton) shown().requireView().findViewById(R.id.switch_cvr2)).setChecked(false);
        idle(3000);
        assertFalse(SP.getCoverIsOpen2(main));
    }

    @Test
    public void guardsOfBallotClearAndCovers() {
        openEvm();
        // Only cover 2 is opened; clear then opens voting with no candidates stored, so the ballot
        // is refused for the empty list and a second clear is refused because voting is open.
        click(R.id.bt_cvr2);
        idle(3000);
        click(R.id.bt_clear);
        click(R.id.bt_ballot);
        assertEquals("Set candidates first", ShadowToast.getTextOfLatestToast());
        idle(300);
        assertTrue(shown() instanceof ControlUnitFragment);
        click(R.id.bt_clear);
        assertEquals("Voting is open, close first", ShadowToast.getTextOfLatestToast());

        db.setAdmin("now", "admin@gmail.com", "1234");
        // With an admin stored, cover 1 asks for the password in a dialog; a wrong one gives a
        // toast and the cover stays shut.
        click(R.id.bt_cvr1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_account_old_pass)).setText("12345");
        dialog.findViewById(R.id.bt_acount_pass_dialog_ok).performClick();
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        idle(3000);
        assertFalse(SP.getCoverIsOpen1(main));

        click(R.id.bt_cvr1);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_account_old_pass)).setText("1234");
        dialog.findViewById(R.id.bt_acount_pass_dialog_ok).performClick();
        assertFalse(dialog.isShowing());
        idle(3000);
        assertTrue(SP.getCoverIsOpen1(main));
        assertEquals(TextView.VISIBLE, shown().requireView().findViewById(R.id.switch_cvr1).getVisibility());
    }
}
