package io.pelradex.sdk.reward;

public interface OnRewardListener {
    void NotificationRewards(String rewards);
}
