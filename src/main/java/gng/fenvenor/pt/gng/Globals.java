/*
 * Central constants for the app: API base address and timeouts, web-page URL templates filled with
 * String.format, contact and site links, paging sizes, filter indexes and the screen enum. Every
 * URL is built from HOST_NAME when the class loads, so the "gng.api.url" property only takes
 * effect if it is set before Globals is first used. PLATFORM_ID and the filter ints are not final
 * and can be changed at run time.
 */
package gng.fenvenor.pt.gng;

public class Globals {
    public static final String TAG = "GNG";
    public static final String BUNDLE = "gng.fenvenor.pt.gng";
    public static final String BRAND_LEVI = "1";

    // API
    public static String PLATFORM_ID = "2";
    public static final String SP_SESSION_DATA = "session_v2";
    /**
     * Both timeouts are 60 * 1000 = 60000, and the long suffix makes the product a long.
     */
    public static final long SOCKET_TIMEOUT = 60 * 1000l;
    public static final long CONNECTION_TIMEOUT = 60 * 1000l;
    private static final String API_HOST = "api.shop.example";
    private static final String API_VERSION = "v2";
    private static final String API_PROTOCOL = "https";
    /**
     * The "gng.api.url" system property, when set, replaces the API host (for example a local
     * server; it must end with "/"), for the API and the web pages below alike.
     */
    public static final String HOST_NAME = System.getProperty("gng.api.url", API_PROTOCOL + "://" + API_HOST + "/" + API_VERSION + "/");
    /**
     * Six %s placeholders are filled in order: bundle identifier, bundle version, build version,
     * locale, OS version and device model. The bundle name is already appended as the last query
     * value, and ABOUT_URL and FAQ_URL take the same arguments in the same order.
     */
    public static final String PRIVACY_URL = HOST_NAME + "settings/privacy-policy-terms?bundle_identifier=%s&bundle_version=%s&build_version=%s&locale=%s&operating_system_type=Android&operating_system_version=%s&model=%s&bundle="+BUNDLE;
    public static final String ABOUT_URL = HOST_NAME + "settings/about?bundle_identifier=%s&bundle_version=%s&build_version=%s&locale=%s&operating_system_type=Android&operating_system_version=%s&model=%s&bundle="+BUNDLE;
    public static final String FAQ_URL = HOST_NAME + "settings/faqs?bundle_identifier=%s&bundle_version=%s&build_version=%s&locale=%s&operating_system_type=Android&operating_system_version=%s&model=%s&bundle="+BUNDLE;

    /**
     * These purchase-information pages take a single %s argument, the locale, followed by the
     * fixed bundle value.
     */
    public static final String URL_HOW_TO_BUY = HOST_NAME + "settings/buy-howtobuy?locale=%s&bundle="+BUNDLE;
    public static final String URL_SHIPMENTS_AND_DELIVERY = HOST_NAME + "settings/buy-shipments-deliveries?locale=%s&bundle="+BUNDLE;
    public static final String URL_EXCHANGES_AND_RETURNS = HOST_NAME + "settings/buy-exchanges-returns?locale=%s&bundle="+BUNDLE;
    public static final String URL_PAYMENTS = HOST_NAME + "settings/buy-payments?locale=%s&bundle="+BUNDLE;
    public static final String URL_BUY_TERMS = HOST_NAME + "settings/buy-terms?locale=%s&bundle="+BUNDLE;

    // Email
    public static final String FEEDBACK_CONTACT_EMAIL = "app@shop.example";

    // Others
    public static final String LEVI_WEBSITE = "https://www.levi.pt/";

    // Settings
    public static final int CHUNK_SIZE = 5;
    public static final int LOAD_MORE_IMAGES_THRESHOLD = 1;
    public static final int LOOKS_LIMIT_PAGINATION = 10;

    // Filters
    public static int FILTER_BY_ORDER = 0;
    public static int FILTER_BY_PRICE = 1;
    public static int FILTER_BY_COLOR = 2;
    public static int MIN_PRICE = 0;
    public static int MAX_PRICE = 1;
    public static int PROMO = 2;
    public static int NEW = 3;
    public static String[] orderKeys = {"min_price", "max_price", "promo", "new"};


    public enum FRAGMENT {
        FRAGMENT_SPLASH,
        FRAGMENT_INTRO,
        FRAGMENT_NEWS,
        FRAGMENT_LOGIN,
        FRAGMENT_SIGNUP,
        FRAGMENT_TERMS,
        FRAGMENT_NEWS_DETAILS,
        FRAGMENT_SCANNER,
        FRAGMENT_SETTINGS,
        FRAGMENT_NOTIFICATIONS,
        FRAGMENT_WISHLIST,
        FRAGMENT_PROFILE,
        FRAGMENT_MY_GNG,
        FRAGMENT_VOUCHER,
        FRAGMENT_BRANDS,
        FRAGMENT_LOOKBOOKS,
        FRAGMENT_MEDIA,
        FRAGMENT_MEDIA_ITEM,
        FRAGMENT_LOOKBOOK_LOOK,
        FRAGMENT_LOOKBOOK_LOOK_DETAILS,
        FRAGMENT_VOUCHER_DETAILS,
        FRAGMENT_COLLECTIONS,
        FRAGMENT_SETTINGS_DETAILS,
        FRAGMENT_SETTINGS_EDIT_PROFILE,
        FRAGMENT_SETTINGS_MANAGE_ADDRESSES,
        FRAGMENT_COLLECTIONS_PRODUCTS,
        FRAGMENT_COLLECTIONS_PRODUCT_DETAILS,
        FRAGMENT_COLLECTIONS_COLLECTION,
        FRAGMENT_MEDIA_VIDEO_DETAILS,
        FRAGMENT_MEDIA_IMAGE_DETAILS,
        FRAGMENT_STORES,
        FRAGMENT_STORES_MAP,
        FRAGMENT_STORE_DETAILS,
        FRAGMENT_SEARCH_MODELS,
        FRAGMENT_CART,
        FRAGMENT_SETTINGS_EDIT_ADDRESS,
        FRAGMENT_HISTORY,
        FRAGMENT_CHECKOUT,
        FRAGMENT_SELECT_DELIVERY,
        FRAGMENT_SET_TAX_INFO,
        FRAGMENT_SELECT_DISCOUNTS,
        FRAGMENT_DELIVER_BY_SHOP,
        FRAGMENT_DELIVER_BY_MAIL,
        FRAGMENT_CONFIRMATION,
        FRAGMENT_CHOOSE_TAX_MAIL,
        FRAGMENT_SETTINGS_MANAGE_TAX_INFO,
        FRAGMENT_SETTINGS_MANAGE_TAX_ADDRESSES,
        FRAGMENT_TERMS_AND_CONDITIONS
    }
}
