/*
 * Hosts the voting-machine screens: a container swapped between fragments, a paper animation
 * overlay, four short sound effects, an interstitial ad and a push-topic subscription. Fragments
 * call back into the activity through its public load and play methods. The three load methods
 * differ in whether they clear and use the back stack, and in which slide animations and paper
 * overlay they apply. The sound players are created in onCreate, created again on demand when
 * null, and released and nulled in onDestroy, which also cancels any delayed ad display.
 */
package ad.virtualverse.votingmachine;

import ad.virtualverse.votingmachine.other.AnimLike;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

public class MainActivity extends BaseActivity {

    String TAG = "MainActivity";

    InterstitialAd interstitialAd;

    /**
     * The handler is created during construction on the main thread, so the runnables posted to it
     * run on the main thread, where the ad can be shown.
     */
    Handler handler = new Handler();

    FrameLayout frameLayout, container_anim_paper;
    View vpaper;

    /**
     * These are public so fragments can reach the players; each may be null after onDestroy, and
     * the play methods handle that by creating it again.
     */
    public MediaPlayer mpvote = null, mpbtn = null, mpballot = null, mpshutter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        frameLayout = findViewById(R.id.main_container0);
        container_anim_paper = findViewById(R.id.container_anim_paper);
        vpaper = findViewById(R.id.vpaper);

        mpvote = MediaPlayer.create(this, R.raw.btvote);
        mpballot = MediaPlayer.create(this, R.raw.btballot);
        mpbtn = MediaPlayer.create(this, R.raw.btn);
        mpshutter = MediaPlayer.create(this, R.raw.btshutter);

        frameLayout.addView(new AnimLike(this, null));

        ControlUnitFragment controlUnitFragment = new ControlUnitFragment();
        // The first fragment is placed without a back stack entry, so pressing Back on it leaves
        // the activity.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, controlUnitFragment).commit();

        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        // Subscribes to the "news" topic, which is the same id that the messaging service uses for
        // its notification channel.
        FirebaseMessaging.getInstance().subscribeToTopic("news")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        task.isSuccessful();
                    }
                });

        //create ads interstitial ad
        this.interstitialAd = new InterstitialAd(this, "YOUR_INTERSTITIAL_PLACEMENT_ID");
        // Create listeners for the Interstitial Ad
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e(TAG, "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        };

        // Loading starts here so the ad may be ready by the time showAd runs; the listener only
        // logs events.
        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());

    }

    /**
     * Waits one second, then shows the interstitial only if it has finished loading and has not
     * been invalidated; otherwise the call does nothing. onDestroy cancels the delayed runnable if
     * the activity is destroyed first.
     */
    public void showAd() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(this);
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    if (interstitialAd.isAdInvalidated()) {
                        return;
                    }
                    // Ad is loaded and ready to be displayed
                    interstitialAd.show();
                }
            }
        }, 1000);
    }

    @Override
    public void onBackPressed() {

        // find the current visible fragment
        Fragment myFragment = getSupportFragmentManager().findFragmentById(R.id.main_container);
        if (myFragment instanceof ControlUnitFragment) {
            // if fragment visible is ControlUnitFragment
        } else if (myFragment instanceof BallotUnitFragment) {
            // if fragment visible is BallotUnitFragment
        } else {
            // for other fragments
        }

        // Whatever fragment is showing, the default handling runs: it pops the back stack if the
        // stack has entries, and otherwise finishes the activity.
        super.onBackPressed();
    }

    // load a fragment
    public boolean loadFragment(Fragment fragment) {
        // load fragment
        if (fragment != null) {
            // Clearing first means the back stack ends up holding only this transaction, so Back
            // reverses just this replacement. The pops are queued before this commit and run in
            // that order.
            clearFragments();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.main_container, fragment, "")
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
            // Returns false whether or not a fragment was given.
            return false;
        }
        return false;
    }

    // load a fragment
    public boolean loadFragmentForward(Fragment fragment) {
        // load fragment
        if (fragment != null) {
            // Replaces the fragment without a back stack entry, sliding the new one in with the
            // forward pair and naming the backward pair for pops, then hides the paper overlay.
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.forward_to_come, R.anim.forward_to_go,
                            R.anim.backward_to_come, R.anim.backward_to_go)
                    .replace(R.id.main_container, fragment, "")
                    .commitAllowingStateLoss();
            container_anim_paper.setVisibility(View.GONE);
            return false;
        }
        return false;
    }

    // load a fragment
    public boolean loadFragmentBackward(Fragment fragment) {
        // load fragment
        if (fragment != null) {
            // Mirrors loadFragmentForward: the backward pair animates the swap, then the paper
            // overlay is shown and its scale animation is played on vpaper.
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.backward_to_come, R.anim.backward_to_go,
                            R.anim.forward_to_come, R.anim.forward_to_go)
                    .replace(R.id.main_container, fragment, "")
                    .commitAllowingStateLoss();
            container_anim_paper.setVisibility(View.VISIBLE);

            Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_scale_paper);
            vpaper.startAnimation(animation);

            return false;
        }
        return false;
    }

    // Removes all fragments on back stack
    public void clearFragments() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            // The count is read once; each popBackStack call queues removal of the top entry, so
            // count calls empty the stack once they have run.
            int count = fm.getBackStackEntryCount();
            for (int i = 0; i < count; i++) {
                fm.popBackStack();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void play_mpvote() {
        try {
            if (mpvote == null) mpvote = MediaPlayer.create(this, R.raw.btvote);
            // Rewinding a sound that is still playing makes a quick second tap restart it, where
            // start() alone would leave it playing from its current position.
            if (mpvote != null && mpvote.isPlaying()) mpvote.seekTo(0);
            mpvote.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void play_mpbtn() {
        try {
            // Same lazy-create, rewind and start pattern as play_mpvote, here for the button
            // sound.
            if (mpbtn == null) mpbtn = MediaPlayer.create(this, R.raw.btn);
            if (mpbtn != null && mpbtn.isPlaying()) mpbtn.seekTo(0);
            mpbtn.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void play_mpballot() {
        try {
            if (mpballot == null) mpballot = MediaPlayer.create(this, R.raw.btballot);
            if (mpballot != null && mpballot.isPlaying()) mpballot.seekTo(0);
            mpballot.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void play_mpshutter() {
        try {
            if (mpshutter == null) mpshutter = MediaPlayer.create(this, R.raw.btshutter);
            if (mpshutter != null && mpshutter.isPlaying()) mpshutter.seekTo(0);
            mpshutter.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Removes the pending showAd runnable so it cannot run against a destroyed ad.
        handler.removeCallbacksAndMessages(null);
        interstitialAd.destroy();
        super.onDestroy();
        try {
            // Release frees each player's native resources; nulling the fields lets a later play
            // call create a fresh player.
            mpvote.release();
            mpbtn.release();
            mpballot.release();
            mpshutter.release();

            mpvote = null;
            mpbtn = null;
            mpballot = null;
            mpshutter = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
