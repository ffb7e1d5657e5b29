/*
 * Displays the text of the bundled asset evmdetail.txt in a TextView above a banner ad. onCreate
 * reads the whole file through loadTextFromAsset before setting up the ad, and onDestroy releases
 * the ad view.
 */
package ad.virtualverse.votingmachine;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class KnowledgeActivity extends AppCompatActivity {

    TextView tv_knowledge;

    AdView adView ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge);

        tv_knowledge = findViewById(R.id.tv_knowledge);
        // The file is read on this thread before the ad is set up; a read failure leaves the view
        // empty or holding partial text.
        tv_knowledge.setText(loadTextFromAsset());


        FrameLayout fl_ad=findViewById(R.id.fl_ad);
        adView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        fl_ad.addView(adView);
        adView.loadAd();
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Appends each line followed by '\n', so a file "a\nb" returns "a\nb\n"; if the asset cannot
     * be opened the result is the empty string, and a failure midway returns the lines read so
     * far.
     */
    public String loadTextFromAsset() {
        StringBuilder text = new StringBuilder();
        BufferedReader reader = null;
        try {

            reader = new BufferedReader(
                    new InputStreamReader(getAssets().open("evmdetail.txt")));

            // do reading, usually loop until end of file reading
            String mLine;
            while ((mLine = reader.readLine()) != null) {
                //process line
                text.append(mLine).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the stream on both the success and the IOException
            // paths; a failure while closing is dropped because the text is already collected.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
        return text.toString();
    }
}
