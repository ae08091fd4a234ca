// Stand-in for Google Mobile Ads / AdMob (not served here): a banner size in dp. The anchored adaptive
// banner takes the given width and the standard banner height (50 dp, 90 dp from 728 dp wide).
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getPortraitAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // The real height also depends on the device screen, not only on the width.
        return new AdSize(width, width >= 728 ? 90 : 50);
    }

    public int getHeight() {
        return height;
    }
}
