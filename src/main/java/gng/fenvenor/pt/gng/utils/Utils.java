package gng.fenvenor.pt.gng.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.provider.Settings;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;

import gng.fenvenor.pt.gng.R;

import java.util.Locale;

public class Utils {

    /**
     * The device language, e.g. "pt" or "en", sent to the API as the locale parameter.
     */
    public static String getLanguage() {
        // Locale.getLanguage gives the lowercase language code only, with no country part.
        return Locale.getDefault().getLanguage();
    }

    /**
     * Straight-line distance in metres between two points.
     */
    public static float getLocationDistance(double startLatitude, double startLongitude, double endLatitude, double endLongitude) {
        float[] results = new float[1];
        // Only results[0], the distance, is wanted; a longer array would also receive the
        // bearings.
        Location.distanceBetween(startLatitude, startLongitude, endLatitude, endLongitude, results);
        return results[0];
    }

    /**
     * Mixes two colours channel by channel: ratio 0 gives from, ratio 1 gives to.
     */
    public static int blendColors(int from, int to, float ratio) {
        float inverseRatio = 1f - ratio;
        float a = Color.alpha(from) * inverseRatio + Color.alpha(to) * ratio;
        float r = Color.red(from) * inverseRatio + Color.red(to) * ratio;
        float g = Color.green(from) * inverseRatio + Color.green(to) * ratio;
        float b = Color.blue(from) * inverseRatio + Color.blue(to) * ratio;
        // The casts truncate. Blending black with white at 0.5 gives 127.5 per channel, which is
        // stored as 127 (0x7F).
        return Color.argb((int) a, (int) r, (int) g, (int) b);
    }

    /**
     * Hides the soft keyboard shown for the view. With no view, the activity's focused view is
     * used; with neither, nothing happens.
     */
    public static void hideKeyboard(Context context, View view) {
        // Only an Activity has a focused view to fall back on.
        if (view == null && context instanceof Activity) {
            view = ((Activity) context).getCurrentFocus();
        }
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flag 0 hides the keyboard however it was opened.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Opens this app's page in the system settings, where permissions can be granted.
     */
    public static void openApplicationSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /**
     * Shows the storage permission warning on the view; its OK opens this app's settings.
     */
    public static void showStoragePermissionWarning(View view, final Activity activity) {
        Snackbar.make(view, R.string.brand_permissions_request_external_storage_warning, Snackbar.LENGTH_LONG)
                .setAction(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openApplicationSettings(activity);
                    }
                })
                .show();
    }

    /**
     * Opens the url outside the app, in the browser.
     */
    public static void openUrl(Context context, String url) {
        // When no app handles the url, startActivity throws ActivityNotFoundException;
        // hasIntentHandler can be asked first.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Whether any installed activity can handle the intent.
     */
    public static boolean hasIntentHandler(Activity activity, Intent intent) {
        return !activity.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * A string is valid when it holds something other than blanks.
     */
    public static boolean isStringValid(String value) {
        // E.g. "  " and null are both invalid.
        return value != null && !value.trim().isEmpty();
    }

    public static boolean isValidEmail(String email) {
        // matches() needs the whole string to be an address, so surrounding spaces fail.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidPhone(String phone) {
        // As with email, the whole string must match.
        return phone != null && Patterns.PHONE.matcher(phone).matches();
    }

    /**
     * A message dialog with one button that closes it. The dismiss listener, when given, runs
     * once the dialog is gone, however it was closed.
     */
    public static void customDialogGNG(Context context, String title, String message, String buttonText, DialogInterface.OnDismissListener dismissListener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonText, null)
                .create();
        // Runs however the dialog closes, by its button or by back.
        dialog.setOnDismissListener(dismissListener);
        dialog.show();
    }

    /**
     * A dialog with a positive and a negative button, each reported to the callback. A
     * non-cancelable dialog can only be closed with its buttons.
     */
    public static void showCustomGNGDialog(Context context, String title, String message, String positiveText, String negativeText, boolean cancelable, DialogInterface.OnDismissListener dismissListener, final GNGCustomDialogCallback callback) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The button click reaches the callback first; the dialog is then
                        // dismissed and dismissListener runs.
                        if (callback != null) {
                            callback.onPositiveButtonClick();
                        }
                    }
                })
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onNegativeButtonClick();
                        }
                    }
                })
                .create();
        dialog.setOnDismissListener(dismissListener);
        dialog.show();
    }

    /**
     * Reports which button of showCustomGNGDialog was pressed. Closing a cancelable dialog without
     * a button calls neither method.
     */
    public interface GNGCustomDialogCallback {
        void onPositiveButtonClick();

        void onNegativeButtonClick();
    }
}
