/*
 * Robolectric tests of the account screen. They cover entering and checking the admin email and
 * password, the password gate Home puts in front of an existing account, deleting that account,
 * and the detour a controlled election takes when no admin exists. Each test drives real clicks
 * and reads the toasts and dialogs that follow.
 */
package ad.virtualverse.votingmachine;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import ad.virtualverse.votingmachine.other.MyDataBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** Clicks a Home button and builds the screen it starts. */
    private static AccountActivity fromHome(int button) {
        // Builds Home, then builds AccountActivity from the intent Home started, so the screen
        // gets the same extras a user's tap would give it.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Host.click(home.findViewById(button));
        return Robolectric.buildActivity(AccountActivity.class, Host.nextStarted()).setup().get();
    }

    private static String save(AccountActivity a, String email, String pass, String confirm) {
        ((EditText) a.findViewById(R.id.etAccountEmail)).setText(email);
        ((EditText) a.findViewById(R.id.etPassword)).setText(pass);
        ((EditText) a.findViewById(R.id.etConfirmPassword)).setText(confirm);
        Host.click(a.findViewById(R.id.bt_account_save));
        // Only the latest toast is read, so a save that shows no toast returns whatever earlier
        // toast is still recorded.
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(Dialog d) {
        return ((TextView) d.findViewById(R.id.tv)).getText().toString();
    }

    @Test
    public void setAccountChecksInputAndStoresIt() {
        AccountActivity a = fromHome(R.id.bt_account);
        // The checks run in order: the email must be a Gmail address, then both password fields
        // need four or more characters, and only then must the two fields match.
        assertEquals("Email not valid!", save(a, "voter@yahoo.com", "1234", "1234"));
        assertEquals("Password must be at least 4 character long", save(a, "voter@gmail.com", "123", "1234"));
        assertEquals("Password must be at least 4 character long", save(a, "voter@gmail.com", "1234", "123"));
        assertEquals("Password does not match", save(a, "voter@gmail.com", "1234", "1235"));
        MyDataBase mdb = new MyDataBase(a);
        // None of the rejected saves stored an admin row.
        assertEquals(0, mdb.countAdmin());

        save(a, "voter@gmail.com", "1234", "1234");
        assertEquals("voter@gmail.com", mdb.getEmail());
        assertEquals("1234", mdb.getPassword());
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("it's protected by password", text(done));
        // Confirming the done dialog closes the screen without opening another one.
        Host.click(done.findViewById(R.id.v_positive));
        assertTrue(a.isFinishing());
        assertNull(Host.nextStarted());

        Host.click(a.findViewById(R.id.bt_help));
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        assertTrue(text(help).startsWith("If you want to organize election"));
    }

    @Test
    public void adminAccountNeedsPasswordAndCanBeDeleted() {
        MyDataBase mdb = new MyDataBase(Host.app());
        // An existing admin makes Home ask for its password before it opens the account screen.
        mdb.setAdmin("now", "voter@gmail.com", "1234");

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Host.click(home.findViewById(R.id.bt_account));
        Dialog pass = ShadowDialog.getLatestDialog();
        ((EditText) pass.findViewById(R.id.et_account_old_pass)).setText("4321");
        Host.click(pass.findViewById(R.id.bt_acount_pass_dialog_ok));
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        // A wrong password closes the dialog with a toast and opens nothing.
        assertFalse(pass.isShowing());
        assertNull(Host.nextStarted());

        Host.click(home.findViewById(R.id.bt_account));
        pass = ShadowDialog.getLatestDialog();
        ((EditText) pass.findViewById(R.id.et_account_old_pass)).setText("1234");
        Host.click(pass.findViewById(R.id.bt_acount_pass_dialog_ok));
        AccountActivity a = Robolectric.buildActivity(AccountActivity.class, Host.nextStarted()).setup().get();
        // After the right password, the screen opens filled with the stored email.
        assertEquals("voter@gmail.com", ((EditText) a.findViewById(R.id.etAccountEmail)).getText().toString());

        Host.click(a.findViewById(R.id.bt_delete_account));
        Dialog delete = ShadowDialog.getLatestDialog();
        assertEquals("Delete account ?", text(delete));
        // Cancelling the confirm dialog leaves the admin row in place; confirming it removes the
        // row and closes the screen.
        Host.click(delete.findViewById(R.id.v_negative));
        assertEquals(1, mdb.countAdmin());
        Host.click(a.findViewById(R.id.bt_delete_account));
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.v_positive));
        assertEquals(0, mdb.countAdmin());
        assertTrue(a.isFinishing());
    }

    @Test
    public void controlledWithoutAdminSetsAccountFirst() {
        AccountActivity a = fromHome(R.id.bt_online_controlled);
        // Coming from the controlled button with no admin, the screen first asks for an account,
        // and confirming its save moves on to SetControlledActivity.
        assertEquals("Set admin account and password first\nfor security of this page", ShadowToast.getTextOfLatestToast());
        save(a, "voter@gmail.com", "1234", "1234");
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.v_positive));
        assertEquals(SetControlledActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
    }
}
