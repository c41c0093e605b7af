package gng.fenvenor.pt.gng;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookSdk;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.pushwoosh.Pushwoosh;
import com.pushwoosh.function.Callback;
import com.pushwoosh.function.Result;

import gng.fenvenor.pt.gng.utils.SharedPrefsUtils;
import gng.fenvenor.pt.gng.utils.analytics.AnalyticsHelper;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Application of the app: builds the shared Retrofit adapter every web service is created from,
 * registers for push notifications, and keeps the flag telling the login screen that the cart is
 * waiting for it.
 */
public class GNGApplication extends Application {

    /**
     * Static and set once in onCreate. Application.onCreate runs before any activity, so screens
     * can create their services from it.
     */
    public static Retrofit restAdapter;

    /**
     * Set by the cart before it sends the user to log in, so a successful login goes back to the
     * cart instead of opening the home screen.
     */
    private boolean checkoutWaitingForLogin = false;

    @Override
    public void onCreate() {
        super.onCreate();

        // The Globals timeouts are read as milliseconds.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(Globals.CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(Globals.SOCKET_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(Globals.SOCKET_TIMEOUT, TimeUnit.MILLISECONDS)
                .build();

        // Replies are handed to the main thread, where the screens' callbacks touch their views.
        // Retrofit does so by itself only when it detects the Dalvik VM.
        final Handler mainHandler = new Handler(Looper.getMainLooper());

        // The delete calls declare their data as retrofit2.Response, a type Gson cannot build;
        // their answers carry no data, so it is skipped.
        Gson gson = new GsonBuilder().registerTypeAdapter(Response.class, new TypeAdapter<Response>() {
            @Override
            public void write(JsonWriter out, Response value) throws IOException {
                out.nullValue();
            }

            @Override
            public Response read(JsonReader in) throws IOException {
                // The value must still be consumed, or the reader would stop inside it and the
                // rest of the reply would fail to parse.
                in.skipValue();
                // So the parsed data of those calls is always null.
                return null;
            }
        }).create();

        restAdapter = new Retrofit.Builder()
                .baseUrl(Globals.HOST_NAME)
                .client(client)
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        // The Facebook login manager is used from screens other than the login one (logout in
        // settings, session expiry), which may be reached without passing through it.
        FacebookSdk.sdkInitialize(getApplicationContext());

        AnalyticsHelper.getInstance(this).initializeAnalytics();

        // GNGNotificationFactory posts every push on this channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Re-creating a channel with an id that already exists does not duplicate it, so this
            // can run on every start.
            NotificationChannel channel = new NotificationChannel(getString(R.string.notifications_channel_id_general),
                    getString(R.string.notifications_channel_name_general), NotificationManager.IMPORTANCE_DEFAULT);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }

        // A new token is marked as not yet sent; BaseActivity sends it with PUT sessions.
        Pushwoosh.registerForPushNotifications(this, new Callback<String>() {
            @Override
            public void process(Result<String> result) {
                // A failed registration saves nothing, so any token saved earlier stays as it is.
                if (result.isSuccess()) {
                    SharedPrefsUtils.savePushNotificationsDeviceToken(GNGApplication.this, result.getData());
                }
            }
        });
    }

    public boolean isCheckoutWaitingForLogin() {
        return checkoutWaitingForLogin;
    }

    /**
     * Held only in memory, so the flag reads false again after the process is restarted.
     */
    public void setCheckoutWaitingForLogin(boolean checkoutWaitingForLogin) {
        this.checkoutWaitingForLogin = checkoutWaitingForLogin;
    }
}
