/*
 * Process-wide singleton that applies the server's social login answers to the SDK's stored
 * Pelradex token. Login and registration both parse the token from the answer's JSON and set it.
 * Logout clears the token to null. A login error is only logged and leaves the current token in
 * place.
 */
package io.pelradex.sdk.social;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applies the server's social login answers: a login or registration stores the Pelradex token for
 * getPelradexToken, a logout drops it.
 */
public class SocialManager {

    private static volatile SocialManager mInstance;
    private final static Object lock = new Object();

    private Context context;

    private SocialManager(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking on the volatile field creates a single instance; the Context from the
     * first call is kept for all later calls.
     */
    public static SocialManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null)
                    mInstance = new SocialManager(context);
            }
        }
        return mInstance;
    }

    /**
     * @param json the answer's data, e.g. {"token": "..."}
     */
    public void processUserLogin(String json) {
        try {
            PelradexSDK.getInstance(context).setPelradexToken(new JSONObject(json).getString("token"));
        } catch (JSONException | NullPointerException e) {
            LoggingUtil.e("The social login answer has no token: " + json);
        }
    }

    public void processUserLogout() {
        PelradexSDK.getInstance(context).setPelradexToken(null);
    }

    public void processUserRegister(String json) {
        processUserLogin(json);
    }

    public void processUserLoginError(String json) {
        LoggingUtil.e("Social login failed: " + json);
    }
}
