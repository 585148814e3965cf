/*
 * Receives daily bonus error codes and the collected rewards as JSON array text.
 */
package io.pelradex.sdk.dailybonus;

import io.pelradex.sdk.utils.error.ErrorCodes;

public interface OnDailyBonusListener {
    void DailyBonusError(ErrorCodes errorCode);

    void DailyBonusReward(String rewards);
}
