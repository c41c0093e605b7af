/*
 * Holds the server configuration for fetching a dictionary, assembled through the nested Builder,
 * whose build() copies every builder field into a new instance. The endpoint can be a scheme plus
 * host (optionally with an API version), a single url, or a full dictionary url override.
 * TPI18n.validateSettings accepts the settings once any one of these is non-empty. String getters
 * turn empty values into null, so callers test one sentinel. Custom query and header maps come
 * from the builder or can be replaced afterwards through setters.
 */
package cr.legend.internal.localization.i18n;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({"ClassCanBeRecord", "RedundantSuppression", "RedundantSuppression"})
public class TPI18nSettings {

    // Final and read by TPI18n to decide on extra logging. It comes from the builder, where it
    // defaults to false.
    private final boolean isDeveloperModeEnabled;
    private SERVER_SCHEME protocol;
    private String host;
    private final String url;
    private String apiVersion;
    private String dictionaryUrl;

    // Both maps stay null unless a builder override or a setter supplies them, and their getters
    // then return null.
    private Map<String, String> customQueries = null;
    private Map<String, String> customHeaders = null;

    // Every setter overwrites the earlier value of the same field, so the last call wins. Fields
    // never set reach the built settings as null, or false for the developer flag.
    public static class Builder {
        private String apiVersion;
        private String dictionaryUrl;

        private boolean isDeveloperModeEnabled = false;
        private SERVER_SCHEME protocol;
        private String host;
        private String url;

        private Map<String, String> customQueries = null;
        private Map<String, String> customHeaders = null;

        /**
         * Sets the developer mode enabled boolean.
         *
         * @param isDeveloperModeEnabled the developer mode enabled
         * @return the Builder
         */
        public Builder setDeveloperModeEnabled(boolean isDeveloperModeEnabled) {
            Builder.this.isDeveloperModeEnabled = isDeveloperModeEnabled;
            return this;
        }

        /**
         * Sets the server scheme and host.
         *
         * @param protocol the scheme protocol (HTTP | HTTPS)
         * @param host     the server host
         * @return the Builder
         */
        public Builder setServerConfiguration(@NonNull SERVER_SCHEME protocol, @NonNull String host) {
            // Leaves apiVersion untouched, so calling this after the three-argument overload keeps
            // the version set there.
            Builder.this.protocol = protocol;
            Builder.this.host = host;
            return Builder.this;
        }

        /**
         * Stored independently of protocol and host, so both endpoint forms can be present at
         * once.
         */
        public Builder setServerConfiguration(@NonNull String url) {
            Builder.this.url = url;
            return Builder.this;
        }

        public Builder setServerConfiguration(@NonNull SERVER_SCHEME protocol, @NonNull String host, @NonNull String apiVersion) {
            Builder.this.protocol = protocol;
            Builder.this.host = host;
            Builder.this.apiVersion = apiVersion;
            return Builder.this;
        }

        public Builder overrideServerConfigurationFullUrl(@NonNull String dictionaryUrl) {
            Builder.this.dictionaryUrl = dictionaryUrl;
            return Builder.this;
        }

        /**
         * Each call starts a fresh map and discards earlier queries. Pairs with a null or empty
         * key or value are skipped, and a repeated key keeps its last value. Example:
         * ("lang","en"), ("v",""), ("lang","pt") gives {lang=pt}.
         */
        public Builder overrideServerConfigurationQueries(@NonNull Pair<String, String>... dictionaryQueries) {
            this.customQueries = new HashMap<>();
            for (Pair<String, String> pair : dictionaryQueries) {
                if (!TextUtils.isEmpty(pair.first) && !TextUtils.isEmpty(pair.second)) {
                    this.customQueries.put(pair.first, pair.second);
                }
            }
            return Builder.this;
        }

