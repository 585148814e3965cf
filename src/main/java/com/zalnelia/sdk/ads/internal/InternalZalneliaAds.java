package com.zalnelia.sdk.ads.internal;

import android.app.Activity;
import android.content.Context;

import com.zalnelia.sdk.ads.config.ZalneliaSDKConfigProvider;
import com.zalnelia.sdk.ads.config.models.AdNetwork;
import com.zalnelia.sdk.ads.initialization.AdNetworkStatus;
import com.zalnelia.sdk.ads.initialization.InitializationStatus;
import com.zalnelia.sdk.ads.initialization.OnZalneliaAdsInitializationCompleted;
import com.zalnelia.sdk.ads.providers.AdProvider;
import com.zalnelia.sdk.ads.utils.device.DeviceInfo;
import com.zalnelia.sdk.ads.utils.logging.LoggingUtilAds;
import com.zalnelia.sdk.ads.utils.settings.Settings;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * <h1>The entry point to the ZalneliaAds Module.</h1>
 *
 * The entry point to ZalneliaAds module.
 */

public class InternalZalneliaAds {

  /**
   * Guards creation of the single instance in initialize.
   */
  public static final Object lock = new Object();
  /**
   * Volatile so that getInstance, which reads without the lock, sees the instance once it is
   * assigned.
   */
  public static volatile InternalZalneliaAds mInstance;
  public LoggingUtilAds loggingUtilAds;
  public Settings settings;
  public boolean isInitialized;
  public boolean initializationFailed;
  public InitializationStatus initializationStatus;

  public InternalZalneliaAds(LoggingUtilAds loggingUtilAds) {
    settings = new Settings();
    initializationStatus = new InitializationStatus();
    this.loggingUtilAds = loggingUtilAds;
  }

  /**
   * Get instance of the ZalneliaAds module. You should always get the instance only after the ads module
   * has been initialized with the {@link InternalZalneliaAds#initialize(Context, Settings, OnZalneliaAdsInitializationCompleted)}
   * method. If the method was not called first this method will throw {@link IllegalStateException}
   *
   * @return {@link InternalZalneliaAds} the current and only instance of {@link InternalZalneliaAds}
   */
  public static InternalZalneliaAds getInstance() {
    // Throws until initialize has run with a valid Activity.
    if (mInstance == null) {
      throw new IllegalStateException(
          "Ads module was not initialized correctly. Make sure you first call ZalneliaAds.initialize(...) before using the instance.");
    }
    return mInstance;
  }

  /**
   * The method will initialize the ads module with the given {@link Settings}. After
   * the module is fully initialized the {@link OnZalneliaAdsInitializationCompleted} callback will be called.
   * If the module is already initialized and the listener is not null the callback will be called.
   *
   * Note! The callback does not guarantee that all the ad networks available have been initialized.
   * It only means that the initialization steps executed by the Ads module have finished.
   * It also does not guarantee that the networks are initialized without errors.
   * You can make sure that the networks are initialized with no errors by using the
   * {@link InitializationStatus} instance returned in the on completion callback.
   *
   * @param context   {@link Context}
   * @param settings  {@link Settings}
   * @param listener  {@link OnZalneliaAdsInitializationCompleted}
   */
  public static void initialize(Context context, Settings settings, OnZalneliaAdsInitializationCompleted listener) {

    // A null context only logs and returns, whereas a non-Activity context throws.
    if (context == null) {
      LoggingUtilAds.e("Ads module cannot be initialized. Context is null.");
      return;
    }

    if (!(context instanceof Activity)) {
      throw new IllegalArgumentException("Context needs to be of Activity type");
    }

    synchronized (lock) {
      // Only the first call builds and initializes the instance; later calls reapply settings
      // only when they start a failed initialization again.
      if (mInstance == null) {
        mInstance = new InternalZalneliaAds(SDKDependencyProvider.getLoggingUtilAds());
        mInstance.initializeZalneliaAds(context, settings, listener);
        return;
      }

      if (mInstance.initializationFailed) {
        mInstance.initializationFailed = false;
        mInstance.initializeZalneliaAds(context, settings, listener);
        return;
      }

      // A later call made while initialization is still running gets no callback at all; only the
      // first listener is told when it finishes.
      if (null != listener && mInstance.isInitialized()) {
        listener.onInitializationCompleted(mInstance.initializationStatus);
      }
    }
  }

  /**
   * Getter for {@link InitializationStatus}
   */
  public InitializationStatus getInitializationStatus() {
    return initializationStatus;
  }

  /**
   * Getter for {@link Settings}
   */
  public Settings getSettings() {
    return settings;
  }

