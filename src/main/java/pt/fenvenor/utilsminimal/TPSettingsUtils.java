package pt.fenvenor.utilsminimal;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * Keeps objects in the app's default SharedPreferences as Gson JSON, one string per key.
 */
public class TPSettingsUtils {

    /**
     * A null value removes the key, so a later read gives null.
     */
    public static void saveObjectToSettings(Context ctx, String key, Object value) {
        // This shares the default preferences file with other settings, so keys must not clash
        // with theirs.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, new Gson().toJson(value));
        }
        editor.apply();
    }

    /**
     * Returns null when nothing is stored under the key.
     */
    public static <T> T getObjectFromSettings(Context ctx, String key, Class<T> clazz) {
        String json = PreferenceManager.getDefaultSharedPreferences(ctx).getString(key, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // Gson throws JsonSyntaxException when the stored JSON does not fit clazz, for example
        // after a field changes type.
        return new Gson().fromJson(json, clazz);
    }
}
