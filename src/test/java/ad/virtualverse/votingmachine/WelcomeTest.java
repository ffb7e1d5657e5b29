/*
 * Checks the welcome screen's buttons: after each click the tests read Host.nextStarted as the
 * intent the click started, and expect null where a click must only toast or open a dialog. One
 * test follows the storage permission request and the admin password dialog; the other checks that
 * every button shows, the colour of two buttons, and where each one leads.
 */
package ad.virtualverse.votingmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WelcomeTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own WelcomeActivity, built
     * through setup() with an explicit intent.
     */
    private final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class,
            new Intent(Host.app(), WelcomeActivity.class)).setup().get();

    private Intent click(int id) {
        welcome.findViewById(id).performClick();
        return Host.nextStarted();
    }

    private static String screen(Intent intent) {
        // getComponent is null for an implicit intent, so this is used only on intents that name a
        // screen.
        return intent.getComponent().getClassName();
    }

    private void password(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Runs the dialog's pending layout so the field has its real width before it is measured.
        ShadowLooper.idleMainLooper();
        EditText field = dialog.findViewById(R.id.et_account_old_pass);
        CharSequence hint = ((TextInputLayout) dialog.findViewById(R.id.til_password_dialog)).getHint();
        // Total padding includes any compound drawables, so the difference is the width left for
        // text, compared with the hint measured in the field's own paint.
        assertTrue(field.getWidth() - field.getTotalPaddingLeft() - field.getTotalPaddingRight()
                > field.getPaint().measureText(hint, 0, hint.length())); // the hint shows whole
        ((EditText) dialog.findViewById(R.id.et_account_old_pass)).setText(text);
        dialog.findViewById(R.id.bt_acount_pass_dialog_ok).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void evmAsksStorageAndAccountAsksPassword() {
        // The first started intent is the permission request the screen makes at start; after that
        // answer EVM asks again, and it opens MainActivity only once both storage permissions are
        // granted.
        Intent ask = Host.nextStarted();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
        shadowOf(welcome).receiveResult(ask, Activity.RESULT_CANCELED, null); // the user declines
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, click(R.id.bt_evm).getAction());
        assertTrue(Arrays.asList(shadowOf(welcome).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        shadowOf(welcome.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        assertEquals(MainActivity.class.getName(), screen(click(R.id.bt_evm)));

        // With no admin stored, Account opens at once with nacount "0"; after setAdmin it opens a
        // password dialog instead, starts nothing on a wrong password, and passes "1" once the
        // password matches.
        Intent account = click(R.id.bt_account);
        assertEquals(AccountActivity.class.getName(), screen(account));
        assertEquals("0", account.getStringExtra("nacount"));

        new MyDataBase(welcome).setAdmin("now", "admin@gmail.com", "1234");
        assertNull(click(R.id.bt_account));
        password("9999");
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertNull(Host.nextStarted());
        assertNull(click(R.id.bt_account));
        password("1234");
        assertEquals("1", Host.nextStarted().getStringExtra("nacount"));
    }

    @Test
    public void buttonsOpenTheirScreensAndIntents() throws Exception {
        Host.nextStarted(); // the storage permission request at start
        for (int id : new int[]{R.id.bt_evm, R.id.bt_account, R.id.bt_controller, R.id.bt_online_controlled,
                R.id.bt_help, R.id.bt_knowledge, R.id.bt_rate_us, R.id.bt_share, R.id.bt_pp}) {
            assertTrue(welcome.findViewById(id).isShown());
        }
        // with no control key EVM and "Control this by other" are white, and still show as buttons
        View screen = welcome.getWindow().getDecorView();
        // For each button, a point 8 pixels in from its left edge at mid-height must be white, and
        // the point halfway between the window's left edge and the button must not be; for a
        // button at x = 40 these are x = 48 and x = 20.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        for (int id : new int[]{R.id.bt_evm, R.id.bt_online_controlled}) {
            View button = welcome.findViewById(id);
            int[] at = new int[2];
            button.getLocationInWindow(at);
            int h = button.getHeight();
            assertEquals(Color.WHITE, shot.getPixel(at[0] + 8, at[1] + h / 2));
            assertNotEquals(Color.WHITE, shot.getPixel(at[0] / 2, at[1] + h / 2));
        }
        // Without an admin account the remote-controlled screen does not open, while the
        // controller screen opens regardless.
        assertNull(click(R.id.bt_online_controlled));
        assertEquals("Set admin account and password first\nfor security of this page", ShadowToast.getTextOfLatestToast());
        assertEquals(FbControllerActivity.class.getName(), screen(click(R.id.bt_controller)));

        Intent rate = click(R.id.bt_rate_us);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=ad.virtualverse.votingmachine"), rate.getData());
        // Share starts a chooser; the send intent sits in its EXTRA_INTENT and carries the same
        // store link as Rate us.
        Intent share = click(R.id.bt_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(rate.getDataString(), share.getStringExtra(Intent.EXTRA_TEXT));

        // With the network off the privacy policy button only toasts; once the network is back it
        // opens PrivacyPolicyActivity.
        Host.network(false);
        assertNull(click(R.id.bt_pp));
        assertEquals("Internet connection not available", ShadowToast.getTextOfLatestToast());
        Host.network(true);
        assertEquals(PrivacyPolicyActivity.class.getName(), screen(click(R.id.bt_pp)));

        // Help and Knowledge are built from the intents their clicks started; found.get(0) throws
        // if no view shows the help_about text.
        Activity help = Robolectric.buildActivity(HelpActivity.class, click(R.id.bt_help)).setup().get();
        ArrayList<View> found = new ArrayList<>();
        help.getWindow().getDecorView().findViewsWithText(found, help.getString(R.string.help_about), View.FIND_VIEWS_WITH_TEXT);
        assertTrue(found.get(0).isShown());

        Activity knowledge = Robolectric.buildActivity(KnowledgeActivity.class, click(R.id.bt_knowledge)).setup().get();
        TextView text = knowledge.findViewById(R.id.tv_knowledge);
        assertTrue(text.isShown());
        // The text must match the evmdetail.txt asset, trimmed on both sides; the asset's bytes
        // are decoded with the default charset.
        assertEquals(new String(knowledge.getAssets().open("evmdetail.txt").readAllBytes()).trim(), text.getText().toString().trim());
    }
}
