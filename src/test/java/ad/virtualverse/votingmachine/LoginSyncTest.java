/*
 * Checks that an account saved on the Account screen is sent to the server the next time Home
 * starts, that a login the server rejects leaves the account unsynced, and that the privacy policy
 * page is served at the URL the app loads. Each test gets a fresh AppServer on the default port,
 * started before and stopped after it. Progress is observed through SP.getLocalAccountUpdated and
 * through the log entries tagged "response" that Home's login writes per reply.
 */
package ad.virtualverse.votingmachine;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import ad.virtualverse.votingmachine.other.C;
import ad.virtualverse.votingmachine.other.MyDataBase;
import ad.virtualverse.votingmachine.other.SP;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.HttpURLConnection;
import java.net.URL;

import appserver.AppServer;

/** Account sync with the app's server at Home start, and the policy page it serves. */
@RunWith(RobolectricTestRunner.class)
public class LoginSyncTest {

    private AppServer server;

    @Before
    public void startServer() throws Exception {
        server = AppServer.start(AppServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Server replies HomeActivity.login has received (it logs each one). */
    private static int replies() {
        // Counts every entry logged so far under that tag; the tests wait for exact totals, one
        // more per Home start.
        return ShadowLog.getLogsForTag("response").size();
    }

    @Test
    public void accountSavedIsSyncedAtNextHomeStart() throws Exception {
        Host.click(Host.home().findViewById(R.id.bt_account));
        AccountActivity a = Robolectric.buildActivity(AccountActivity.class, Host.nextStarted()).setup().get();
        ((EditText) a.findViewById(R.id.etAccountEmail)).setText("voter@gmail.com");
        ((EditText) a.findViewById(R.id.etPassword)).setText("1234");
        ((EditText) a.findViewById(R.id.etConfirmPassword)).setText("1234");
        Host.click(a.findViewById(R.id.bt_account_save));
        Dialog done = ShadowDialog.getLatestDialog();
        Host.click(done.findViewById(R.id.v_positive));
        // Saving only stores the account locally; the flag stays false until a Home start has
        // synced it.
        assertFalse(SP.getLocalAccountUpdated(a));

        Host.home();
        Host.idleUntil(() -> SP.getLocalAccountUpdated(Host.app()));
        // The save dialog is still the latest one, so the syncing Home start showed no dialog of
        // its own.
        assertSame(done, ShadowDialog.getLatestDialog());
    }

    @Test
    public void olderAccountGetsNoticeOnceAndWrongPasswordStaysUnsynced() throws Exception {
        // Registers the email on the server with password 1111 directly over HTTP, so the local
        // account set below with 4321 is one the server will refuse.
        HttpURLConnection other = (HttpURLConnection) new URL(C.base_url + C.login).openConnection();
        other.setDoOutput(true);
        other.getOutputStream().write("{\"email\":\"voter@gmail.com\",\"password\":\"1111\"}".getBytes(UTF_8));
        assertEquals(200, other.getResponseCode());
        new MyDataBase(Host.app()).setAdmin("now", "voter@gmail.com", "4321");

        Host.home();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("Note: your account is ( voter@gmail.com ) and password is ( 4321 ). please remember it because it will not be shown again!",
                ((TextView) notice.findViewById(R.id.tv)).getText().toString());
        // Waits for Home's first login reply; the refused password keeps the flag false.
        Host.idleUntil(() -> replies() == 1);
        assertFalse(SP.getLocalAccountUpdated(Host.app()));
        Host.click(notice.findViewById(R.id.v_positive));
        assertFalse(notice.isShowing());

        Host.home();
        Host.idleUntil(() -> replies() == 2);
        assertFalse(SP.getLocalAccountUpdated(Host.app()));
        // The second start shows no notice again: the latest dialog is still the first one.
        assertSame(notice, ShadowDialog.getLatestDialog());
    }

    @Test
    public void privacyPolicyPageIsServed() throws Exception {
        Host.network(true);
        // The policy entry lives in Home's popup menu; the network is marked connected first.
        Host.click(Host.home().mypopupWindow.getContentView().findViewById(R.id.menu_pp));
        PrivacyPolicyActivity p = Robolectric.buildActivity(PrivacyPolicyActivity.class, Host.nextStarted()).setup().get();
        String url = shadowOf((WebView) p.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals(C.base_url + C.privacy_policy, url);
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        assertTrue(new String(page.getInputStream().readAllBytes(), UTF_8).contains("<h1>Privacy Policy</h1>"));
    }
}
