/*
 * Acts as a static registry: each field holds the SDK's single instance of one collaborator,
 * initialize builds them from the application context and the Settings, and ad controllers such as
 * InterstitialAd read them through the static getters. initialize is synchronized and returns
 * early once the config provider exists, so repeated or concurrent calls build everything once and
 * ignore any later Settings. One Gson, with a polymorphic adapter for BaseAdConfig, is shared by
 * the remote config client, the bundled config source and the ad parser. One HTTP client and one
 * network-log interceptor are shared by the config client and the ad API client. Mediation
 * adapters are kept apart from all this: they are registered by network id through
 * setMediationAdapter, at any time.
 */
package com.zalnelia.sdk.ads.internal;

import android.content.Context;

import com.zalnelia.sdk.ads.channel.ZalneliaAdEventChannelContainer;
import com.zalnelia.sdk.ads.config.ZalneliaAdsConfigApiClient;
import com.zalnelia.sdk.ads.config.ZalneliaSDKConfigLocalSource;
import com.zalnelia.sdk.ads.config.ZalneliaSDKConfigProvider;
import com.zalnelia.sdk.ads.config.models.BannerAdConfig;
import com.zalnelia.sdk.ads.config.models.BaseAdConfig;
import com.zalnelia.sdk.ads.config.models.InterstitialAdConfig;
import com.zalnelia.sdk.ads.config.models.RewardedVideoAdConfig;
import com.zalnelia.sdk.ads.core.api.ZalneliaAdsApiClient;
import com.zalnelia.sdk.ads.core.banner.presenter.BannerAdPresenterFactory;
import com.zalnelia.sdk.ads.core.banner.presenter.BannerAdViewFactory;
import com.zalnelia.sdk.ads.core.banner.visibilitytracker.AdVisibilityTrackerFactory;
import com.zalnelia.sdk.ads.core.location.ZalneliaLocationProvider;
import com.zalnelia.sdk.ads.core.network.NetworkLogInterceptor;
import com.zalnelia.sdk.ads.core.network.ZalneliaAdsHttpClient;
import com.zalnelia.sdk.ads.core.parser.ZalneliaAdsParser;
import com.zalnelia.sdk.ads.core.parser.ZalneliaAdsParserFactory;
import com.zalnelia.sdk.ads.core.request.AdFormat;
import com.zalnelia.sdk.ads.core.tracking.TrackingRequestResender;
import com.zalnelia.sdk.ads.core.tracking.ZalneliaAdsTracker;
import com.zalnelia.sdk.ads.mediation.MediationAdapter;
import com.zalnelia.sdk.ads.mediation.banner.MediationBannerAdRequestFactory;
import com.zalnelia.sdk.ads.mediation.interstitial.MediationInterstitialAdRequestFactory;
import com.zalnelia.sdk.ads.mediation.rewarded.MediationRewardedVideoAdRequestFactory;
import com.zalnelia.sdk.ads.mediation.selector.MediationAdapterSelectorFactory;
import com.zalnelia.sdk.ads.privacypolicy.PrivacyPolicyViewCreator;
import com.zalnelia.sdk.ads.providers.AdProvider;
import com.zalnelia.sdk.ads.providers.improvedigital.ImproveDigitalParser;
import com.zalnelia.sdk.ads.schedulers.ZalneliaAdsRxSchedulers;
import com.zalnelia.sdk.ads.utils.ZalneliaPermissionUtil;
import com.zalnelia.sdk.ads.utils.ZalneliaUUID;
import com.zalnelia.sdk.ads.utils.app.AppInfo;
import com.zalnelia.sdk.ads.utils.device.DensityUtil;
import com.zalnelia.sdk.ads.utils.device.DeviceInfo;
import com.zalnelia.sdk.ads.utils.externalappintent.ExternalAppIntentHandler;
import com.zalnelia.sdk.ads.utils.logging.LoggingUtilAds;
import com.zalnelia.sdk.ads.utils.settings.Settings;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonParseException;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the SDK's single instances. Only the logger exists before initialize; the rest are null
 * until then.
 */
public class SDKDependencyProvider {

    /**
     * The bundled config read when the remote one cannot be had (src/main/assets).
     */
    public static final String DEFAULT_SDK_CONFIG_FILE_NAME = "sdk_config.json";

