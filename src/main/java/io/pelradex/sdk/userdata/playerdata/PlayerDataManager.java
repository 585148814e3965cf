package io.pelradex.sdk.userdata.playerdata;

import io.pelradex.sdk.models.userdata.UserData;
import io.pelradex.sdk.models.userdata.wallet.PlayerCurrency;
import io.pelradex.sdk.userdata.UserDataManager;

/**
 * The player-data part of the user data: lookups in the player's wallet.
 */
public class PlayerDataManager {

    private final UserDataManager userDataManager;

    public PlayerDataManager(UserDataManager userDataManager) {
        this.userDataManager = userDataManager;
    }

    /**
     * The wallet entry of the currency, or null when there is no user data or the wallet lacks it.
     */
    public PlayerCurrency getPlayerCurrency(int currencyId) {
        UserData userData = userDataManager.getUserData();
        // User data may not be loaded yet, and loaded data may have no wallet. Both cases return
        // null instead of throwing.
        if (userData == null || userData.getWallet() == null) {
            return null;
        }
        // This is also null when the wallet has no entry under this id, so callers must check
        // before reading a balance.
        return userData.getWallet().getCurrenciesMap().get(currencyId);
    }
}
