/*
 * Handles the SDK's push notifications, both remote payloads and locally scheduled ones, and shows
 * them only while the "notificationStatus" flag in SDK storage is true. A remote payload is built
 * into a notification only when the app is not running; otherwise its received, reward and opened
 * handling happens at once. A shown remote notification is added to the "notificationDataList"
 * queue in storage, and processNotificationData, when given an Activity, later works through that
 * queue to send opened events, rewards and store links and to cancel the notification. Local
 * notifications are scheduled as android-job jobs, and NotificationJob calls showLocalNotification
 * when the job runs. Both show paths post their work to the main looper, and sendNotificationEvent
 * tracks the notificationSent, notificationReceived and notificationOpened events along the way.
 */
package io.pelradex.sdk.pushnotifications;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.google.gson.reflect.TypeToken;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.R;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.models.image.ImageContext;
import io.pelradex.sdk.models.notification.PelradexNotification;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.images.ImageLoadCallbacks;
import io.pelradex.sdk.utils.images.ImageLoaderUtil;
import io.pelradex.sdk.utils.images.OnImageLoadListener;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;

public class NotificationManager {

    // Tag
    public static String TAG = "notificationManager";

    /**
     * Channel id shared by local and remote notifications. The two paths create it with DEFAULT
     * and HIGH importance, and Android does not change the importance of a channel that already
     * exists, so whichever path creates it first sets it.
     */
    public final static String NotificationChannel = "pelradex_notification_channel_01";

    public static void disableNotifications(Context context) {
        // Stored under the same "notificationStatus" key that checkNotificationStatus reads. Both
        // show methods test that key before posting anything.
        PelradexSDK.getInstance(context).getStorageUtil().putBoolean("notificationStatus", false);
    }

    public static void enableNotifications(Context context) {
        PelradexSDK.getInstance(context).getStorageUtil().putBoolean("notificationStatus", true);
    }

    /**
     * The default is false, so nothing is shown until enableNotifications has stored true at least
     * once.
     */
    public static boolean checkNotificationStatus(Context context) {
        return PelradexSDK.getInstance(context).getStorageUtil().getBoolean("notificationStatus", false);
    }



    /**
     * Builds the delete intent that fires NotificationDismissedReceiver with the platform id and
     * the server's unique id. It is used when the user swipes the notification away.
     */
    private static PendingIntent createOnDismissedIntent(Context context, int notificationId, String identifier) {

        Intent intent = new Intent(context, NotificationDismissedReceiver.class);
        intent.putExtra("creationId", notificationId);
        intent.putExtra("uniqueNotificationID", identifier);

        // The request code is the notification's own random id. Distinct codes keep separate
        // PendingIntents, so each dismiss broadcast carries its own extras.
        return PendingIntent.getBroadcast(context.getApplicationContext(),
                notificationId, intent, 0);
    }

