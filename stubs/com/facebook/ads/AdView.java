// Stand-in for the Audience Network SDK (an ad service, not rebuilt here): a banner that never
// fills, so it is an empty view of zero height.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
    }

    /** Asks for a banner; none ever comes, and no one listens for banners, so nothing follows. */
    public void loadAd() {
    }

    public void destroy() {
    }
}
