package cr.legend.internal.localization.i18n;

/**
 * Read-only view of the last fetch: its time, status code and settings.
 */
public interface TPI18nConfigInfo {

    /**
     * Returns the time when config values were last fetched.
     *
     * <p>Use {@link TPI18n} to fetch config values.
     *
     * @return The time when config values were last fetched.
     */
    long getFetchTimeMillis();

    /**
     * Returns the status code of the last successful fetch.
     *
     * <p>Use {@link TPI18n} to fetch config values.
     *
     * @return The last fetch status code.
     */
    int getLastFetchStatus();

    /**
     * Returns settings carrying the developer mode flag of the configured settings.
     *
     * @return The config settings.
     */
    TPI18nSettings getConfigSettings();


}
