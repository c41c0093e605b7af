/*
 * Wraps Android runtime permissions: it reads permission metadata and labels from the
 * PackageManager, checks grant state, requests the ungranted permissions, and turns the results
 * into callbacks. In the usual flow, showPermissionsChooserDialog lists the ungranted permissions,
 * and its positive button passes the ticked ones to askPermissions on the Activity found behind
 * the Context. That ends in ActivityCompat.requestPermissions, so the host Activity must forward
 * its own result callback to onRequestPermissionsResult. Every outcome is reported through an
 * ITPPermission. The only state kept outside a call is an "is_shown" flag in shared preferences.
 */
package pt.fenvenor.utilsminimal;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TPPermissionUtils {

    /**
     * Every request made here uses this code, and onRequestPermissionsResult ignores any other
     * code, so the host's own permission requests pass through untouched.
     */
    public final static int TPPERMISSIONS_REQUEST_CODE = 23;

    /**
     * Unknown names are logged and skipped, so the result can be shorter than the input and its
     * indices stop matching it; for example, three names with one unknown give two entries.
     */
    public static List<PermissionInfo> getPermissions(Context ctx, List<String> permissions) {
        List<PermissionInfo> out = new ArrayList<>();
        PackageManager pm = ctx.getPackageManager();
        for (String permission : permissions) {
            PermissionInfo permissionInfo = null;
            try {
                permissionInfo = pm.getPermissionInfo(permission, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                continue;
            }
            out.add(permissionInfo);
        }
        return out;
    }

    /**
     * Returns the names declared in this app's manifest, or an empty list when none are declared
     * or the package lookup fails.
     */
    public static List<String> getApplicationPermissions(Context ctx) {
        List<String> out = new ArrayList<>();
        try {
            String[] requestedPermissions = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            if(requestedPermissions != null) {
                for (int i = 0; i < requestedPermissions.length; i++) {
                    out.add(requestedPermissions[i]);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return out;
    }

    /**
     * Catches every exception, so an unknown name gives null instead of a throw.
     */
    public static PermissionInfo getPermissionInfo(Context ctx, String permission) {
        PermissionInfo out = null;
        try {
            out = ctx.getPackageManager().getPermissionInfo(permission, PackageManager.GET_META_DATA);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out;
    }

    /**
     * Entry i is the grant state of the i-th permission, which lets the chooser dialog use this
     * array directly as its rows' checked states.
     */
    public static boolean[] getPermissionsState(Context ctx, List<String> permissions) {
        boolean[] states = new boolean[permissions.size()];
        int i = 0;
        for (String permission : permissions) {
            states[i] = isPermissionGranted(ctx, permission);
            i++;
        }
        return states;
    }

    public static CharSequence[] getPermissionNames(Context ctx, List<PermissionInfo> permissions) {
        PackageManager pm = ctx.getPackageManager();
        CharSequence[] out = new CharSequence[permissions.size()];
        int i = 0;
        for (PermissionInfo permission : permissions) {
            out[i] = permission.loadLabel(pm);
            i++;
        }
        return out;
    }

    /**
     * Returns null for a name the PackageManager doesn't know; the chooser dialog then shows the
     * raw string instead.
     */
    public static CharSequence getPermissionName(Context ctx, String permission) {
        PackageManager pm = ctx.getPackageManager();
        try {
            PermissionInfo permissionInfo = pm.getPermissionInfo(permission, PackageManager.GET_META_DATA);
            return permissionInfo.loadLabel(pm);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Keeps the ungranted permissions in input order, including duplicates; granted ones are
     * dropped.
     */
    public static ArrayList<String> findUnAskedPermissions(Context ctx, List<String> permissions) {
        ArrayList<String> result = new ArrayList<>();
        for (String perm : permissions) {
            if (!isPermissionGranted(ctx, perm)) {
                result.add(perm);
            }
        }
        return result;
    }

    /**
     * Pairs grantResults[i] with permissions[i], so permissions must be at least as long as
     * grantResults. Unlike the other helpers, this is an instance method.
     */
    public ArrayList<String> getDeniedPermissions(String[] permissions, int[] grantResults) {
        ArrayList<String> result = new ArrayList<>();
        int i = 0;
        for (int r : grantResults) {
            if (r != PackageManager.PERMISSION_GRANTED) {
                result.add(permissions[i]);
            }
            i++;
        }
        return result;
    }

    public static boolean isPermissionGranted(Context ctx, String permissionToAsk) {
        return ActivityCompat.checkSelfPermission(ctx, permissionToAsk) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Per-permission runtime grants start at API 23 (M). Below that, permissions are granted at
     * install time.
     */
    public static boolean areExplicitPermissionsRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * If every permission is already granted, allPermissionsGranted receives the full input list
     * and no dialog opens; otherwise only the ungranted ones are listed.
     */
    public static void showPermissionsChooserDialog(final Context ctx, String dialogMsg, String btnPosLabel, String btnNegLabel, List<String> permissionsToAsk, final ITPPermission callback) {
        // Collects the ticked permissions in tick order, and unticking removes the entry again. It
        // is shared by the row and button listeners of this one dialog.
        final List<String> checkedPermissions = new ArrayList<>();
        final List<String> askPermissions = findUnAskedPermissions(ctx, permissionsToAsk);

        if (askPermissions.isEmpty()) {
            callback.allPermissionsGranted(permissionsToAsk);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        if (dialogMsg != null) {
            builder.setTitle(dialogMsg);
        }
        // Labels and initial checked states are both built from askPermissions, so each row index
        // "which" maps back to the same entry in askPermissions. An unknown name is shown as its
        // raw string, so the label array always matches the state array.
        final CharSequence[] labels = new CharSequence[askPermissions.size()];
        for (int i = 0; i < labels.length; i++) {
            CharSequence name = getPermissionName(ctx, askPermissions.get(i));
            labels[i] = name != null ? name : askPermissions.get(i);
        }
        // askPermissions holds only ungranted permissions, so every row starts unchecked, which
        // matches the empty checkedPermissions.
        builder.setMultiChoiceItems(labels, TPPermissionUtils.getPermissionsState(ctx, askPermissions), new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                if(isChecked){
                    checkedPermissions.add(askPermissions.get(which));
                }else{
                    checkedPermissions.remove(askPermissions.get(which));
                }
            }
        });

        builder.setPositiveButton(btnPosLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming with nothing ticked reports every listed permission as not granted.
                if (checkedPermissions.isEmpty()) {
                    callback.permissionsNotGranted(askPermissions);
                    return;
                }
                // requestPermissions needs an Activity, so the dialog's Context is unwrapped
                // first. The request is then posted to the UI thread.
                final Activity act = scanForActivity(ctx);
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        askPermissions(act, checkedPermissions, callback);
                    }
                });
            }
        });
        // Dismisses only; no callback method runs.
        builder.setNegativeButton(btnNegLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Follows getBaseContext through nested ContextWrappers until it reaches an Activity, or
     * returns null when the chain ends without one.
     */
    private static Activity scanForActivity(Context cont) {
        if (cont == null)
            return null;
        else if (cont instanceof Activity)
            return (Activity) cont;
        else if (cont instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper)cont).getBaseContext());

        return null;
    }

    /**
     * For a single permission that isn't granted, the first time the system advises a rationale,
     * the flag is stored and the callback is asked for a rationale instead of a request. Later
     * calls request directly. A granted permission is reported as a one-element list.
     */
    public static void askPermission(Activity act, String permissions, ITPPermission callback) {
        if (ActivityCompat.checkSelfPermission(act, permissions) != PackageManager.PERMISSION_GRANTED) {
            // The preferences file is named after the package and holds a single "is_shown" key,
            // so once any permission has shown a rationale, every later call skips this branch.
            SharedPreferences prefs = act.getSharedPreferences(act.getPackageName(), Context.MODE_PRIVATE);
            boolean isShown = prefs.getBoolean("is_shown", false);
            if (!ActivityCompat.shouldShowRequestPermissionRationale(act, permissions) || isShown) {
                ActivityCompat.requestPermissions(act, new String[]{permissions}, TPPERMISSIONS_REQUEST_CODE);
            } else {
                prefs.edit().putBoolean("is_shown", true).apply();
                callback.shouldShowRequestPermissionRationale(permissions);
            }
        }
        else {
            callback.allPermissionsGranted(new ArrayList<>(Arrays.asList(permissions)));
        }
    }

    /**
     * Requests only the ungranted subset, and the answer arrives through
     * onRequestPermissionsResult rather than here. When nothing needs asking, the full input list
     * is reported as granted.
     */
    public static void askPermissions(Activity act, List<String> permissions, ITPPermission callback) {
        ArrayList<String> askPermissions = findUnAskedPermissions(act, permissions);
        if (askPermissions.isEmpty()) {
            callback.allPermissionsGranted(permissions);
        }
        else {
            ActivityCompat.requestPermissions(act, askPermissions.toArray(new String[askPermissions.size()]), TPPERMISSIONS_REQUEST_CODE);
        }
    }

    /**
     * Call this from the Activity's own result callback. An empty grantResults or a different
     * request code does nothing. Otherwise, any rationale callbacks fire first, followed by one
     * call to either allPermissionsGranted or permissionsNotGranted.
     */
    public static void onRequestPermissionsResult(Activity act, int requestCode, String[] permissions, int[] grantResults, ITPPermission callback) {
        if (requestCode == TPPERMISSIONS_REQUEST_CODE && grantResults.length > 0) {
            ArrayList<String> deniedPermissions = new ArrayList<>();
                int i = 0;
            // Uses the same index pairing as getDeniedPermissions, so results [granted, denied]
            // for [A, B] give deniedPermissions = [B].
            for (int r : grantResults) {
                if (r != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permissions[i]);
                }
                i++;
            }

            // Checks every permission in the result, granted ones included, and fires one
            // rationale callback for each that qualifies.
            for (String permission : permissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(act, permission)) {
                    callback.shouldShowRequestPermissionRationale(permission);
                }
            }

            if (deniedPermissions.isEmpty()) {
                callback.allPermissionsGranted(TPToolsUtils.arrayToList(permissions));
            }
            else {
                callback.permissionsNotGranted(deniedPermissions);
            }
        }
    }

    /**
     * Implemented by the caller to receive grant outcomes. The permissionsNotGranted list holds
     * only the denied names, while allPermissionsGranted may receive the full requested list.
     */
    public interface ITPPermission {
        void allPermissionsGranted(List<String> permissions);
        void permissionsNotGranted(List<String> permissionsDenied);
        void shouldShowRequestPermissionRationale(String permission);
    }

}
