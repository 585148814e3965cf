package io.pelradex.sdk.dailybonus;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.models.reward.Reward;
import io.pelradex.sdk.utils.error.ErrorCodes;

import java.util.ArrayList;

/**
 * Hands the rewards of a collected daily bonus to the game.
 */
public class DailyBonusManager {

    private static volatile DailyBonusManager mInstance;
    private final static Object lock = new Object();

    private Context context;

    private DailyBonusManager(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking on a volatile field; only the first caller's context is kept.
     */
    public static DailyBonusManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null)
                    mInstance = new DailyBonusManager(context);
            }
        }
        return mInstance;
    }

    /**
     * The collected rewards go to dailyBonusReward as a JSON array; an answer without
     * "collectibles" (null) reports DailyBonusServerError.
     */
    public void processRewardResponse(ArrayList<Reward> collectibles) {
        // An empty list is not an error; it is sent as "[]".
        if (collectibles == null) {
            PelradexSDK.getInstance(context).getDailyBonusCallbacks().dailyBonusError(ErrorCodes.DailyBonusServerError);
            return;
        }
        // Gson writes each Reward's fields into the array that dailyBonusReward documents.
        PelradexSDK.getInstance(context).getDailyBonusCallbacks().dailyBonusReward(PelradexSDK.getInstance(context).getGson().toJson(collectibles));
    }
}
