// Stand-in for Google Mobile Ads / AdMob (not served here): an interstitial. A load finds no fill
// unless a test's own call to testSetFill gives one. Showing a loaded ad shows it and the user
// closes it. Loads answer on the main thread.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd {
    private static boolean fill;
    private FullScreenContentCallback fullScreenContentCallback;

    private InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            InterstitialAdLoadCallback loadCallback) {
        boolean filled = fill;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (filled) {
                loadCallback.onAdLoaded(new InterstitialAd());
            } else {
                loadCallback.onAdFailedToLoad(LoadAdError.noFill());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    /**
     * The callbacks run at once and in order with no UI shown, while the real ad opens full screen
     * and reports dismissal only when the user closes it.
     */
    public void show(Activity activity) {
        if (fullScreenContentCallback != null) {
            fullScreenContentCallback.onAdShowedFullScreenContent();
            fullScreenContentCallback.onAdImpression();
            fullScreenContentCallback.onAdDismissedFullScreenContent();
        }
    }

    /** Test hook: whether the next loads find an ad. */
    public static void testSetFill(boolean hasFill) {
        fill = hasFill;
    }
}
