/*
 * Drives the Info screen as a user reaches it, from Home, and checks its three tabs: the help
 * text, the knowledge text read from the bundled evmdetail.txt asset, and the training list. The
 * training test runs AppServer on its default port so thumbnails load and tapped images download
 * into the external files dir. It then checks that each saved file matches the server's resource
 * byte for byte and is opened through a FileProvider content URI. openInfo must run before select,
 * since select reads the info field it sets.
 */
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
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    @Before
    public void setUp() throws Exception {
        // Cleared before each test because the training images are saved in that test's own
        // external files dir, and roots cached by an earlier test would point elsewhere.
        Host.freshFileProvider();
    }

    private InfoActivity info;

    /** Home -> Info. */
    private void openInfo() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.bt_info).performClick();
        // The intent Home started is replayed into a real InfoActivity, so whatever Home put in it
        // reaches the activity.
        info = Robolectric.buildActivity(InfoActivity.class, Host.nextStarted()).setup().get();
    }

    /** Selects the tab and returns the page it shows. */
    private View select(int index) {
        info.tabLayout.getTabAt(index).select();
        // One second of main-looper time lets the ViewPager finish its page change before the
        // current item and the page's visibility are checked.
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
    }

    @Test
    public void trainingShowsServedImagesAndOpensDownloadedCopies() throws Exception {
        AppServer server = AppServer.start(AppServer.DEFAULT_PORT);
        Host.trustAppServer();
        openInfo();
        select(2);
        OfficerTrainingFragment training = (OfficerTrainingFragment) info.fragments.get(2);
        ImageView first = training.rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv);
        // The thumbnail is fetched from the server off the main thread, so the looper is pumped
        // until the first image has a drawable, within Host.idleUntil's 10 s limit.
        Host.idleUntil(() -> first.getDrawable() != null);

        File dir = info.getExternalFilesDir("");
        try {
            // Items 0 and 1 map to img1.jpg and img2.jpg; each tap shows a dialog while
            // downloading, then the loop waits for the file, compares it with the server's
            // resource, and expects the dialog closed and an image view intent started.
            for (int i = 1; i <= 2; i++) {
                training.rv.findViewHolderForAdapterPosition(i - 1).itemView.performClick();
                assertTrue(ShadowDialog.getLatestDialog().isShowing());
                File saved = new File(dir, "img" + i + ".jpg");
                Host.idleUntil(saved::exists);
                byte[] served = AppServer.class.getResourceAsStream("storage/img" + i + ".jpg").readAllBytes();
                assertArrayEquals(served, Files.readAllBytes(saved.toPath()));
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
                Intent open = Host.nextStarted();
                assertEquals(Intent.ACTION_VIEW, open.getAction());
                assertEquals(provided("img" + i + ".jpg"), open.getData());
                assertEquals("image/jpeg", open.getType());
            }
        } finally {
            // Stopped in finally so a failed assertion does not leave the port bound; everything
            // below runs with no server.
            server.stop();
        }

        // the saved copy opens with no request; a missing one fails and nothing opens
        training.rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(provided("img1.jpg"), Host.nextStarted().getData());
        // Item 2 (img3.jpg) was never downloaded and the server is down, so its download fails:
        // the dialog shows and closes, no file appears and no activity starts.
        training.rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Host.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(new File(dir, "img3.jpg").exists());
        assertNull(Host.nextStarted());

        // With activity checking on, a started intent must resolve to an installed activity, and
        // none can view the image, so the app shows its toast instead.
        shadowOf(info.getApplication()).checkActivities(true); // no app can view it
        training.rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("Download application to open this file.", ShadowToast.getTextOfLatestToast());
    }
}
