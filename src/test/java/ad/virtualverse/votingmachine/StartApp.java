/*
 * Starts the local server, builds the launcher activity through its full start-up, prints the
 * visible texts of the window and of any showing dialog, then draws the window into a PNG; the
 * finally block stops the server whether or not a step throws.
 */
package ad.virtualverse.votingmachine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import appserver.AppServer;

/**
 * The README's start command (not a test): brings up the app's server stand-in (and trusts its
 * media storage's certificate, as a phone trusts the real one's), launches the
 * manifest's launcher activity under Robolectric, prints the texts on screen and saves a
 * screenshot to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppServer server = AppServer.start(AppServer.DEFAULT_PORT);
        Host.trustAppServer();
        try {
            Context context = RuntimeEnvironment.getApplication();
            // With no launcher activity in the manifest this intent is null and the next line
            // fails with a NullPointerException; asSubclass fails likewise if the named class is
            // not an Activity.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // Runs the work the activity posted to the main looper during start-up, so views and
            // dialogs it adds later are in place before printing.
            ShadowLooper.idleMainLooper();

            View screen = activity.getWindow().getDecorView();
            System.out.println("== " + launcher.getSimpleName());
            printTexts(screen);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== dialog on top");
                printTexts(dialog.getWindow().getDecorView());
            }

            // NATIVE graphics mode gives real pixels; a window of zero width or height makes
            // createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and FileOutputStream throws if the
            // target folder does not exist.
            File png = new File("target/screenshot.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // An invisible or gone view hides its whole subtree, even children that are visible;
        // parents print before children, and buttons and edit fields print too, being TextViews.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
