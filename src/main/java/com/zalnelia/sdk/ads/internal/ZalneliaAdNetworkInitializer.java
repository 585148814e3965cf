/*
 * Runs the built-in mediation adapter's initialization when the returned Observable is subscribed.
 * Once the adapter reports, it is registered under the network id, and each reported status is
 * emitted before completion. An exception thrown inside the try becomes a single NOT_READY status
 * and completion rather than an error, so a merged initialization stream is not ended by this
 * network.
 */
package com.zalnelia.sdk.ads.internal;

import android.content.Context;

import com.zalnelia.sdk.ads.config.models.AdNetwork;
import com.zalnelia.sdk.ads.initialization.AdNetworkStatus;
import com.zalnelia.sdk.ads.mediation.MediationInitializationCompletedCallback;
import com.zalnelia.sdk.ads.mediation.adapter.ZalneliaMediationAdapter;
import com.zalnelia.sdk.ads.utils.logging.LoggingUtilAds;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.List;

/**
 * Initializes the built-in Zalnelia adapter and reports the statuses it returns.
 */
public class ZalneliaAdNetworkInitializer implements AdNetworkInitializer {

  public LoggingUtilAds loggingUtilAds;
  public AdNetwork adNetwork;

  public ZalneliaAdNetworkInitializer(AdNetwork adNetwork, LoggingUtilAds loggingUtilAds) {
    this.adNetwork = adNetwork;
    this.loggingUtilAds = loggingUtilAds;
  }

  @Override
  public Observable<AdNetworkStatus> initialize(final Context context) {
    return Observable.create(new ObservableOnSubscribe<AdNetworkStatus>() {
      @Override
      public void subscribe(final ObservableEmitter<AdNetworkStatus> emitter) {
        try {
          final ZalneliaMediationAdapter zalneliaMediationAdapter = new ZalneliaMediationAdapter();

          // The stream completes only when this callback runs. Statuses are emitted in the order
          // the adapter lists them, and an empty list gives completion alone.
          zalneliaMediationAdapter.initialize(context, new MediationInitializationCompletedCallback() {
            @Override
            public void onInitializationCompleted(List<AdNetworkStatus> adNetworkStatuses) {
              SDKDependencyProvider.setMediationAdapter(adNetwork.getId(), zalneliaMediationAdapter);
              for (AdNetworkStatus status : adNetworkStatuses) {
                emitter.onNext(status);
              }
              emitter.onComplete();
            }
          });

        } catch (Exception e) {
          loggingUtilAds.error(AdMobInitializer.class.getName() + e.getMessage());
          // The exception message, null or not, is passed straight into the failure status.
          emitter.onNext(new AdNetworkStatus("com.zalnelia.sdk.ads.ZalneliaAds", e.getMessage(), AdNetworkStatus.State.NOT_READY));
          emitter.onComplete();
        }
      }
    });
  }
}
