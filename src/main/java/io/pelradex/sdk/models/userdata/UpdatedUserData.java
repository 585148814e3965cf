package io.pelradex.sdk.models.userdata;

import io.pelradex.sdk.models.userdata.inventory.PlayerItem;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.wallet.PlayerCurrency;

import java.util.ArrayList;

/**
 * What a wallet or inventory operation changed: the currencies, items and unique items touched,
 * the gacha opened with the position of the content it gave, and the transaction id.
 */
public class UpdatedUserData {
    /**
     * The lists start empty, never null, so callers can addAll without checks.
     */
    public ArrayList<PlayerCurrency> currencies = new ArrayList<>();
    public ArrayList<PlayerItem> items = new ArrayList<>();
    public ArrayList<UniquePlayerItem> uniqueItems = new ArrayList<>();
    /**
     * Stays 0 unless set; both gacha fields are plain ints.
     */
    public int gachaId;
    public int gachaPosition;
    public String transactionId;
}
