package pt.fenvenor.utilsminimal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class TPNetworkUtils {

    /**
     * Returns whether a network connection is up. Without one, and when showToast is set, the
     * message is shown in a long toast.
     */
    public static boolean checkInternetConnectionToast(Context ctx, boolean showToast, String message) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as no connection.
        NetworkInfo networkInfo = cm != null ? cm.getActiveNetworkInfo() : null;
        // A network that is still connecting counts as down.
        boolean connected = networkInfo != null && networkInfo.isConnected();
        if (!connected && showToast) {
            Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
        }
        return connected;
    }
}
