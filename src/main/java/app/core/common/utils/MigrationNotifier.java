/*
 * Both notices go through builder, which creates the needed channel on Android 8 and later and
 * returns a high-priority builder. Each kind of notice has a fixed id. A new migration notice
 * therefore replaces the previous one, and a new update notice replaces the old update notice,
 * while one of each can show together.
 */
package app.core.common.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.rallevo.callyzerpro.R;

/**
 * Notifications of the migration's progress and of app updates.
 */
public class MigrationNotifier {
    private static final String MIGRATION_CHANNEL_ID = "migration_notification";
    private static final String UPDATE_CHANNEL_ID = "app_update_notification";
    private static final int MIGRATION_NOTIFICATION_ID = 404;
    private static final int UPDATE_NOTIFICATION_ID = 405;

    private final Context context;
    private final NotificationManager manager;

    public MigrationNotifier(Context context) {
        this.context = context.getApplicationContext();
        this.manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** An ongoing notice while the migration runs. */
    public void showNotification(String title, String text) {
        // Ongoing, so the user cannot swipe it away; it stays until it is cancelled with
        // MIGRATION_NOTIFICATION_ID.
        Notification notification = builder(MIGRATION_CHANNEL_ID, title, text).setOngoing(true).build();
        manager.notify(MIGRATION_NOTIFICATION_ID, notification);
    }

    /** A notice of a new version; tapping it opens the link. */
    public void showUpdateNotification(String title, String body, String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // FLAG_UPDATE_CURRENT puts the new link into an existing pending intent with the same
        // request code. A mutability flag such as FLAG_IMMUTABLE is required on Android 12 and
        // later.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, UPDATE_NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = builder(UPDATE_CHANNEL_ID, title, body)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        manager.notify(UPDATE_NOTIFICATION_ID, notification);
    }

    private NotificationCompat.Builder builder(String channelId, String title, String text) {
        // A channel is only created when it is missing, so its name and importance are fixed after
        // the first notice; changing them here does not alter an existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(channelId) == null) {
            manager.createNotificationChannel(new NotificationChannel(channelId,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
        return new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_notification)
                .setContentTitle(title)
                .setContentText(text)
                .setPriority(NotificationCompat.PRIORITY_HIGH);
    }
}
