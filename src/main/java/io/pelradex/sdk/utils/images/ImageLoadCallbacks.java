/*
 * Routes each image load result to one target: the listener given at construction when it is
 * non-null, otherwise a JSON text message to Unity. The listener is called on whatever thread
 * calls these methods, and ImageLoaderUtil calls them on the main thread.
 */
package io.pelradex.sdk.utils.images;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.models.image.ImageContext;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Delivers image load results either to a registered Java listener or, when none is set, to the
 * Unity object "PelradexSDK" as a string message.
 */
public class ImageLoadCallbacks
{
    /**
     * May be null, and nothing here changes it after construction, so a null listener sends every
     * result to Unity.
     */
    private OnImageLoadListener imageLoadListener = null;

    public ImageLoadCallbacks(OnImageLoadListener listener)
    {
        imageLoadListener = listener;
    }

    public void imageLoadSuccess(String imageUUID, ImageContext imageContext)
    {
        if(imageLoadListener != null)
        {
            imageLoadListener.ImageLoadSuccess(imageUUID, imageContext);
        }
        else
        {
            try
            {
                JSONObject data = new JSONObject();
                data.put("imageUUID", imageUUID);
                // The context goes through Gson and back into a JSONObject so that it nests in the
                // message as an object, not as quoted text.
                data.put("imageContext", new JSONObject(new Gson().toJson(imageContext)));
                sendToUnity("PelradexImageLoadSuccess", data.toString());
            }
            catch (JSONException e)
            {
                // If the JSON cannot be built, nothing is sent to either target.
                e.printStackTrace();
            }
        }
    }

    public void imageLoadFailed(ImageContext imageContext, ErrorCodes errorCode)
    {
        if(imageLoadListener != null)
        {
            imageLoadListener.ImageLoadFailed(imageContext, errorCode);
        }
        else
        {
            try
            {
                JSONObject data = new JSONObject();
                data.put("imageContext", new JSONObject(new Gson().toJson(imageContext)));
                data.put("error", new JSONObject(errorCode.toJSON()));
                sendToUnity("PelradexImageLoadFailed", data.toString());
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    private void sendToUnity(String method, String data)
    {
        try
        {
            // NoClassDefFoundError is caught because Unity's player class is absent when the app
            // does not run under Unity, and the message is then only logged.
            UnityPlayer.UnitySendMessage("PelradexSDK", method, data);
        }
        catch (NoClassDefFoundError error)
        {
            LoggingUtil.w("You need to register the ImageLoadCallbacks in order to receive information or something went wrong with Unity");
        }
    }
}
