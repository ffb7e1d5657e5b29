/*
 * Wraps a non-cancelable dialog whose only content is an AnimUpload view filling it, shown over a
 * 60% dim with a transparent window background as a busy indicator. Callers create it with a
 * context, call show before slow work and call hide when the work ends.
 */
package ad.virtualverse.votingmachine;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;

public class Process {

    AlertDialog dialog;

    public Process(Context context) {
        AnimUpload animUpload = new AnimUpload(context, null);
        animUpload.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.MATCH_PARENT));

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setView(animUpload);
        this.dialog = builder.create();
        this.dialog.getWindow().setDimAmount(0.6f);
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

    }

    public void show() {
        this.dialog.show();
    }

    public void hide() {
        if (this.dialog != null)
            this.dialog.dismiss();
    }
}
