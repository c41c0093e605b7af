/*
 * Builds the status-bar Notification for each incoming Pushwoosh push in place of the library's
 * default rendering. onGenerateNotification delegates to handlePush, which reads the user's push
 * setting from SharedPrefsUtils and returns null for silent pushes or when pushes are turned off.
 * Otherwise it fills a NotificationCompat builder from the push header, message and ticker, picks
 * a picture or long-text style and attaches a tap intent that opens the app. It then applies LED,
 * sound, vibration and auto-cancel to the built Notification through inherited helpers.
 */
package gng.fenvenor.pt.gng.utils.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.pushwoosh.notification.PushMessage;
import com.pushwoosh.notification.PushwooshNotificationFactory;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.utils.SharedPrefsUtils;

public class GNGNotificationFactory extends PushwooshNotificationFactory {

    private static final String TAG = "GNGNotificationFactory";

    @Override
    public Notification onGenerateNotification(PushMessage pushMessage) {
        return handlePush(pushMessage);
    }

    private Notification handlePush(PushMessage pushMessage) {
        boolean isNotificationEnabled = SharedPrefsUtils.isPushNotificationEnabled(getApplicationContext());
        Log.d(TAG, "onGenerateNotification: " + pushMessage.getMessage());
        Log.d(TAG, "onGenerateNotification isNotificationsEnabled = " + isNotificationEnabled);

        if (!pushMessage.isSilent() && isNotificationEnabled) {
            // The channel id comes from the notifications_channel_id_general string resource; on
            // Android 8 and later the notification is posted under that channel.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), getApplicationContext().getString(R.string.notifications_channel_id_general));

            // Header, message and ticker each pass through the inherited getContentFromHtml before
            // they are shown.
            builder.setContentTitle(getContentFromHtml(pushMessage.getHeader()));
            builder.setContentText(getContentFromHtml(pushMessage.getMessage()));
            builder.setSmallIcon(R.drawable.icon_notifications_gng);
            builder.setTicker(getContentFromHtml(pushMessage.getTicker()));
            builder.setWhen(System.currentTimeMillis());
            // With a picture URL, the expanded view shows the image with the message as its
            // summary; without one, it shows the full message text.
            if (pushMessage.getBigPictureUrl() != null) {
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle()
                        .bigPicture(getBigPicture(pushMessage))
                        .setSummaryText(getContentFromHtml(pushMessage.getMessage()));
                builder.setStyle(bigPictureStyle);
            } else {
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
                        .bigText(getContentFromHtml(pushMessage.getMessage()));
                builder.setStyle(bigTextStyle);
            }

            builder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
            addPendingIntent(builder);

            // The LED, sound, vibration and cancel helpers take a built Notification, so they run
            // after build().
            Notification notification = builder.build();

            addLED(notification, pushMessage.getLed(), pushMessage.getLedOnMS(), pushMessage.getLedOffMS());
            addSound(notification, pushMessage.getSound());
            addVibration(notification, pushMessage.getVibration());
            addCancel(notification);

            return notification;
        } else {
            Log.d(TAG, "onGenerateNotification ignoring notification since notifications are disabled.");
        }
        return null;
    }

    /**
     * A tap starts the app's launch activity; no push data is put into the intent.
     */
    private void addPendingIntent(NotificationCompat.Builder builder) {
        Intent launchIntent = getApplicationContext().getPackageManager().
                getLaunchIntentForPackage(getApplicationContext().getPackageName());
        // Adds the launcher category so the intent matches the one the home screen uses.
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Request code 0 means every notification shares one PendingIntent that just opens the
        // app; it is immutable, as Android 12 and later require.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                getApplicationContext(), 0, launchIntent, PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);
    }

}
