// Stand-in for the Audience Network SDK (an ad service, not rebuilt here): a full-screen ad that
// never fills. Each load reports "No fill" to the listener's onError on the main thread, later,
// as the network SDK calls back.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    public InterstitialAd(Context context, String placementId) {
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    public void loadAd(final LoadConfig config) {
        final InterstitialAd ad = this;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (config.listener != null) {
                    config.listener.onError(ad, new AdError("No fill"));
                }
            }
        });
    }

    /** No ad ever fills, so none is ever loaded. */
    public boolean isAdLoaded() {
        return false;
    }

    /** Only a loaded ad can go stale; none ever loads. */
    public boolean isAdInvalidated() {
        return false;
    }

    /** Shows the loaded ad; with none loaded nothing is shown and the answer is false. */
    public boolean show() {
        return isAdLoaded();
    }

    /** Releases the ad; with none ever loaded there is nothing to free. */
    public void destroy() {
    }

    public static class LoadConfigBuilder {
        private InterstitialAdListener listener;

        public LoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadConfig build() {
            return new LoadConfig(listener);
        }
    }

    public static class LoadConfig {
        final InterstitialAdListener listener;

        LoadConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }
}
