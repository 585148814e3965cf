/*
 * Sends events to the JavaScript side as JSON strings of the form {"name": ..., "message": ...}
 * through a Cordova CallbackContext. Every result keeps the callback open, so one JavaScript
 * callback receives a stream of events rather than a single reply. Success and error events differ
 * only in the plugin result status.
 */
package com.zalnelia.sdk.ads.cordova.plugin;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

public class CallbackContextHelper {

    /**
     * Shared instance, created on the first getInstance call and reused afterwards.
     */
    private static CallbackContextHelper callbackContextHelper;
    private Gson gson = new Gson();


    public static CallbackContextHelper getInstance() {
        if (callbackContextHelper != null) {
            return callbackContextHelper;
        }

        callbackContextHelper = new CallbackContextHelper();
        return callbackContextHelper;
    }

    /**
     * The message object is serialized by Gson, and if that throws JsonIOException the same event
     * name is sent again as an error carrying the exception text.
     */
    public void sendSuccessEvent(String eventName, Object message, CallbackContext callbackContext) {
        try {
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, createEvent(eventName, message));
            pluginResult.setKeepCallback(true);
            callbackContext.sendPluginResult(pluginResult);
        } catch (JsonIOException e) {
            sendErrorEventWithPlainTextMessage(eventName, e.getMessage(), callbackContext);
        }
    }

    /**
     * Same fallback as sendSuccessEvent, but the event is sent with ERROR status, e.g. for a
     * ZalneliaAdsError.
     */
    public void sendErrorEventWithJsonObject(String eventName, Object message, CallbackContext callbackContext) {
        try {
            PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, createEvent(eventName, message));
            pluginResult.setKeepCallback(true);
            callbackContext.sendPluginResult(pluginResult);
        } catch (JsonIOException e) {
            sendErrorEventWithPlainTextMessage(eventName, e.getMessage(), callbackContext);
        }
    }

    /**
     * Takes a String message, so it serves as the fallback when serializing a richer message
     * fails.
     */
    public void sendErrorEventWithPlainTextMessage(String eventName, String message, CallbackContext callbackContext) {
        PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, createEvent(eventName, message));
        pluginResult.setKeepCallback(true);
        callbackContext.sendPluginResult(pluginResult);
    }

    /**
     * Builds a two-key map and serializes it, e.g. ("InterstitialOnAdLoaded", "") gives
     * {"name":"InterstitialOnAdLoaded","message":""} (key order may vary with HashMap), and logs
     * that JSON at debug level.
     */
    private String createEvent(String name, Object message) {
        Map<String, Object> data = new HashMap<>();
        data.put(ZalneliaAdsCordovaConstant.EVENT_NAME_KEY, name);
        data.put(ZalneliaAdsCordovaConstant.EVENT_MESSAGE_KEY, message);
        String jsonString = gson.toJson(data);
        Log.d(ZalneliaAdsCordovaConstant.TAG, jsonString);
        return jsonString;
    }
}
