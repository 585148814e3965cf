/*
 * Provides the shared core of the SDK: the constructor starts a background PelradexHandlerThread,
 * creates a main-looper Handler, and loads StorageUtil, Gson, the app version, a FileAssetsUtil
 * and the stored feature information. The token, the COPPA flag and the package name are kept in
 * StorageUtil, and the token and COPPA flag are also cached in fields once they have been read or
 * set. Heartbeat and performance sampling are self-rescheduling Runnables posted on handler, and
 * the heartbeat falls back to mainThreadHandler when handler is null. The matching stop methods
 * remove them from the same handler. Event tracking and response handling are delegated to the
 * per-context EventManager singleton.
 */
package io.pelradex.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.events.EventActionListener;
import io.pelradex.sdk.events.EventManager;
import io.pelradex.sdk.events.internal.HeartbeatEvent;
import io.pelradex.sdk.events.response.ResponseEvent;
import io.pelradex.sdk.initialization.InitializationOptions;
import io.pelradex.sdk.models.performance.PerformanceMetric;
import io.pelradex.sdk.utils.IAP.IAPUtil;
import io.pelradex.sdk.utils.assets.FileAssetsUtil;
import io.pelradex.sdk.utils.features.FeaturesUtil;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.performance.PerformanceUtil;
import io.pelradex.sdk.utils.permissions.PermissionBuilder;
import io.pelradex.sdk.utils.storage.StorageUtil;
import io.pelradex.sdk.utils.thread.PelradexHandlerThread;
import io.pelradex.sdk.utils.userid.UserIDGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the shared base functionality of the SDK.
 *
 */
public abstract class PelradexSDKBase {
    /**
     * @see PelradexEnvironment
     */
    private static PelradexEnvironment ENVIRONMENT = PelradexEnvironment.PRODUCTION;
    /**
     * Static, so every construction replaces it and all instances share whichever FileAssetsUtil
     * was created last.
     */
    private static FileAssetsUtil fileAssetsUtil;
    private final Gson gson;
    protected boolean isAppRunning;
    private boolean isGameUnpublished = false;
    public LinkedHashMap<String, EventActionListener> actionListenerList = new LinkedHashMap<>();
    /**
     * Current app versionName
     */
    public String appVersion = "0.0.0";
    /**
     * Pelradex Authentication Key
     */
    private String pelradexToken = null;
    /**
     * When false, the next isCoppaEnabled call reads coppaEnabled from storage; once true, the
     * field value is returned without reading storage.
     */
    protected boolean isCoppaSet = false;
    protected boolean coppaEnabled = false;
    /**
     * Handler used e.g. for Heartbeat sending
     */
    public Handler handler;
    /**
     * Used only as the heartbeat's fallback when handler is null.
     */
    public Handler mainThreadHandler;
    public Context context;
    protected PelradexHandlerThread handlerThread;
    private StorageUtil storageUtil;
    /**
     * Global EventActionListener
     */
    public EventActionListener globalEventActionListener;
    public boolean isShowingPrivacyPolicy;
    public boolean isShowingAgeGate;
    public boolean isShowingChildActivity;
    protected boolean sdkInitialised;
    protected static boolean sdkComponentsInitialised;
    protected static boolean sdkFeaturesInitialised;
    public boolean firebaseInitialised;
    private boolean isUnitTesting;
    /**
     * Kept in a field so stopHeartbeatSession can remove the exact instance that was posted.
     */
    private Runnable heartbeatRunnable;
    private Runnable performanceRunnable;

    public HashMap<String, String> externalIds = new HashMap<>();
    public InitializationOptions initializationOptions;

    /**
     * Constructor
     *
     * @param context App context
     */
    PelradexSDKBase(Context context) {
        this.context = context;

        handlerThread = new PelradexHandlerThread("PelradexHandlerThread");
        handlerThread.setContext(context);
        // The context is set before start so it is available once the thread runs.
        handlerThread.start();

        mainThreadHandler = new Handler(Looper.getMainLooper());

        // Init Utils
        storageUtil = StorageUtil.getInstance(context);
        gson = new Gson();

        // If the package lookup fails, appVersion keeps its default of "0.0.0".
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        fileAssetsUtil = new FileAssetsUtil();
        // Runs last because it needs both storageUtil and gson, which are created above.
        FeaturesUtil.initFeaturesInformation(storageUtil, gson);
    }

    public static FileAssetsUtil getFileAssetsUtil() {
        return fileAssetsUtil;
    }

    public void clearLog() {
        LoggingUtil.clearLog();
    }

    /**
     * A stored name wins. Otherwise the context's package name is saved and returned, so later
     * calls are served from storage. With a null context it returns "" and stores nothing.
     */
    public String getApplicationPackageName() {
        if (getStorageUtil().getString("SpilApplicationPackageName", null) != null) {
            return getStorageUtil().getString("SpilApplicationPackageName", null);
        }

        if (this.context == null) {
            return "";
        } else {
            this.setApplicationPackageName(this.context.getPackageName());
            return this.context.getPackageName();
        }
    }

