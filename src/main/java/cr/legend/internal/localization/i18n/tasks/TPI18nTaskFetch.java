/*
 * Runs a dictionary fetch. fetch starts a download thread, queues a cache-only load, and also
 * queues a network download when the stored dictionary is missing or older than the expiration.
 * Both task kinds report through fetchComplete and dictionaryLoaded, which forward the results to
 * the result callback. Each thread update posts a check that stops the thread once every queued
 * task has completed.
 */
package cr.legend.internal.localization.i18n.tasks;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import cr.legend.internal.localization.R;
import cr.legend.internal.localization.i18n.TPI18nSettings;
import cr.legend.internal.localization.i18n.globals.TPI18nGlobals;
import cr.legend.internal.localization.i18n.interfaces.TPI18nResultCallback;
import cr.legend.internal.localization.i18n.models.TPI18nDictionary;
import cr.legend.internal.localization.i18n.models.TPI18nPendingIntent;
import cr.legend.internal.localization.i18n.models.TPI18nResult;
import cr.legend.internal.localization.i18n.models.TPI18nStatus;
import cr.legend.internal.localization.i18n.utils.TPI18nUtils;

import java.util.concurrent.TimeUnit;

public class TPI18nTaskFetch extends TPI18nPendingIntent<TPI18nResult> implements TPI18nDownloadThread.TPI18nDownloadThreadListener, TPI18nDownloadTask.TPI18nDownloadTaskListener {

	private boolean isCanceled = false;

	private TPI18nDownloadThread downloadThread;
	private Handler mHandlerDownload;
	private TPI18nSettings mSettings;

	/**
	 * Expiration in seconds. With the default 0, a stored dictionary is expired as soon as one
	 * millisecond has passed since its timestamp.
	 */
	private long mCacheExpiration = 0;
	private Context mContext;

	private TPI18nResultCallback<? super TPI18nResult> mResultCallback;

	public TPI18nTaskFetch(Context context, TPI18nResultCallback<? super TPI18nResult> resultCallback) {
		mContext = context;
		mCacheExpiration = 0;
		mResultCallback = resultCallback;
	}

	public static TPI18nTaskFetch getInstance(Context context, TPI18nResultCallback<? super TPI18nResult> resultCallback) {

        return new TPI18nTaskFetch(context, resultCallback);
    }

	/**
	 * Force expiration for updating dictionary
	 *
	 * @param expirationDuration Seconds for updating dictionary
	 */
	public void setExpiration(long expirationDuration) {
		mCacheExpiration = expirationDuration;
	}

	public void setSettings(TPI18nSettings settings) {
		this.mSettings = settings;
	}

	@Override
	public void cancel() {

	}

	public void fetch() {
		isCanceled = false;
		// initialize must come first, because loadDictionary and downloadDictionary both enqueue
		// on the thread it creates.
		initialize();
		loadDictionary();

        // Reads the stored dictionary again, synchronously on this thread, separately from the
        // queued cache load.
        boolean isExpired = isDictionaryExpired(mCacheExpiration);
        if (isExpired) {
            Log.i(TPI18nGlobals.TAG, "Start Updating...");
            downloadDictionary();
        }
	}

	private void initialize() {
	    downloadThread = new TPI18nDownloadThread(this);
	    downloadThread.start();
	    // new Handler() binds to the calling thread's Looper, so fetch must run on a thread that
	    // has one, and the stop checks run there.
	    mHandlerDownload = new Handler();
    }

	@Override
	public boolean isCanceled() {
		return isCanceled;
	}

	private boolean isDictionaryExpired(long expiration){
				TPI18nDictionary  dictionary = TPI18nUtils.loadDictionary(mContext);
				// A missing stored dictionary counts as expired, which forces a download.
				if (dictionary == null){
					return true;
				}
        long dictionaryTimestamp = dictionary.getLastTimestamp();
				long actualTime = System.currentTimeMillis();
        // With expiration 3600 the limit is 3,600,000 ms: a dictionary 3,600,001 ms old is
        // expired, and one exactly 3,600,000 ms old is not.
        return (actualTime - dictionaryTimestamp) > TimeUnit.SECONDS.toMillis(expiration);
	}

	private void downloadDictionary() {
		// Without settings no download is queued, so only the cache-only load reports a result.
		if (mSettings != null){
			if (!TextUtils.isEmpty(mSettings.getOverrideServerConfigurationFullUrl())) {
				downloadThread.enqueue(new TPI18nDownloadTask(mContext, mSettings.getOverrideServerConfigurationFullUrl(), this));
			} else {
                TPI18nDownloadTask downloadTask = new TPI18nDownloadTask(mContext, mSettings.getServerConfigurationProtocol(),
                        mSettings.getServerConfigurationHost(), mSettings.getServerConfigurationUrl(), mSettings.getServerConfigurationApiVersion(),
                        mSettings.getOverrideServerConfigurationsCustomQueries(), mSettings.getOverrideServerConfigurationsCustomHeaders(), this);
                downloadThread.enqueue(downloadTask);
			}
		}
	}

	private void loadDictionary() {
	    downloadThread.enqueue(new TPI18nDownloadTask(mContext, this));
    }

	@Override
	public void handleDownloadThreadUpdate() {
		mHandlerDownload.post(new Runnable() {
			@Override
			public void run() {
				// Stops the thread only when the queued and completed counts match, that is, after
				// the cache load and any download have finished.
				if (downloadThread.getTotalQueued() == downloadThread.getTotalCompleted()) {
                    downloadThread.requestStop();
				}
			}
		});
	}

	@Override
	public void fetchComplete(TPI18nDictionary dictionary) {
		// status code 1 means success, 2 means error
		if (dictionary != null){
			// The dictionary's creation timestamp is what arrives as the callback's expirationDate
			// argument.
			mResultCallback.onResult(dictionary.getLastTimestamp(), dictionary.getMap(), new TPI18nResult(new TPI18nStatus(true, 1, null)));
		} else {
			// When there is no dictionary at all, the callback gets timestamp 0, a null map and an
			// error status with a localized message.
			mResultCallback.onResult(0, null, new TPI18nResult(new TPI18nStatus(false, 2, mContext.getString(R.string.tpi18n_error_load_dictionariy))));
		}
    }

    @Override
    public void dictionaryLoaded(TPI18nDictionary dictionary) {
        // Reached only with a non-null dictionary and map, because TPI18nDownloadTask checks both
        // before calling.
        mResultCallback.onDictionaryLoaded(dictionary.getMap());
    }
}
