/*
 * Runnable that first reports any cached dictionary, then either hands the cache back or downloads
 * a new dictionary and saves it through TPI18nUtils. The URL is either a full override or is built
 * from a base URL or scheme, authority and API version, followed by a settings path and device
 * query parameters. The JSON reply's data.localized and data.update objects become one flat map
 * with string. and setting. key prefixes. Both the normal path and any Throwable end in a
 * fetchComplete call, and on failure the cached dictionary or null is passed.
 */
package cr.legend.internal.localization.i18n.tasks;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import cr.legend.internal.localization.i18n.globals.TPI18nGlobals;
import cr.legend.internal.localization.i18n.models.TPI18nDictionary;
import cr.legend.internal.localization.i18n.utils.TPI18nUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

public class TPI18nDownloadTask implements Runnable {

	private Context mContext;
	/**
	 * False only for the cache-only constructor, which makes run skip URL building and the
	 * network.
	 */
	private boolean mDownload;
	private TPI18nDownloadTaskListener mListener;
	private String mServerDictionaryUrl;
	private String mScheme;
	private String mAuthority;
	private String mUrl;
	private String mApiVersion;

	/**
	 * When non-null, the custom queries replace the default query block in run and are merged with
	 * the defaults in appendCustomQueries. Null headers mean only cache-control is sent.
	 */
	private Map<String, String> mCustomQueries = null;
	private Map<String, String> mCustomHeaders = null;

	public TPI18nDownloadTask(final Context context, final TPI18nDownloadTaskListener listener) {
		mContext = context;
		mDownload = false;
		mListener = listener;
	}

	/**
	 * Full-URL variant: run uses this string unchanged, without the settings path or query
	 * parameters.
	 */
	public TPI18nDownloadTask(final Context context, final String serverDictionaryUrl, final TPI18nDownloadTaskListener listener) {
		mContext = context;
		mDownload = true;
		mServerDictionaryUrl = serverDictionaryUrl;
		mListener = listener;
	}

	public TPI18nDownloadTask(final Context context, final String scheme, final String authority, final String url, final String apiVersion, final TPI18nDownloadTaskListener listener) {
		mContext = context;
		mDownload = true;
		mScheme = scheme;
		mAuthority = authority;
		mUrl = url;
		mApiVersion = apiVersion;
		mListener = listener;
	}
	public TPI18nDownloadTask(final Context context, final String scheme, final String authority, final String url, final String apiVersion, final Map<String, String> customQueries, Map<String, String> customHeaders, final TPI18nDownloadTaskListener listener) {
		mContext = context;
		mDownload = true;
		mScheme = scheme;
		mAuthority = authority;
		mUrl = url;
		mApiVersion = apiVersion;
		mListener = listener;
		mCustomQueries = customQueries;
		mCustomHeaders = customHeaders;
	}

	@Override
	public void run() {
		try {
			Log.i(TPI18nGlobals.TAG, "TPI18nDownloadTask start");
			// The cache is reported through dictionaryLoaded before any network work, so the
			// listener can use it while the download runs.
			TPI18nDictionary dictionayCached = TPI18nUtils.loadDictionary(mContext);
			if (dictionayCached != null && dictionayCached.getMap() != null) {
				mListener.dictionaryLoaded(dictionayCached);
			}
			if (!mDownload) {
			    // The cache-only run passes the same cached value, which may be null, to
			    // fetchComplete.
			    mListener.fetchComplete(dictionayCached);
            }else {
                String finallUrl = "";
                // A null or empty override URL falls back to building the URL. versionCode is the
                // app's own package version and is sent as bundle_version.
                if (TextUtils.isEmpty(mServerDictionaryUrl)){
                    int version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
                    Uri.Builder builder;
                    // A non-empty mUrl becomes the base, and the scheme, authority and API version
                    // are then ignored.
                    if (!TextUtils.isEmpty(mUrl)){
                        builder = Uri.parse(mUrl).buildUpon();
                    } else {
                        builder = new Uri.Builder();
                        builder.scheme(mScheme);
                        builder.authority(mAuthority);
                        if (!TextUtils.isEmpty(mApiVersion)){
                            builder.appendPath(mApiVersion);
                        }
                    }
                    // Settings is always the last path segment; for example, API version v1 with
                    // no base URL gives the path /v1/settings.
                    builder.appendPath("settings");

                    if (mCustomQueries != null){
                        appendCustomQueries(version, builder);
                    } else {
                        // Default query set: the default locale's language code, package name,
                        // version code, platform constant, device model and OS API number.
                        builder.appendQueryParameter("locale",  Locale.getDefault().getLanguage());
                        builder.appendQueryParameter("bundle_identifier", mContext.getPackageName());
                        builder.appendQueryParameter("bundle_version", String.valueOf(version));
                        builder.appendQueryParameter("platform", TPI18nGlobals.TPII18N_PLATFORM);
                        builder.appendQueryParameter("model", TPI18nUtils.getDeviceName());
                        builder.appendQueryParameter("os_version", TPI18nUtils.getDeviceAPINumber());
                    }
                    Uri result = builder.build();
                    finallUrl = result.toString();
                }else {
                    finallUrl = mServerDictionaryUrl;
                }

                Log.d(TPI18nGlobals.TAG, "Download URL: "+ finallUrl);

                // A network, parsing or package lookup failure skips the save and goes to the
                // catch block.
                HashMap<String, String> dict = downloadKeys(finallUrl, mCustomHeaders);
                // The new dictionary takes the current time as its timestamp, which later expiry
                // checks in TPI18nTaskFetch compare against.
                TPI18nDictionary newDictionary = new TPI18nDictionary();
                newDictionary.setMap(dict);
                TPI18nUtils.saveDictionary(mContext, newDictionary);
                mListener.fetchComplete(newDictionary);
            }
		} catch (Throwable tr) {
			Log.e(TPI18nGlobals.TAG, "Error in DownloadTask", tr);
			TPI18nDictionary dictionayCached = TPI18nUtils.loadDictionary(mContext);
			if (dictionayCached != null && dictionayCached.getMap() != null) {
				mListener.fetchComplete(dictionayCached);
			} else {
				mListener.fetchComplete(null);
			}
		}
	}

