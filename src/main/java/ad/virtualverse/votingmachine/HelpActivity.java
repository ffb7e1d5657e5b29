/*
 * Shows the help layout with a banner ad loaded into its fl_ad frame, and releases that ad view
 * when the activity is destroyed.
 */
package ad.virtualverse.votingmachine;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

public class HelpActivity extends AppCompatActivity {

    AdView adView ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        FrameLayout fl_ad=findViewById(R.id.fl_ad);
        adView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        fl_ad.addView(adView);
        adView.loadAd();

    }

    /**
     * The ad view is released before the superclass teardown; the null check covers an onCreate
     * that threw before the view was created.
     */
    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
