/*
 * Receives game data as a string, or an error code on failure.
 */
package io.pelradex.sdk.gamedata;

import io.pelradex.sdk.utils.error.ErrorCodes;

public interface OnGameDataListener {
    void GameDataAvailable(String gameData);

    void GameDataError(ErrorCodes errorCode);
}
