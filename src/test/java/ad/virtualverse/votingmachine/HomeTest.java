/*
 * Robolectric tests of Home: the one-time notice, the popup menu's rate, share and privacy policy
 * items, the screens its buttons start, and how a saved control key changes two buttons.
 */
package ad.virtualverse.votingmachine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import ad.virtualverse.votingmachine.other.SP;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void firstRunNoticeShowsOnce() {
        // The first start shows the notice, and confirming it dismisses it.
        Host.home();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertTrue(((TextView) notice.findViewById(R.id.tv)).getText().toString().contains("procedure of real EVM"));
        Host.click(notice.findViewById(R.id.v_positive));
        assertFalse(notice.isShowing());

        Host.home();
        // A second Home shows no new dialog, so the latest one is still the first notice: the
        // confirmation is remembered.
        assertSame(notice, ShadowDialog.getLatestDialog());
    }

    @Test
    public void menuRateShareAndPrivacyPolicy() {
        HomeActivity a = Host.home();
        // The popup's content view exists before the popup is shown, so its items can be looked up
        // in advance.
        View menu = a.mypopupWindow.getContentView();
        String store = "https://play.google.com/store/apps/details?id=ad.virtualverse.votingmachine";

        Host.click(a.findViewById(R.id.iv_menues));
        assertTrue(a.mypopupWindow.isShowing());
        Host.click(menu.findViewById(R.id.menu_rate_us));
        // Choosing an item closes the popup.
        assertFalse(a.mypopupWindow.isShowing());
        Intent rate = Host.nextStarted();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(store, rate.getDataString());

        Host.click(menu.findViewById(R.id.menu_share));
        Intent chooser = Host.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share goes through a chooser; the ACTION_SEND intent inside its EXTRA_INTENT carries the
        // store link as text.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(store, share.getStringExtra(Intent.EXTRA_TEXT));

        Host.network(false);
        Host.click(menu.findViewById(R.id.menu_pp));
        // When offline, the privacy policy item starts nothing and only shows a toast.
        assertNull(Host.nextStarted());
        assertEquals("Internet connection not available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buttonsStartTheirScreens() {
        HomeActivity a = Host.home();
        Host.click(a.findViewById(R.id.bt_evm));
        // Without permissions, the EVM button only requests them and starts nothing else; CAMERA
        // is among those requested.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", Host.nextStarted().getAction());
        assertNull(Host.nextStarted());
        assertTrue(Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));
        // Granting every permission the activity lists makes the same button start MainActivity.
        shadowOf(a.getApplication()).grantPermissions(a.permissions.toArray(new String[0]));
        Host.click(a.findViewById(R.id.bt_evm));
        assertEquals(MainActivity.class.getName(), Host.nextStarted().getComponent().getClassName());

        Host.click(a.findViewById(R.id.bt_account));
        Intent account = Host.nextStarted();
        assertEquals(AccountActivity.class.getName(), account.getComponent().getClassName());
        // With no admin stored, the account screen receives "0" under the extra "nacount", and
        // Home asks for no password.
        assertEquals("0", account.getStringExtra("nacount"));

        Host.click(a.findViewById(R.id.bt_controller));
        assertEquals(FbControllerActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        Host.click(a.findViewById(R.id.bt_info));
        assertEquals(InfoActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
    }

    @Test
    public void buttonsFollowTheControlKey() {
        HomeActivity a = Host.home();
        TextView evm = a.findViewById(R.id.bt_evm), controlled = a.findViewById(R.id.bt_online_controlled);
        // With no control key, the EVM button has no tint.
        assertNull(evm.getBackgroundTintList());
        assertEquals("Control this by other", controlled.getText().toString());

        // After a key is saved, a newly built Home tints both buttons green and relabels the
        // controlled one.
        SP.saveControlKey(a, "1234567890123");
        a = Host.home();
        evm = a.findViewById(R.id.bt_evm);
        controlled = a.findViewById(R.id.bt_online_controlled);
        int green = a.getColor(R.color.colorGreen);
        assertEquals(green, evm.getBackgroundTintList().getDefaultColor());
        assertEquals(green, controlled.getBackgroundTintList().getDefaultColor());
        assertEquals("Controlled by other", controlled.getText().toString());
    }
}
