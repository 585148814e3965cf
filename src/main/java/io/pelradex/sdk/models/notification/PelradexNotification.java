package io.pelradex.sdk.models.notification;

/**
 * A remote notification as shown and stored until the app processes it; id is the tray id, and
 * dismissed is set when the user swipes it away.
 */
public class PelradexNotification {
    /**
     * Matched against the delete intent's "creationId" to mark this entry dismissed.
     */
    public int id;
    public String uniqueNotificationId;
    public boolean dismissed;
    public String notificationData;
    public String destination;
    public String title;
    public String message;
    public String imageUrl;
    public String type;
    public String color;

    /**
     * Leaves id at 0, dismissed false, and notificationData and destination null; callers set them
     * afterwards.
     */
    public PelradexNotification(String title, String message, String uniqueNotificationId, String imageUrl, String type, String color) {
        this.title = title;
        this.message = message;
        this.uniqueNotificationId = uniqueNotificationId;
        this.imageUrl = imageUrl;
        this.type = type;
        this.color = color;
    }
}
