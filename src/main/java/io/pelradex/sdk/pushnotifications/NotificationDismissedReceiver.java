package io.pelradex.sdk.pushnotifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.reflect.TypeToken;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.models.notification.PelradexNotification;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Receives the delete intent of a shown notification (extras "creationId", the notification's id,
 * and "uniqueNotificationID"): sends a "notificationDismissed" event and marks the stored entry
 * dismissed, so processNotificationData neither reports it opened nor opens its destination.
 */
public class NotificationDismissedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // 0 when the extra is missing, which matches only an entry whose id is 0.
        int creationId = intent.getIntExtra("creationId", 0);
        String uniqueNotificationID = intent.getStringExtra("uniqueNotificationID");

        String notificationDataListString = PelradexSDK.getInstance(context).getStorageUtil().getString("notificationDataList", null);
        ArrayList<PelradexNotification> notificationDataList = new ArrayList<>();
        if (notificationDataListString != null) {
            Type type = new TypeToken<ArrayList<PelradexNotification>>() {
            }.getType();
            // The TypeToken keeps the element type, so entries come back as PelradexNotification
            // objects.
            notificationDataList = PelradexSDK.getInstance(context).getGson().fromJson(notificationDataListString, type);
        }

        // Only remote notifications are stored, so a dismissed notification without an entry was
        // a local one.
        String type = "local";
        // Does not stop at the first match: every entry with this id is marked.
        for (PelradexNotification pelradexNotification : notificationDataList) {
            if (pelradexNotification.id == creationId) {
                pelradexNotification.dismissed = true;
                type = "remote";
            }
        }
        // Written back even when nothing matched, so storage keeps the list as read.
        PelradexSDK.getInstance(context).getStorageUtil().putString("notificationDataList",
                PelradexSDK.getInstance(context).getGson().toJson(notificationDataList));

        NotificationManager.sendNotificationEvent(context, uniqueNotificationID, "notificationDismissed", false, type);
    }
}