    /**
     * Adds each custom pair whose key and value are both non-empty, then adds each default key the
     * map lacks. A key present with an empty value blocks its default and is itself skipped, so
     * that parameter is left out of the URL.
     */
    private void appendCustomQueries(int version, Uri.Builder builder) {
        for (Map.Entry<String, String> entry : mCustomQueries.entrySet()){
            if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())){
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }

        if (!mCustomQueries.containsKey("locale")){
            builder.appendQueryParameter("locale",  Locale.getDefault().getLanguage());
        }
        if (!mCustomQueries.containsKey("bundle_identifier")){
            builder.appendQueryParameter("bundle_identifier", mContext.getPackageName());
        }
        if (!mCustomQueries.containsKey("bundle_version")){
            builder.appendQueryParameter("bundle_version", String.valueOf(version));
        }
        if (!mCustomQueries.containsKey("platform")){
            builder.appendQueryParameter("platform", TPI18nGlobals.TPII18N_PLATFORM);
        }
        if (!mCustomQueries.containsKey("model")){
            builder.appendQueryParameter("model", TPI18nUtils.getDeviceName());
        }
        if (!mCustomQueries.containsKey("os_version")){
            builder.appendQueryParameter("os_version", TPI18nUtils.getDeviceAPINumber());
        }
    }

    /**
     * Performs a synchronous GET on the thread that runs run, and hands the response body text to
     * parseKeys.
     */
    private HashMap<String, String> downloadKeys(String downloadURL, Map<String, String> customHeaders) throws Exception {
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
			@Override
			public void log(String message) {
				Log.d("LOG", message);
			}
		});
		logging.setLevel(HttpLoggingInterceptor.Level.NONE);
		builder.addInterceptor(logging);
		OkHttpClient debugable = builder.build();

		Request.Builder builder1 = new Request.Builder().url(downloadURL);
        addHeaders(builder1, customHeaders);
		Request request = builder1.get().build();
		Response result = debugable.newCall(request).execute();
		return parseKeys(result.body().string());
	}

    private void addHeaders(Request.Builder builder, Map<String, String> customHeaders) {
	    // no-cache is always sent. Custom headers go through addHeader, so a custom cache-control
	    // adds a second value instead of replacing this one.
	    builder.addHeader("cache-control", "no-cache");
        if (customHeaders != null && !customHeaders.isEmpty()){
            for (Map.Entry<String, String> entry : customHeaders.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * A missing data object throws JSONException. The prefixes keep the two sections apart:
     * localized {title: Hi} and update {title: 5} give string.title and setting.title.
     */
    private HashMap<String, String> parseKeys(String body) throws JSONException {
		HashMap<String, String> map = new HashMap<>();
		JSONObject root = new JSONObject(body);
        JSONObject data = root.getJSONObject("data");
        HashMap<String, String> mapUser = new HashMap<>();
        HashMap<String, String> mapUpdate = new HashMap<>();
        // A missing or JSON-null section is skipped and contributes an empty map.
        if (data.has("localized") && !data.isNull("localized")) {
            JSONObject localized = data.getJSONObject("localized");
            mapUser = getMapFromJsonObject(localized, TPI18nGlobals.KEY_PREFIX_STRING);
        }

        if (data.has("update") && !data.isNull("update")) {
            JSONObject update = data.getJSONObject("update");
            mapUpdate = getMapFromJsonObject(update, TPI18nGlobals.KEY_PREFIX_SETTING);
        }
        map.putAll(mapUser);
        map.putAll(mapUpdate);
		return map;
    }

    /**
     * Stores each entry under keyPrefix plus its key. getString turns non-string values into text
     * where it can, and an entry that throws JSONException is logged and skipped.
     */
    private HashMap<String, String> getMapFromJsonObject(JSONObject jsonObject, String keyPrefix){
        HashMap<String, String> map = new HashMap<>();
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            try {
                String key = iterator.next();
                String value = jsonObject.getString(key);
                map.put(keyPrefix + key, value);
            }catch (JSONException e){
                Log.e(TPI18nGlobals.TAG, "getMapFromJsonObject: "+ e.getMessage());
            }
        }
        return map;
    }

	/**
	 * Listener for completed work.
	 *
	 */
	public interface TPI18nDownloadTaskListener {
		/**
		 * Receives the final dictionary of a run: the cache, a fresh download, or null when
		 * nothing is available.
		 */
		void fetchComplete(TPI18nDictionary dictionary);
		/**
		 * Called only when a cached dictionary with a non-null map exists, and before the final
		 * fetchComplete.
		 */
		void dictionaryLoaded(TPI18nDictionary dictionary);
	}
}