  /**
   * Initialize Ad Networks based on the configuration.
   *
   * @param context The context
   * @param provider The {@link ZalneliaSDKConfigProvider}
   * @param factory The {@link AdNetworkInitializerFactory}
   * @return A {@link Observable} of type {@link String}
   */
  public Observable<String> initializeAdNetworks(final Context context, ZalneliaSDKConfigProvider provider, final AdNetworkInitializerFactory factory) {
    // The network list is read only after the config has loaded, so initializers are built from
    // the loaded configuration.
    return provider.loadSDKConfig(context.getPackageName(), context).flatMap(result -> {
      List<Observable<AdNetworkStatus>> initializeObservables = new ArrayList<>();
      for (AdNetwork adNetwork : provider.getZalneliaSDKConfig().getAdNetworks()) {
        AdNetworkInitializer initializer = factory.createAdNetworkInitializer(adNetwork);
        initializeObservables.add(initializer.initialize(context));
      }

      // Merging runs all network initializers at once; statuses arrive in whatever order networks
      // finish.
      return Observable.merge(Observable.fromIterable(initializeObservables));
    }).map(new Function<AdNetworkStatus, String>() {
      @Override
      public String apply(AdNetworkStatus adNetworkStatus) {
        // Each status is recorded as it passes, so the status map fills before onComplete fires.
        initializationStatus.addAdNetworkStatus(adNetworkStatus);
        return adNetworkStatus.toString();
      }
    });
  }

  public void initializeZalneliaAds(final Context context, Settings settings, final OnZalneliaAdsInitializationCompleted initializationCompleted) {
    // Null settings keep the defaults; the values are copied, not the caller's object.
    if (settings != null) {
      this.settings.setCOPPACompliant(settings.isCOPPACompliant());
      this.settings.setWithUserConsent(settings.isWithUserConsent());
      this.settings.setGdprConsentString(settings.getGdprConsentString());
      this.settings.setTestModeEnabled(settings.isTestModeEnabled());
      this.settings.setDebugModeEnabled(settings.isDebugModeEnabled());
    }

    // Must run before the provider getters below, which depend on it.
    SDKDependencyProvider.initialize(context, this.settings);

    final DeviceInfo deviceInfo = SDKDependencyProvider.getDeviceInfo();

    // Merge completes only after every source completes, so the listener waits for all device
    // lookups and all networks; an error in any source stops the rest and skips onComplete.
    Observable.merge(
        deviceInfo.retrieveRefererUrl(context),
        deviceInfo.retrieveAdvertisingId(context),
        deviceInfo.retrieveDeviceSizes(context),
        initializeAdNetworks(context,
            SDKDependencyProvider.getZalneliaSDKConfigProvider(),
            SDKDependencyProvider.getAdNetworkInitializerFactory())
    ).subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<String>() {
          @Override
          public void onSubscribe(Disposable d) {

          }

          @Override
          public void onNext(String s) {

          }

          @Override
          public void onError(Throwable e) {
            // On error isInitialized stays false; the listener is told that the steps ended, with
            // the statuses recorded so far, and a later initialize starts them again.
            LoggingUtilAds.d("Zalnelia Ads Module Initialization failed :" + e.getMessage());
            e.printStackTrace();
            synchronized (lock) {
              initializationFailed = true;
            }

            if (null != initializationCompleted) {
              initializationCompleted.onInitializationCompleted(initializationStatus);
            }
          }

          @Override
          public void onComplete() {
            deviceInfo.retrievePackageName(context);
            deviceInfo.retrieveDeviceSpecs(context);
            isInitialized = true;
            LoggingUtilAds.d("Zalnelia Ads Module Initialized");

            if (null != initializationCompleted) {
              initializationCompleted.onInitializationCompleted(initializationStatus);
            }
          }
        });
  }

  /**
   * This method allows you to check that ZalneliaAds module is initialized.
   *
   * Note! This method does not guarantee that supported Networks have been initialized.
   * To check the network initialization state use the {@link InitializationStatus} instance returned
   * on the {@link OnZalneliaAdsInitializationCompleted#onInitializationCompleted(InitializationStatus)}
   *
   * @return  {@link Boolean} ZalneliaAds module initialization state
   */
  public boolean isInitialized() {
    return isInitialized;
  }


  /**
   * The argument is ignored; the answer depends only on module initialization.
   */
  public boolean isProviderInitialized(AdProvider providers) {
    if (!this.isInitialized) {
      return false;
    }

    return true;
  }

  public void setSettings(Settings settings) {
    this.settings = settings;
  }
}
