/*
 * Initializer for networks with no supported setup. Its Observable completes at once with no
 * statuses, so merging it adds nothing.
 */
package com.zalnelia.sdk.ads.internal;

import android.content.Context;

import com.zalnelia.sdk.ads.initialization.AdNetworkStatus;

import io.reactivex.Observable;

public class NullAdNetworkInitializer implements AdNetworkInitializer {

  public NullAdNetworkInitializer() {
  }

  @Override
  public Observable<AdNetworkStatus> initialize(Context context) {
    return Observable.empty();
  }
}
