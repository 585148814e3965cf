/*
 * Wraps the setup of an adapter that is loaded by class name in an Observable of AdNetworkStatus,
 * so it can be merged with other network initializers. Nothing runs until subscription. On
 * subscription the adapter is built and initialized, then stored under the network id once it
 * reports, and each reported status is emitted before completion. An exception thrown inside the
 * try yields one NOT_READY status and completion instead of an error, so a merged stream is not
 * ended by this network.
 */
package com.zalnelia.sdk.ads.internal;

import android.content.Context;

import com.zalnelia.sdk.ads.config.models.AdNetwork;
import com.zalnelia.sdk.ads.initialization.AdNetworkStatus;
import com.zalnelia.sdk.ads.mediation.MediationAdapter;
import com.zalnelia.sdk.ads.mediation.MediationInitializationCompletedCallback;
import com.zalnelia.sdk.ads.utils.logging.LoggingUtilAds;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.lang.reflect.Constructor;
import java.util.List;

public class AdMobInitializer implements AdNetworkInitializer {

  public LoggingUtilAds loggingUtilAds;
  public AdNetwork adNetwork;

  public AdMobInitializer(AdNetwork adNetwork, LoggingUtilAds loggingUtilAds) {
    this.adNetwork = adNetwork;
    this.loggingUtilAds = loggingUtilAds;
  }

  @Override
  public Observable<AdNetworkStatus> initialize(final Context context) {
    return Observable.create(new ObservableOnSubscribe<AdNetworkStatus>() {
      @Override
      public void subscribe(final ObservableEmitter<AdNetworkStatus> emitter) {
        try {
          // The AdMob adapter is loaded by reflection since it lives in an optional module
          Class<?> cls = Class
              .forName("com.zalnelia.sdk.ads.mediation.admob.AdMobMediationAdapter");
          Constructor<?> constructor = cls.getConstructor();
          final MediationAdapter mediationAdapter = (MediationAdapter) constructor.newInstance();
          // The stream completes only when this callback runs, so if the adapter never calls it
          // the Observable never completes.
          mediationAdapter.initialize(context, new MediationInitializationCompletedCallback() {
            @Override
            public void onInitializationCompleted(List<AdNetworkStatus> adNetworkStatuses) {
              // The adapter is registered only after it reports, keyed by the configured network
              // id.
              SDKDependencyProvider.setMediationAdapter(adNetwork.getId(), mediationAdapter);
              for (AdNetworkStatus status : adNetworkStatuses) {
                emitter.onNext(status);
              }
              emitter.onComplete();
            }
          });

        } catch (Exception e) {
          // The class name and the exception message are joined with no separator.
          loggingUtilAds.error(AdMobInitializer.class.getName() + e.getMessage());
          emitter.onNext(
              new AdNetworkStatus("com.google.android.gms.ads.MobileAds", e.getMessage(),
                  AdNetworkStatus.State.NOT_READY));
          emitter.onComplete();
        }
      }
    });
  }
}
