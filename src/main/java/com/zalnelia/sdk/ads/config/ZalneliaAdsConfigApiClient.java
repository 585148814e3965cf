/*
 * Fetches the SDK configuration over HTTP and parses it with Gson, giving back an RxJava
 * Observable that ends with either one config or one error. The request URL is the fixed base URL,
 * then the config key, then .json, so key abc gives .../v2/abc.json. Each response the HTTP client
 * returns is passed to the NetworkLogInterceptor with its code and the key before the emitter is
 * signalled.
 */
package com.zalnelia.sdk.ads.config;

import com.zalnelia.sdk.ads.config.models.ZalneliaSDKConfig;
import com.zalnelia.sdk.ads.core.network.ZalneliaAdsHttpClient;
import com.zalnelia.sdk.ads.core.network.NetworkLogInterceptor;
import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;
import com.zalnelia.sdk.ads.utils.error.ErrorCodes;
import com.google.gson.Gson;

import io.reactivex.Observable;

public class ZalneliaAdsConfigApiClient {
    public static final String configBaseUrl =  "https://ads.example/mobilesdk/android/v2/";
    public Gson gson;
    public ZalneliaAdsHttpClient zalneliaAdsHttpClient;
    public NetworkLogInterceptor networkLogInterceptor;


    public ZalneliaAdsConfigApiClient(Gson gson, ZalneliaAdsHttpClient zalneliaAdsHttpClient, NetworkLogInterceptor networkLogInterceptor) {
        this.gson = gson;
        this.zalneliaAdsHttpClient = zalneliaAdsHttpClient;
        this.networkLogInterceptor = networkLogInterceptor;
    }

    /**
     * Keeps a ZalneliaAdsError as it is and wraps any other exception as ErrorCodes.UnKnown with
     * its message, so subscribers see one error type.
     */
    private ZalneliaAdsError createZalneliaAdsError(Exception e) {
        if (e instanceof ZalneliaAdsError) {
            return (ZalneliaAdsError) e;
        } else {
            return new ZalneliaAdsError(ErrorCodes.UnKnown, e.getMessage());
        }
    }

    public Observable<ZalneliaSDKConfig> loadSDKConfig(final String configKey) {
        // Observable.create runs this body again for each subscriber, so a retry by the caller
        // sends a fresh blocking request.
        return Observable.create(emitter -> {
            try {
                StringBuilder builder = new StringBuilder();
                builder.append(configBaseUrl);
                builder.append(configKey);
                builder.append(".json");
                ZalneliaAdsHttpClient.Response response = zalneliaAdsHttpClient.makeRequestCall(builder.toString());
                if (response.isSuccessful()) {
                    networkLogInterceptor.onResponse(response.getResponseCode(), response.getResponse(), configKey);
                    // A Gson parse failure throws into the catch block below and becomes an
                    // UnKnown error.
                    emitter.onNext(gson.fromJson(response.getResponse(), ZalneliaSDKConfig.class));
                } else {
                    networkLogInterceptor.onError(response.getResponseCode(), response.getException().getMessage(), configKey);
                    emitter.onError(createZalneliaAdsError(response.getException()));
                }
                // Once onError has fired, the create emitter ignores this onComplete, so the
                // stream never ends with both an error and a completion.
                emitter.onComplete();
            } catch (Exception e) {
                emitter.onError(createZalneliaAdsError(e));
                emitter.onComplete();
            }
        });
    }
}