    /**
     * Created when the class loads, so logging works before initialize runs.
     */
    public static LoggingUtilAds loggingUtilAds = new LoggingUtilAds();
    public static DeviceInfo deviceInfo;
    public static DensityUtil densityUtil;
    public static AppInfo appInfo;
    public static ZalneliaPermissionUtil zalneliaPermissionUtil;
    public static ZalneliaLocationProvider zalneliaLocationProvider;
    public static ExternalAppIntentHandler externalAppIntentHandler;
    /**
     * Apart from being the config source, this field is the marker that initialize has already
     * run.
     */
    public static ZalneliaSDKConfigProvider zalneliaSDKConfigProvider;
    public static AdNetworkInitializerFactory adNetworkInitializerFactory;
    /**
     * Created eagerly rather than in initialize, so adapters can be registered before the SDK is
     * initialized.
     */
    public static Map<Integer, MediationAdapter> mediationAdapters = new HashMap<>();
    public static MediationAdapterSelectorFactory mediationAdapterSelectorFactory;
    public static MediationBannerAdRequestFactory mediationBannerAdRequestFactory;
    public static MediationInterstitialAdRequestFactory mediationInterstitialAdRequestFactory;
    public static MediationRewardedVideoAdRequestFactory mediationRewardedVideoAdRequestFactory;
    public static PrivacyPolicyViewCreator privacyPolicyViewCreator;
    public static ZalneliaAdsRxSchedulers zalneliaAdsRxSchedulers;
    public static BannerAdPresenterFactory bannerAdPresenterFactory;
    public static BannerAdViewFactory bannerAdViewFactory;
    public static ZalneliaAdsApiClient zalneliaAdsApiClient;
    public static ZalneliaAdsTracker zalneliaAdsTracker;
    public static AdVisibilityTrackerFactory adVisibilityTrackerFactory;
    public static TrackingRequestResender trackingRequestResender;
    public static ZalneliaAdEventChannelContainer zalneliaAdEventChannelContainer;
    public static AdDataCache adDataCache;
    public static ZalneliaUUID zalneliaUUID;

    /**
     * Builds every instance once; a later call keeps them.
     */
    public static synchronized void initialize(Context context, Settings settings) {
        // Once the graph is built, a second call returns here, and the settings and context it
        // passes are not used.
        if (zalneliaSDKConfigProvider != null) return;
        // Only the application context is passed on, so these long-lived singletons never hold an
        // Activity.
        Context appContext = context.getApplicationContext();

        // Each config entry names its kind in "adFormat" (an AdFormat name), since BaseAdConfig
        // is abstract.
        Gson gson = new GsonBuilder().registerTypeAdapter(BaseAdConfig.class,
                (JsonDeserializer<BaseAdConfig>) (json, type, jsonContext) -> {
                    // For example, {"adFormat":"BANNER",...} gives AdFormat.BANNER and is read as
                    // a BannerAdConfig. Reading it as the concrete class rather than BaseAdConfig
                    // keeps Gson from calling this adapter again.
                    AdFormat adFormat = jsonContext.deserialize(json.getAsJsonObject().get("adFormat"), AdFormat.class);
                    if (adFormat == AdFormat.BANNER) return jsonContext.deserialize(json, BannerAdConfig.class);
                    if (adFormat == AdFormat.INTERSTITIAL) return jsonContext.deserialize(json, InterstitialAdConfig.class);
                    if (adFormat == AdFormat.REWARDED_VIDEO) return jsonContext.deserialize(json, RewardedVideoAdConfig.class);
                    // Reached when adFormat names none of the three formats, so one bad entry
                    // makes the whole config fail to parse.
                    throw new JsonParseException("Ad config without a known adFormat: " + json);
                }).create();

        // This one client serves both config download and ad requests.
        ZalneliaAdsHttpClient zalneliaAdsHttpClient = new ZalneliaAdsHttpClient();
        // Debug mode is read once here, so changing it later has no effect on network logging.
        NetworkLogInterceptor networkLogInterceptor = new NetworkLogInterceptor(loggingUtilAds, settings.isDebugModeEnabled());
        // Gets both the remote API client and the bundled asset file, and uses the bundled file
        // when the remote config is not available.
        zalneliaSDKConfigProvider = new ZalneliaSDKConfigProvider(
                new ZalneliaAdsConfigApiClient(gson, zalneliaAdsHttpClient, networkLogInterceptor),
                new ZalneliaSDKConfigLocalSource(gson, DEFAULT_SDK_CONFIG_FILE_NAME),
                loggingUtilAds);

        // Parsers are looked up by AdProvider, and only one provider has an entry here.
        Map<AdProvider, ZalneliaAdsParser> parsers = new HashMap<>();
        parsers.put(AdProvider.IMPROVE_DIGITAL, new ImproveDigitalParser(gson));
        zalneliaAdsApiClient = new ZalneliaAdsApiClient(zalneliaAdsHttpClient, new ZalneliaAdsParserFactory(parsers), networkLogInterceptor);
        // Tracking requests go through the same API client, and so through the same HTTP client
        // and interceptor.
        zalneliaAdsTracker = new ZalneliaAdsTracker(zalneliaAdsApiClient);
        zalneliaAdsRxSchedulers = new ZalneliaAdsRxSchedulers();
        trackingRequestResender = new TrackingRequestResender(zalneliaAdsTracker, zalneliaAdsRxSchedulers, loggingUtilAds);

        deviceInfo = new DeviceInfo();
        // The density is read once from the application context's display metrics and stored in
        // DensityUtil.
        densityUtil = new DensityUtil(appContext.getResources().getDisplayMetrics().density);
        appInfo = new AppInfo();
        zalneliaPermissionUtil = new ZalneliaPermissionUtil(appContext);
        // Built on the Google Play services fused location client together with a check that those
        // services are available.
        zalneliaLocationProvider = new ZalneliaLocationProvider(LocationServices.getFusedLocationProviderClient(appContext),
                zalneliaPermissionUtil, GoogleApiAvailability.getInstance(), appContext);
        // Nothing else starts the location provider; both do nothing without a location
        // permission.
        zalneliaLocationProvider.loadLastKnownLocation();
        zalneliaLocationProvider.startLocationUpdates();
        externalAppIntentHandler = new ExternalAppIntentHandler();

        // These factories take no arguments; the event channel container and the ad data cache
        // below get the shared logger.
        adNetworkInitializerFactory = new AdNetworkInitializerFactory();
        mediationAdapterSelectorFactory = new MediationAdapterSelectorFactory(loggingUtilAds);
        mediationBannerAdRequestFactory = new MediationBannerAdRequestFactory();
        mediationInterstitialAdRequestFactory = new MediationInterstitialAdRequestFactory();
        mediationRewardedVideoAdRequestFactory = new MediationRewardedVideoAdRequestFactory();
        privacyPolicyViewCreator = new PrivacyPolicyViewCreator();
        bannerAdPresenterFactory = new BannerAdPresenterFactory();
        bannerAdViewFactory = new BannerAdViewFactory();
        adVisibilityTrackerFactory = new AdVisibilityTrackerFactory();
        zalneliaAdEventChannelContainer = new ZalneliaAdEventChannelContainer(loggingUtilAds);
        adDataCache = new AdDataCache(loggingUtilAds);
        zalneliaUUID = new ZalneliaUUID();
    }

