// Stand-in for Google Mobile Ads / AdMob (not served here): the reward a user earned (the app reads
// none of its members).
package com.google.android.gms.ads.rewarded;

/**
 * The SDK's RewardItem also declares getAmount and getType.
 */
public interface RewardItem {
}
