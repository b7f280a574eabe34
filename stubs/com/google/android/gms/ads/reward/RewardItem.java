// Stand-in for AdMob's rewarded video (see RewardedVideoAd).
package com.google.android.gms.ads.reward;

/**
 * Has no members in this stub, unlike AdMob's, which gives the reward's type and amount.
 */
public interface RewardItem {
}
