package gng.fenvenor.pt.gng.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

/**
 * Push notification settings kept in the app's default SharedPreferences: the device token, whether
 * the server already has it, and whether the user wants notifications shown.
 */
public class SharedPrefsUtils {

    private static final String KEY_PUSH_DEVICE_TOKEN = "push_notifications_device_token";
    private static final String KEY_PUSH_DEVICE_TOKEN_SENT = "push_notifications_device_token_sent";
    /**
     * These names are what is stored on the device; renaming one drops its saved value.
     */
    private static final String KEY_PUSH_ENABLED = "push_notifications_enabled";

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Null until a token has been saved.
     */
    public static String getPushNotificationsDeviceToken(Context context) {
        return getPreferences(context).getString(KEY_PUSH_DEVICE_TOKEN, null);
    }

    /**
     * A token that differs from the stored one is marked as not yet sent, so the next resume of a
     * BaseActivity sends it to the server.
     */
    public static void savePushNotificationsDeviceToken(Context context, String token) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        // TextUtils.equals treats two nulls as equal. Saving the same token again, or null when no
        // token is stored, keeps the sent flag.
        if (!TextUtils.equals(token, getPushNotificationsDeviceToken(context))) {
            editor.putBoolean(KEY_PUSH_DEVICE_TOKEN_SENT, false);
        }
        editor.putString(KEY_PUSH_DEVICE_TOKEN, token);
        // apply writes to disk in the background; reads through these methods see the new values
        // at once.
        editor.apply();
    }

    public static boolean wasPushNotificationsDeviceTokenSent(Context context) {
        // With no flag stored, the token counts as not sent.
        return getPreferences(context).getBoolean(KEY_PUSH_DEVICE_TOKEN_SENT, false);
    }

    public static void savePushNotificationsDeviceTokenSent(Context context, boolean sent) {
        getPreferences(context).edit().putBoolean(KEY_PUSH_DEVICE_TOKEN_SENT, sent).apply();
    }

    /**
     * Notifications are shown unless the user has turned them off.
     */
    public static boolean isPushNotificationEnabled(Context context) {
        return getPreferences(context).getBoolean(KEY_PUSH_ENABLED, true);
    }
}
