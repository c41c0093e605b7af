/*
 * Plain mutable implementation of TPI18nConfigInfo. TPI18n.getInfo fills it through the three
 * setters while holding its read lock, then returns it. Nothing is validated, so an unset time or
 * status reads 0 and unset settings read null.
 */
package cr.legend.internal.localization.i18n;

public class TPI18nRemoteConfigInfo implements TPI18nConfigInfo {

    private long mFetchTimeMillis;
    private int mLastFetchStatus;
    private TPI18nSettings mSettings;

    @Override
    public long getFetchTimeMillis() {
        return mFetchTimeMillis;
    }

    public void setFetchTimeMillis(long fetchTimeMillis) {
        mFetchTimeMillis = fetchTimeMillis;
    }

    @Override
    public int getLastFetchStatus() {
        return mLastFetchStatus;
    }

    @Override
    public TPI18nSettings getConfigSettings() {
        return mSettings;
    }

    public void setLastFetchStatus(int lastFetchStatus) {
        mLastFetchStatus = lastFetchStatus;
    }

    public void setConfigSettings(TPI18nSettings mSettings) {
        this.mSettings = mSettings;
    }
}
