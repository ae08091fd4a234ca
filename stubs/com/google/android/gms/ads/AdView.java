// Stand-in for Google Mobile Ads / AdMob (not served here): a banner view. A load finds no fill (the
// listener hears onAdFailedToLoad) unless a test's own call to testSetFill gives one, and then it
// hears onAdLoaded. Results arrive on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {
    private static boolean fill;
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener = new AdListener() { };
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The ad unit and size are not checked here, while the real loadAd throws
     * IllegalStateException when either is unset.
     */
    public void loadAd(AdRequest adRequest) {
        boolean filled = fill;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            if (filled) {
                adListener.onAdLoaded();
            } else {
                adListener.onAdFailedToLoad(LoadAdError.noFill());
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
    }

    /** Test hook: whether the next loads find an ad. */
    public static void testSetFill(boolean hasFill) {
        fill = hasFill;
    }
}
