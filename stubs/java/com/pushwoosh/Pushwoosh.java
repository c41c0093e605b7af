// Stand-in for the Pushwoosh push service's entry point, because the Pushwoosh versions served
// (4.x) lack the API the app calls, and no push service reaches this host. The device's push token
// is made once per install and kept; a push is handed over with handlePush, which builds it with
// the notification factory the app names in its manifest meta-data (FACTORY_META_DATA_KEY) and
// posts it.
package com.pushwoosh;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.pushwoosh.function.Callback;
import com.pushwoosh.function.Result;
import com.pushwoosh.notification.PushMessage;
import com.pushwoosh.notification.PushwooshNotificationFactory;

import java.util.UUID;

public final class Pushwoosh {

    /** Application meta-data whose value is the class name of the app's notification factory. */
    private static final String FACTORY_META_DATA_KEY = "com.pushwoosh.notification_factory";

    private static final String PREFS_NAME = "pushwoosh_stand_in";
    private static final String PREF_PUSH_TOKEN = "push_token";
    private static int sNextNotificationId = 1;

    private Pushwoosh() {
    }

    /**
     * Answers at once with this install's push token.
     */
    public static void registerForPushNotifications(Context context, Callback<String> callback) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String token = prefs.getString(PREF_PUSH_TOKEN, null);
        if (token == null) {
            // A random UUID is the token, unlike Pushwoosh, which gets it from the push service.
            token = UUID.randomUUID().toString();
            prefs.edit().putString(PREF_PUSH_TOKEN, token).apply();
        }
        // The callback runs before this returns, unlike Pushwoosh, which answers after registering
        // over the network.
        callback.process(Result.fromData(token));
    }

    /**
     * Receives a push (its payload keys are listed in PushMessage): the app's factory builds the
     * notification, which is posted unless the factory returns null. Returns the posted
     * notification's id, or 0 when none was posted.
     */
    public static int handlePush(Context context, Bundle payload) {
        Context applicationContext = context.getApplicationContext();
        PushwooshNotificationFactory factory = createFactory(applicationContext);
        factory.setApplicationContext(applicationContext);
        Notification notification = factory.onGenerateNotification(new PushMessage(payload));
        if (notification == null) {
            return 0;
        }
        int id;
        synchronized (Pushwoosh.class) {
            id = sNextNotificationId++;
        }
        NotificationManager manager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, notification);
        return id;
    }

    private static PushwooshNotificationFactory createFactory(Context context) {
        String className = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                className = info.metaData.getString(FACTORY_META_DATA_KEY);
            }
            if (className == null) {
                throw new IllegalStateException("No notification factory in meta-data " + FACTORY_META_DATA_KEY);
            }
            return Class.forName(className).asSubclass(PushwooshNotificationFactory.class).getDeclaredConstructor().newInstance();
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            throw new IllegalStateException("Notification factory " + className + " can't be created", e);
        }
    }
}
