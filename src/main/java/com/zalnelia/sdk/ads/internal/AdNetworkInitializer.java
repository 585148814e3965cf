/*
 * Contract for starting one ad network's setup and reporting its statuses as an Observable.
 */
package com.zalnelia.sdk.ads.internal;

import android.content.Context;

import com.zalnelia.sdk.ads.initialization.AdNetworkStatus;

import io.reactivex.Observable;

public interface AdNetworkInitializer {

  Observable<AdNetworkStatus> initialize(Context context);
}