        /**
         * Entries are copied into a new HashMap, so later changes to the argument do not reach the
         * builder. Unlike the Pair overload, empty keys and values are kept.
         */
        public Builder overrideServerConfigurationQueries(@NonNull Map<String, String> dictionaryQueries) {
            this.customQueries = new HashMap<>();
            this.customQueries.putAll(dictionaryQueries);
            return Builder.this;
        }

        /**
         * Follows the same rules as the Pair query overload: a fresh map per call, blank pairs
         * dropped, and the last duplicate kept.
         */
        public Builder overrideServerConfigurationHeaders(@NonNull Pair<String, String>... dictionaryHeaders) {
            this.customHeaders = new HashMap<>();
            for (Pair<String, String> pair : dictionaryHeaders) {
                if (!TextUtils.isEmpty(pair.first) && !TextUtils.isEmpty(pair.second)) {
                    this.customHeaders.put(pair.first, pair.second);
                }
            }
            return Builder.this;
        }

        /**
         * Copies entries as given, with no filtering of empty keys or values.
         */
        public Builder overrideServerConfigurationHeaders(@NonNull Map<String, String> dictionaryHeaders) {
            this.customHeaders = new HashMap<>();
            this.customHeaders.putAll(dictionaryHeaders);
            return Builder.this;
        }

        @NonNull
        public TPI18nSettings build() {
            // The constructor copies the map references, so settings built twice from one builder
            // share the same query and header maps.
            return new TPI18nSettings(Builder.this);
        }
    }

    private TPI18nSettings(Builder builder) {
        this.isDeveloperModeEnabled = builder.isDeveloperModeEnabled;
        this.protocol = builder.protocol;
        this.host = builder.host;
        this.url = builder.url;
        this.apiVersion = builder.apiVersion;
        this.dictionaryUrl = builder.dictionaryUrl;
        this.customQueries = builder.customQueries;
        this.customHeaders = builder.customHeaders;
    }

    /**
     * Checks if is developer mode enabled.
     *
     * @return the developer mode enabled boolean
     */
    public boolean isDeveloperModeEnabled() {
        return isDeveloperModeEnabled;
    }

    // Returns the scheme's lowercase text, for example HTTPS gives "https", or null when no
    // protocol was set.
    public String getServerConfigurationProtocol() {
        if (protocol != null) {
            return protocol.toString();
        }
        return null;
    }

    // An empty host becomes null, so validateSettings treats an empty and an unset host alike.
    public String getServerConfigurationHost() {
        if (TextUtils.isEmpty(this.host)) {
            return null;
        }
        return this.host;
    }

    public String getServerConfigurationUrl() {
        if (TextUtils.isEmpty(this.url)) {
            return null;
        }
        return this.url;
    }

    public String getServerConfigurationApiVersion() {
        if (TextUtils.isEmpty(this.apiVersion)) {
            return null;
        }
        return this.apiVersion;
    }

    public String getOverrideServerConfigurationFullUrl() {
        if (TextUtils.isEmpty(this.dictionaryUrl)) {
            return null;
        }
        return this.dictionaryUrl;
    }

    // Replaces the reference with no copy, and null is accepted.
    public void setOverrideServerConfigurationsCustomHeaders(Map<String, String> customHeaders) {
        this.customHeaders = customHeaders;
    }

    public void setOverrideServerConfigurationsCustomQueries(Map<String, String> customQueries) {
        this.customQueries = customQueries;
    }

    public Map<String, String> getOverrideServerConfigurationsCustomHeaders() {
        return this.customHeaders;
    }

    public Map<String, String> getOverrideServerConfigurationsCustomQueries() {
        return this.customQueries;
    }
    
    // toString returns "http" or "https" rather than the constant name, and
    // getServerConfigurationProtocol relies on this.
    public enum SERVER_SCHEME {
        HTTP("http"),
        HTTPS("https");

        private String stringValue;
        private SERVER_SCHEME(String toString){
            stringValue = toString;
        }

        @NonNull
        @Override
        public String toString(){
            return stringValue;
        }
    }

}
