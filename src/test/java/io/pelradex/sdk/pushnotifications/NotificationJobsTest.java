/*
 * Exercises the SDK's NotificationManager with the app initialised and then paused. It covers
 * remote payloads in each display style, hidden payloads, opening from the tray, dismissal,
 * scheduled local notifications and notifications switched off. Each test checks two sides: the
 * notifications in Robolectric's notification manager tray, and the events the test backend
 * received with their data. Local notifications run as evernote jobs, which the tests run
 * themselves through AppHost.runJob instead of waiting for their time.
 */
package io.pelradex.sdk.pushnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.util.JobCat;
import com.zalnelia.games.smileyworld.match.AppHost;
import com.zalnelia.games.smileyworld.match.MainActivity;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.R;
import io.pelradex.sdk.stub.BackendStub;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Remote and local notifications of the Pelradex SDK on the app, which is initialised and then sent to the
 * background; the payload's pictures come from the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {

    private ActivityController<MainActivity> controller;
    private Context context;

    @Before
    public void startAndLeaveApp() throws Exception {
        AppHost.startBackend();
        controller = AppHost.startApp();
        AppHost.execute(AppHost.plugin(controller.get(), "PelradexSDKCordova"), "initialise", "[{}]");
        // Pausing sends the app to the background before any notification arrives, so a later
        // resume counts as opening the app.
        controller.pause();
        context = RuntimeEnvironment.getApplication();
        // Notifications are switched on at the start of each test;
        // disabledNotificationsShowNothing switches them off itself.
        NotificationManager.enableNotifications(context);
    }

    /**
     * The data of the events of this name the stand-in received, once there are count of them.
     */
    private static List<JSONObject> awaitReceived(String name, int count) throws Exception {
        List<JSONObject> events = new ArrayList<>();
        for (JSONObject event : AppHost.awaitReceived(count, name)) {
            events.add(event.getJSONObject("data"));
        }
        // Checks the count exactly, so an extra event fails too, and the failure message lists
        // every event received.
        assertEquals(BackendStub.getReceivedEvents().toString(), count, events.size());
        return events;
    }

    /**
     * The notifications in the tray, oldest first, once there are count of them.
     */
    private List<Notification> awaitShown(int count) throws Exception {
        ShadowNotificationManager tray = shadowOf(context.getSystemService(android.app.NotificationManager.class));
        // Waits for at least count, then requires exactly count; with 0 the wait ends at once, so
        // this checks that the tray is empty at that moment.
        AppHost.await(() -> tray.getAllNotifications().size() >= count);
        assertEquals(count, tray.getAllNotifications().size());
        return tray.getAllNotifications();
    }

    private static void runJob(int jobId) {
        assertEquals(Job.Result.SUCCESS, AppHost.runJob(jobId));
    }

    @Test
    public void remotePayloadIsShownInEachStyle() throws Exception {
        String[] types = {"normal", "largeText", "largeImage", "custom"};
        List<Notification> before = new ArrayList<>();
        for (int i = 0; i < types.length; i++) {
            NotificationManager.processNotificationForShowing(context, new JSONObject().put("title", "Title " + i)
                    .put("message", "Message " + i).put("uniqueNotificationID", "id" + i).put("type", types[i])
                    .put("imageUrl", BackendStub.getImageUrl("notification.png")).put("color", "white"));
            List<Notification> shown = new ArrayList<>(awaitShown(i + 1));
            // Removing the notifications seen in earlier turns leaves only this payload's one,
            // whatever the tray order.
            shown.removeAll(before);
            Notification notification = shown.get(0);
            before.add(notification);
            assertEquals(R.drawable.notify_icon_small, notification.getSmallIcon().getResId());
            switch (types[i]) {
                case "normal":
                    assertEquals("Title 0", notification.extras.getString(Notification.EXTRA_TITLE));
                    assertEquals("Message 0", notification.extras.getString(Notification.EXTRA_TEXT));
                    break;
                case "largeText":
                    assertEquals("Message 1", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
                    break;
                case "largeImage":
                    // The picture downloaded from imageUrl becomes the big picture, and its
                    // 64-pixel width shows the image itself was loaded.
                    assertEquals(64, ((Bitmap) notification.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());
                    break;
                case "custom":
                    // The custom style is RemoteViews, so applying them into a FrameLayout
                    // inflates real views to read. The color white selects the
                    // notification_title_white resource for the title.
                    View view = notification.contentView.apply(context, new FrameLayout(context));
                    TextView title = view.findViewById(R.id.notificationTitle);
                    assertEquals("Title 3", title.getText().toString());
                    assertEquals(context.getColor(R.color.notification_title_white), title.getCurrentTextColor());
                    ImageView image = view.findViewById(R.id.notificationImage);
                    assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
            }
            // The payload key is uniqueNotificationID but the received data uses
            // uniqueNotificationId. The i-th notificationReceived belongs to the i-th payload,
            // e.g. id2 for largeImage.
            assertEquals("id" + i, awaitReceived("notificationReceived", i + 1).get(i).getString("uniqueNotificationId"));
        }

        NotificationManager.processNotificationForHidden(context, new JSONObject().put("uniqueNotificationID", "hidden"));
        // The hidden payload is reported as the fifth received event, yet the tray stays at four.
        assertEquals("hidden", awaitReceived("notificationReceived", 5).get(4).getString("uniqueNotificationId"));
        assertEquals(4, awaitShown(4).size());
    }

    @Test
    public void openingTheAppReportsOpenedHandsRewardsOnAndOpensTheStorePage() throws Exception {
        NotificationManager.processNotificationForShowing(context, new JSONObject().put("title", "Gift")
                .put("uniqueNotificationID", "gift").put("action", "reward").put("notificationData", new JSONObject().put("coins", 50)));
        NotificationManager.processNotificationForShowing(context, new JSONObject().put("title", "New game")
                .put("uniqueNotificationID", "promo").put("action", "crossPromotion").put("destination", "com.example.othergame"));
        awaitShown(2);

        // Resuming opens the app, which reports both as notificationOpened with didLaunchApp true.
        // A set is used because their order is not fixed.
        controller.resume();
        Set<String> opened = new HashSet<>();
        for (JSONObject event : awaitReceived("notificationOpened", 2)) {
            assertTrue(event.getBoolean("didLaunchApp"));
            opened.add(event.getString("uniqueNotificationId"));
        }
        assertEquals(new HashSet<>(Arrays.asList("gift", "promo")), opened);
        // Without a reward listener the rewards go to Unity, which logs them in this app.
        assertTrue(ShadowLog.getLogsForTag("UnityPlayer").stream().anyMatch(log -> log.msg.equals("PelradexSDK.PelradexNotificationRewards({\"coins\":50})")));
        assertEquals("market://details?id=com.example.othergame", shadowOf(controller.get()).getNextStartedActivity().getDataString());
        // Opening the app cleared the tray.
        assertEquals(0, awaitShown(0).size());
    }

    @Test
    public void dismissingSendsTheDismissalAndMarksTheStoredEntry() throws Exception {
        NotificationManager.processNotificationForShowing(context, new JSONObject().put("title", "Swiped").put("uniqueNotificationID", "gone"));
        // Sending the deleteIntent does what swiping the notification away would.
        awaitShown(1).get(0).deleteIntent.send();

        JSONObject dismissed = awaitReceived("notificationDismissed", 1).get(0);
        assertEquals("gone", dismissed.getString("uniqueNotificationId"));
        assertEquals("remote", dismissed.getString("type"));
        // The stored list is a JSON string under notificationDataList, where the entry is now
        // marked dismissed.
        assertTrue(PelradexSDK.getInstance(context).getStorageUtil().getString("notificationDataList", null).contains("\"dismissed\":true"));
    }

    @Test
    public void localNotificationIsShownWhenItsJobRunsAndACancelledOneIsNot() throws Exception {
        // scheduleLocalNotification returns the job id that is used to run or cancel it.
        int jobId = NotificationManager.scheduleLocalNotification(new Date(System.currentTimeMillis() + 60000), context, "Lives", "Your lives are full");
        // A time that is not in the future is taken too.
        int cancelledId = NotificationManager.scheduleLocalNotification(new Date(), context, "Cancelled", "Not shown");
        NotificationManager.cancelLocalNotification(cancelledId);
        // Both schedules are reported as notificationSent, including the cancelled one.
        assertEquals(2, awaitReceived("notificationSent", 2).size());
        // No pending job request is left for the cancelled id, so no job for it is waiting to run.
        assertNull(new JobProxy.Common(context, new JobCat("NotificationJob"), cancelledId).getPendingRequest(true, true));
        // Scheduling alone shows nothing; the notification appears when its job runs.
        assertEquals(0, awaitShown(0).size());

        runJob(jobId);
        Notification notification = awaitShown(1).get(0);
        assertEquals("Lives", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your lives are full", notification.extras.getString(Notification.EXTRA_TEXT));
        // The job's notification is reported as received with type local.
        assertEquals("local", awaitReceived("notificationReceived", 1).get(0).getString("type"));
    }

    @Test
    public void disabledNotificationsShowNothing() throws Exception {
        NotificationManager.disableNotifications(context);
        NotificationManager.processNotificationForShowing(context, new JSONObject().put("title", "Hidden").put("uniqueNotificationID", "off"));
        runJob(NotificationManager.scheduleLocalNotification(new Date(System.currentTimeMillis() + 60000), context, "Off", "Off"));
        // The remote payload and the local job are both still reported as received, while the tray
        // stays empty.
        awaitReceived("notificationReceived", 2);
        assertEquals(0, awaitShown(0).size());
    }
}
