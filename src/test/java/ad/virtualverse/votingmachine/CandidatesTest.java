/*
 * Robolectric tests of the candidate list screen, reached through the app's own screens: naming
 * rows, dragging by the handle, swiping rows away, picking pictures from the gallery or the
 * camera, saving, and deleting all. Touch gestures are replayed as MotionEvents under native
 * graphics, so ItemTouchHelper runs much as on a device. Pictures are real PNGs, and their size is
 * checked after the app reduces them.
 */
package ad.virtualverse.votingmachine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ad.virtualverse.votingmachine.model.Candidate;
import ad.virtualverse.votingmachine.other.MyDataBase;
import ad.virtualverse.votingmachine.other.SP;

/** The candidate list, from the control unit's Set candidate -> add. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CandidatesTest {

    @Before
    public void setUp() throws Exception {
        Host.freshFileProvider();
    }

    /** Home -> EVM -> cover 1 open -> Set candidate -> add, as a user goes. */
    private static SetCandidateActivity open() {
        Host.firebase();
        // These grants let the EVM button start MainActivity instead of a permission request, and
        // let the camera option start the camera.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.POST_NOTIFICATIONS);
        SP.saveCoverIsOpen1(Host.app(), true);
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.bt_evm).performClick();
        Activity main = Robolectric.buildActivity(MainActivity.class, Host.nextStarted()).setup().get();
        // Idling runs the work MainActivity posted while starting, before its button is clicked.
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.btn_setcand_controlunit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_add_setcand).performClick();
        SetCandidateActivity act = Robolectric.buildActivity(SetCandidateActivity.class, Host.nextStarted()).setup().get();
        ShadowLooper.idleMainLooper();
        return act;
    }

    private static RecyclerView list(Activity act) {
        // Idling first lets pending adapter changes lay out, so each position has a row.
        ShadowLooper.idleMainLooper();
        return act.findViewById(R.id.rv_set_cand);
    }

    private static View row(Activity act, int position) {
        // findViewHolderForAdapterPosition returns null for a position with no laid-out row, and
        // that would fail here with a NullPointerException.
        return list(act).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The names the rows show, in order. */
    private static List<String> names(Activity act) {
        List<String> names = new ArrayList<>();
        // list is called on each pass, so every read idles the looper again.
        for (int i = 0; i < list(act).getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(act, i).findViewById(R.id.tv_name_set_cand)).getText().toString());
        }
        return names;
    }

    private static String index(Activity act, int position) {
        return ((TextView) row(act, position).findViewById(R.id.tv_number_set_cand)).getText().toString();
    }

    private static void name(Activity act, int position, String name) {
        // Tapping a row's name opens an edit dialog, and OK writes the text back into that row.
        row(act, position).findViewById(R.id.tv_name_set_cand).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_name_set_cand)).setText(name);
        dialog.findViewById(R.id.bt_cand_ok).performClick();
    }

    /** A finger on the list: down at (x, y), moved by (dx, dy) in five steps, then up; a frame is drawn after each. */
    private static void touch(RecyclerView rv, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        // The offscreen canvas is the list's size, so each draw call runs the touch helper's item
        // decoration drawing as a real frame would.
        Canvas screen = new Canvas(Bitmap.createBitmap(rv.getWidth(), rv.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 7; i++) {
            // Seven events: i = 0 is DOWN at (x, y), i = 1 to 5 are MOVEs at 20% to 100% of (dx,
            // dy), and i = 6 is UP at the full offset, since min(6, 5) / 5 is 1.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i < 6 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            float f = Math.min(i, 5) / 5f;
            MotionEvent e = MotionEvent.obtain(t, t + 100 * i, action, x + dx * f, y + dy * f, 0);
            rv.dispatchTouchEvent(e);
            e.recycle();
            // 20 ms of looper time per step lets posted work run between events, which are spaced
            // 100 ms apart on one down time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            rv.draw(screen);
        }
        // Two seconds lets the release animations finish; ItemTouchHelper reports a swipe to
        // onSwiped only after its animation ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        rv.draw(screen);
    }

    /** Picks Camera (v_positive) or Gallery (v_negative) for the row's picture. */
    private static Intent pick(SetCandidateActivity act, int position, int source) {
        row(act, position).findViewById(R.id.iv_sign_set_cand).performClick();
        ShadowDialog.getLatestDialog().findViewById(source).performClick();
        return Host.nextStarted();
    }

    /** The path a row keeps for its picture; the row shows that picture, not the add_pic placeholder. */
    private static String picture(Activity act, int position) {
        ImageView view = row(act, position).findViewById(R.id.iv_sign_set_cand);
        // A BitmapDrawable means a decoded picture, not the add_pic resource.
        assertTrue(view.getDrawable() instanceof BitmapDrawable);
        // The row's image view carries its picture path as its tag.
        return (String) view.getTag();
    }

    private static boolean placeholder(Activity act, int position) {
        ImageView view = row(act, position).findViewById(R.id.iv_sign_set_cand);
        // Robolectric records which resource a drawable was made from, which tells the placeholder
        // apart.
        return shadowOf(view.getDrawable()).getCreatedFromResId() == R.drawable.add_pic;
    }

    /** A 600x400 PNG, as a gallery or camera leaves it. */
    static void image(OutputStream out) throws Exception {
        // try (out) closes the stream it is given, after compress returns or if it throws.
        try (out) {
            Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The copy is the 600x400 picture given, made smaller. */
    private static boolean reduced(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The 3:2 check keeps the shape: 600x400 itself fails on width, while a copy sampled at
        // half size, 300x200, passes because 300 * 2 == 200 * 3.
        return options.outWidth > 0 && options.outWidth < 600 && options.outWidth * 2 == options.outHeight * 3;
    }

    @Test
    public void setCandidatesFromControlUnit() throws Exception {
        SetCandidateActivity act = open();
        MyDataBase db = new MyDataBase(act);
        // A new list starts with two empty rows, and saving is refused while the first row has no
        // name.
        assertEquals(List.of("", ""), names(act));
        act.findViewById(R.id.bt_save_cand).performClick();
        assertTrue(ShadowToast.showedToast("Candidate Number 1 is empty."));

        name(act, 0, "Asha");
        name(act, 1, "Bala");
        act.findViewById(R.id.bt_add_candidate).performClick();
        name(act, 2, "Chitra");
        RecyclerView rv = list(act);
        // the first row's handle, dragged past both rows below it; the rows are numbered anew
        View first = row(act, 0), handle = first.findViewById(R.id.v_dropdown);
        // The touch starts at the handle's centre, found in list coordinates as the row's offset
        // plus the handle's offset inside it, and moves down two and a half row heights, past both
        // rows below.
        touch(rv, first.getLeft() + handle.getLeft() + handle.getWidth() / 2f, first.getTop() + handle.getTop() + handle.getHeight() / 2f,
                0, first.getHeight() * 2.5f);
        assertEquals(List.of("Bala", "Chitra", "Asha"), names(act));
        assertEquals(List.of("1", "2", "3"), List.of(index(act, 0), index(act, 1), index(act, 2)));

        View bala = row(act, 0);
        // The swipe starts a quarter of the way across Bala's row and moves right by 70% of the
        // list width, beyond the helper's default half-width swipe threshold, so the row is
        // dismissed.
        touch(rv, rv.getWidth() / 4f, bala.getTop() + bala.getHeight() / 2f, rv.getWidth() * 0.7f, 0);
        assertEquals(List.of("Chitra", "Asha"), names(act));

        File files = act.getExternalFilesDir("");
        File picked = new File(act.getCacheDir(), "picked.png");
        image(new FileOutputStream(picked));
        Intent get = pick(act, 0, R.id.v_negative);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        // The gallery result is a file URI; the screen keeps a reduced copy in the external files
        // dir, not the picked file.
        shadowOf(act).receiveResult(get, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        String galleryCopy = picture(act, 0);
        assertEquals(files, new File(galleryCopy).getParentFile());
        assertTrue(reduced(galleryCopy));

        // the camera is given the file as a FileProvider URI and writes the picture there
        Intent capture = pick(act, 1, R.id.v_positive);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        File shot = new File(capture.getStringExtra("filepath"));
        assertEquals(FileProvider.getUriForFile(act, act.getPackageName() + ".fileprovider", shot),
                capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        image(new FileOutputStream(shot));
        // The camera result comes back with no data, so the picture is read from the file the
        // intent named.
        shadowOf(act).receiveResult(capture, Activity.RESULT_OK, null);
        String shotCopy = picture(act, 1);
        assertEquals(files, new File(shotCopy).getParentFile());
        assertTrue(reduced(shotCopy));
        assertNotEquals(galleryCopy, shotCopy);

        // A stored vote is added first, to show that saving candidates clears the votes:
        // countVoting is 0 afterwards.
        db.insertVotingData("voter", "Asha");
        act.findViewById(R.id.bt_save_cand).performClick();
        assertTrue(ShadowToast.showedToast("Candidate saved successfully"));
        assertTrue(act.isFinishing());
        List<Candidate> saved = db.getCandData();
        assertEquals(2, saved.size());
        // The saved rows keep the list's order after the drag and the swipe, each with its own
        // picture path.
        assertEquals("Chitra", saved.get(0).name);
        assertEquals(galleryCopy, saved.get(0).pic_path);
        assertEquals("Asha", saved.get(1).name);
        assertEquals(shotCopy, saved.get(1).pic_path);
        assertEquals(0, db.countVoting());

        // A new screen built from the same intent reloads the saved candidates.
        act = Robolectric.buildActivity(SetCandidateActivity.class, act.getIntent()).setup().get();
        assertEquals(List.of("Chitra", "Asha"), names(act));
        assertEquals(shotCopy, picture(act, 1));
        act.findViewById(R.id.v_delete_cand).performClick();
        // Confirming delete returns the list to two empty rows with placeholders, removes the
        // stored candidates, and deletes the external files dir along with the pictures in it.
        ShadowDialog.getLatestDialog().findViewById(R.id.v_positive).performClick();
        assertEquals(List.of("", ""), names(act));
        assertTrue(placeholder(act, 0) && placeholder(act, 1));
        assertEquals(0, db.countCandidate());
        assertFalse(files.exists());
    }

    @Test
    public void cameraWithoutPermissionCancelMissingFileAndReturnedUri() throws Exception {
        SetCandidateActivity act = open();
        // no camera permission: it is asked for, and no camera starts
        shadowOf(Host.app()).denyPermissions(Manifest.permission.CAMERA);
        // Without camera permission, the camera option asks for it with request code 100 instead
        // of starting the camera.
        assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, pick(act, 0, R.id.v_positive).getAction());
        assertEquals(100, shadowOf(act).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(act).getLastRequestedPermission().requestedPermissions);

        Intent get = pick(act, 0, R.id.v_negative);
        // A cancelled pick shows no toast.
        shadowOf(act).receiveResult(get, Activity.RESULT_CANCELED, null);
        assertFalse(ShadowToast.showedToast("Select file from another location"));
        get = pick(act, 0, R.id.v_negative);
        // A file URI to a file that doesn't exist brings the toast and leaves the placeholder.
        shadowOf(act).receiveResult(get, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(act.getCacheDir(), "gone.txt"))));
        assertEquals("Select file from another location", ShadowToast.getTextOfLatestToast());
        assertTrue(placeholder(act, 0));

        // a camera that also hands back its output URI: the row gets a reduced copy of that file
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CAMERA);
        Intent capture = pick(act, 1, R.id.v_positive);
        image(new FileOutputStream(capture.getStringExtra("filepath")));
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // This result also carries the FileProvider output URI; the row still gets a reduced copy,
        // and row 0 stays untouched.
        shadowOf(act).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(output));
        assertTrue(reduced(picture(act, 1)));
        assertTrue(placeholder(act, 0));
    }
}
