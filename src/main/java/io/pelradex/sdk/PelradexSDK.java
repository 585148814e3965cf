/*
 * Keeps one SDK instance per process and drives its lifecycle. init stores the options and sets up
 * the job creator and purchases once. It then sends the start-up events, starts the heartbeat and
 * shows the age gate and the privacy policy, in that order. The activity lifecycle methods keep
 * isAppRunning current and stop or restart the heartbeat and performance tracking. Most other
 * methods forward to managers fetched with the instance's context. Wallet and inventory changes go
 * through private helpers that edit the user data, save it through UserDataManager and return a
 * Gson-made copy of what changed.
 */
package io.pelradex.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import com.evernote.android.job.JobManager;
import com.google.gson.reflect.TypeToken;

import io.pelradex.sdk.ads.MoreAppsCallbacks;
import io.pelradex.sdk.config.ConfigDataCallbacks;
import io.pelradex.sdk.config.internal.PelradexConfigManager;
import io.pelradex.sdk.dailybonus.DailyBonusCallbacks;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.gamedata.PelradexGameDataCallbacks;
import io.pelradex.sdk.gamedata.PelradexGameDataManager;
import io.pelradex.sdk.initialization.InitializationOptions;
import io.pelradex.sdk.localization.LocalizationCallbacks;
import io.pelradex.sdk.localization.LocalizationManager;
import io.pelradex.sdk.models.gamedata.items.Item;
import io.pelradex.sdk.models.reward.Reward;
import io.pelradex.sdk.models.userdata.UpdatedUserData;
import io.pelradex.sdk.models.userdata.UserData;
import io.pelradex.sdk.models.userdata.inventory.Inventory;
import io.pelradex.sdk.models.userdata.inventory.PlayerItem;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.wallet.PlayerCurrency;
import io.pelradex.sdk.models.userdata.wallet.Wallet;
import io.pelradex.sdk.network.NetworkJobCreator;
import io.pelradex.sdk.pushnotifications.NotificationManager;
import io.pelradex.sdk.reward.RewardCallbacks;
import io.pelradex.sdk.splashscreen.SplashScreenCallbacks;
import io.pelradex.sdk.splashscreen.SplashscreenManager;
import io.pelradex.sdk.userdata.UserDataCallbacks;
import io.pelradex.sdk.userdata.UserDataManager;
import io.pelradex.sdk.utils.IAP.IAPCallbacks;
import io.pelradex.sdk.utils.IAP.IAPUtil;
import io.pelradex.sdk.utils.agegate.AgeGateDialog;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.images.ImageLoadCallbacks;
import io.pelradex.sdk.utils.images.ImageLoaderUtil;
import io.pelradex.sdk.utils.privacy.PrivacyPolicyDialog;
import io.pelradex.sdk.utils.storage.StorageUtil;
import io.pelradex.sdk.utils.userid.UserIDGenerator;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * The SDK's entry point: one instance per process, made with the context of its first caller.
 */
public class PelradexSDK extends PelradexSDKBase {

    /**
     * Volatile, so the unlocked first check in getInstance never sees a half-built instance made
     * on another thread.
     */
    private static volatile PelradexSDK mInstance;
    /**
     * Guards both creation in getInstance and the drop in resetContext, so the two cannot
     * interleave.
     */
    private final static Object lock = new Object();

    /**
     * Not part of the initialization options; without a listener their results go to Unity.
     */
    private PelradexGameDataCallbacks gameDataCallbacks = new PelradexGameDataCallbacks();
    /**
     * Made once with the instance and returned by the getters below, so every caller shares the
     * same objects.
     */
    private UserDataCallbacks userDataCallbacks = new UserDataCallbacks();
    private RewardCallbacks rewardCallbacks = new RewardCallbacks();
    private DailyBonusCallbacks dailyBonusCallbacks = new DailyBonusCallbacks();

    /**
     * The activity init was called with; the SDK's dialogs are shown on it.
     */
    private Activity activity;

    /**
     * The handler posts onto the base class's handlerThread, so the work it runs stays off the
     * main thread. Default options are built so initializationOptions is not null before init.
     */
    private PelradexSDK(Context context) {
        super(context);
        handler = new Handler(handlerThread.getLooper());
        initializationOptions = new InitializationOptions.Builder().build();
    }

