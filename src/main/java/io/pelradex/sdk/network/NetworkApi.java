/*
 * Turns one Event into an HTTP POST to the current environment's event URL and hands the answer to
 * EventManager. sendEvent returns a cold Observable: on subscription it builds the JSON body,
 * posts it, emits the trimmed answer body and completes, and any exception becomes onError.
 * dataSenderObserver is the matching subscriber. It records the event as sent and processes
 * non-empty answers. It also counts down the optional latch on completion or on error, so a
 * waiting thread can continue.
 */
package io.pelradex.sdk.network;

import android.content.Context;
import android.os.Build;

import io.pelradex.sdk.PelradexEnvironment;
import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.events.EventActionListener;
import io.pelradex.sdk.events.EventManager;
import io.pelradex.sdk.events.response.ResponseEvent;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.userid.UserIDGenerator;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one event to the backend as a JSON POST; a non-empty answer is one response envelope,
 * handed to ResponseEvent.Build and processed on the main thread.
 */
public class NetworkApi {

    /**
     * The backend's event address per environment; PelradexEnvironment picks which one is used.
     */
    public static String productionUrl = "https://api.pelradex.example/v1/events";
    public static String stagingUrl = "https://api-staging.pelradex.example/v1/events";

    private Context context;
    private Event event;
    /**
     * Must be set before the send finishes; otherwise countDown finds null and releases no one.
     */
    private CountDownLatch countDownLatch;
    /**
     * The external ids as they are when the event is handed over for sending.
     */
    private JSONObject externalIds;

    /**
     * Gets the answer body ("" for no answer); the latch is counted down once, on completion or on
     * failure.
     */
    public Observer<String> dataSenderObserver = new Observer<String>() {
        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(String response) {
            // The event is recorded as sent for every emitted answer, empty or not, before any
            // parsing.
            EventManager.getInstance(context).getRecentSentEvents().add(event);

            if (response == null || response.isEmpty()) {
                return;
            }

            // Catching here keeps a failure in parsing or processing the answer from escaping
            // onNext.
            try {
                ResponseEvent responseEvent = ResponseEvent.Build(response);
                if (responseEvent != null) {
                    EventManager.getInstance(context).processResponseEvent(responseEvent, response);
                }
            } catch (Exception e) {
                LoggingUtil.e("Error processing the response to " + event.getName() + ": " + e.getMessage());
            }
        }

        @Override
        public void onError(Throwable e) {
            // The latch is released only after handleNetworkError returns, so a waiter sees the
            // event's error handling already done.
            LoggingUtil.e("Event " + event.getName() + " could not be sent: " + e.getMessage());
            event.handleNetworkError(context);
            countDown();
        }

        @Override
        public void onComplete() {
            countDown();
        }
    };

    /**
     * @param eventActionListener not used: EventActionListener has no methods to call
     */
    public NetworkApi(Context context, Event event, EventActionListener eventActionListener) {
        this.context = context;
        this.event = event;
        this.externalIds = new JSONObject(PelradexSDK.getInstance(context).externalIds);
    }

    public void setCountDownLatch(CountDownLatch countDownLatch) {
        this.countDownLatch = countDownLatch;
    }

    private void countDown() {
        if (countDownLatch != null) {
            countDownLatch.countDown();
        }
    }

    /**
     * Nothing is sent until something subscribes, and each subscription posts again. post runs on
     * the subscribing thread unless a scheduler is applied, and Android rejects network calls on
     * the main thread.
     */
    public Observable<String> sendEvent() {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                try {
                    // getRequestBody runs inside the try, so a JSONException from building the
                    // body also ends in onError.
                    emitter.onNext(post(getRequestBody()));
                    emitter.onComplete();
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        });
    }

    /**
     * Builds the request JSON from the event's own fields, the user and device ids, app and OS
     * details, the environment name and the external ids captured at construction.
     */
    private String getRequestBody() throws JSONException {
        PelradexSDK pelradexSDK = PelradexSDK.getInstance(context);

        JSONObject body = new JSONObject();
        body.put("name", event.getName());
        // customData is re-parsed from its string form so that it nests as a JSON object rather
        // than as a string; text that is not a JSON object throws JSONException.
        body.put("data", new JSONObject(event.customData.toString()));
        body.put("timestamp", event.getTimestamp());
        body.put("queued", event.isQueued());
        body.put("uid", UserIDGenerator.getPelradexUserId(context));
        body.put("deviceId", UserIDGenerator.getUniqueDeviceId(context));
        body.put("bundleId", context.getPackageName());
        body.put("appVersion", pelradexSDK.appVersion);
        body.put("os", "android");
        body.put("osVersion", Build.VERSION.RELEASE);
        body.put("locale", Locale.getDefault().toString());
        body.put("environment", pelradexSDK.getEnvironment().getName());
        body.put("externalIds", externalIds);
        return body.toString();
    }

    /**
     * Returns the answer body; any status other than 200 is an error.
     */
    private String post(String body) throws IOException {
        // Any environment other than STAGING uses the production URL.
        String requestUrl = PelradexSDK.getInstance(context).getEnvironment() == PelradexEnvironment.STAGING ? stagingUrl : productionUrl;
        LoggingUtil.d("Sending event " + event.getName() + " to " + requestUrl);

        HttpURLConnection urlConnection = (HttpURLConnection) new URL(requestUrl).openConnection();
        try {
            urlConnection.setRequestMethod("POST");
            // Waits up to 4 s to connect and 8 s between reads; a timeout throws an IOException,
            // which reaches onError.
            urlConnection.setReadTimeout(8000);
            urlConnection.setConnectTimeout(4000);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "application/json");

            OutputStream outputStream = urlConnection.getOutputStream();
            outputStream.write(body.getBytes("UTF-8"));
            outputStream.close();

            int responseCode = urlConnection.getResponseCode();
            // Any other status, including other 2xx codes such as 204, fails the send before the
            // body is read.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("Response code " + responseCode);
            }

            InputStream inputStream = urlConnection.getInputStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            // Reads in 4096-byte chunks until read returns -1 at the end of the stream, so an
            // answer of any length is collected.
            byte[] buffer = new byte[4096];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                result.write(buffer, 0, length);
            }
            inputStream.close();
            // Trimmed, so a whitespace-only answer becomes empty and onNext skips it.
            return result.toString("UTF-8").trim();
        } finally {
            // Runs both on success and when an exception is thrown, so the connection is always
            // released.
            urlConnection.disconnect();
        }
    }
}
