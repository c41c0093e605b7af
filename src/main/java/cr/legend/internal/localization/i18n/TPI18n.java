package cr.legend.internal.localization.i18n;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.ArrayRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.PluralsRes;
import androidx.annotation.StringRes;

import cr.legend.internal.localization.R;
import cr.legend.internal.localization.i18n.interfaces.TPI18nResultCallback;
import cr.legend.internal.localization.i18n.models.TPI18nResult;
import cr.legend.internal.localization.i18n.tasks.TPI18nTask;
import cr.legend.internal.localization.i18n.tasks.TPI18nTaskCompletionSource;
import cr.legend.internal.localization.i18n.tasks.TPI18nTaskFetch;

import java.util.HashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Process-wide store of remote strings and settings, loaded by a fetch task and read through
 * lookups that fall back to local defaults.
 */
@SuppressWarnings({"unused", "RedundantSuppression"})
public class TPI18n implements Application.ActivityLifecycleCallbacks {

    private static TPI18n mInstance = null;

    private final Context mContext;

    private HashMap<String, String> mMap;

    private long mLastTimestamp = 0;
    private int mLastStatus = 0;

    private long mCacheExpiration;

    private TPI18nSettings mSettings;
    private final ReadWriteLock readWriteLock;

    private TPI18nTaskFetch mFetchTask;

    private Intent launchIntent;

    private TPI18n(Context context) {
        mContext = context.getApplicationContext();
        readWriteLock = new ReentrantReadWriteLock(true);
    }