    public PelradexEnvironment getEnvironment() {
        return PelradexSDKBase.ENVIRONMENT;
    }

    public long getFeatureVersionId(String feature) {
        return FeaturesUtil.getFeaturesVersionId(feature);
    }

    public String getFirebaseInstanceId() {
        return UserIDGenerator.getFirebaseInstanceId();
    }

    /**
     * Reads storage only while the cached field is null, so a missing stored token is looked up
     * again on every call.
     */
    public String getPelradexToken() {

        if (this.pelradexToken != null) {
            return this.pelradexToken;
        }

        return this.pelradexToken = storageUtil.getString("spilToken", null);
    }

    public String getPelradexUID() {
        return UserIDGenerator.getPelradexUserId(context);
    }

    public Gson getGson() {
        return this.gson;
    }

    public InitializationOptions getInitializationOptions() {
        return initializationOptions;
    }

    public String getLog() {
        return LoggingUtil.getLog();
    }

    /**
     * Creates storageUtil lazily if it is null. Methods that use the field directly, such as
     * isCoppaEnabled and setPelradexToken, skip this step.
     */
    public StorageUtil getStorageUtil() {
        if (storageUtil == null) {
            storageUtil = StorageUtil.getInstance(this.context);
        }

        return storageUtil;
    }

    public boolean isAppRunning() {
        return this.isAppRunning;
    }

    /**
     * Storage is read only on the first call unless setCoppaEnabled has already filled the cache.
     * A missing key reads as false.
     */
    public boolean isCoppaEnabled() {
        if (isCoppaSet) {
            return coppaEnabled;
        }

        coppaEnabled = storageUtil.getBoolean("coppaEnabled", false);
        isCoppaSet = true;
        return coppaEnabled;
    }

    public boolean isGameUnpublished() {
        return isGameUnpublished;
    }

    public boolean isUnitTesting() {
        return this.isUnitTesting;
    }

