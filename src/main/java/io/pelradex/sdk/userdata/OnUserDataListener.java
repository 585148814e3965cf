/*
 * Java-side receiver for user data results. UserDataCallbacks hands it the Wallet and Inventory
 * objects it was given, rather than serializing them for Unity.
 */
package io.pelradex.sdk.userdata;

import io.pelradex.sdk.models.userdata.UpdatedUserData;
import io.pelradex.sdk.models.userdata.inventory.Inventory;
import io.pelradex.sdk.models.userdata.wallet.Wallet;
import io.pelradex.sdk.utils.error.ErrorCodes;

public interface OnUserDataListener {
    void UserDataError(ErrorCodes errorCode);

    void PlayerDataUpdated(String reason, UpdatedUserData updatedData, Wallet wallet, Inventory inventory);
}