    // Lazily creates the single instance without synchronization, so two threads calling this
    // first at the same moment may each build one; later calls ignore the context argument.
    public static TPI18n getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new TPI18n(context);
        }
        return mInstance;
    }

    // Replacing settings is done under the write lock, and validateSettings throws if the new
    // settings are null or name no server, leaving the invalid settings stored.
    public void setConfigSettings(@NonNull TPI18nSettings configSettings) {
        readWriteLock.writeLock().lock();
        try {
            this.mSettings = configSettings;
            validateSettings();
        } finally {
            readWriteLock.writeLock().unlock();
        }
    }

    // Builds a snapshot under the read lock. Only the developer mode flag is copied into the
    // returned settings; server fields are left unset. Throws if settings were never configured.
    public TPI18nConfigInfo getInfo() {
        TPI18nRemoteConfigInfo tpi18nConfigInfo = new TPI18nRemoteConfigInfo();
        readWriteLock.readLock().lock();
        try {
            tpi18nConfigInfo.setFetchTimeMillis(mLastTimestamp);
            tpi18nConfigInfo.setLastFetchStatus(mLastStatus);
            tpi18nConfigInfo.setConfigSettings(new TPI18nSettings.Builder()
                    .setDeveloperModeEnabled(mSettings.isDeveloperModeEnabled())
                    .build());
        } finally {
            readWriteLock.readLock().unlock();
        }
        return tpi18nConfigInfo;
    }

    /**
     * <p>Sets up the fetch task with the given cache expiration and the current settings</p>
     *
     * @param cacheExpiration Cache expiration passed to the fetch task
     * @return Task object that give a result of the call
     */
    public TPI18nTask<TPI18nResult> configure(long cacheExpiration) {
        if (mContext == null) {
            throw new RuntimeException("Context must not be null.");
        }
        // The callbacks below write mMap, mLastTimestamp and mLastStatus without taking the lock,
        // so readers may see a map from one fetch and a timestamp from another.
        mCacheExpiration = cacheExpiration;
        final TPI18nTaskCompletionSource<TPI18nResult> completeTask = new TPI18nTaskCompletionSource<>();
        try {
            mFetchTask = TPI18nTaskFetch.getInstance(mContext, new TPI18nResultCallback<TPI18nResult>() {
                @Override
                public void onResult(long lastFetchedTimestamp, HashMap<String, String> map, @NonNull TPI18nResult result) {
                    // Only a successful result updates the timestamp, status and map; a failure
                    // keeps the previous dictionary and fails the returned task.
                    if (result.getStatus().isSuccess()) {
                        mLastTimestamp = lastFetchedTimestamp;
                        mMap = map;
                        mLastStatus = result.getStatus().getStatusCode();
                        completeTask.setResult(result);
                    } else {
                        Log.e("TPI18n_ERROR", "onResult: " + result.getStatus().getMessage());
                        completeTask.setException(new RuntimeException(result.getStatus().getMessage()));
                    }
                }

                @Override
                public void onDictionaryLoaded(HashMap<String, String> map) {
                    // Reads mSettings when a dictionary loads, so settings must be configured
                    // before this callback can fire.
                    if (mSettings.isDeveloperModeEnabled()) {
                        Log.i("TPI18n", "onDictionaryLoaded map: " + map);
                    }
                    mMap = map;
                }
            });
            mFetchTask.setExpiration(mCacheExpiration);
            mFetchTask.setSettings(mSettings);

        } catch (Exception e) {
            Log.e("TPI18n_ERROR", "Exception on configure i18n", e);
        }
        return completeTask.getTask();
    }

    // Must run before the launcher activity is created, since onActivityCreated needs the launch
    // intent to start a fetch. Returns the shared instance, which is null if getInstance was never
    // called.
    public TPI18n attachApplication(Application application) {
        final PackageManager pm = application.getPackageManager();
        String packageName = application.getPackageName();
        launchIntent = pm.getLaunchIntentForPackage(packageName);
        application.registerActivityLifecycleCallbacks(this);

        return mInstance;
    }

    public HashMap<String, String> getMap() {
        return mMap;
    }

    /**
     * Gets the string associated with the key for the current language
     *
     * @param defaultValue Value to return if the key doesn't contain a valid value
     * @param key          Key name to search the value
     * @return String value from the key or defaultValue if nothing has found
     */
    public String getString(String defaultValue, String key) {
        // Remote string keys are stored with a "string." prefix; key "title" is looked up as
        // "string.title".
        final String nFormat = "string." + key;

        // The default is returned when no dictionary has loaded yet or the key is absent; a key
        // present with a null value returns null.
        if (getMap() != null && !getMap().isEmpty() && getMap().containsKey(nFormat)) {
            defaultValue = getMap().get(nFormat);
        }
        return defaultValue;
    }

    /**
     * Gets the string associated with the key for the current language
     *
     * @param defaultResId    Value to return if the key doesn't contain a valid value
     * @param remoteKeyResIds Resource id from the key text
     * @return String value from the key or defaultValue if nothing has found
     */
    public String getString(@StringRes int defaultResId, @StringRes int remoteKeyResIds) {
        final String defaultValue = mContext.getString(defaultResId);
        final String remoteKey = mContext.getString(remoteKeyResIds);
        if (TextUtils.isEmpty(remoteKey)) {
            return defaultValue;
        } else {
            return getString(defaultValue, remoteKey);
        }
    }

    /**
     * Gets the string associated with the key for the current language
     * for easy use of a key defined in resources file
     *
     * @param defaultResId Resource id to return if the key doesn't contain a valid value
     * @param remoteKey    Key name to search the value
     * @return String value from the key or defaultValue if nothing has found
     */
    public String getString(@StringRes int defaultResId, String remoteKey) {
        final String defaultValue = mContext.getString(defaultResId);
        if (TextUtils.isEmpty(remoteKey)) {
            return defaultValue;
        } else {
            return getString(defaultValue, remoteKey);
        }
    }

    /**
     * Gets the string associated with the key for the current language
     * for easy use of a key defined in resources file
     *
     * @param defaultKey     Value to return if the key doesn't contain a valid value
     * @param remoteKeyResId Resource id from the key text
     * @return String value from the key or defaultValue if nothing has found
     */
    public String getString(String defaultKey, @StringRes int remoteKeyResId) {
        // Resource id 0 means no key was given, so the default is returned without touching
        // resources.
        if (remoteKeyResId == 0) {
            return defaultKey;
        }
        final String remoteKey = mContext.getString(remoteKeyResId);
        return getString(defaultKey, remoteKey);
    }

    /**
     * Formats the string associated with the key for the current language
     *
     * @param defaultValue String to return if the key doesn't contain a valid value
     * @param key          Key name to search the value
     * @return String value from the key or defaultValue if nothing has found
     */
    public String getString(String defaultValue, String key, Object... formatArgs) {
        // If the remote format string does not match the arguments, the exception is swallowed and
        // the default is returned.
        final String nFormat = "string." + key;

        if (getMap() != null && !getMap().isEmpty() && getMap().containsKey(nFormat)) {
            try {
                String baseFormat = getMap().get(nFormat);
                defaultValue = String.format(mContext.getResources().getConfiguration().locale, baseFormat, formatArgs);
            } catch (Exception e) {
                // do-nothing
            }
        }
        return defaultValue;
    }

    /**
     * Formats the string associated with the key for the current language
     *
     * @param defaultStringResId  Resource id to return if the key doesn't contain a valid value
     * @param remoteKeyResIds Resource id from the key text
     * @return String value from the key or defaultValue if nothing has found
     * @param formatArgs arguments with format to be applied
     */
    public String getString(@StringRes int defaultStringResId, @StringRes int remoteKeyResIds, Object... formatArgs) {
        // The local default is formatted with the same arguments as the remote value, so both must
        // accept the same placeholders.
        final String defaultValue = mContext.getString(defaultStringResId, formatArgs);
        final String remoteKey = mContext.getString(remoteKeyResIds);
        if (TextUtils.isEmpty(remoteKey)) {
            return defaultValue;
        } else {
            return getString(defaultValue, remoteKey, formatArgs);
        }
    }

    /**
     * Formats the string associated with the key for the current language
     *
     * @param defaultStringResId Resource id to return if the key doesn't contain a valid value
     * @param remoteKey          Key name to search the value
     * @return String value from the key or defaultValue if nothing has found
     */
    public String getString(@StringRes int defaultStringResId, String remoteKey, Object... formatArgs) {
        final String defaultValue = mContext.getString(defaultStringResId, formatArgs);
        if (TextUtils.isEmpty(remoteKey)) {
            return defaultValue;
        } else {
            return getString(defaultValue, remoteKey, formatArgs);
        }
    }

    /**
     * Gets the setting string associated with the key for the current language
     *
     * @param defaultValue Value to return if the key doesn't contain a valid value
     * @param key          Key name to search the value
     * @return String value from the key or defaultValue if nothing has found
     */
    public String getSettingString(String defaultValue, String key) {
        // Setting keys use a "setting." prefix, separate from string keys; key "color" is looked
        // up as "setting.color".
        final String nFormat = "setting." + key;

        if (getMap() != null && !getMap().isEmpty() && getMap().containsKey(nFormat)) {
            defaultValue = getMap().get(nFormat);
        }
        return defaultValue;
    }

    /**
     * Gets the string associated with the key for the current language
     * for easy use of a key defined in resources file
     *
     * @param defaultResId    Value to return if the key doesn't contain a valid value
     * @param remoteKeyResIds Resource id from the key text
     * @return String value from the key or defaultValue if nothing has found
     */
    public String getSettingString(@StringRes int defaultResId, @StringRes int remoteKeyResIds) {
        final String defaultValue = mContext.getString(defaultResId);
        final String remoteKey = mContext.getString(remoteKeyResIds);
        if (TextUtils.isEmpty(remoteKey)) {
            return defaultValue;
        } else {
            return getSettingString(defaultValue, remoteKey);
        }
    }

    /**
     * Gets the string associated with the key for the current language
     * for easy use of a key defined in resources file
     *
     * @param defaultResId Resource id to return if the key doesn't contain a valid value
     * @param remoteKey    Key name to search the value
     * @return String value from the key or defaultValue if nothing has found
     */
    public String getSettingString(@StringRes int defaultResId, String remoteKey) {
        final String defaultValue = mContext.getString(defaultResId);
        if (TextUtils.isEmpty(remoteKey)) {
            return defaultValue;
        } else {
            return getSettingString(defaultValue, remoteKey);
        }
    }

    /**
     * Gets the string associated with the key for the current language
     * for easy use of a key defined in resources file
     *
     * @param defaultKey     Value to return if the key doesn't contain a valid value
     * @param remoteKeyResId Resource id from the key text
     * @return String value from the key or defaultValue if nothing has found
     */
    public String getSettingString(String defaultKey, @StringRes int remoteKeyResId) {
        if (remoteKeyResId == 0) {
            return defaultKey;
        }
        final String remoteKey = mContext.getString(remoteKeyResId);
        return getSettingString(defaultKey, remoteKey);
    }

    /**
     * Starts a fetch when the launcher activity is created
     *
     * @param activity       Activity that was created
     * @param savedInstState Saved instance state
     */
    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstState) {
        Log.i("TPI18n", "onActivityCreated: " + activity.getLocalClassName());
        Log.i("TPI18n", "launchIntent: " + launchIntent);
        Log.i("TPI18n", "mFetchTask: " + mFetchTask);
        // A fetch starts only once the launcher activity is created and both attachApplication and
        // configure have run; recreating that activity fetches again.
        if (launchIntent != null && mFetchTask != null) {
            //Is main activity?
            if (launchIntent.getComponent().getClassName().equals(activity.getClass().getName())) {
                mFetchTask.fetch();
            }
        }
    }


    /**
     * Gets the string array associated with the key for the current language
     *
     * @param defaultArrayResId Array resource id of the default
     * @param remoteKeysResId   int array resource containing the keys id's
     * @return Array of string used with the utils call with the key content or default content
     */
    public String[] getStringArray(@ArrayRes int defaultArrayResId, @ArrayRes int remoteKeysResId) {
        final String[] remotedKeys = mContext.getResources().getStringArray(remoteKeysResId);
        return getStringArray(defaultArrayResId, remotedKeys);
    }

    /**
     * Gets the string array associated with the key for the current language
     *
     * @param defaultArrayResId Array resource id of the default
     * @param remoteKeys        String array of the keys
     * @return Array of string used with the utils call with the key content or default content
     */
    public String[] getStringArray(@ArrayRes int defaultArrayResId, String[] remoteKeys) {
        final String[] defaults = mContext.getResources().getStringArray(defaultArrayResId);

        // Defaults and keys pair up by index, so both arrays must be non-empty and equally long;
        // otherwise this throws.
        if (defaults.length == 0 || remoteKeys.length == 0 || defaults.length != remoteKeys.length) {
            throw new RuntimeException(mContext.getString(R.string.tpi18n_error_arrays_do_not_match));
        }

        String[] values = new String[defaults.length];
        for (int c = 0; c < defaults.length; c++) {
            values[c] = getString(defaults[c], remoteKeys[c]);
        }

        return values;
    }

    /**
     * Gets the string array associated with the key for the current language
     *
     * @param defaultArrayStrings String array of the defaults
     * @param remoteKeys          String array of the keys
     * @return Array of string used with the utils call with the key content or default content
     */
    public String[] getStringArray(String[] defaultArrayStrings, String[] remoteKeys) {
        final String[] defaults = defaultArrayStrings;

        if (defaults.length == 0 || remoteKeys.length == 0 || defaults.length != remoteKeys.length) {
            throw new RuntimeException(mContext.getString(R.string.tpi18n_error_arrays_do_not_match));
        }

        String[] values = new String[defaults.length];
        for (int c = 0; c < defaults.length; c++) {
            values[c] = getString(defaults[c], remoteKeys[c]);
        }

        return values;
    }

    /**
     * Gets the string array associated with the key for the current language
     *
     * @param defaultArrayResId Array resource id of the default
     * @param remoteKeysResId   int array resource containing the settings keys id's
     * @return Array of string used with the utils call with the key content or default content
     */
    public String[] getSettingStringArray(@ArrayRes int defaultArrayResId, @ArrayRes int remoteKeysResId) {
        final String[] remotedKeys = mContext.getResources().getStringArray(remoteKeysResId);
        return getSettingStringArray(defaultArrayResId, remotedKeys);
    }

    /**
     * Gets the string array associated with the key for the current language
     *
     * @param defaultArrayResId Array resource id of the default
     * @param remoteKeys        String array of the settings keys
     * @return Array of string used with the utils call with the key content or default content
     */
    public String[] getSettingStringArray(@ArrayRes int defaultArrayResId, String[] remoteKeys) {
        final String[] defaults = mContext.getResources().getStringArray(defaultArrayResId);

        if (defaults.length == 0 || remoteKeys.length == 0 || defaults.length != remoteKeys.length) {
            throw new RuntimeException(mContext.getString(R.string.tpi18n_error_arrays_do_not_match));
        }

        String[] values = new String[defaults.length];
        for (int c = 0; c < defaults.length; c++) {
            values[c] = getSettingString(defaults[c], remoteKeys[c]);
        }

        return values;
    }

    /**
     * Gets the string array associated with the key for the current language
     *
     * @param defaultArrayStrings String array of the defaults
     * @param remoteKeys          String array of the settings keys
     * @return Array of string used with the utils call with the key content or default content
     */
    public String[] getSettingStringArray(String[] defaultArrayStrings, String[] remoteKeys) {
        final String[] defaults = defaultArrayStrings;

        if (defaults.length == 0 || remoteKeys.length == 0 || defaults.length != remoteKeys.length) {
            throw new RuntimeException(mContext.getString(R.string.tpi18n_error_arrays_do_not_match));
        }

        String[] values = new String[defaults.length];
        for (int c = 0; c < defaults.length; c++) {
            values[c] = getSettingString(defaults[c], remoteKeys[c]);
        }

        return values;
    }

    // Plural keys are looked up as given, with no "string." prefix.
    @SuppressWarnings("SameParameterValue")
    private String getQuantityString(String defaultValue, String key) {
        if (getMap() != null && !getMap().isEmpty() && getMap().containsKey(key)) {
            defaultValue = getMap().get(key);
        }
        return defaultValue;
    }

    /**
     * Gets the string associated with the key for the current language
     * depending on the given quantity.
     *
     * @param defaultPluralResId Plural resource id of the default
     * @param remotePluralResId  Plural resource id to be replaced
     * @param quantity           The number used to get the correct string for the current language's plural rules.
     * @return the plural string used with the utils call with the key quantity content or the defaults
     */
    public String getQuantityString(@PluralsRes int defaultPluralResId, @PluralsRes int remotePluralResId, int quantity) {
        String defaultValue = mContext.getResources().getQuantityString(defaultPluralResId, quantity);
        // The remote key itself is read from a plurals resource, so the key chosen depends on the
        // quantity and the device language's plural rules.
        final String remoteKey = mContext.getResources().getQuantityString(remotePluralResId, quantity);

        if (TextUtils.isEmpty(remoteKey)) {
            return defaultValue;
        } else {
            return getQuantityString(defaultValue, remoteKey);
        }
    }

    // As with the string overload, a format error leaves the already formatted local default in
    // place.
    @SuppressWarnings("SameParameterValue")
    private String getQuantityString(String defaultValue, String key, Object... formatArgs) {
        if (getMap() != null && !getMap().isEmpty() && getMap().containsKey(key)) {
            try {
                String baseFormat = getMap().get(key);
                defaultValue = String.format(mContext.getResources().getConfiguration().locale, baseFormat, formatArgs);
            } catch (Exception e) {
                // do-nothing
            }
        }
        return defaultValue;
    }

    /**
     * Gets the string associated with the key for the current language
     * depending on the given quantity.
     *
     * @param defaultPluralResId Plural resource id of the default
     * @param remotePluralResId  Plural resource id to be replaced
     * @param quantity           The number used to get the correct string for the current language's plural rules.
     * @return the plural string used with the utils call with the key quantity content or the defaults
     */
    public String getQuantityString(@PluralsRes int defaultPluralResId, @PluralsRes int remotePluralResId, int quantity, Object... formatArgs) {
        final String defaultValue = mContext.getResources().getQuantityString(defaultPluralResId, quantity, formatArgs);
        final String remoteKey = mContext.getResources().getQuantityString(remotePluralResId, quantity);

        if(TextUtils.isEmpty(remoteKey)) {
            return defaultValue;
        } else {
            return getQuantityString(defaultValue, remoteKey, formatArgs);
        }
    }

    // Settings are valid if they name a protocol and host, a server URL, or a full override URL,
    // checked in that order; otherwise this throws. Never returns false.
    private boolean validateSettings() {
        if (mSettings == null) {
            throw new RuntimeException(mContext.getString(R.string.tpi18n_error_settings_not_configured));
        }
        if (!TextUtils.isEmpty(mSettings.getServerConfigurationProtocol()) && !TextUtils.isEmpty(mSettings.getServerConfigurationHost())) {
            return true;
        }

        if (!TextUtils.isEmpty(mSettings.getServerConfigurationUrl())) {
            return true;
        }

        if (!TextUtils.isEmpty(mSettings.getOverrideServerConfigurationFullUrl())) {
            return true;
        }

        throw new RuntimeException(mContext.getString(R.string.tpi18n_error_settings_invalid_params));
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // unused
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // unused
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        // unused
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        // unused
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
        // unused
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // unused
    }

}