    /**
     * Forwards the Android permission callback to the PermissionBuilder singleton together with
     * this instance's context.
     */
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        PermissionBuilder.getInstance().onRequestPermissionResult(
                this.context,
                requestCode,
                permissions,
                grantResults);
    }

    public void processIAPPurchaseEvent(Event event, String signature) {
        IAPUtil.processIapPurchaseEvent(context, event, signature);
    }

    public void processResponseEvent(ResponseEvent responseEvent, String message) {
        EventManager.getInstance(context).processResponseEvent(responseEvent, message);
    }

    /**
     * Sends the message to the Unity object named "PelradexSDK". Without the Unity player classes
     * the call raises NoClassDefFoundError, which is logged as a warning and ignored.
     */
    public void sendDataToUnity(String method, String data) {
        try {
            UnityPlayer.UnitySendMessage("PelradexSDK", method, data);
        } catch (NoClassDefFoundError noClassDefFoundError) {
            LoggingUtil.w("Tried to send information to Unity but UnityPlayer could not be found (NoClassDefFoundError). This can happen by design and is not necessarily a problem.");
        }
    }

    /**
     * Writes under the same key that getApplicationPackageName checks first, so the stored value
     * overrides the context's package name.
     */
    public void setApplicationPackageName(String applicationPackageName) {
        getStorageUtil().putString("SpilApplicationPackageName", applicationPackageName);
    }

    public void setCoppaEnabled(boolean isCoppaEnabled) {
        // Stored, and cached for isCoppaEnabled.
        storageUtil.putBoolean("coppaEnabled", isCoppaEnabled);
        coppaEnabled = isCoppaEnabled;
        isCoppaSet = true;
    }

    /**
     * The environment is static, so changing it affects every instance.
     */
    public void setEnvironment(PelradexEnvironment environment) {
        PelradexSDKBase.ENVIRONMENT = environment;
    }

    public void setGameUnpublished(boolean unpublished) {
        isGameUnpublished = unpublished;
    }

    public void setPelradexToken(String token) {
        this.pelradexToken = token;

        // A null token removes the stored key instead of writing null, so getPelradexToken falls
        // back to a null read.
        if (token != null) {
            storageUtil.putString("spilToken", token);
            return;
        }

        storageUtil.remove("spilToken");
    }

    public void setGlobalEventActionListener(EventActionListener listener) {
        this.globalEventActionListener = listener;
    }

    /**
     * Passes a null uuid and leaves it to UserIDGenerator to decide what ID to use.
     */
    public void setManualUUID() {
        UserIDGenerator.manualUUIDGeneration(this.context, null);
    }

    public void setManualUUID(String uuid) {
        UserIDGenerator.manualUUIDGeneration(this.context, uuid);
    }

    /**
     * Stores the plugin name and version.
     */
    public void setPluginInformation(String name, String version) {
        // Both values go through getStorageUtil, so this works even if storageUtil has not been
        // created yet.
        getStorageUtil().putString("pluginName", name);
        getStorageUtil().putString("pluginVersion", version);
    }

    public void setUnitTesting(boolean unitTesting) {
        this.isUnitTesting = unitTesting;
    }

    /**
     * Any NullPointerException during setup is swallowed, so no heartbeat is scheduled and the
     * caller is not told.
     */
    protected void startHeartbeatSession() {
        try {

            // Each run sends one heartbeat with the last minute's metrics, clears them, then
            // reschedules itself one minute later.
            this.heartbeatRunnable = new Runnable() {
                @Override
                public void run() {

                    //Send normal Heartbeat
                    HeartbeatEvent event = new HeartbeatEvent(context);
                    event.setHeartBeat();

                    // If collecting or serializing metrics fails, the heartbeat is still sent,
                    // only without the metrics field.
                    try {
                        //Send Performance metric for last minute in Heartbeat
                        ArrayList<PerformanceMetric> metrics = PerformanceUtil.getInstance(context).populatePerformanceMetrics();
                        event.addCustomData("metrics", new JSONArray(gson.toJson(metrics)));
                    } catch (Exception e) {
                        //fully ignoring the error here to just send the event as normal
                    }

                    trackEvent(event, null);

                    // Metrics are cleared whether or not they were attached, so a failed
                    // serialization drops that minute's samples.
                    PerformanceUtil.getInstance(context).clearMetrics();

                    // The handler is chosen again on every run, so if handler becomes non-null
                    // later, the next heartbeat moves from mainThreadHandler to handler.
                    if (handler != null) {
                        handler.postDelayed(heartbeatRunnable, DateUtils.MINUTE_IN_MILLIS);
                    } else if (mainThreadHandler != null) {
                        mainThreadHandler.postDelayed(heartbeatRunnable, DateUtils.MINUTE_IN_MILLIS);
                    }
                }
            };

            // The first heartbeat is delayed one minute rather than sent at once; calling this
            // twice overwrites heartbeatRunnable, leaving the older chain impossible to remove.
            if (handler != null) {
                handler.postDelayed(heartbeatRunnable, DateUtils.MINUTE_IN_MILLIS);
            } else if (mainThreadHandler != null) {
                mainThreadHandler.postDelayed(heartbeatRunnable, DateUtils.MINUTE_IN_MILLIS);
            }
        } catch (NullPointerException ignore) {
        }
    }

    /**
     * Takes one sample at once and then one every 9900 ms on handler. If handler is null, nothing
     * is posted and no sampling happens.
     */
    protected void startPerformanceTracking() {

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    PerformanceUtil.getInstance(context).recordPerformanceStats();
                }
            });
        }

        performanceRunnable = new Runnable() {
            @Override
            public void run() {
                PerformanceUtil.getInstance(context).recordPerformanceStats();
                // The runnable uses handler without a null check, so it must only run after
                // handler has been set.
                handler.postDelayed(this, 9900);
            }
        };

        if (handler != null) {
            handler.postDelayed(performanceRunnable, 9900);
        }
    }

    /**
     * Removal targets only one handler, using the same rule as scheduling. The heartbeat is
     * stopped only if the handler state matches the one in effect when it was last posted.
     */
    protected void stopHeartbeatSession() {
        if (handler != null) {
            handler.removeCallbacks(heartbeatRunnable);
        } else if (mainThreadHandler != null) {
            mainThreadHandler.removeCallbacks(heartbeatRunnable);
        }

    }

    /**
     * Removes both pending resamples, because the performance runnable posts itself on handler.
     * The initial one-off sample cannot be removed, because it was posted as a separate anonymous
     * Runnable.
     */
    protected void stopPerformanceTracking() {
        if (handler != null) {
            handler.removeCallbacks(performanceRunnable);
        }
    }

    public void trackEvent(Event event) {
        this.trackEvent(event, null);
    }

    /**
     * Synchronized on this instance, so calls through this overload, including the heartbeat's,
     * reach EventManager one at a time.
     */
    public synchronized void trackEvent(Event event, EventActionListener eventActionListener) {
        EventManager.getInstance(this.context).trackEvent(event, eventActionListener);
    }


    /**
     * Not synchronized, unlike trackEvent, and hands the event to EventManager's queued path.
     */
    public void trackEventQueued(Event event, EventActionListener eventActionListener) {
        EventManager.getInstance(this.context).trackEventQueued(event, eventActionListener);
    }


    /**
     * eventData must be non-null, because it is turned into a string for the debug log before
     * delegation.
     */
    public void trackSpecialEvent(String eventType, JSONObject eventData, EventActionListener listener) {
        LoggingUtil.d("TrackSpecialEvent: " + eventType + " Data: " + eventData.toString());
        EventManager.getInstance(this.context).trackSpecialEvent(eventType, eventData, listener);
    }
}
