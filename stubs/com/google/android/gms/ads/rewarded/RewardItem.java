package com.google.android.gms.ads.rewarded;

/**
 * Stand-in for Google Mobile Ads (see MobileAds): the reward a rewarded ad gives.
 */
public interface RewardItem {

    int getAmount();
}