    /**
     * The context only matters on the first call. Later calls get the existing instance whatever
     * context they pass.
     */
    public static PelradexSDK getInstance(Context context) {
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null)
                    mInstance = new PelradexSDK(context);
            }
        }
        return mInstance;
    }

    /**
     * Drops an instance that was made for a service (never initialised), so the next getInstance
     * makes one with its caller's context; the app's initialised instance stays.
     */
    public static void resetContext() {
        synchronized (lock) {
            // Only init sets sdkInitialised, so an instance that has been through init is never
            // dropped.
            if (mInstance != null && !mInstance.sdkInitialised) {
                mInstance = null;
            }
        }
    }

    /**
     * Takes the options, registers the job creator, sets up the in-app purchases, sends the
     * start-up events ("initSDK", whose answer names the enabled features, "requestGameConfig" and
     * "requestPlayerData"), starts the heartbeat and reports InitializationCompleted.
     */
    public void init(Activity activity, InitializationOptions options) {
        // The activity is used for dialogs and the rate popup. Events and managers use the context
        // given to the constructor.
        this.activity = activity;
        initializationOptions = options;
        setEnvironment(options.getEnvironment());
        // putAll adds to the ids already held, so ids from addExternalId stay unless the options
        // carry the same partner key.
        externalIds.putAll(options.getExternalIds());
        setPluginInformation(options.getPluginName(), options.getPluginVersion());

        // The job creator and the store connection are set up once per process.
        if (!sdkComponentsInitialised) {
            // The flag is kept on the instance, and an initialised instance is never reset, so a
            // second init skips this block.
            JobManager.create(activity).addJobCreator(new NetworkJobCreator());

            // Uses the instance's context, not the activity passed to init.
            IAPUtil.initIAP(context, "GooglePlay");
            sdkComponentsInitialised = true;
        }

        // Must be set before the onResume calls that follow, since onResume only restarts the
        // heartbeat once this is true.
        sdkInitialised = true;
        isAppRunning = true;

        Event initEvent = new Event(context);
        initEvent.setName("initSDK");
        if (options.getPluginName() != null) {
            initEvent.addCustomData("pluginName", options.getPluginName());
            initEvent.addCustomData("pluginVersion", options.getPluginVersion());
        }
        // The three start-up events are sent in this order, each built on the instance's context.
        trackEvent(initEvent, null);

        Event configEvent = new Event(context);
        configEvent.setName("requestGameConfig");
        trackEvent(configEvent, null);

        Event playerDataEvent = new Event(context);
        playerDataEvent.setName("requestPlayerData");
        trackEvent(playerDataEvent, null);

        // Any onResume before init did nothing, so the heartbeat is started here.
        onAppResumed();

        // Reported before any dialog, so completion does not wait for the age gate or the privacy
        // policy.
        initializationOptions.getInitializationCallbacks().initializationCompleted();

        // The age gate comes first; the privacy policy is asked once the gate is closed.
        if (options.isWithAgeGate()) {
            // The Runnable reads the initializationOptions field, not the options argument, so it
            // sees the options of the latest init call.
            AgeGateDialog.show(activity, options.getAgeGateOptions(), options.getAgeGateCallbacks(), options.isWithPrivacyPolicy(), new Runnable() {
                @Override
                public void run() {
                    if (initializationOptions.isWithPrivacyPolicy()) {
                        checkPrivacyPolicy();
                    }
                }
            });
        } else if (options.isWithPrivacyPolicy()) {
            checkPrivacyPolicy();
        }
    }

    /**
     * Asks for the privacy policy unless the player accepted it before; an earlier acceptance is
     * reported at once.
     */
    private void checkPrivacyPolicy() {
        // Defaults to false, so the dialog is shown on a fresh install.
        if (getStorageUtil().getBoolean("privacyPolicyAccepted", false)) {
            initializationOptions.getPrivacyPolicyCallbacks().privacyPolicyStatus(true);
        } else {
            // The false here and the true in showPrivacyPolicySettings are the only difference
            // between the first request and the later settings view.
            PrivacyPolicyDialog.show(activity, initializationOptions.getPrivacyPolicyCallbacks(), false);
        }
    }

    public void onStart() {
        isAppRunning = true;
    }

    /**
     * Restarting on resume only happens after init; before it, only the running flag changes.
     */
    public void onResume() {
        isAppRunning = true;
        if (sdkInitialised) {
            onAppResumed();
        }
    }

    /**
     * onPause and onDestroy do the same work, so neither chain keeps posting while the app is in
     * the background.
     */
    public void onPause() {
        isAppRunning = false;
        stopHeartbeatSession();
        stopPerformanceTracking();
    }

    public void onDestroy() {
        isAppRunning = false;
        stopHeartbeatSession();
        stopPerformanceTracking();
    }

    /**
     * Heartbeat and performance tracking run on the SDK's handler thread while the app is in
     * front; stopping first keeps a second start from leaving a chain that cannot be removed.
     */
    private void onAppResumed() {
        // Stopping first means repeated resumes leave exactly one heartbeat chain and one tracking
        // chain running.
        stopHeartbeatSession();
        stopPerformanceTracking();
        startHeartbeatSession();
        startPerformanceTracking();

        // Runs on every resume after init as well as during init itself.
        NotificationManager.processNotificationData(context);
    }

    /**
     * @param withFirebaseRemoteConfig this app has no Firebase, so there are no remote values to add
     */
    public Map<String, Object> getConfigAll(boolean withFirebaseRemoteConfig) {
        // The flag is never read, and the result comes only from the config manager.
        return PelradexConfigManager.getInstance(context).getConfigAll();
    }

    public void addExternalId(String externalPartner, String id) {
        // A second id for the same partner replaces the first.
        externalIds.put(externalPartner, id);
    }

    public void removeExternalId(String externalPartner) {
        externalIds.remove(externalPartner);
    }

    /**
     * Both flags as last set; empty until setGDPRSettings has been called.
     */
    public HashMap<String, Boolean> getGDPRSettings() {
        // The "{}" default parses to an empty map, not null. After setGDPRSettings(true, false) it
        // holds withPersonalisedAds=true and withPersonalisedContent=false.
        return getGson().fromJson(getStorageUtil().getString("gdprSettings", "{}"), new TypeToken<HashMap<String, Boolean>>() {
        }.getType());
    }

    /**
     * Both flags are stored together as one JSON string, replacing the previous pair.
     */
    public void setGDPRSettings(boolean withPersonalisedAds, boolean withPersonalisedContent) {
        HashMap<String, Boolean> settings = new HashMap<>();
        settings.put("withPersonalisedAds", withPersonalisedAds);
        settings.put("withPersonalisedContent", withPersonalisedContent);
        getStorageUtil().putString("gdprSettings", getGson().toJson(settings));
    }

    /**
     * The GDPR settings as JSON.
     */
    public String getConsentStatus() {
        // Parses the stored string and serialises it again, so with nothing stored it returns
        // "{}".
        return getGson().toJson(getGDPRSettings());
    }

    public String getDeviceId() {
        return UserIDGenerator.getUniqueDeviceId(context);
    }

    public void requestSplashScreen(String type) {
        SplashscreenManager.getInstance(context).requestSplashScreen(type);
    }

    public void showSplashScreen() {
        SplashscreenManager.getInstance(context).showSplashscreen();
    }

    public void requestLocalization(String locale, boolean fallbackToDefaultLocale) {
        LocalizationManager.getInstance(context).requestLocalization(locale, fallbackToDefaultLocale);
    }

    public String getLocalization(String key, String defaultValue) {
        return LocalizationManager.getInstance(context).getLocalization(key, defaultValue);
    }

    public String getLocalization(String key, String defaultValue, String[] args) {
        return LocalizationManager.getInstance(context).getLocalization(key, defaultValue, args);
    }

    public String getLocalization(String key, String defaultValue, HashMap<String, String> args) {
        return LocalizationManager.getInstance(context).getLocalization(key, defaultValue, args);
    }

    /**
     * Lets the player accept or decline the privacy policy again.
     */
    public void showPrivacyPolicySettings() {
        PrivacyPolicyDialog.show(activity, initializationOptions.getPrivacyPolicyCallbacks(), true);
    }

    /**
     * Opens the system settings page of the app.
     */
    public void showAppSettings() {
        // The context may not be an Activity, and starting an activity from such a context needs
        // FLAG_ACTIVITY_NEW_TASK.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Counts the calls and shows the popup once their number reaches triggerCount; "later" shows
     * it again after laterCount more calls. Rating opens feedbackUrl (the store page); rating and
     * rejecting end it for good.
     */
    public void showAppRatePopup(final String rejectText, final String laterText, final String message, final String feedbackUrl, int triggerCount, int laterCount) {
        final StorageUtil storage = getStorageUtil();
        // Once the player has rated or rejected, every later call returns here without counting.
        if (storage.getBoolean("appRateDone", false)) {
            return;
        }
        // With triggerCount 3, the first two calls store 1 and 2. The third reaches 3, which is
        // not below 3, so the counter is reset and the popup is shown.
        int calls = storage.getInt("appRateCalls", 0) + 1;
        // After "later" the threshold becomes laterCount, and it stays that way until rate or
        // reject is chosen.
        if (calls < (storage.getBoolean("appRateLater", false) ? laterCount : triggerCount)) {
            storage.putInt("appRateCalls", calls);
            return;
        }
        // Reset before the dialog is answered, so "later" restarts the count from zero.
        storage.putInt("appRateCalls", 0);

        // activity is only set by init, so this needs init first. The dialog is built on the UI
        // thread because this method may be called from another thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Not cancelable, so the player has to choose one of the three buttons. The rate
                // label comes from a resource, and the other two labels come from the arguments.
                new AlertDialog.Builder(activity)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.pelradex_app_rate_rate, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Saved before the link is opened, so the flag stays set even if
                                // opening the link fails.
                                storage.putBoolean("appRateDone", true);
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(feedbackUrl)));
                            }
                        })
                        .setNeutralButton(laterText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only switches the threshold; the counter was already reset
                                // above.
                                storage.putBoolean("appRateLater", true);
                            }
                        })
                        .setNegativeButton(rejectText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                storage.putBoolean("appRateDone", true);
                            }
                        })
                        .show();
            }
        });
    }

    public void requestImage(String url, int id, String imageType, ImageLoadCallbacks imageLoadCallbacks) {
        ImageLoaderUtil.getInstance(context).loadImage(url, id, imageType, imageLoadCallbacks);
    }

    public ConfigDataCallbacks getConfigDataCallbacks() {
        return initializationOptions.getConfigDataCallbacks();
    }

    public SplashScreenCallbacks getSplashScreenCallbacks() {
        return initializationOptions.getSplashScreenCallbacks();
    }

    public IAPCallbacks getIapCallbacks() {
        return initializationOptions.getIapCallbacks();
    }

    public LocalizationCallbacks getLocalizationCallbacks() {
        return initializationOptions.getLocalizationCallbacks();
    }

    public MoreAppsCallbacks getMoreAppsCallbacks() {
        return initializationOptions.getMoreAppsCallbacks();
    }

    public PelradexGameDataCallbacks getGameDataCallbacks() {
        return gameDataCallbacks;
    }

    public UserDataCallbacks getUserDataCallbacks() {
        return userDataCallbacks;
    }

    public RewardCallbacks getRewardCallbacks() {
        return rewardCallbacks;
    }

    public DailyBonusCallbacks getDailyBonusCallbacks() {
        return dailyBonusCallbacks;
    }

    /**
     * The player's wallet, or null while there is no user data.
     */
    public Wallet getWallet() {
        UserData userData = UserDataManager.getInstance(context).getUserData();
        // Reads the user data again on each call rather than caching it.
        return userData != null ? userData.getWallet() : null;
    }

    /**
     * The player's inventory, or null while there is no user data.
     */
    public Inventory getInventory() {
        UserData userData = UserDataManager.getInstance(context).getUserData();
        return userData != null ? userData.getInventory() : null;
    }

    /*
     * Wallet and inventory changes, each one step of a UserDataTransaction (their only caller,
     * which passes fromTransaction true and no callbacks, then sends and reports all its steps at
     * once). Each saves and returns what it changed, or reports userDataError and returns null
     * when it cannot be made.
     */

    public UpdatedUserData addCurrencyToWallet(int currencyId, int amount, String timeStamp, String signature, String platformEventId, String transactionId, boolean fromTransaction, UserDataCallbacks callbacks) {
        // Only the id and amount are used, and the other arguments are not read.
        return updateCurrency(currencyId, amount);
    }

    public UpdatedUserData subtractCurrencyFromWallet(int currencyId, int amount, String timeStamp, String signature, String platformEventId, String transactionId, boolean fromTransaction, UserDataCallbacks callbacks) {
        // The amount is negated, so the balance check in updateCurrency stops a subtraction from
        // going below zero.
        return updateCurrency(currencyId, -amount);
    }

    public UpdatedUserData addItemToInventory(int itemId, int amount, String timeStamp, String signature, String platformEventId, String transactionId, boolean fromTransaction, UserDataCallbacks callbacks) {
        // Only the id and amount are used; the negated form is below.
        return updateItem(itemId, amount);
    }

    public UpdatedUserData subtractItemFromInventory(int itemId, int amount, String timeStamp, String signature, String platformEventId, String transactionId, boolean fromTransaction, UserDataCallbacks callbacks) {
        return updateItem(itemId, -amount);
    }

    public UpdatedUserData addUniqueItemToInventory(UniquePlayerItem uniquePlayerItem, String timeStamp, String signature, String platformEventId, String transactionId, boolean fromTransaction, UserDataCallbacks callbacks) {
        // Add and update both put by unique id, so either one replaces any entry already stored
        // under that id.
        return updateUniqueItem(uniquePlayerItem, true);
    }

    public UpdatedUserData removeUniqueItemFromInventory(UniquePlayerItem uniquePlayerItem, String timeStamp, String signature, String platformEventId, String transactionId, boolean fromTransaction, UserDataCallbacks callbacks) {
        // Removes by unique id only, and the rest of the passed object is not compared.
        return updateUniqueItem(uniquePlayerItem, false);
    }

    public UpdatedUserData updateUniqueItemFromInventory(UniquePlayerItem uniquePlayerItem, String timeStamp, String signature, String platformEventId, String transactionId, boolean fromTransaction, UserDataCallbacks callbacks) {
        return updateUniqueItem(uniquePlayerItem, true);
    }

    /**
     * Uses up one of the player's gachas and gives one entry of its content, picked at random;
     * gachaPosition is that entry's index.
     */
    public UpdatedUserData openGacha(int gachaId, String timeStamp, String signature, String platformEventId, String transactionId, boolean fromTransaction, UserDataCallbacks callbacks) {
        // A gacha with null or empty content is treated as not found.
        Item gacha = PelradexGameDataManager.getInstance(context).getGacha(gachaId);
        if (gacha == null || gacha.getContent() == null || gacha.getContent().isEmpty()) {
            userDataCallbacks.userDataError(ErrorCodes.GachaNotFound);
            return null;
        }

        // Uses up one gacha first. With an amount of 0, the delta of -1 gives -1 below zero, so
        // updateItem reports ItemAmountToLow and nothing is given.
        UpdatedUserData updatedUserData = updateItem(gachaId, -1);
        if (updatedUserData == null) {
            return null;
        }

        // Each index is equally likely. For 4 entries the position is 0 to 3.
        int position = new Random().nextInt(gacha.getContent().size());
        Reward reward = gacha.getContent().get(position);
        // The reward type is matched ignoring case, and any type other than CURRENCY is handled as
        // an item.
        UpdatedUserData content = "CURRENCY".equalsIgnoreCase(reward.type)
                ? updateCurrency(reward.id, reward.amount)
                : updateItem(reward.id, reward.amount);
        // The error was already reported by the helper that failed.
        if (content == null) {
            return null;
        }

        // Merges both steps into one result. For example, items holds the gacha with delta -1 and
        // the reward item with delta +amount, and gachaId and gachaPosition say which gacha and
        // which entry.
        updatedUserData.currencies.addAll(content.currencies);
        updatedUserData.items.addAll(content.items);
        updatedUserData.gachaId = gachaId;
        updatedUserData.gachaPosition = position;
        return updatedUserData;
    }

    private UpdatedUserData updateCurrency(int currencyId, int delta) {
        // The balance is set on the object returned here, and saveUserData then saves the user
        // data as UserDataManager holds it.
        PlayerCurrency playerCurrency = UserDataManager.getInstance(context).getPlayerDataManager().getPlayerCurrency(currencyId);
        if (playerCurrency == null) {
            userDataCallbacks.userDataError(ErrorCodes.CurrencyNotFound);
            return null;
        }
        // Balance 50 with delta -80 gives -30, so NotEnoughCurrency is reported and nothing
        // changes.
        if (playerCurrency.getCurrentBalance() + delta < 0) {
            userDataCallbacks.userDataError(ErrorCodes.NotEnoughCurrency);
            return null;
        }

        playerCurrency.setCurrentBalance(playerCurrency.getCurrentBalance() + delta);
        // delta holds only this step's change, not a running total.
        playerCurrency.setDelta(delta);

        // A copy: the wallet's entry changes again with a transaction's later steps, whose deltas
        // the transaction adds up.
        UpdatedUserData updatedUserData = new UpdatedUserData();
        updatedUserData.currencies.add(getGson().fromJson(getGson().toJson(playerCurrency), PlayerCurrency.class));
        return saveUserData(updatedUserData);
    }

    /**
     * An item new to the inventory is made from its game data item.
     */
    private UpdatedUserData updateItem(int itemId, int delta) {
        // Without user data there is no inventory, and the error is InventoryNotFound.
        Inventory inventory = getInventory();
        if (inventory == null) {
            userDataCallbacks.userDataError(ErrorCodes.InventoryNotFound);
            return null;
        }

        // Items are keyed by item id, so each id has at most one entry.
        PlayerItem playerItem = inventory.getItemsMap().get(itemId);
        if (playerItem == null) {
            Item item = PelradexGameDataManager.getInstance(context).getItem(itemId);
            if (item == null) {
                userDataCallbacks.userDataError(ErrorCodes.ItemNotFound);
                return null;
            }
            // Converted through JSON, so only fields whose names match PlayerItem carry over from
            // the game data item.
            playerItem = getGson().fromJson(getGson().toJson(item), PlayerItem.class);
        }
        // Amount 2 with delta -3 gives -1, so ItemAmountToLow is reported and the inventory is
        // unchanged.
        if (playerItem.getAmount() + delta < 0) {
            userDataCallbacks.userDataError(ErrorCodes.ItemAmountToLow);
            return null;
        }

        playerItem.setAmount(playerItem.getAmount() + delta);
        playerItem.setDelta(delta);
        // Needed to add a new item. For an item already held it puts back the same object.
        inventory.getItemsMap().put(itemId, playerItem);

        UpdatedUserData updatedUserData = new UpdatedUserData();
        updatedUserData.items.add(getGson().fromJson(getGson().toJson(playerItem), PlayerItem.class));
        return saveUserData(updatedUserData);
    }

    private UpdatedUserData updateUniqueItem(UniquePlayerItem uniquePlayerItem, boolean keep) {
        Inventory inventory = getInventory();
        if (inventory == null) {
            userDataCallbacks.userDataError(ErrorCodes.InventoryNotFound);
            return null;
        }

        if (keep) {
            // Stores or replaces by unique id. Removing an id that is not present changes nothing,
            // but the step is still saved and reported.
            inventory.getUniqueItemsMap().put(uniquePlayerItem.getUniqueId(), uniquePlayerItem);
        } else {
            inventory.getUniqueItemsMap().remove(uniquePlayerItem.getUniqueId());
        }

        UpdatedUserData updatedUserData = new UpdatedUserData();
        // The passed object itself goes into the result, unlike the JSON copies made for
        // currencies and items.
        updatedUserData.uniqueItems.add(uniquePlayerItem);
        return saveUserData(updatedUserData);
    }

    private UpdatedUserData saveUserData(UpdatedUserData updatedUserData) {
        // Saves all of the current user data, not just this change, and passes the change record
        // back unchanged.
        UserDataManager.getInstance(context).updateUserData(UserDataManager.getInstance(context).getUserData());
        return updatedUserData;
    }
}
