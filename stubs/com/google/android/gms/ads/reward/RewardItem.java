// Stand-in for Google Mobile Ads, which is not served here: the reward a watched video gives.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
