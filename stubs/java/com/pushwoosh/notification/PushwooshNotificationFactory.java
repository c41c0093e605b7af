// Stand-in for Pushwoosh's notification factory, because the Pushwoosh versions served (4.x) lack
// the API the app calls. The app's factory extends it and builds the Notification for each push;
// Pushwoosh.handlePush creates that factory and posts what it builds. The helpers apply a push's
// settings to a built Notification.
package com.pushwoosh.notification;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public abstract class PushwooshNotificationFactory {

    private static final String TAG = "PushwooshNotificationFactory";

    private Context mApplicationContext;

    /**
     * Returns the Notification to show for the push, or null to show none.
     */
    public abstract Notification onGenerateNotification(PushMessage pushMessage);

    /** Set by Pushwoosh.handlePush before onGenerateNotification. */
    public final void setApplicationContext(Context applicationContext) {
        mApplicationContext = applicationContext;
    }

    public final Context getApplicationContext() {
        return mApplicationContext;
    }

    /** The text with its HTML markup applied, or null for null. */
    protected CharSequence getContentFromHtml(String content) {
        if (content == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(content);
    }

    /**
     * Downloads the push's big picture; null when it has none or it can't be fetched. Blocks, so
     * it runs on the thread that handed the push over.
     */
    protected Bitmap getBigPicture(PushMessage pushMessage) {
        String url = pushMessage.getBigPictureUrl();
        if (url == null) {
            return null;
        }
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.w(TAG, "big picture not fetched: " + url, e);
            return null;
        }
    }

    protected void addLED(Notification notification, Integer color, int ledOnMS, int ledOffMS) {
        if (color == null) {
            return;
        }
        notification.ledARGB = color;
        notification.ledOnMS = ledOnMS;
        notification.ledOffMS = ledOffMS;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
    }

    /**
     * A sound names a raw resource of the app; one it doesn't hold plays the default sound.
     */
    protected void addSound(Notification notification, String sound) {
        if (sound == null || sound.isEmpty()) {
            return;
        }
        String packageName = mApplicationContext.getPackageName();
        int soundId = mApplicationContext.getResources().getIdentifier(sound, "raw", packageName);
        if (soundId != 0) {
            notification.sound = Uri.parse("android.resource://" + packageName + "/" + soundId);
        } else {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }
    }

    protected void addVibration(Notification notification, boolean vibration) {
        if (vibration) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }
    }

    /** The notification goes away when tapped. */
    protected void addCancel(Notification notification) {
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
    }
}
