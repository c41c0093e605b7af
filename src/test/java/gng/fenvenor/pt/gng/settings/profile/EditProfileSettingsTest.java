/*
 * Drives the profile editor in settings under Robolectric: after signing in it changes the first
 * name, birthday, photo and marketing consent, saves, then checks the session and the uploaded
 * thumbnail. Dialogs are worked through shadows: the date picker is found by its fragment tag, the
 * photo chooser as the latest alert dialog, and the gallery's reply is injected with
 * receiveResult. Native graphics mode lets picture and download encode and decode real JPEG
 * pixels, so the thumbnail's size can be asserted.
 */
package gng.fenvenor.pt.gng.settings.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.EditText;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import gng.fenvenor.pt.gng.AppTestCase;
import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.login.login.LoginResponseModel;
import gng.fenvenor.pt.gng.settings.SettingsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Editing the profile from settings, with a photo picked through the image chooser and resized
 * before upload.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditProfileSettingsTest extends AppTestCase {

    @Test
    public void editProfileWithPickedPhoto() throws IOException {
        signIn("ana@example.com", "ana12345");
        drawerLearned();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        activity.findViewById(R.id.settings_row_edit_profile).performClick();
        EditProfileSettingsUIFragment edit = (EditProfileSettingsUIFragment) shown(activity);
        // Waits until the test server has counted exactly one countries request before the form is
        // read.
        waitFor(() -> server.requestCount("GET countries") == 1);
        EditText firstName = edit.getView().findViewById(R.id.signup_first_name_field);
        assertEquals("Ana", firstName.getText().toString());
        firstName.setText("Anabela");
        edit.getView().findViewById(R.id.signup_birthdate_field).performClick();
        // The click only queues the picker's fragment transaction; running it now lets
        // findFragmentByTag find the dialog.
        activity.getFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("Datepickerdialog");
        // Months count from 0, so this is 2 January 1991, which the field shows as day/month/year
        // and the session later holds as 1991-01-02.
        picker.onDayOfMonthSelected(1991, 0, 2);
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        assertEquals("02/01/1991", ((EditText) edit.getView().findViewById(R.id.signup_birthdate_field)).getText().toString());

        // The photo: "pick from the gallery", then the gallery hands back a picture
        edit.getView().findViewById(R.id.profile_picture_edit_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Robolectric's MimeTypeMap starts with no mappings, so the .jpg type is registered before
        // the picked Uri is handed back.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(1200, 900))));
        // The picked photo is handled asynchronously, so the test waits for the fragment's
        // mUserPic to be set before the screenshot.
        waitFor(() -> edit.mUserPic != null);
        screenshot(activity, "settings-6-edit-profile");

        // Ana had agreed to news and offers; she no longer does.
        ((CheckBox) edit.getView().findViewById(R.id.signup_accept)).setChecked(false);
        edit.getView().findViewById(R.id.save_button).performClick();
        waitFor(() -> activity.getString(R.string.success_updating_profile).equals(ShadowToast.getTextOfLatestToast()));
        LoginResponseModel session = session();
        assertEquals("Anabela", session.getUser().getFirst_name());
        assertEquals("1991-01-02", session.getUser().getBirthday());
        assertFalse(session.getUser().isMarketing_compliance());
        Bitmap uploaded = download(session.getUser().getProfile().getThumb());
        // The 1200 by 900 pick comes back 500 by 375: both sides are scaled by 500/1200, so the
        // 4:3 ratio is kept.
        assertEquals(500, uploaded.getWidth());
        assertEquals(375, uploaded.getHeight());
    }

    /**
     * Writes a solid-colour JPEG at quality 90 to one fixed cache file, so each call overwrites
     * the last; the stream is closed before the file is returned.
     */
    private static File picture(int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2A9D8F);
        File file = new File(context().getCacheDir(), "gallery.jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static Bitmap download(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            // decodeStream gives null for bytes that are not an image, which would make the size
            // checks throw a NullPointerException.
            return BitmapFactory.decodeStream(in);
        }
    }
}
