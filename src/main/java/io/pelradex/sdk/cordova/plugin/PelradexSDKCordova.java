/*
 * Bridges JavaScript calls from a Cordova web view to a native SDK singleton reached through
 * getInstance, and streams the SDK's asynchronous events back to JavaScript. execute reads the
 * first argument as a JSON object and dispatches on the action name. Each action either replies
 * once through that call's CallbackContext or hands off to a private helper that calls the SDK.
 * Listener objects for initialization, ads, age gate, privacy policy, config, splash screen,
 * purchases and localization are built when Cordova initializes the plugin, then passed to the SDK
 * inside the options built by the "initialise" action. Every listener ends in cordovaSendMessage,
 * which reuses the CallbackContext saved from "initialise", so events reach JavaScript only after
 * that action has run.
 */
package io.pelradex.sdk.cordova.plugin;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import io.pelradex.sdk.PelradexEnvironment;
import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.ads.MoreAppsCallbacks;
import io.pelradex.sdk.ads.OnAdsListener;
import io.pelradex.sdk.config.ConfigDataCallbacks;
import io.pelradex.sdk.config.OnConfigDataListener;
import io.pelradex.sdk.initialization.InitializationDataCallbacks;
import io.pelradex.sdk.initialization.InitializationOptions;
import io.pelradex.sdk.initialization.OnIntializationData;
import io.pelradex.sdk.localization.LocalizationCallbacks;
import io.pelradex.sdk.localization.OnLocalizationListener;
import io.pelradex.sdk.splashscreen.OnSplashScreenListener;
import io.pelradex.sdk.splashscreen.SplashScreenCallbacks;
import io.pelradex.sdk.utils.IAP.IAPCallbacks;
import io.pelradex.sdk.utils.IAP.OnIAPListener;
import io.pelradex.sdk.utils.agegate.AgeGateCallbacks;
import io.pelradex.sdk.utils.agegate.OnAgeGateListener;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.privacy.OnPrivacyPolicyListener;
import io.pelradex.sdk.utils.privacy.PrivacyPolicyCallbacks;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PelradexSDKCordova extends CordovaPlugin {

    /**
     * Null until the "initialise" action runs. The lifecycle overrides do not read it and take the
     * context from cordova instead.
     */
    private Context context;
    /**
     * The CallbackContext of the latest "initialise" call, kept open as an event channel. A second
     * "initialise" replaces it, and from then on events go only to the newer JavaScript callback.
     */
    private CallbackContext connectionCallbackContext;

    /**
     * The listener holders are static, so each plugin instance's setupSDKCallbacks overwrites
     * them. The SDK gets whichever set exists when initialiseSDK builds its options.
     */
    private static InitializationDataCallbacks initializationDataCallbacks;
    private static MoreAppsCallbacks moreAppsCallbacks;
    private static AgeGateCallbacks ageGateCallbacks;
    private static PrivacyPolicyCallbacks privacyPolicyCallbacks;
    private static ConfigDataCallbacks configDataCallbacks;
    private static SplashScreenCallbacks splashScreenCallbacks;
    private static IAPCallbacks iapCallbacks;
    private static LocalizationCallbacks localizationCallbacks;

    /**
     * Cordova calls this before it routes any action to the plugin, so the listener holders are
     * already filled when initialiseSDK reads them.
     */
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        setupSDKCallbacks();
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        JSONObject argsObject;

        // Every action needs args[0] to be a JSON object, even actions that read no parameters,
        // such as getConfig. A missing or non-object first element sends the error text to
        // JavaScript and returns false.
        try {
            argsObject = args.getJSONObject(0);
        } catch (JSONException e) {
            String errorMessage = "Error encountered: " + e.getMessage();
            callbackContext.error(errorMessage);
            return false;
        }

        // Helper-backed actions return true as soon as the request is handed off, and their
        // outcomes arrive later as events. A JSONException a helper throws for a missing key
        // leaves execute and goes to the Cordova bridge.
        switch (action) {
            case "initialise":
                // The context is stored only here, and every other action passes it to
                // PelradexSDK.getInstance. This means "initialise" is expected to run before any
                // other action.
                context = cordova.getContext();
                // No success result is sent for this call, because its callback must stay open for
                // the events that cordovaSendMessage delivers later.
                connectionCallbackContext = callbackContext;
                initialiseSDK(argsObject);
                return true;
            case "addExternalId":
                addExternalId(argsObject);
                return true;
            case "removeExternalId":
                removeExternalId(argsObject);
                return true;
            case "getConfig":
                // The whole config comes back in a single success result. The false flag is passed
                // to getConfigAll unchanged.
                callbackContext.success(new JSONObject(PelradexSDK.getInstance(context).getConfigAll(false)));
                return true;
            case "trackEvent":
                trackEvent(argsObject);
                return true;
            case "getFeatureVersionId":
                callbackContext.success(getFeatureVersionId(argsObject));
                return true;
            case "getGDPRSettings":
                callbackContext.success(getGDPRSettings());
                return true;
            case "setGDPRSettings":
                setGDPRSettings(argsObject);
                return true;
            case "getPelradexUserId":
                callbackContext.success(PelradexSDK.getInstance(context).getPelradexUID());
                return true;
            case "getPelradexDeviceId":
                callbackContext.success(PelradexSDK.getInstance(context).getDeviceId());
                return true;

            // Request and show are separate actions. What the request leads to reaches JavaScript
            // as splash screen events, not as a reply to this call.
            case "requestSplashScreen":
                requestSplashScreen(argsObject);
                return true;
            case "showSplashScreen":
                PelradexSDK.getInstance(context).showSplashScreen();
                return true;

            // As with splash screens, the outcome of requestLocalization arrives as Localization
            // events. The three get actions that follow read strings synchronously.
            case "requestLocalization":
                requestLocalization(argsObject);
                return true;
            case "getLocalization":
                callbackContext.success(getLocalization(argsObject));
                return true;
            case "getLocalizationArgs":
                callbackContext.success(getLocalizationArgs(argsObject));
                return true;
            case "getLocalizationMap":
                callbackContext.success(getLocalizationMap(argsObject));
                return true;

            case "showPrivacyPolicySettings":
                PelradexSDK.getInstance(context).showPrivacyPolicySettings();
                return true;
            case "showAppSettings":
                PelradexSDK.getInstance(context).showAppSettings();
                return true;
            case "showAppRatePopup":
                showAppRatePopup(argsObject);
                return true;

            // Replies with success and a fixed message instead of an error, so on Android a caller
            // sees this action complete without effect.
            case "requestATTPermission":
                callbackContext.success("ATT Permission is not supported on Android");
                return true;
        }

        // An unknown action name reaches this line, and Cordova reports a false return to
        // JavaScript as an invalid action.
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Unlike the action helpers, the lifecycle forwards get the context from cordova, so they
        // work even before "initialise" has stored one.
        PelradexSDK.getInstance(cordova.getContext()).onStart();
    }

    @Override
    public void onResume(boolean multitasking) {
        super.onResume(multitasking);
        PelradexSDK.getInstance(cordova.getContext()).onResume();
    }

    @Override
    public void onPause(boolean multitasking) {
        super.onPause(multitasking);
        PelradexSDK.getInstance(cordova.getContext()).onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PelradexSDK.getInstance(cordova.getContext()).onDestroy();
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        super.onRequestPermissionResult(requestCode, permissions, grantResults);
        // The permission outcome goes to the SDK unchanged after Cordova's own handling.
        PelradexSDK.getInstance(cordova.getContext()).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Each listener only turns an SDK callback into a named event for cordovaSendMessage and does
     * not call back into the SDK. Callbacks without data pass null, which cordovaSendMessage
     * replaces with "{}". Callbacks with several fields pack them into a JSON object string.
     */
    private void setupSDKCallbacks() {
        initializationDataCallbacks = new InitializationDataCallbacks(new OnIntializationData() {
            @Override
            public void InitializationCompleted() {
                cordovaSendMessage("InitializationCompleted", null);
            }

            // The version status string is not forwarded, so JavaScript receives no event for it.
            @Override
            public void GameVersionStatus(String currentVersionStatus) {
            }

            @Override
            public void UserIdChangeRequest(String userUuid) {
                cordovaSendMessage("UserIdChangeRequest", userUuid);
            }

            @Override
            public void UserIdChangeCompleted() {
                cordovaSendMessage("UserIdChangeCompleted", null);
            }
        });

        moreAppsCallbacks = new MoreAppsCallbacks(new OnAdsListener() {
            @Override
            public void AdsInitialized() {
                cordovaSendMessage("AdsInitialized", null);
            }

            @Override
            public void AdAvailable(String campaignName) {
                cordovaSendMessage("AdAvailable", campaignName);
            }

            @Override
            public void AdNotAvailable(String campaignName) {
                cordovaSendMessage("AdNotAvailable", campaignName);
            }

            @Override
            public void AdStart(String campaignName) {
                cordovaSendMessage("AdStart", campaignName);
            }

            @Override
            public void AdFinished(String campaignName) {
                cordovaSendMessage("AdFinished", campaignName);
            }

            @Override
            public void OnAdTrigger() {
                // The event name "AdTrigger" differs from the callback's name, OnAdTrigger, so
                // JavaScript must listen for "AdTrigger".
                cordovaSendMessage("AdTrigger", null);
            }
        });

        ageGateCallbacks = new AgeGateCallbacks(new OnAgeGateListener() {
            @Override
            public void AgeGateStatus(boolean isPassed, String age, boolean checkPrivacyPolicy) {
                // Android's JSONObject.put removes the key when the value is null. If age is null,
                // JavaScript gets {"passed":true,"checkPrivacyPolicy":false} with no age field.
                JSONObject data = new JSONObject();

                try {
                    data.put("passed", isPassed);
                    data.put("age", age);
                    data.put("checkPrivacyPolicy", checkPrivacyPolicy);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The payload travels as a string inside the envelope's message field, so
                // JavaScript parses twice. An example is
                // {"name":"AgeGateStatus","message":"{\"passed\":true,...}"}.
                cordovaSendMessage("AgeGateStatus", data.toString());
            }
        });

        privacyPolicyCallbacks = new PrivacyPolicyCallbacks(new OnPrivacyPolicyListener() {
            @Override
            public void PrivacyPolicyStatus(boolean isAccepted) {
                JSONObject data = new JSONObject();

                try {
                    data.put("accepted", isAccepted);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                cordovaSendMessage("PrivacyPolicyStatus", data.toString());
            }
        });

        configDataCallbacks = new ConfigDataCallbacks(new OnConfigDataListener() {
            @Override
            public void ConfigDataUpdated() {
                cordovaSendMessage("ConfigDataUpdated", null);
            }

            // The ErrorCodes value is not put in the event. JavaScript gets only the name, with
            // "{}" as its message.
            @Override
            public void ConfigError(ErrorCodes errorCode) {
                cordovaSendMessage("ConfigError", null);
            }

            @Override
            public void FirebaseRemoteConfigUpdated() {
                cordovaSendMessage("FirebaseRemoteConfigUpdated", null);
            }
        });

        splashScreenCallbacks = new SplashScreenCallbacks(new OnSplashScreenListener() {
            @Override
            public void SplashScreenOpenShop() {
                cordovaSendMessage("SplashScreenOpenShop", null);
            }

            @Override
            public void SplashScreenOpen() {
                cordovaSendMessage("SplashScreenOpen", null);
            }

            @Override
            public void SplashScreenClosed() {
                cordovaSendMessage("SplashScreenClosed", null);
            }

            @Override
            public void SplashScreenAvailable(String type) {
                JSONObject data = new JSONObject();

                try {
                    data.put("type", type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                cordovaSendMessage("SplashScreenAvailable", data.toString());
            }

            @Override
            public void SplashScreenNotAvailable() {
                cordovaSendMessage("SplashScreenNotAvailable", null);
            }

            @Override
            public void SplashScreenData(String payload) {
                JSONObject data = new JSONObject();

                try {
                    data.put("payload", payload);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                cordovaSendMessage("SplashScreenData", data.toString());
            }

            @Override
            public void SplashScreenError(ErrorCodes errorCode) {
                cordovaSendMessage("SplashScreenError", null);
            }
        });

        iapCallbacks = new IAPCallbacks(new OnIAPListener() {
            @Override
            public void IAPValid(String sku) {
                cordovaSendMessage("IAPValid", null);
            }

            @Override
            public void IAPInvalid(String sku, String campaignName) {
                cordovaSendMessage("IAPInvalid", null);
            }

            @Override
            public void IAPServerError(ErrorCodes errorCode) {
                cordovaSendMessage("IAPServerError", null);
            }

            // The SDK's sku is renamed to "skuId" in the payload, and campaignName keeps its name.
            @Override
            public void IAPRequestPurchase(String sku, String campaignName) {
                JSONObject data = new JSONObject();

                try {
                    data.put("skuId", sku);
                    data.put("campaignName", campaignName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                cordovaSendMessage("IAPRequestPurchase", data.toString());
            }
        });

        localizationCallbacks = new LocalizationCallbacks(new OnLocalizationListener() {

            // A null locale drops the "locale" key, because put removes null values.
            // isDefaultLocale is always present.
            @Override
            public void LocalizationAvailable(String locale, boolean isDefaultLocale) {
                JSONObject data = new JSONObject();

                try {
                    data.put("locale", locale);
                    data.put("isDefaultLocale", isDefaultLocale);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                cordovaSendMessage("LocalizationAvailable", data.toString());
            }

            @Override
            public void LocalizationNotAvailable() {
                cordovaSendMessage("LocalizationNotAvailable", null);
            }

            @Override
            public void LocalizationError(ErrorCodes errorCode) {
                cordovaSendMessage("LocalizationError", null);
            }
        });
    }

    /**
     * When no "initialise" call has stored a callback context, events are dropped without error.
     * Each event is wrapped as {"name":...,"message":...}. Plain-string callbacks such as
     * AdStart("summer") produce "message":"summer", which is plain text, not JSON. JavaScript must
     * therefore check the event name before parsing message.
     */
    private void cordovaSendMessage(String name, String message) {
        PluginResult pluginResult;
        if (connectionCallbackContext != null) {

            try {
                JSONObject data = new JSONObject();
                data.put("name", name);

                if (message != null) {
                    data.put("message", message);
                } else {
                    data.put("message", "{}");
                }

                // The envelope is serialized to a String, so JavaScript receives text and must
                // parse it to reach name and message.
                pluginResult = new PluginResult(PluginResult.Status.OK, data.toString());
            } catch (JSONException e) {
                // If building the envelope fails, a bare JSON_EXCEPTION status with no name is
                // sent, and the callback still stays open.
                pluginResult = new PluginResult(PluginResult.Status.JSON_EXCEPTION);
            }

            // Without keep-callback, Cordova would drop the JavaScript callback after the first
            // result, and every later event would be lost.
            pluginResult.setKeepCallback(true);
            connectionCallbackContext.sendPluginResult(pluginResult);
        }
    }

    private void initialiseSDK(JSONObject argsObject) throws JSONException {

        // By default the age gate is off, with AgeGateOptions(false, 12). If the "withAgeGate" key
        // is present, auto-processing is turned on even when its value is false.
        // {"withAgeGate":false} gives enabled false but autoProcess true, while leaving out the
        // key leaves both false.
        boolean ageGateEnabled = false;
        boolean autoProcessAgeGate = false;
        InitializationOptions.AgeGateOptions ageGateOptions = new InitializationOptions.AgeGateOptions(false, 12);
        if (argsObject.has("withAgeGate")) {
            ageGateEnabled = argsObject.getBoolean("withAgeGate");

            if (ageGateEnabled) {
                // Custom options are read only when the gate is enabled. Then shouldBlock and
                // requiredAge must both be present, or getBoolean or getInt throws.
                if (argsObject.has("ageGateOptions")) {
                    JSONObject ageGateOptionsObj = argsObject.getJSONObject("ageGateOptions");
                    ageGateOptions = new InitializationOptions.AgeGateOptions(ageGateOptionsObj.getBoolean("shouldBlock"), ageGateOptionsObj.getInt("requiredAge"));
                }
            }
            autoProcessAgeGate = true;
        }

        boolean privacyPolicyEnabled = false;
        boolean autoProcessPrivacyPolicy = false;
        // Same presence rule as the age gate: {"withPrivacyPolicy":false} still turns on
        // auto-processing.
        if (argsObject.has("withPrivacyPolicy")) {
            privacyPolicyEnabled = argsObject.getBoolean("withPrivacyPolicy");
            autoProcessPrivacyPolicy = true;
        }

        // Any string other than STAGING's name, including wrong case or a misspelling, leaves
        // PRODUCTION selected.
        PelradexEnvironment environment = PelradexEnvironment.PRODUCTION;
        if (argsObject.has("environment")) {
            if (argsObject.getString("environment").equals(PelradexEnvironment.STAGING.getName())) {
                environment = PelradexEnvironment.STAGING;
            }
        }

        // Entries are keyed by provider, so a later duplicate wins.
        // [{"provider":"a","id":"1"},{"provider":"a","id":"2"}] yields {a=2}. Each entry needs
        // both provider and id.
        HashMap<String, String> externalIdsMap = new HashMap<String, String>();
        if (argsObject.has("externalIds")) {
            JSONArray externalIdsArray = argsObject.getJSONArray("externalIds");
            for (int i = 0; i < externalIdsArray.length(); i++) {
                JSONObject externalIdObj = externalIdsArray.getJSONObject(i);
                externalIdsMap.put(externalIdObj.getString("provider"), externalIdObj.getString("id"));
            }
        }

        // Passing every listener built in setupSDKCallbacks here is what connects SDK events to
        // cordovaSendMessage. The plugin name and version are also sent to the SDK.
        InitializationOptions options = new InitializationOptions.Builder()
                .setInitializationCallbacks(initializationDataCallbacks)
                .setAgeGateCallbacks(ageGateCallbacks)
                .setPrivacyPolicyCallbacks(privacyPolicyCallbacks)
                .setConfigDataCallbacks(configDataCallbacks)
                .setSplashScreenCallbacks(splashScreenCallbacks)
                .setIapCallbacks(iapCallbacks)
                .setLocalizationCallbacks(localizationCallbacks)
                .setWithAgeGate(ageGateEnabled, ageGateOptions)
                .setAutoProcessAgeGate(autoProcessAgeGate)
                .setWithPrivacyPolicy(privacyPolicyEnabled)
                .setAutoProcessPrivacyPolicy(autoProcessPrivacyPolicy)
                .setMoreAppsCallbacks(moreAppsCallbacks)
                .setEnvironment(environment)
                .setExternalIds(externalIdsMap)
                .setPluginInformation("Cordova", "5.0.0")
                .build();

        // init receives the current Activity. getInstance uses the context that the "initialise"
        // branch stored just before this call.
        PelradexSDK.getInstance(context).init(cordova.getActivity(), options);
    }

    /**
     * Both keys are required, and parameters must be a JSON object, not an array, or getJSONObject
     * throws. The third argument to trackSpecialEvent is always null.
     */
    private void trackEvent(JSONObject argsObject) throws JSONException {
        String eventName = argsObject.getString("eventName");
        JSONObject params = argsObject.getJSONObject("parameters");
        PelradexSDK.getInstance(context).trackSpecialEvent(eventName, params, null);
    }

    /**
     * The SDK's long value is wrapped as {"featureVersionId":n}, so JavaScript receives an object
     * rather than a bare number.
     */
    private JSONObject getFeatureVersionId(JSONObject argsObject) throws JSONException {
        JSONObject result = new JSONObject();
        String featureName;

        featureName = argsObject.getString("featureName");

        long featureVersionIdValue = PelradexSDK.getInstance(context).getFeatureVersionId(featureName);
        result.put("featureVersionId", featureVersionIdValue);

        return result;
    }

    /**
     * Both flags are required. getBoolean also accepts the strings "true" and "false".
     */
    private void setGDPRSettings(JSONObject argsObject) throws JSONException {
        boolean withPersonalisedAds = argsObject.getBoolean("withPersonalisedAds");
        boolean withPersonalisedContent = argsObject.getBoolean("withPersonalisedContent");

        PelradexSDK.getInstance(context).setGDPRSettings(withPersonalisedAds, withPersonalisedContent);
    }

    /**
     * gdpr.get returns null for an absent key, and put with null removes the mapping. So a setting
     * missing from the SDK's map is also missing from the reply, not reported as false.
     */
    private JSONObject getGDPRSettings() throws JSONException {
        HashMap<String, Boolean> gdpr = PelradexSDK.getInstance(context).getGDPRSettings();

        JSONObject jsonObject = new JSONObject();

        jsonObject.put("withPersonalisedAds", gdpr.get("withPersonalisedAds"));
        jsonObject.put("withPersonalisedContent", gdpr.get("withPersonalisedContent"));

        return jsonObject;
    }

    private JSONObject getConsentStatus() throws JSONException {
        String consentStatusString = PelradexSDK.getInstance(context).getConsentStatus();

        final JSONObject result = new JSONObject();
        result.put("value", consentStatusString);

        return result;
    }

    /**
     * This action reads the partner from "externalPartner", while initialise reads "provider" in
     * each externalIds entry.
     */
    private void addExternalId(JSONObject argsObject) throws JSONException {
        String externalPartner = argsObject.getString("externalPartner");
        String id = argsObject.getString("id");

        PelradexSDK.getInstance(context).addExternalId(externalPartner, id);
    }

    private void removeExternalId(JSONObject argsObject) throws JSONException {
        String externalPartner = argsObject.getString("externalPartner");
        PelradexSDK.getInstance(context).removeExternalId(externalPartner);
    }

    /**
     * {"type":null} counts as present for has, and Android's getString turns JSON null into the
     * text "null". Only leaving out the key passes a real null to the SDK.
     */
    private void requestSplashScreen(JSONObject argsObject) throws JSONException {
        if (argsObject.has("type")) {
            String type = argsObject.getString("type");
            PelradexSDK.getInstance(context).requestSplashScreen(type);
        } else {
            PelradexSDK.getInstance(context).requestSplashScreen(null);
        }

    }

    /**
     * Both keys are required, and a missing fallbackToDefaultLocale throws instead of defaulting
     * to false.
     */
    private void requestLocalization(JSONObject argsObject) throws JSONException {
        String locale = argsObject.getString("locale");
        boolean fallbackToDefaultLocale = argsObject.getBoolean("fallbackToDefaultLocale");

        PelradexSDK.getInstance(context).requestLocalization(locale, fallbackToDefaultLocale);
    }

    /**
     * defaultValue is required too, so JavaScript must always send a fallback string. The result
     * is wrapped as {"value":...}.
     */
    private JSONObject getLocalization(JSONObject argsObject) throws JSONException {
        String key = argsObject.getString("key");
        String defaultValue = argsObject.getString("defaultValue");

        final JSONObject result = new JSONObject();

        String value = PelradexSDK.getInstance(context).getLocalization(key, defaultValue);
        result.put("value", value);

        return result;
    }

    private JSONObject getLocalizationArgs(JSONObject argsObject) throws JSONException {
        String key = argsObject.getString("key");
        String defaultValue = argsObject.getString("defaultValue");
        String argsString = argsObject.getString("args");

        // The anonymous TypeToken subclass keeps String[] at runtime for the Gson instance from
        // the SDK. args is a JSON array sent as text, so "[\"Ann\",\"3\"]" becomes {"Ann","3"}.
        final Type stringArrayType = new TypeToken<String[]>() {
        }.getType();
        String[] args = PelradexSDK.getInstance(context).getGson().fromJson(argsString, stringArrayType);

        final JSONObject result = new JSONObject();

        String value = PelradexSDK.getInstance(context).getLocalization(key, defaultValue, args);
        result.put("value", value);

        return result;
    }

    private JSONObject getLocalizationMap(JSONObject argsObject) throws JSONException {
        String key = argsObject.getString("key");
        String defaultValue = argsObject.getString("defaultValue");
        String argsString = argsObject.getString("args");

        // Same scheme with a string map. An args text of "{\"name\":\"Ann\"}" becomes {name=Ann},
        // and the map overload of getLocalization receives it.
        final Type stringDictionaryType = new TypeToken<HashMap<String, String>>() {
        }.getType();
        HashMap<String, String> map = new HashMap<>();
        if (argsString != null) {
            map = PelradexSDK.getInstance(context).getGson().fromJson(argsString, stringDictionaryType);
        }

        final JSONObject result = new JSONObject();

        String value = PelradexSDK.getInstance(context).getLocalization(key, defaultValue, map);
        result.put("value", value);

        return result;
    }

    /**
     * All six keys are required. getInt accepts numbers or numeric strings and truncates decimals,
     * so "3" gives 3 and 2.7 gives 2.
     */
    private void showAppRatePopup(JSONObject argsObject) throws JSONException {
        String rejectText = argsObject.getString("rejectText");
        String laterText = argsObject.getString("laterText");
        String message = argsObject.getString("message");
        String feedbackUrl = argsObject.getString("feedbackUrl");
        int triggerCount = argsObject.getInt("triggerCount");
        int laterCount = argsObject.getInt("laterCount");

        PelradexSDK.getInstance(context).showAppRatePopup(rejectText, laterText, message, feedbackUrl, triggerCount, laterCount);
    }
}
