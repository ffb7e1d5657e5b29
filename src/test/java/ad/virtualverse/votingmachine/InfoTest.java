package ad.virtualverse.votingmachine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    @Before
    public void setUp() throws Exception {
        Host.freshFileProvider();
    }

    private InfoActivity info;

    /** Home -> Info. */
    private void openInfo() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.bt_info).performClick();
        info = Robolectric.buildActivity(InfoActivity.class, Host.nextStarted()).setup().get();
    }

    /** Selects the tab and returns the page it shows. */
    private View select(int index) {
        info.tabLayout.getTabAt(index).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(index, info.viewPager.getCurrentItem());
        View page = info.fragments.get(index).getView();
        assertTrue(page.isShown());
        return page;
    }

    private static Uri provided(String name) {
        return Uri.parse("content://ad.virtualverse.votingmachine.fileprovider/files/" + name);
    }

    @Test
    public void tabsShowHelpKnowledgeAndTraining() throws Exception {
        openInfo();
        assertEquals(3, info.tabLayout.getTabCount());
        assertEquals("Help", info.tabLayout.getTabAt(0).getText());
        assertEquals("Knowledge", info.tabLayout.getTabAt(1).getText());
        assertEquals("Training", info.tabLayout.getTabAt(2).getText());

        ArrayList<View> found = new ArrayList<>();
        select(0).findViewsWithText(found, info.getString(R.string.help_about), View.FIND_VIEWS_WITH_TEXT);
        assertTrue(found.get(0).isShown());

        TextView knowledge = select(1).findViewById(R.id.tv_knowledge);
        String asset = new String(info.getAssets().open("evmdetail.txt").readAllBytes());
        assertEquals(asset.trim(), knowledge.getText().toString().trim());

        select(2);
        OfficerTrainingFragment training = (OfficerTrainingFragment) info.fragments.get(2);
        assertEquals(19, training.rv.getAdapter().getItemCount());
        assertEquals("https://media.example/storage/img19.jpg", training.imageAdapter.list.get(18));
    }

    /** TLS for a local server: a self-signed certificate for 127.0.0.1 made with the JDK's keytool. */
    private SSLContext localTls() throws Exception {
        char[] pass = "secret".toCharArray();
        File p12 = new File(info.getCacheDir(), "server.p12");
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", p12.getPath(),
                "-storetype", "PKCS12", "-storepass", "secret", "-keyalg", "RSA", "-dname", "CN=localhost",
                "-ext", "san=ip:127.0.0.1").inheritIO().start().waitFor();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(p12)) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return tls;
    }

    @Test
    public void trainingOpensCachedImageAndDownloadsMissingOne() throws Exception {
        openInfo();
        select(2);
        OfficerTrainingFragment training = (OfficerTrainingFragment) info.fragments.get(2);
        File dir = info.getExternalFilesDir("");
        Files.write(new File(dir, "img1.jpg").toPath(), new byte[]{1});
        training.rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = Host.nextStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(provided("img1.jpg"), open.getData());
        assertEquals("image/jpeg", open.getType());

        shadowOf(info.getApplication()).checkActivities(true); // no app can view it
        training.rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("Download application to open this file.", ShadowToast.getTextOfLatestToast());
        shadowOf(info.getApplication()).checkActivities(false);

        // downloadFile turns http:// into https://, so the image is served over TLS from here
        SSLContext tls = localTls();
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 7, (byte) 0xFF, (byte) 0xD9};
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", ex -> {
            boolean found = ex.getRequestURI().getPath().equals("/img2.jpg");
            ex.sendResponseHeaders(found ? 200 : 404, found ? jpeg.length : -1);
            if (found) {
                ex.getResponseBody().write(jpeg);
            }
            ex.close();
        });
        server.start();
        SSLSocketFactory systemTls = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        try {
            String base = "https://127.0.0.1:" + server.getAddress().getPort() + "/";
            training.imageAdapter.list.set(1, base + "img2.jpg");
            training.rv.findViewHolderForAdapterPosition(1).itemView.performClick();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            File saved = new File(dir, "img2.jpg");
            Host.idleUntil(saved::exists);
            assertArrayEquals(jpeg, Files.readAllBytes(saved.toPath()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(provided("img2.jpg"), Host.nextStarted().getData());

            training.imageAdapter.list.set(1, base + "img20.jpg"); // the server answers 404
            training.rv.findViewHolderForAdapterPosition(1).itemView.performClick();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            Host.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertFalse(new File(dir, "img20.jpg").exists());
            assertNull(Host.nextStarted());
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(systemTls);
            server.stop(0);
        }
    }
}
