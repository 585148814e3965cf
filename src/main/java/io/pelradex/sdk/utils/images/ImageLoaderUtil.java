/*
 * Fetches images over HTTP on a new thread for each request, keeps each decoded Bitmap in memory
 * under its url, and reports the result through ImageLoadCallbacks on the main thread. A url
 * already in memory skips the download but is still reported. The map is guarded by the instance's
 * lock, which getBitmapImage and the put after a download take, while the download itself runs
 * outside the lock.
 */
package io.pelradex.sdk.utils.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import io.pelradex.sdk.models.image.ImageContext;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.UUID;

/**
 * Downloads images on a background thread and keeps them in memory by url.
 */
public class ImageLoaderUtil {

    private static volatile ImageLoaderUtil mInstance;

    /**
     * Keyed by the exact url string, and nothing here removes entries.
     */
    private final HashMap<String, Bitmap> images = new HashMap<>();
    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    public static synchronized ImageLoaderUtil getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ImageLoaderUtil();
        }
        return mInstance;
    }

    /**
     * @return the image loaded earlier from this url, or null
     */
    public synchronized Bitmap getBitmapImage(String url) {
        return images.get(url);
    }

    /**
     * Downloads the image unless it is loaded already, then reports on the main thread:
     * ImageLoadSuccess with a UUID made from the url, or ImageLoadFailed with ImageLoadFailed.
     */
    public void loadImage(final String url, int id, String imageType, final ImageLoadCallbacks callbacks) {
        final ImageContext imageContext = new ImageContext();
        imageContext.url = url;
        imageContext.id = id;
        imageContext.imageType = imageType;

        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = getBitmapImage(url);
                if (bitmap == null) {
                    bitmap = download(url);
                }

                final boolean loaded = bitmap != null;
                if (loaded) {
                    synchronized (ImageLoaderUtil.this) {
                        images.put(url, bitmap);
                    }
                }

                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded) {
                            // The UUID is name-based, from the MD5 of the url's bytes in the
                            // default charset, so two loads of one url report equal imageUUIDs.
                            callbacks.imageLoadSuccess(UUID.nameUUIDFromBytes(url.getBytes()).toString(), imageContext);
                        } else {
                            callbacks.imageLoadFailed(imageContext, ErrorCodes.ImageLoadFailed);
                        }
                    }
                });
            }
        }).start();
    }

    private Bitmap download(String url) {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read limits of 4 and 8 seconds bound how long the worker thread waits,
            // and a timeout throws and is caught below, giving null.
            urlConnection.setConnectTimeout(4000);
            urlConnection.setReadTimeout(8000);

            // Any status other than 200, such as 204 or 404, gives null and so ends in
            // ImageLoadFailed.
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LoggingUtil.e("Image download failed with response code " + urlConnection.getResponseCode() + ": " + url);
                return null;
            }

            InputStream inputStream = urlConnection.getInputStream();
            // decodeStream returns null for data it cannot decode, and that also ends in
            // ImageLoadFailed.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            return bitmap;
        } catch (Exception e) {
            LoggingUtil.e("Image download failed: " + url + " " + e.getMessage());
            return null;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }
}