    public static LoggingUtilAds getLoggingUtilAds() {
        return loggingUtilAds;
    }

    public static DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public static DensityUtil getDensityUtil() {
        return densityUtil;
    }

    public static AppInfo getAppInfo() {
        return appInfo;
    }

    public static ZalneliaPermissionUtil getZalneliaPermissionUtil() {
        return zalneliaPermissionUtil;
    }

    public static ZalneliaLocationProvider getZalneliaLocationProvider() {
        return zalneliaLocationProvider;
    }

    public static ExternalAppIntentHandler getExternalAppIntentHandler() {
        return externalAppIntentHandler;
    }

    /**
     * Null until initialize; InterstitialAd checks this for null before reading the config.
     */
    public static ZalneliaSDKConfigProvider getZalneliaSDKConfigProvider() {
        return zalneliaSDKConfigProvider;
    }

    public static AdNetworkInitializerFactory getAdNetworkInitializerFactory() {
        return adNetworkInitializerFactory;
    }

    /**
     * Registering a second adapter under the same id replaces the first one.
     */
    public static void setMediationAdapter(int networkId, MediationAdapter mediationAdapter) {
        mediationAdapters.put(networkId, mediationAdapter);
    }

    /**
     * Null when no adapter was registered for the network.
     */
    public static MediationAdapter getMediationAdapter(int networkId) {
        // The int id is boxed to an Integer key, so it matches the ids used in
        // setMediationAdapter.
        return mediationAdapters.get(networkId);
    }

    public static MediationAdapterSelectorFactory getMediationAdapterSelectorFactory() {
        return mediationAdapterSelectorFactory;
    }

    public static MediationBannerAdRequestFactory getMediationBannerAdRequestFactory() {
        return mediationBannerAdRequestFactory;
    }

    public static MediationInterstitialAdRequestFactory getMediationInterstitialAdRequestFactory() {
        return mediationInterstitialAdRequestFactory;
    }

    public static MediationRewardedVideoAdRequestFactory getMediationRewardedVideoAdRequestFactory() {
        return mediationRewardedVideoAdRequestFactory;
    }

    public static PrivacyPolicyViewCreator getPrivacyPolicyViewCreator() {
        return privacyPolicyViewCreator;
    }

    public static ZalneliaAdsRxSchedulers getZalneliaAdsRxSchedulers() {
        return zalneliaAdsRxSchedulers;
    }

    public static BannerAdPresenterFactory getBannerAdPresenterFactory() {
        return bannerAdPresenterFactory;
    }

    public static BannerAdViewFactory getBannerAdViewFactory() {
        return bannerAdViewFactory;
    }

    public static ZalneliaAdsApiClient getZalneliaAdsApiClient() {
        return zalneliaAdsApiClient;
    }

    public static ZalneliaAdsTracker getZalneliaAdsTracker() {
        return zalneliaAdsTracker;
    }

    public static AdVisibilityTrackerFactory getAdVisibilityTrackerFactory() {
        return adVisibilityTrackerFactory;
    }

    public static TrackingRequestResender getTrackingRequestResender() {
        return trackingRequestResender;
    }

    public static ZalneliaAdEventChannelContainer getZalneliaAdEventChannelContainer() {
        return zalneliaAdEventChannelContainer;
    }

    public static AdDataCache getAdDataCache() {
        return adDataCache;
    }

    public static ZalneliaUUID getZalneliaUUID() {
        return zalneliaUUID;
    }
}