    /**
     * Convert the other Drawable objects to Bitmap
     *
     * @param drawable The Drawable object which you want to convert to Bitmap
     * @return The converted Bitmap
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else {

            // An intrinsic size of zero or less, such as the -1 a ColorDrawable reports, becomes
            // 1. That keeps createBitmap from being given a zero or negative dimension, so a -1 by
            // -1 drawable yields a 1x1 bitmap.
            int width = drawable.getIntrinsicWidth();
            width = width > 0 ? width : 1;
            int height = drawable.getIntrinsicHeight();
            height = height > 0 ? height : 1;

            Bitmap bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Bounds must match the canvas, or the drawable draws at its old bounds, which may be
            // empty.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);

            return bitmap;
        }
    }


    public static void processNotificationData(Context context) {
        // The method works only with an Activity context, because it may call startActivity for a
        // store link. With any other context the stored queue is left as it is.
        if (context instanceof Activity) {
            android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The queue is the Gson JSON list written by saveNotificationDataForProcessing. A
            // missing key is treated as an empty list.
            String notificationDataListString = PelradexSDK.getInstance(context).getStorageUtil().getString("notificationDataList", null);
            ArrayList<PelradexNotification> notificationDataList;
            if (notificationDataListString != null) {
                Type type = new TypeToken<ArrayList<PelradexNotification>>() {
                }.getType();
                notificationDataList = PelradexSDK.getInstance(context).getGson().fromJson(notificationDataListString, type);
            } else {
                notificationDataList = new ArrayList<>();
            }

            // Iterates over a copy because entries are removed from notificationDataList inside
            // the loop. Removing from the list being indexed would shift later entries and skip
            // them.
            ArrayList<PelradexNotification> tmpNotificationList = new ArrayList<>();
            tmpNotificationList.addAll(notificationDataList);
            for (int i=0; i < tmpNotificationList.size(); i++) {
                PelradexNotification pelradexNotification = tmpNotificationList.get(i);

                // First send notificationOpened event
                if (pelradexNotification.uniqueNotificationId != null && !pelradexNotification.dismissed) {
                    // Sent with didLaunchApp true, since this path runs after the app was opened.
                    // Entries marked dismissed, or with no unique id, send no opened event.
                    sendNotificationEvent(context, pelradexNotification.uniqueNotificationId, "notificationOpened", true, "remote");
                }

                // Rewards are delivered for any entry that carries notificationData, whether or
                // not it was dismissed.
                if (pelradexNotification.notificationData != null) {
                    PelradexSDK.getInstance(context).getRewardCallbacks().sendNotificationRewards(pelradexNotification.notificationData);
                }

                //Cross Promoting Type
                if (pelradexNotification.destination != null && !pelradexNotification.dismissed) {
                    //Open market to show destination
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + pelradexNotification.destination));
                    context.startActivity(intent);

                }
                try {
                    // Removes the notification from the tray by the random id set in
                    // showNotification. A failure here is only logged, so the rest of the queue is
                    // still processed.
                    notificationManager.cancel(pelradexNotification.id);
                } catch (Exception ex) {
                    LoggingUtil.d("Could not cancel notification with id: " + pelradexNotification.id);
                }

                // The copy holds the same object references, so remove(Object) finds the same
                // entry in the original list.
                notificationDataList.remove(pelradexNotification);
            }

            // Writes back what is left after the removals. An entry is therefore handled by only
            // one call.
            PelradexSDK.getInstance(context).getStorageUtil().putString("notificationDataList",
                    PelradexSDK.getInstance(context).getGson().toJson(notificationDataList));
        }
    }


    /**
     * Handle received push notifications that are not shown
     *
     * @param context
     * @param payload
     */
    public static void processNotificationForHidden(Context context, JSONObject payload) {
        try {
            // A payload without an id is tracked with an empty string, not null.
            String notificationId = payload.has("uniqueNotificationID") ? payload.getString("uniqueNotificationID") : "";
            sendNotificationEvent(context, notificationId,"notificationReceived", false, "remote");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Handle received push notifications that should be shown
     *
     * @param context
     * @param payload
     */
    public static void processNotificationForShowing(Context context, JSONObject payload) {
        try {

            // Only show notifications when the app is not running
            if (!PelradexSDK.getInstance(context).isAppRunning()) {
                String uniqueNotificationId;
                // Each missing field becomes an empty string. Later checks rely on that: isEmpty
                // on imageUrl and color, and the switch on type, where "" falls to the normal
                // layout.
                String title = payload.has("title") ? payload.getString("title") : "";
                String message = payload.has("message") ? payload.getString("message") : "";
                uniqueNotificationId = payload.has("uniqueNotificationID") ? payload.getString("uniqueNotificationID") : "";
                String imageUrl = payload.has("imageUrl") ? payload.getString("imageUrl") : "";
                String type = payload.has("type") ? payload.getString("type") : "";
                String color = payload.has("color") ? payload.getString("color") : "";
                PelradexNotification pelradexNotification = new PelradexNotification(title, message, uniqueNotificationId, imageUrl, type, color);

                if (payload.has("action")) {
                    // The action is lowercased and trimmed, so "CrossPromotion " matches. Unknown
                    // actions add nothing to the notification.
                    switch (payload.getString("action").toLowerCase(Locale.ROOT).trim()) {
                        case "crosspromotion":
                            if (payload.has("destination")) {
                                pelradexNotification.destination = payload.getString("destination");
                            }
                            break;
                        case "reward":
                            if (payload.has("notificationData")) {
                                // Stored as a JSON string so it survives the Gson round trip
                                // through the storage queue. It is passed to
                                // sendNotificationRewards when the user opens the app.
                                pelradexNotification.notificationData = payload.getJSONObject("notificationData").toString();
                            }
                    }
                }

                // showNotification only posts work to the main looper. The received event below is
                // therefore tracked before the notification is actually posted.
                NotificationManager.showNotification(context, pelradexNotification);
                sendNotificationEvent(context, uniqueNotificationId,"notificationReceived", false, "remote");

                // Reset global contexts
                PelradexSDK.resetContext();
            } else {

                LoggingUtil.d("Ignored showing notification as the game is already running");
                // Stays null when the payload has no id, and the opened event below is then sent
                // with a null uniqueNotificationId.
                String notificationId = null;
                // Track opened and received as the game is already opened
                if (payload.has("uniqueNotificationID")) {
                    notificationId = payload.getString("uniqueNotificationID");
                    sendNotificationEvent(context, notificationId,"notificationReceived", false, "remote");
                }
                // Here the reward is read from the top-level notificationData whatever the action
                // is. The shown branch attaches it only for action "reward".
                if (payload.has("notificationData")) {
                    JSONObject notificationData = payload.getJSONObject("notificationData");
                    PelradexSDK.getInstance(context).getRewardCallbacks().sendNotificationRewards(notificationData.toString());
                }
                // Track event even if notificationData is not present
                sendNotificationEvent(context, notificationId,"notificationOpened", false,"remote" );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Read-modify-write of the whole JSON list. Each call appends one entry to what is stored.
     */
    private static void saveNotificationDataForProcessing(Context context, PelradexNotification pelradexNotification) {
        String notificationDataListString = PelradexSDK.getInstance(context).getStorageUtil().getString("notificationDataList", null);
        ArrayList<PelradexNotification> notificationDataList;
        if (notificationDataListString != null) {
            Type type = new TypeToken<ArrayList<PelradexNotification>>() {
            }.getType();
            notificationDataList = PelradexSDK.getInstance(context).getGson().fromJson(notificationDataListString, type);
        } else {
            notificationDataList = new ArrayList<>();
        }
        notificationDataList.add(pelradexNotification);

        PelradexSDK.getInstance(context).getStorageUtil().putString("notificationDataList",
                PelradexSDK.getInstance(context).getGson().toJson(notificationDataList));
    }


    /**
     * This method will create a local notification that will be scheduled
     *
     * @param activationTime
     * @param title
     * @param text
     * @return the created job id
     */
    public static int scheduleLocalNotification(Date activationTime, Context context, String title, String text) {
        LoggingUtil.d("Scheduling local push notification at time: " + activationTime.getTime());
        // A UUID for analytics events only. It is unrelated to the int job id this method returns.
        String notificationId = UUID.randomUUID().toString();
        PersistableBundleCompat bundle = new PersistableBundleCompat();
        bundle.putString("notificationTitle", title);
        bundle.putString("notificationMessage", text);
        bundle.putString("notificationId", notificationId);

        // Get the time in ms. android-job takes only a wait above 0, so a time not in the future
        // is shown at once.
        long msToWait = Math.max(activationTime.getTime() - System.currentTimeMillis(), 1L);
        // The returned android-job id is the value cancelLocalNotification expects.
        int jobId = NotificationJob.schedule(msToWait, bundle);
        // Tracked when the job is scheduled, not when the notification is shown.
        sendNotificationEvent(context, notificationId, "notificationSent", false, "local");
        return jobId;
    }

    /**
     * Creates the event and tracks it
     * @param context
     * @param notificationId
     * @param eventName
     * @param didLaunchApp
     */
    public static void sendNotificationEvent(Context context, String notificationId, String eventName, boolean didLaunchApp, String type) {
        Event event = new Event(context);
        event.setName(eventName);
        // The id key is "uniqueNotificationId" for every event type. Only the value may be empty
        // or null.
        event.addCustomData("uniqueNotificationId", notificationId);
        event.addCustomData("type", type);

        // didLaunchApp is attached only to notificationOpened events and ignored for the others.
        if (eventName.equals("notificationOpened")) {
            event.addCustomData("didLaunchApp", didLaunchApp);
        }

        // The second argument is passed as null.
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    /**
     * This will cancel the scheduled push notification
     *
     * @param notificationId
     */
    public static void cancelLocalNotification(int notificationId) {
        // Takes the job id returned by scheduleLocalNotification, not the UUID used in events.
        NotificationJob.cancel(notificationId);
    }


    public static class NotificationJob extends Job {
        public static final String TAG = "pelradexNotifications";


        public static int schedule(long millisSchedule, PersistableBundleCompat extras) {
            // The execution window runs from the requested delay to 5000 ms later. For example, a
            // delay of 60000 lets the job run between 60000 and 65000 ms. setUpdateCurrent(false)
            // lets several notifications be scheduled under the same tag.
            return new JobRequest.Builder(NotificationJob.TAG)
                    .setExecutionWindow(millisSchedule, millisSchedule + 5000L)
                    .setBackoffCriteria(5_000L, JobRequest.BackoffPolicy.EXPONENTIAL)
                    .setExtras(extras)
                    .setUpdateCurrent(false)
                    .build()
                    .schedule();

        }

        public static void cancel(int id) {
            JobManager.instance().cancel(id);
        }

        @Override
        public Result onRunJob(Params params) {
            PersistableBundleCompat extras = params.getExtras();
            // Reads the keys written in scheduleLocalNotification. Jobs whose extras lack any of
            // the three keys show nothing.
            String notificationTitle = extras.getString("notificationTitle", null);
            String notificationMessage = extras.getString("notificationMessage", null);
            String notificationId = extras.getString("notificationId", null);
            LoggingUtil.d("Showing Local Push notification with title: " + notificationTitle + " and message: " + notificationMessage);
            if (notificationTitle != null && notificationMessage != null && notificationId != null) {

                // Tracked before showLocalNotification checks the enabled flag. A received event
                // is therefore recorded even when notifications are disabled.
                sendNotificationEvent(getContext(), notificationId,"notificationReceived", false, "local");

                NotificationManager.showLocalNotification(getContext(), notificationTitle, notificationMessage, notificationId);
            }

            // SUCCESS is returned in both cases, so the exponential backoff set in schedule does
            // not cause a rerun.
            return Result.SUCCESS;
        }
    }

    public static void showLocalNotification(Context context, String title, String message, String uniqueNotificationID) {
        if (NotificationManager.checkNotificationStatus(context)) {

            // Runs on the main thread because a job runs off it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Random r = new Random();
                        // nextInt(8999) gives 0..8998, so the id is between 1000 and 9998. It
                        // serves as both the notify id and the delete intent's request code.
                        int notificationId = r.nextInt(8999) + 1000;

                        String packageName = context.getPackageName();
                        PackageManager packageManager = context.getPackageManager();
                        ApplicationInfo info = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                        Resources resources = packageManager.getResourcesForApplication(info);
                        // The application icon is the default for both icons. Only the small icon
                        // is replaced when a notify_icon_small drawable exists; getIdentifier
                        // returns 0 when there is none.
                        int smallIconId = info.icon;
                        int largeIconId = smallIconId;

                        // Check if there is other icon specified
                        int customSmallIconId = context.getResources().getIdentifier("notify_icon_small", "drawable", context.getPackageName());
                        if (customSmallIconId != 0) {
                            smallIconId = customSmallIconId;
                        }

                        Bitmap taskBitmap = BitmapFactory.decodeResource(resources, largeIconId);
                        // Built without a channel. The channel is attached below once the support
                        // library is confirmed to have setChannelId.
                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

                        mBuilder.setSmallIcon(smallIconId);
                        mBuilder.setLargeIcon(taskBitmap);
                        mBuilder.setContentTitle(title);
                        mBuilder.setContentText(message);
                        mBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);
                        mBuilder.setAutoCancel(true);
                        mBuilder.setLights(Color.GREEN, 300, 100);

                        // The dismiss intent passes the UUID so the receiver can link the swipe to
                        // the tracked notificationSent event.
                        mBuilder.setDeleteIntent(createOnDismissedIntent(context, notificationId, uniqueNotificationID));

                        PendingIntent contentIntent = null;
                        if (!PelradexSDK.getInstance(context).isAppRunning()) {
                            Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
                            // The launch intent carries the UUID so the launched app can report
                            // which notification opened it.
                            launchIntent.putExtra("uniqueNotificationID", uniqueNotificationID);
                            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
                            taskStackBuilder.addNextIntent(launchIntent);
                            // Its own request code, so a later notification's extras do not
                            // replace this one's.
                            contentIntent = taskStackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT);
                        } else {
                            // While the app is running, the content intent wraps an empty Intent,
                            // so tapping the notification does not relaunch the app.
                            contentIntent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
                        }

                        mBuilder.setContentIntent(contentIntent);

                        android.app.NotificationManager mNotificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            int importance = android.app.NotificationManager.IMPORTANCE_DEFAULT; //Set the importance level
                            // The channel is created before notify. On Android 8 and later, a
                            // notification whose channel does not exist is not shown.
                            NotificationChannel mNotificationChannel = new NotificationChannel(NotificationManager.NotificationChannel, "Pelradex Notifications", importance);
                            mNotificationManager.createNotificationChannel(mNotificationChannel);
                        }
                        try {
                            // The reflective lookup throws NoSuchMethodException when the support
                            // library lacks setChannelId. The direct call is then skipped, and the
                            // notification is still posted without a channel.
                            NotificationCompat.Builder.class.getMethod("setChannelId", String.class);
                            mBuilder.setChannelId(NotificationChannel);
                        } catch (Exception ex) {
                            LoggingUtil.d("Error while showing push notification! Pelradex SDK requires appcompat-v4-26.+ in order to show push notifications to Android 8 phones. Please update your appcompat-v4 library!");
                        }
                        // This is the only post for local notifications, using the random id.
                        mNotificationManager.notify(notificationId, mBuilder.build());
                        LoggingUtil.d("Show local notification done!");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Shows the notification built from the given notification data
     *
     * @param context
     * @param pelradexNotification
     */
    private static void showNotification(Context context, PelradexNotification pelradexNotification) {

        if (checkNotificationStatus(context)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {

                        Random r = new Random();
                        // The id is set on the object before it is saved, so
                        // processNotificationData can cancel it from the queue. It lies between
                        // 1000 and 9998.
                        pelradexNotification.id = r.nextInt(8999) + 1000;

                        String packageName = context.getPackageName();
                        PackageManager packageManager = context.getPackageManager();
                        ApplicationInfo info = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                        Resources resources = packageManager.getResourcesForApplication(info);
                        int smallIconId = info.icon;
                        int largeIconId = smallIconId;

                        // Check if there is other icon specified
                        int customSmallIconId = context.getResources().getIdentifier("notify_icon_small", "drawable", context.getPackageName());
                        if (customSmallIconId != 0) {
                            smallIconId = customSmallIconId;
                        }

                        Bitmap taskBitmap = BitmapFactory.decodeResource(resources, largeIconId);
                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, NotificationChannel);
                        mBuilder.setSmallIcon(smallIconId);
                        mBuilder.setLargeIcon(taskBitmap);
                        mBuilder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);
                        mBuilder.setAutoCancel(true);
                        mBuilder.setLights(Color.GREEN, 300, 100);
                        // Passes the server's unique id so a dismissal can be matched to the
                        // queued entry.
                        mBuilder.setDeleteIntent(createOnDismissedIntent(context, pelradexNotification.id, pelradexNotification.uniqueNotificationId));
                        mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
                        Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
                        // CLEAR_TOP with SINGLE_TOP brings an existing instance of the launch
                        // activity to the top instead of stacking a new one.
                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // Queued before the notification is posted. The payload data comes back
                        // through storage rather than through the intent, which carries no extras
                        // here.
                        saveNotificationDataForProcessing(context, pelradexNotification);
                        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
                        taskStackBuilder.addNextIntent(launchIntent);
                        // A fixed request code of 0 is enough because the launch intent has no
                        // per-notification extras.
                        PendingIntent contentIntent = taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                        mBuilder.setContentIntent(contentIntent);

                        android.app.NotificationManager mNotificationManager =
                                (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        // On a null manager the method returns before posting. The entry saved
                        // just above stays in the queue.
                        if (mNotificationManager == null) {
                            return;
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            int importance = android.app.NotificationManager.IMPORTANCE_HIGH; //Set the importance level
                            NotificationChannel mNotificationChannel = new NotificationChannel(NotificationManager.NotificationChannel, "Pelradex Notifications", importance);
                            mNotificationManager.createNotificationChannel(mNotificationChannel);
                        }

                        try {
                            NotificationCompat.Builder.class.getMethod("setChannelId", String.class);
                            mBuilder.setChannelId(NotificationChannel);
                        } catch (NoSuchMethodException e) {
                            LoggingUtil.e("Error while showing push notification! Pelradex SDK requires appcompat-v4-26.+ in order to show push notifications to Android 8 phones. Please update your appcompat-v4 library!");
                        }

                        // A "custom" label placed after default still matches. Default applies
                        // only to types that match no label, such as "" or anything unknown.
                        switch (pelradexNotification.type) {
                            case "largeImage":
                                mBuilder.setContentTitle(pelradexNotification.title);
                                mBuilder.setContentText(pelradexNotification.message);

                                // When there is an image, the notification is posted only from the
                                // load callback. It appears with the picture on success, and
                                // without it on failure.
                                if (!pelradexNotification.imageUrl.isEmpty()) {
                                    PelradexSDK.getInstance(context).requestImage(pelradexNotification.imageUrl, 0, "notificationImage", new ImageLoadCallbacks(new OnImageLoadListener() {
                                        @Override
                                        public void ImageLoadSuccess(String imageUUID, ImageContext imageContext) {
                                            // The callback does not pass the bitmap, so the loaded
                                            // image is read back from ImageLoaderUtil by its URL.
                                            Bitmap bitmapImage = ImageLoaderUtil.getInstance(context).getBitmapImage(pelradexNotification.imageUrl);
                                            NotificationCompat.BigPictureStyle bigPictureStyle =
                                                    new NotificationCompat.BigPictureStyle()
                                                            .bigPicture(bitmapImage).bigLargeIcon(null);
                                            mBuilder.setStyle(bigPictureStyle);
                                            mNotificationManager.notify(pelradexNotification.id, mBuilder.build());
                                        }

                                        @Override
                                        public void ImageLoadFailed(ImageContext imageContext, ErrorCodes errorCode) {
                                            mNotificationManager.notify(pelradexNotification.id, mBuilder.build());
                                        }

                                        @Override
                                        public void ImagePreLoadingCompleted() {

                                        }
                                    }));
                                } else {
                                    mNotificationManager.notify(pelradexNotification.id, mBuilder.build());
                                }
                                break;
                            case "largeText":
                                mBuilder.setContentTitle(pelradexNotification.title);
                                mBuilder.setContentText(pelradexNotification.message);
                                // BigTextStyle shows the full message when expanded, where the
                                // collapsed view may truncate it.
                                mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(pelradexNotification.message));
                                mNotificationManager.notify(pelradexNotification.id, mBuilder.build());
                                break;
                            case "normal":
                            default:
                                mBuilder.setContentTitle(pelradexNotification.title);
                                mBuilder.setContentText(pelradexNotification.message);
                                mNotificationManager.notify(pelradexNotification.id, mBuilder.build());
                                break;
                            case "custom":
                                // The layout and view ids come from the SDK's own resources, while
                                // the icon is the host app's.
                                RemoteViews notificationLayout = new RemoteViews(context.getPackageName(), R.layout.custom_notification);

                                // getApplicationIcon may return a non-bitmap drawable, so
                                // drawableToBitmap converts it for RemoteViews.
                                notificationLayout.setImageViewBitmap(R.id.notificationAppIconImage, NotificationManager.drawableToBitmap(context.getPackageManager().getApplicationIcon(context.getPackageName())));
                                notificationLayout.setTextViewText(R.id.notificationTitle, pelradexNotification.title);
                                notificationLayout.setTextViewText(R.id.notificationMessage, pelradexNotification.message);
                                // Only "white" and "black" change the text colors. Any other value
                                // keeps the layout's own colors.
                                if (!pelradexNotification.color.isEmpty()) {
                                    if (pelradexNotification.color.equals("white")) {
                                        notificationLayout.setTextColor(R.id.notificationTitle, context.getResources().getColor(io.pelradex.sdk.R.color.notification_title_white));
                                        notificationLayout.setTextColor(R.id.notificationMessage, context.getResources().getColor(io.pelradex.sdk.R.color.notification_message_white));
                                    } else if (pelradexNotification.color.equals("black")) {
                                        notificationLayout.setTextColor(R.id.notificationTitle, context.getResources().getColor(io.pelradex.sdk.R.color.notification_title_black));
                                        notificationLayout.setTextColor(R.id.notificationMessage, context.getResources().getColor(io.pelradex.sdk.R.color.notification_message_black));
                                    }
                                }
                                // The builder keeps this RemoteViews object, so the image added in
                                // the callback appears when build is called again.
                                mBuilder.setCustomContentView(notificationLayout);

                                if (!pelradexNotification.imageUrl.isEmpty()) {
                                    PelradexSDK.getInstance(context).requestImage(pelradexNotification.imageUrl, 0, "notificationImage", new ImageLoadCallbacks(new OnImageLoadListener() {
                                        @Override
                                        public void ImageLoadSuccess(String imageUUID, ImageContext imageContext) {
                                            Bitmap bitmapImage = ImageLoaderUtil.getInstance(context).getBitmapImage(pelradexNotification.imageUrl);
                                            // The image is set on the same RemoteViews before
                                            // rebuilding and posting. Failure posts the layout
                                            // without an image.
                                            notificationLayout.setImageViewBitmap(R.id.notificationImage, bitmapImage);
                                            mNotificationManager.notify(pelradexNotification.id, mBuilder.build());
                                        }

                                        @Override
                                        public void ImageLoadFailed(ImageContext imageContext, ErrorCodes errorCode) {
                                            mNotificationManager.notify(pelradexNotification.id, mBuilder.build());
                                        }

                                        @Override
                                        public void ImagePreLoadingCompleted() {

                                        }
                                    }));
                                } else {
                                    mNotificationManager.notify(pelradexNotification.id, mBuilder.build());
                                }
                        }
                        // Logged once the switch returns, which is before any image callback has
                        // posted.
                        LoggingUtil.d("Show notification done!");

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });


        }
    }


}
