package pt.fenvenor.utilsminimal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TPToolsUtils {

    /**
     * The screen's logical density as the API's scale parameter, e.g. "2.0" on an xhdpi screen.
     */
    public static String getScale(Context ctx) {
        // E.g. 1.5 on hdpi and 3.0 on xxhdpi; some screens give fractions such as 2.625.
        return String.valueOf(ctx.getResources().getDisplayMetrics().density);
    }

    /**
     * Opens the mail app with the address, subject and text filled in.
     */
    public static void openSendEmail(Activity act, String email, String subject, String message) {
        // A mailto: URI with ACTION_SENDTO leaves only mail apps to answer.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        act.startActivity(intent);
    }

    /**
     * Returns a modifiable copy of the array's items, in the same order.
     */
    public static <T> List<T> arrayToList(T[] array) {
        // Arrays.asList is fixed-size and backed by the array. The copy can grow, and changing it
        // leaves the array alone.
        return new ArrayList<>(Arrays.asList(array));
    }
}
