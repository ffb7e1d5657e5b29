// Stand-in for the Audience Network SDK (an ad service, not rebuilt here): there is no network
// to set up, so initializing does nothing.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
    }
}
