/*
 * Exercises the app's settings screen under Robolectric against the stub server: signing out,
 * password and phone changes, addresses, tax information, the info pages and several refusal
 * rules. Each test opens SettingsActivity through open(), which waits until SettingsUIFragment is
 * shown, and then moves between fragments by clicking rows and reading shown(activity). Results
 * are checked on screen and then against the server, either through request counts or by calling
 * the app's Retrofit services with the user's token through me and addresses. storeExpiry rewrites
 * the stored session itself so the expiry rule can be tested without waiting.
 */
package gng.fenvenor.pt.gng.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import gng.fenvenor.pt.gng.AppTestCase;
import gng.fenvenor.pt.gng.GNGApplication;
import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.database.UserModel;
import gng.fenvenor.pt.gng.login.login.LoginResponseModel;
import gng.fenvenor.pt.gng.main.BaseModel;
import gng.fenvenor.pt.gng.settings.address.AddressWebService;
import gng.fenvenor.pt.gng.settings.address.EditAddressUIFragment;
import gng.fenvenor.pt.gng.settings.address.model.AddressModel;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pt.fenvenor.utilsminimal.TPSettingsUtils;
import retrofit2.Response;

/**
 * The settings jobs, from the drawer's settings entry (SettingsActivity) against the stub server.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest extends AppTestCase {

    @Test
    public void signOut() {
        // The token is kept so the server can be asked afterwards whether it still accepts it.
        String token = signIn("ana@example.com", "ana12345").getAccess_token();
        SettingsActivity activity = open();
        screenshot(activity, "settings-1-signed-in");
        activity.findViewById(R.id.settings_logout_button).performClick();
        // Sign-out runs asynchronously; the test waits for the single DELETE sessions request
        // before checking local state.
        waitFor(() -> server.requestCount("DELETE sessions") == 1);
        assertNull(session());
        // Once signed out, the screen swaps the profile section for the login button.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.settings_login_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.settings_profile_section).getVisibility());
        // The server must come to reject the old token, so me returns null for it.
        waitFor(() -> me(token) == null);
    }

    @Test
    public void changePassword() {
        signIn("ana@example.com", "ana12345");
        SettingsActivity activity = open();
        // The row opens a password panel with two fields that are given the same value.
        activity.findViewById(R.id.settings_row_change_password).performClick();
        ((EditText) activity.findViewById(R.id.settings_password_value)).setText("newpass1");
        ((EditText) activity.findViewById(R.id.settings_password_confirm_value)).setText("newpass1");
        activity.findViewById(R.id.settings_password_send).performClick();
        waitFor(() -> activity.getString(R.string.settings_password_changed).equals(ShadowToast.getTextOfLatestToast()));
        // The panel hides itself on success.
        assertEquals(View.GONE, activity.findViewById(R.id.settings_password_panel).getVisibility());
        // Signing in with the new password must work, so the change reached the server.
        assertNotNull(signIn("ana@example.com", "newpass1"));
    }

    @Test
    public void validatePhoneWithWrongThenRightCode() {
        String token = signIn("ana@example.com", "ana12345").getAccess_token();
        SettingsActivity activity = open();
        activity.findViewById(R.id.settings_row_validate_phone).performClick();
        // The phone field starts from the signed-in user's number.
        assertEquals("912345678", ((EditText) activity.findViewById(R.id.settings_phone_value)).getText().toString());
        ((EditText) activity.findViewById(R.id.settings_phone_value)).setText("911222333");
        activity.findViewById(R.id.settings_phone_send).performClick();
        // The code field appears only after the server accepts the number.
        waitFor(() -> activity.findViewById(R.id.settings_phone_code_value).getVisibility() == View.VISIBLE);
        screenshot(activity, "settings-2-phone-code");

        // The real code is read from the stub server, and the wrong one is picked so it can never
        // equal it: 0000, or 1111 when the real code is 0000.
        String code = server.phoneCode("ana@example.com");
        ((EditText) activity.findViewById(R.id.settings_phone_code_value)).setText(code.equals("0000") ? "1111" : "0000");
        activity.findViewById(R.id.settings_phone_code_send).performClick();
        waitFor(() -> "The code is not correct.".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code keeps the panel open and leaves the server's phone number unchanged.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.settings_phone_panel).getVisibility());
        assertEquals("912345678", me(token).getPhone());

        advance(1000);
        ((EditText) activity.findViewById(R.id.settings_phone_code_value)).setText(code);
        activity.findViewById(R.id.settings_phone_code_send).performClick();
        // The right code closes the panel and changes the phone both on the server and in the
        // local session.
        waitFor(() -> activity.findViewById(R.id.settings_phone_panel).getVisibility() == View.GONE);
        assertEquals("911222333", me(token).getPhone());
        assertEquals("911222333", session().getUser().getPhone());
    }

    @Test
    public void addEditAndDeleteAddress() {
        String token = signIn("ana@example.com", "ana12345").getAccess_token();
        SettingsActivity activity = open();
        activity.findViewById(R.id.settings_row_addresses).performClick();
        ListView list = waitForList(activity);
        screenshot(activity, "settings-3-addresses");
        // The "Main address" and "Other addresses" headers open nothing
        clickRow(list, 0);
        clickRow(list, 2);
        // Neither header click may replace the list with the address editor.
        assertFalse(shown(activity) instanceof EditAddressUIFragment);

        // Add: the form starts from the profile; the street and a shoppable country are filled in
        EditAddressUIFragment edit = openRow(activity, 1);
        // The city is already filled in with Lisboa before anything is typed.
        assertEquals("Lisboa", text(edit.getView(), R.id.address_city_value));
        ((EditText) edit.getView().findViewById(R.id.address_address_value)).setText("Rua Nova 1");
        edit.getView().findViewById(R.id.address_country_selector).performClick();
        // Row 2 of the country list is the one expected to be saved with ISO code FR.
        clickRow((ListView) edit.getView().findViewById(R.id.country_list), 2);
        screenshot(activity, "settings-4-new-address");
        edit.getView().findViewById(R.id.address_save_button).performClick();
        // The server's list grows from three to four and the new address is last, at index 3.
        waitFor(() -> addresses(token).size() == 4);
        AddressModel added = addresses(token).get(3);
        assertEquals("Rua Nova 1", added.getStreet());
        assertEquals("FR", added.getCountry().getIso2());

        // Edit the new address, the last row, then delete it
        edit = openRow(activity, 2);
        // fromEnd 2 now reaches the new address, just above the add row, and its street shows the
        // saved value.
        assertEquals("Rua Nova 1", text(edit.getView(), R.id.address_address_value));
        ((EditText) edit.getView().findViewById(R.id.address_city_value)).setText("Paris");
        edit.getView().findViewById(R.id.address_update_button).performClick();
        // The update is checked on the server by the city at index 3.
        waitFor(() -> "Paris".equals(addresses(token).get(3).getCity()));

        edit = openRow(activity, 2);
        // Delete asks for confirmation through a framework AlertDialog, accepted on the next line.
        edit.getView().findViewById(R.id.address_delete_button).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deleting brings the server's list back to three addresses.
        waitFor(() -> addresses(token).size() == 3);
    }

    @Test
    public void editTaxInformation() {
        String token = signIn("ana@example.com", "ana12345").getAccess_token();
        SettingsActivity activity = open();
        activity.findViewById(R.id.settings_row_tax_info).performClick();
        Fragment tax = shown(activity);
        // The tax row shows SettingsTaxInformationFragment in place of the settings list.
        assertTrue(tax instanceof SettingsTaxInformationFragment);
        // The fields load asynchronously; the name starts as the user's full name and the tax
        // number's country as PT.
        waitFor(() -> "Ana Costa".equals(text(tax.getView(), R.id.tax_info_name_value)));
        assertEquals("PT", text(tax.getView(), R.id.tax_info_number_country_iso_value));
        ((EditText) tax.getView().findViewById(R.id.tax_info_name_value)).setText("Costa Lda");
        ((EditText) tax.getView().findViewById(R.id.tax_info_number_value)).setText("509999999");

        // The address button reuses the address list; picking row 3 must return to the same tax
        // fragment instance.
        tax.getView().findViewById(R.id.tax_address_button).performClick();
        ListView list = waitForList(activity);
        clickRow(list, 3);
        waitFor(() -> shown(activity) == tax);
        // The chosen address is shown as street and city.
        assertEquals("Calle Mayor 5, Madrid", text(tax.getView(), R.id.list_address_info));
        screenshot(activity, "settings-5-tax");

        // checkout_button_container is the view that saves the tax form.
        tax.getView().findViewById(R.id.checkout_button_container).performClick();
        waitFor(() -> activity.getString(R.string.success_updating_tax_info).equals(ShadowToast.getTextOfLatestToast()));
        // The server must hold the new tax name and number and the picked address, id 2, as
        // billing address.
        UserModel user = me(token);
        assertEquals("Costa Lda", user.getTax_name());
        assertEquals("509999999", user.getTax_number());
        assertEquals("2", user.getBillingAddress().getAddressId());
    }

    @Test
    public void openEachInfoPage() {
        SettingsActivity activity = open();
        // rows and pages are parallel arrays of eight entries each: row i must load page i.
        int[] rows = {R.id.settings_row_about, R.id.settings_row_faqs, R.id.settings_row_privacy, R.id.settings_row_how_to_buy,
                R.id.settings_row_shipments, R.id.settings_row_exchanges, R.id.settings_row_payments, R.id.settings_row_buy_terms};
        String[] pages = {"about", "faqs", "privacy-policy-terms", "buy-howtobuy", "buy-shipments-deliveries",
                "buy-exchanges-returns", "buy-payments", "buy-terms"};
        for (int i = 0; i < rows.length; i++) {
            // The row's label is read before the click, to compare with the action bar title after
            // it.
            String title = text(activity, rows[i]);
            activity.findViewById(rows[i]).performClick();
            Fragment page = shown(activity);
            assertTrue(page instanceof SettingsDetailsUIFragment);
            // Each page is a WebView whose URL must start with the base URL, settings/, the page
            // name and a query string.
            String url = shadowOf((WebView) page.getView().findViewById(R.id.web_layout)).getLastLoadedUrl();
            assertTrue(url, url.startsWith(server.baseUrl() + "settings/" + pages[i] + "?"));
            // The title match ignores case.
            assertTrue(title.equalsIgnoreCase(activity.getSupportActionBar().getTitle().toString()));
            // A tap on the page, still loading here, stays on it and opens no settings row below
            tap(activity, 120);
            // A tap on the loading page must not fall through to the settings rows beneath it.
            assertEquals(page, shown(activity));
            // Going back must show SettingsUIFragment again, since the next row is clicked there.
            activity.onBackPressed();
            assertTrue(shown(activity) instanceof SettingsUIFragment);
        }
    }

    // ---- Rules ----

    @Test
    public void storedSessionIsKeptUntilItsExpiryThenDropped() {
        // storeExpiry overwrites the stored session with a chosen expiry, one minute ahead here
        // and one minute past below.
        LoginResponseModel session = signIn("ana@example.com", "ana12345");
        storeExpiry(session, new Date(System.currentTimeMillis() + 60000));
        SettingsActivity activity = open();
        assertNotNull(session());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.settings_profile_section).getVisibility());

        storeExpiry(session, new Date(System.currentTimeMillis() - 60000));
        // open builds a new SettingsActivity, so the expiry is checked again on start; a past
        // expiry clears the session and shows the login button.
        activity = open();
        assertNull(session());
        assertEquals(View.GONE, activity.findViewById(R.id.settings_profile_section).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.settings_login_button).getVisibility());
    }

    @Test
    public void addressChecksRefuseBadEmailPhoneAndMissingCountry() {
        signIn("ana@example.com", "ana12345");
        SettingsActivity activity = open();
        activity.findViewById(R.id.settings_row_addresses).performClick();
        // fromEnd 1 picks the add row, opening an empty address form.
        EditAddressUIFragment edit = openRow(activity, 1);
        View form = edit.getView();
        ((EditText) form.findViewById(R.id.address_address_value)).setText("Rua Nova 1");

        // The country of a new address must be picked
        form.findViewById(R.id.address_save_button).performClick();
        // With only a street typed and no country, the first refusal is the empty-fields one.
        assertDialog(activity.getString(R.string.edit_address_empty_fields));

        form.findViewById(R.id.address_country_selector).performClick();
        // Country row 0 fills the missing country so the email check is reached next.
        clickRow((ListView) form.findViewById(R.id.country_list), 0);
        ((EditText) form.findViewById(R.id.address_email_value)).setText("ana@");
        advance(1000);
        form.findViewById(R.id.address_save_button).performClick();
        assertDialog(activity.getString(R.string.edit_address_email_error));

        ((EditText) form.findViewById(R.id.address_email_value)).setText("ana@example.com");
        ((EditText) form.findViewById(R.id.address_contact_value)).setText("call me");
        advance(1000);
        form.findViewById(R.id.address_save_button).performClick();
        // A contact that isn't a phone number is refused once the email passes.
        assertDialog(activity.getString(R.string.edit_address_phone_number_error));
        // None of the three refusals may send an address to the server.
        assertEquals(0, server.requestCount("POST addresses"));

        // London's address isn't saved under another country: a shoppable one must be picked
        activity.onBackPressed();
        // Back on the list, fromEnd 2 is the last stored address, the London one; updating it
        // without a shoppable country is refused.
        edit = openRow(activity, 2);
        edit.getView().findViewById(R.id.address_update_button).performClick();
        assertDialog(activity.getString(R.string.edit_address_country_error));
        // The refused update sends no PUT for address 3.
        assertEquals(0, server.requestCount("PUT addresses/3"));
    }

    // ---- Helpers ----

    private static SettingsActivity open() {
        // open is also called a second time within one test to rebuild the activity, as the expiry
        // test does.
        drawerLearned();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // setup alone is not enough; the method waits until the settings list fragment is the one
        // shown.
        waitFor(() -> shown(activity) instanceof SettingsUIFragment);
        return activity;
    }

    /** The address list on top, once its addresses are shown. */
    private static ListView waitForList(SettingsActivity activity) {
        // The shown fragment's view, the list and its adapter may each be missing while loading,
        // so they are checked in that order.
        waitFor(() -> shown(activity).getView() != null && shown(activity).getView().findViewById(R.id.list) != null
                && ((ListView) shown(activity).getView().findViewById(R.id.list)).getAdapter() != null);
        return shown(activity).getView().findViewById(R.id.list);
    }

    /** Opens the address editor from the row {@code fromEnd} rows up from the list's end (1: the add row). */
    private static EditAddressUIFragment openRow(SettingsActivity activity, int fromEnd) {
        ListView list = waitForList(activity);
        // The row index is count minus fromEnd: with 7 rows, 1 gives the last row, 6, and 2 the
        // one above it, 5.
        clickRow(list, list.getAdapter().getCount() - fromEnd);
        // The editor's view is a ViewFlipper, counted as ready once child 4 is displayed.
        waitFor(() -> shown(activity) instanceof EditAddressUIFragment
                && ((ViewFlipper) shown(activity).getView()).getDisplayedChild() == 4);
        return (EditAddressUIFragment) shown(activity);
    }

    /** A finger's tap on the laid out screen, at height {@code y}. */
    private static void tap(SettingsActivity activity, int y) {
        // The looper is idled first so pending layout runs and the root view has its width.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        // The tap lands at the horizontal centre; ACTION_UP comes 50 ms after ACTION_DOWN at the
        // same point.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, root.getWidth() / 2f, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, root.getWidth() / 2f, y, 0));
        // Idling again runs any click handlers posted by the touch.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message dialog the form shows for a refused address. */
    private static void assertDialog(String message) {
        // The form's message dialogs are androidx AlertDialogs; the text is read from the standard
        // android.R.id.message view.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, text(dialog.getWindow().getDecorView(), android.R.id.message));
        // The dialog is dismissed so the next step starts without it showing.
        dialog.dismiss();
    }

    private static void storeExpiry(LoginResponseModel session, Date expires) {
        // The session is turned into a Gson tree, its expires field set to a yyyy-MM-dd HH:mm:ss
        // string in the default locale, and saved under session_v2.
        JsonObject json = new Gson().toJsonTree(session).getAsJsonObject();
        json.addProperty("expires", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(expires));
        TPSettingsUtils.saveObjectToSettings(context(), "session_v2", json);
    }

    /** The user as the server holds it, or null when the token no longer opens a session. */
    private static UserModel me(String token) {
        try {
            // The tax information call returns the user model, so it serves as a read of the
            // server's user.
            Response<BaseModel<UserModel>> response = GNGApplication.restAdapter
                    .create(SettingsWebService.class).getTaxInformation(null, null, "en", token, null).execute();
            // Any unsuccessful response, such as a rejected token, gives null rather than an
            // error.
            return response.isSuccessful() ? response.body().getData() : null;
        } catch (IOException e) {
            // Network failures fail the test.
            throw new AssertionError(e);
        }
    }

    private static List<AddressModel> addresses(String token) {
        try {
            // Reads the user's addresses from the server through the app's own Retrofit adapter.
            return GNGApplication.restAdapter.create(AddressWebService.class)
                    .getAddresses(null, null, "en", token, null).execute().body().getData();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
