/*
 * Runs ad and tracking HTTP requests as RxJava Observables. loadRequest wraps one blocking call to
 * the HTTP client, logging the request and its outcome through the interceptor; loadAd then parses
 * the body with the parser chosen by the request's ad provider and format, while sendTrackingInfo
 * returns the raw body. Both make subscribers receive errors as ZalneliaAdsError. No work starts
 * until subscription, and it runs on the subscribing thread unless subscribeOn moves it.
 */
package com.zalnelia.sdk.ads.core.api;

import com.zalnelia.sdk.ads.core.base.AdData;
import com.zalnelia.sdk.ads.core.network.ZalneliaAdsHttpClient;
import com.zalnelia.sdk.ads.core.network.NetworkLogInterceptor;
import com.zalnelia.sdk.ads.core.parser.ZalneliaAdsParserFactory;
import com.zalnelia.sdk.ads.core.request.BaseRequest;
import com.zalnelia.sdk.ads.core.tracking.TrackingRequest;
import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;
import com.zalnelia.sdk.ads.utils.error.ErrorCodes;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.net.HttpURLConnection;

public class ZalneliaAdsApiClient {

    public ZalneliaAdsHttpClient zalneliaAdsHttpClient;
    public ZalneliaAdsParserFactory zalneliaAdsParserFactory;
    public NetworkLogInterceptor networkLogInterceptor;

    public ZalneliaAdsApiClient(ZalneliaAdsHttpClient zalneliaAdsHttpClient,
                               ZalneliaAdsParserFactory zalneliaAdsParserFactory,
                               NetworkLogInterceptor networkLogInterceptor) {
        this.zalneliaAdsHttpClient = zalneliaAdsHttpClient;
        this.zalneliaAdsParserFactory = zalneliaAdsParserFactory;
        this.networkLogInterceptor = networkLogInterceptor;
    }

    /**
     * Cold: each subscription makes a new HTTP call, so subscribing twice sends the request twice.
     */
    private Observable<String> loadRequest(BaseRequest request) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                try {
                    networkLogInterceptor.onRequest(request);

                    ZalneliaAdsHttpClient.Response response = zalneliaAdsHttpClient
                            .makeRequestCall(request.getUrl());

                    if (response.isSuccessful()) {
                        // The body is emitted before the response is logged, so downstream work
                        // runs first on this same thread.
                        emitter.onNext(response.getResponse());
                        networkLogInterceptor.onResponse(
                                response.getResponseCode(),
                                response.getResponse(),
                                request);
                    } else {
                        networkLogInterceptor.onError(
                                response.getResponseCode(),
                                response.getException().getMessage(),
                                request);
                        emitter.onError(response.getException());
                    }
                    // After onError this onComplete is ignored by the emitter, so a stream ends
                    // with either one item or one error.
                    emitter.onComplete();
                } catch (Exception e) {
                    // Any thrown exception, including one from the client call, is logged with
                    // code 400 (HTTP_BAD_REQUEST).
                    networkLogInterceptor.onError(HttpURLConnection.HTTP_BAD_REQUEST, e.getMessage(), request);

                    emitter.onError(e);
                }
            }
        });
    }

    public Observable<AdData> loadAd(BaseRequest request) {
        // The parser is looked up per emission from the request's ad provider, then given the body
        // and the request's ad format.
        return loadRequest(request)
                .map(serverResponse -> zalneliaAdsParserFactory
                        .getZalneliaAdParser(request.getAdProvider())
                        .parseResponse(serverResponse, request.getAdFormat()))
                .onErrorResumeNext(error -> {
                    // Errors already of type ZalneliaAdsError, such as parser failures, pass
                    // through unchanged; anything else is wrapped with ErrorCodes.UnKnown keeping
                    // its message.
                    if (error instanceof ZalneliaAdsError) {
                        return Observable.error(error);
                    }

                    return Observable
                            .error(
                                    new ZalneliaAdsError(
                                            ErrorCodes.UnKnown,
                                            error.getMessage(),
                                            "com.zalnelia.sdk.ads.ZalneliaAds"));
                });

    }

    public Observable<String> sendTrackingInfo(TrackingRequest request) {
        // Same error handling as loadAd, without parsing: success emits the raw response body.
        return loadRequest(request).onErrorResumeNext(error -> {
            if (error instanceof ZalneliaAdsError) {
                return Observable.error(error);
            }

            // Example: an IOException whose message is "timed out" reaches subscribers as a
            // ZalneliaAdsError with code UnKnown and message "timed out".
            return Observable
                    .error(
                            new ZalneliaAdsError(
                                    ErrorCodes.UnKnown,
                                    error.getMessage(),
                                    "com.zalnelia.sdk.ads.ZalneliaAds"));
        });
    }
}
