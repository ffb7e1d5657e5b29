/*
 * Runs a controller phone and a controlled phone in one process against the Firebase database,
 * reading key nodes under SP.DATAKEY back through node. The controller generates a 13-digit key
 * whose node holds isBallotEnable; the controlled phone joins with that key, and when the
 * controller sets the flag true the controlled screen swaps its control fragment for the ballot
 * fragment, takes one vote and sets the flag false again. Each generated key is recorded in keys
 * so tearDown removes its node. Main-looper time is advanced by hand, so the activities' delays
 * are stepped through exactly.
 */
package ad.virtualverse.votingmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.virtualverse.votingmachine.other.FbVote;
import ad.virtualverse.votingmachine.other.MyDataBase;
import ad.virtualverse.votingmachine.other.SP;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The controller phone and the controlled phone, through the database stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest {
    /**
     * Text of the controller's button while no vote is open.
     */
    private static final String ALLOW = "Ballot Controller.\nAllow voting";
    /**
     * Keys whose nodes a test created; removed afterwards because the database tree persists
     * across tests in the process.
     */
    private final List<String> keys = new ArrayList<>();
    private HomeActivity home;

    @Before
    public void setUp() {
        SP.saveIsFirst(Host.app(), false);
        Host.network(true);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** The stand-in's tree lives as long as the process: drop the nodes made here. */
    @After
    public void tearDown() {
        for (String key : keys) {
            FirebaseDatabase.getInstance().getReference(SP.DATAKEY).child(key).removeValue();
        }
    }

    @Test
    public void controllerGeneratesShowsAndDeletesKey() {
        FbControllerActivity ctl = openController();
        // With no network the generate tap only toasts, so no key is saved.
        Host.network(false);
        ctl.findViewById(R.id.bt_generate_key).performClick();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals("", SP.getControllerKey(ctl));

        Host.network(true);
        String key = generateKey(ctl);
        // The pattern requires 13 digits with no leading zero, e.g. 1234567890123.
        assertTrue(key, key.matches("[1-9][0-9]{12}"));
        // A new key's node starts with voting not allowed.
        assertEquals(false, node(key).child("isBallotEnable").getValue());
        Button allow = ctl.findViewById(R.id.bt_ballot_controller);
        assertTrue(allow.isEnabled());
        assertEquals(ALLOW, allow.getText().toString());
        assertEquals(View.INVISIBLE, ctl.findViewById(R.id.bt_generate_key).getVisibility());

        TextView tvKey = ctl.findViewById(R.id.tv_key);
        assertEquals(key, tvKey.getText().toString());
        // Generate key showed it 10 s ago by now (1 s passed in generateKey).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals("", tvKey.getText().toString());
        ctl.findViewById(R.id.bt_see_key).performClick();
        // See key shows it again for exactly 10 s: still shown at 9.9 s, cleared at 10 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9900));
        assertEquals(key, tvKey.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("", tvKey.getText().toString());

        ctl.findViewById(R.id.bt_help_key).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        help.findViewById(R.id.bt_ok).performClick();
        assertFalse(help.isShowing());

        ctl.findViewById(R.id.bt_delete_key).performClick();
        Button delete = ShadowDialog.getLatestDialog().findViewById(R.id.v_positive);
        assertEquals("DELETE", delete.getText().toString());
        delete.performClick();
        // A null value means the node is gone from the database.
        assertNull(node(key).getValue());
        assertEquals("", SP.getControllerKey(ctl));
        assertEquals("Key deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, ctl.findViewById(R.id.bt_generate_key).getVisibility());
    }

    @Test
    public void controlledPhoneJoinsAndTheControllerAllowsEachVote() {
        MyDataBase mdb = new MyDataBase(Host.app());
        // The admin password 1234 is what the controlled-phone dialog asks for below; the two
        // candidates fill the ballot list.
        mdb.setAdmin("now", "admin@gmail.com", "1234");
        mdb.setCand("Asha", "");
        mdb.setCand("Bilal", "");
        SP.saveClose(Host.app(), false);
        Host.firebase();

        FbControllerActivity ctl = openController();
        String key = generateKey(ctl);
        // Both phones share these preferences here: the second phone has no controller key.
        SP.saveControllerKey(Host.app(), "");

        home.findViewById(R.id.bt_online_controlled).performClick();
        Dialog pass = ShadowDialog.getLatestDialog();
        ((EditText) pass.findViewById(R.id.et_account_old_pass)).setText("1234");
        pass.findViewById(R.id.bt_acount_pass_dialog_ok).performClick();
        Intent toControlled = Host.nextStarted();
        assertEquals(SetControlledActivity.class.getName(), toControlled.getComponent().getClassName());
        SetControlledActivity controlled = Robolectric.buildActivity(SetControlledActivity.class, toControlled).setup().get();
        ((EditText) controlled.findViewById(R.id.et_key_controlled)).setText(key);
        controlled.findViewById(R.id.bt_okey_controlled).performClick();
        // Checking the key reads the database, whose reply is delivered on the main looper.
        ShadowLooper.idleMainLooper();
        assertEquals(key, SP.getControlKey(controlled));
        ShadowDialog.getLatestDialog().findViewById(R.id.v_positive).performClick();
        assertTrue(controlled.isFinishing());
        Intent toMain = Host.nextStarted();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        ShadowLooper.idleMainLooper();
        // Until the controller allows a vote, the controlled screen shows the control fragment and
        // its ballot button is disabled.
        assertTrue(current(main) instanceof ControlUnitFragment);
        assertFalse(main.findViewById(R.id.bt_ballot).isEnabled());

        // Back on the controller phone, with its own key.
        SP.saveControllerKey(Host.app(), key);
        Button allow = ctl.findViewById(R.id.bt_ballot_controller);
        allow.performClick();
        // 100 ms lets the database write reach the controlled phone's listener before the flag and
        // fragment are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(true, node(key).child("isBallotEnable").getValue());
        // The controller shows "wait" while a vote is open.
        assertEquals("wait", allow.getText().toString());
        assertTrue(current(main) instanceof BallotUnitFragment);

        RecyclerView rv = main.findViewById(R.id.rv_ballot_unit);
        // a quick second tap, before the node is read back, counts no second vote
        View vote = rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_vote_ballot);
        // Position 1 is the second candidate set up above, so the recorded vote must be for Bilal.
        vote.performClick();
        vote.performClick();
        // 600 ms covers storing the vote, resetting the flag to false and both screens reacting to
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(false, node(key).child("isBallotEnable").getValue());
        // Two taps, one vote.
        assertEquals(1, mdb.countVoting());
        assertEquals("Bilal", mdb.getVotingDataFull().get(0).candidate);
        assertTrue(current(main) instanceof ControlUnitFragment);
        assertTrue(allow.isEnabled());
        assertEquals(ALLOW, allow.getText().toString());
    }

    @Test
    public void controlledKeyChecksAndRemoveControl() {
        home.findViewById(R.id.bt_online_controlled).performClick();
        Intent toAccount = Host.nextStarted();
        assertEquals(AccountActivity.class.getName(), toAccount.getComponent().getClassName());
        assertEquals("controlled", toAccount.getStringExtra("from"));

        // This phone is itself a controller, with a key that exists.
        SP.saveControllerKey(Host.app(), "1234567890123");
        keys.add("1234567890123");
        FirebaseDatabase.getInstance().getReference(SP.DATAKEY).child("1234567890123").setValue(new FbVote(false));
        // Built with no intent, as the controlled phone here needs nothing from Home.
        SetControlledActivity controlled = Robolectric.buildActivity(SetControlledActivity.class).setup().get();
        EditText et = controlled.findViewById(R.id.et_key_controlled);
        View ok = controlled.findViewById(R.id.bt_okey_controlled);
        // Each case pairs a typed key with its expected toast: empty, this phone's own controller
        // key, a 13-digit key with no node, and a non-numeric key.
        String[][] cases = {
                {"", "Please Enter Controller key"},
                {"1234567890123", "This key exist in this device, controller and controlled voting machine must be different device"},
                {"9999999999999", "This key not exist.\nEnter correct controller key"},
                {"12.34", "This key not exist.\nEnter correct controller key"}};
        for (String[] c : cases) {
            et.setText(c[0]);
            ok.performClick();
            // The existence check answers through the looper, so it is idled before the toast is
            // read.
            ShadowLooper.idleMainLooper();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        Host.network(false);
        // Without network the check stops at the toast and no control key is saved.
        ok.performClick();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals("", SP.getControlKey(controlled));

        // Saved directly so remove control has a key to clear.
        SP.saveControlKey(controlled, "1234567890123");
        controlled.findViewById(R.id.bt_remove_control).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.v_positive).performClick();
        assertEquals("", SP.getControlKey(controlled));
        assertEquals("control removed.", ShadowToast.getTextOfLatestToast());
        // After removal the key field is shown again for a new key.
        assertEquals(View.VISIBLE, et.getVisibility());
    }

    private FbControllerActivity openController() {
        home.findViewById(R.id.bt_controller).performClick();
        Intent intent = Host.nextStarted();
        assertEquals(FbControllerActivity.class.getName(), intent.getComponent().getClassName());
        // The started intent is replayed so the controller is built with whatever Home put in it.
        return Robolectric.buildActivity(FbControllerActivity.class, intent).setup().get();
    }

    private String generateKey(FbControllerActivity ctl) {
        ctl.findViewById(R.id.bt_generate_key).performClick();
        // past the controller's 500 ms delay after it hears the node is false
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The key is read from what the controller saved, and recorded so tearDown deletes its
        // node.
        String key = SP.getControllerKey(ctl);
        keys.add(key);
        return key;
    }

    private static androidx.fragment.app.Fragment current(MainActivity main) {
        // The fragment now in the main container, used to tell the control state from the ballot
        // state.
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** Reads the node back as any client of the database would. */
    private static DataSnapshot node(String key) {
        // One-element array so the anonymous listener can hand its snapshot out.
        DataSnapshot[] got = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(SP.DATAKEY).child(key).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                got[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The listener is called on the main looper, so idling it fills got; null comes back if no
        // reply arrived by then.
        ShadowLooper.idleMainLooper();
        return got[0];
    }
}
