/*
 * Builds the settings list. It wires each row either to open another screen through the activity
 * interface or to slide up one of two panels. The panels' buttons call a SettingsController, which
 * is rebuilt on every resume, and the controller calls back through the interface methods to swap
 * the login and logout buttons, close panels or show errors. The phone panel runs in two steps:
 * first the number is sent, then the code, and the number sent is kept until the code is
 * confirmed. The stored session under "session_v2" is read to prefill that panel and is rewritten
 * after a successful validation.
 */
package gng.fenvenor.pt.gng.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import gng.fenvenor.pt.gng.Globals;
import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.database.UserModel;
import gng.fenvenor.pt.gng.login.LoginActivity;
import gng.fenvenor.pt.gng.login.login.LoginResponseModel;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseActivity;
import gng.fenvenor.pt.gng.main.BaseUIFragment;
import gng.fenvenor.pt.gng.settings.address.model.AddressModel;
import gng.fenvenor.pt.gng.settings.address.model.CountryModel;
import gng.fenvenor.pt.gng.utils.DebouncedOnClickListener;
import gng.fenvenor.pt.gng.utils.Utils;

import java.util.List;

import pt.fenvenor.utilsminimal.TPSettingsUtils;

/**
 * Root settings screen: the account rows (edit profile, addresses, tax information, change
 * password, validate phone) for a logged-in user, the information pages, and the login or logout
 * button. Changing the password and validating the phone happen in panels that slide up over the
 * list.
 */
public class SettingsUIFragment extends BaseUIFragment implements SettingsControllerInterface {

    /**
     * Set in onAttach and cleared in onDetach, so they are usable only while the fragment is
     * attached.
     */
    private BaseActivity mActivity;
    private ActivityInterface mInter;
    /**
     * Null until the first onResume and replaced on each later one.
     */
    private SettingsController mController;

    private View rootView;
    private View profileSection;
    private View loginButton;
    private View logoutButton;

    //Change password panel
    private View passwordPanel;
    private EditText passwordField;
    private EditText passwordConfirmField;

    //Phone validation panel
    private View phonePanel;
    private EditText phonePrefixField;
    private EditText phoneField;
    private EditText phoneCodeField;
    private View phoneCodeSend;
    // The number the code was asked for, which the server keeps once the code is confirmed
    private String sentPrefix;
    private String sentPhone;

    public static SettingsUIFragment newInstance() {
        return new SettingsUIFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view is looked up once here and kept in fields for the panels and the controller
        // callbacks.
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        profileSection = rootView.findViewById(R.id.settings_profile_section);
        loginButton = rootView.findViewById(R.id.settings_login_button);
        logoutButton = rootView.findViewById(R.id.settings_logout_button);

        passwordPanel = rootView.findViewById(R.id.settings_password_panel);
        passwordField = rootView.findViewById(R.id.settings_password_value);
        passwordConfirmField = rootView.findViewById(R.id.settings_password_confirm_value);

        phonePanel = rootView.findViewById(R.id.settings_phone_panel);
        phonePrefixField = rootView.findViewById(R.id.settings_phone_prefix_value);
        phoneField = rootView.findViewById(R.id.settings_phone_value);
        phoneCodeField = rootView.findViewById(R.id.settings_phone_code_value);
        phoneCodeSend = rootView.findViewById(R.id.settings_phone_code_send);

        //Account rows
        setRowClick(R.id.settings_row_edit_profile, Globals.FRAGMENT.FRAGMENT_SETTINGS_EDIT_PROFILE, null);
        setRowClick(R.id.settings_row_addresses, Globals.FRAGMENT.FRAGMENT_SETTINGS_MANAGE_ADDRESSES, null);
        setRowClick(R.id.settings_row_tax_info, Globals.FRAGMENT.FRAGMENT_SETTINGS_MANAGE_TAX_INFO, null);

        //Information pages: the general ones take the app and device, the purchase ones the locale
        String language = Utils.getLanguage();
        // Each information row carries a prebuilt bundle with its URL and title, so the detail
        // screen receives a fixed address.
        setRowClick(R.id.settings_row_about, Globals.FRAGMENT.FRAGMENT_SETTINGS_DETAILS,
                getDetailsArgs(formatAppUrl(Globals.ABOUT_URL), R.string.settings_row_about));
        setRowClick(R.id.settings_row_faqs, Globals.FRAGMENT.FRAGMENT_SETTINGS_DETAILS,
                getDetailsArgs(formatAppUrl(Globals.FAQ_URL), R.string.settings_row_faqs));
        setRowClick(R.id.settings_row_privacy, Globals.FRAGMENT.FRAGMENT_SETTINGS_DETAILS,
                getDetailsArgs(formatAppUrl(Globals.PRIVACY_URL), R.string.settings_row_privacy));
        setRowClick(R.id.settings_row_how_to_buy, Globals.FRAGMENT.FRAGMENT_SETTINGS_DETAILS,
                getDetailsArgs(String.format(Globals.URL_HOW_TO_BUY, language), R.string.settings_row_how_to_buy));
        setRowClick(R.id.settings_row_shipments, Globals.FRAGMENT.FRAGMENT_SETTINGS_DETAILS,
                getDetailsArgs(String.format(Globals.URL_SHIPMENTS_AND_DELIVERY, language), R.string.settings_row_shipments));
        setRowClick(R.id.settings_row_exchanges, Globals.FRAGMENT.FRAGMENT_SETTINGS_DETAILS,
                getDetailsArgs(String.format(Globals.URL_EXCHANGES_AND_RETURNS, language), R.string.settings_row_exchanges));
        setRowClick(R.id.settings_row_payments, Globals.FRAGMENT.FRAGMENT_SETTINGS_DETAILS,
                getDetailsArgs(String.format(Globals.URL_PAYMENTS, language), R.string.settings_row_payments));
        setRowClick(R.id.settings_row_buy_terms, Globals.FRAGMENT.FRAGMENT_SETTINGS_DETAILS,
                getDetailsArgs(String.format(Globals.URL_BUY_TERMS, language), R.string.checkout_buy_terms));

        //Panels
        rootView.findViewById(R.id.settings_row_change_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are emptied on each opening, so an earlier attempt never shows up
                // again.
                passwordField.setText("");
                passwordConfirmField.setText("");
                openPanel(passwordPanel);
            }
        });
        rootView.findViewById(R.id.settings_row_validate_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhonePanel();
            }
        });
        // One listener serves both close buttons, since closePanel works out by itself which panel
        // is open.
        View.OnClickListener closeClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePanel();
            }
        };
        rootView.findViewById(R.id.close_password_panel).setOnClickListener(closeClick);
        rootView.findViewById(R.id.close_phone_panel).setOnClickListener(closeClick);

        // Debounced so a double tap sends one request.
        rootView.findViewById(R.id.settings_password_send).setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                String password = passwordField.getText().toString();
                // An empty password is ignored without any message.
                if (password.isEmpty()) {
                    return;
                }
                // A mismatch between the two fields shows a toast and sends nothing.
                if (!password.equals(passwordConfirmField.getText().toString())) {
                    Toast.makeText(mActivity, R.string.signup_password_confirm_different, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The keyboard is hidden before the request so the panel is uncovered when the
                // reply arrives.
                Utils.hideKeyboard(getContext(), getView() != null ? getView().findFocus() : null);
                mController.changePassword(password);
            }
        });
        rootView.findViewById(R.id.settings_phone_send).setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Utils.hideKeyboard(getContext(), getView() != null ? getView().findFocus() : null);
                // The trimmed prefix and number are stored here, so a later success writes what
                // was sent even if the fields are edited meanwhile. For example, " 351 " becomes
                // "351".
                sentPrefix = phonePrefixField.getText().toString().trim();
                sentPhone = phoneField.getText().toString().trim();
                mController.requestPhoneValidation(sentPrefix, sentPhone);
            }
        });
        // This button appears only after requestValidatePhoneNumberSuccess, so a code is sent only
        // for a number already submitted.
        phoneCodeSend.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Utils.hideKeyboard(getContext(), getView() != null ? getView().findFocus() : null);
                mController.validatePhone(phoneCodeField.getText().toString().trim());
            }
        });

        //Session
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the login screen with the "LoginActivity:Intro" flag. Returning from it
                // triggers onResume, which rebuilds the controller.
                Intent intent = new Intent(mActivity, LoginActivity.class);
                intent.putExtra("LoginActivity:Intro", true);
                startActivity(intent);
            }
        });
        // Debounced so a double tap triggers a single logout call.
        logoutButton.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                mController.logout();
            }
        });

        return rootView;
    }

    /**
     * The controller checks the stored session when it is built, so it is built again on every
     * resume: coming back from the login screen shows the account rows.
     */
    @Override
    public void onResume() {
        super.onResume();
        mController = new SettingsController(mActivity, mInter, this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be both a BaseActivity and an ActivityInterface, or these casts throw
        // ClassCastException on attach.
        mActivity = (BaseActivity) activity;
        mInter = (ActivityInterface) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
        mInter = null;
    }

    /**
     * The bundle is built once and the same instance goes with every tap. The screen is named by
     * the enum's ordinal, so reordering the enum changes which screen opens.
     */
    private void setRowClick(int rowId, final Globals.FRAGMENT fragment, final Bundle args) {
        rootView.findViewById(rowId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInter.openFragment(fragment.ordinal(), true, args);
            }
        });
    }

    /**
     * The title is resolved to a string now, while the fragment has its resources.
     */
    private Bundle getDetailsArgs(String url, int titleId) {
        Bundle args = new Bundle();
        args.putString(SettingsDetailsUIFragment.EXTRA_URL, url);
        args.putString(SettingsDetailsUIFragment.EXTRA_TITLE, getString(titleId));
        return args;
    }

    /**
     * Fills the six placeholders of the general pages' URLs the way the privacy screen does.
     */
    private String formatAppUrl(String url) {
        // The six arguments are filled in order. A URL with more placeholders than that makes
        // String.format throw, while extra arguments are simply ignored.
        return String.format(url, "gng.fenvenor.pt.gng", String.valueOf(98), String.valueOf(98), Utils.getLanguage(),
                String.valueOf(Build.VERSION.SDK_INT), Build.MANUFACTURER + Build.MODEL);
    }

    //region __ Panels __
    private void openPhonePanel() {
        // Starts from the user's phone, at the first step
        LoginResponseModel session = TPSettingsUtils.getObjectFromSettings(mActivity, "session_v2", LoginResponseModel.class);
        // Without a stored session or user, the fields keep whatever they held before.
        if (session != null && session.getUser() != null) {
            phonePrefixField.setText(session.getUser().getMobilePrefix());
            phoneField.setText(session.getUser().getPhone());
        }
        // Resets to the first step by hiding the code field and its button and clearing any
        // earlier code.
        phoneCodeField.setText("");
        phoneCodeField.setVisibility(View.GONE);
        phoneCodeSend.setVisibility(View.GONE);
        openPanel(phonePanel);
    }

    private void openPanel(View panel) {
        // Made visible first, because the slide animation only moves a view that is already shown.
        panel.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.SlideInUp)
                .duration(500)
                .interpolate(new DecelerateInterpolator())
                .playOn(panel);
    }

    /**
     * True while either panel is shown. closePanel hides its panel at once, so this turns false
     * right after closePanel returns.
     */
    public boolean isPanelOpen() {
        return passwordPanel.getVisibility() == View.VISIBLE || phonePanel.getVisibility() == View.VISIBLE;
    }

    public void closePanel() {
        // Closes the password panel when it is visible and otherwise the phone panel.
        View panel = passwordPanel.getVisibility() == View.VISIBLE ? passwordPanel : phonePanel;
        Utils.hideKeyboard(getContext(), getView() != null ? getView().findFocus() : null);
        // Hidden at once, so isPanelOpen is false as soon as it returns.
        panel.setVisibility(View.GONE);
    }
    //endregion

    //region __ SettingsControllerInterface __
    @Override
    public void setProfileVisibility(boolean isVisible) {
        // True shows the account rows with the logout button, and false hides them and shows the
        // login button.
        if (isVisible) {
            showLogoutButton();
        } else {
            showLoginButton();
        }
    }

    /**
     * Without a session the account rows go too, as they need one.
     */
    @Override
    public void showLoginButton() {
        profileSection.setVisibility(View.GONE);
        logoutButton.setVisibility(View.GONE);
        loginButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLogoutButton() {
        profileSection.setVisibility(View.VISIBLE);
        loginButton.setVisibility(View.GONE);
        logoutButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void passwordChanged(UserModel user) {
        // Confirms with a toast, then closes the password panel.
        Toast.makeText(mActivity, R.string.settings_password_changed, Toast.LENGTH_SHORT).show();
        closePanel();
    }

    /**
     * The code was sent: the panel's second step, entering it, is shown.
     */
    @Override
    public void requestValidatePhoneNumberSuccess() {
        // Shows the second step and moves focus to the code field so the user can type at once.
        phoneCodeField.setVisibility(View.VISIBLE);
        phoneCodeSend.setVisibility(View.VISIBLE);
        phoneCodeField.requestFocus();
    }

    /**
     * The stored user takes the confirmed number, as the server did.
     */
    @Override
    public void validatePhoneNumberSuccess() {
        // Reads the session again rather than reusing the copy from openPhonePanel, writes the
        // prefix and number kept at sending time, and saves it back under the same key.
        LoginResponseModel session = TPSettingsUtils.getObjectFromSettings(mActivity, "session_v2", LoginResponseModel.class);
        session.getUser().setMobilePrefix(sentPrefix);
        session.getUser().setPhone(sentPhone);
        TPSettingsUtils.saveObjectToSettings(mActivity, "session_v2", session);
        closePanel();
    }

    @Override
    public void showConnectionError() {
        // Any failed request shows the same network message, and the open panel stays as it was.
        Toast.makeText(mActivity, R.string.error_network_text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setTaxInfo(String name, String tax, CountryModel country, AddressModel billing) {
    }

    @Override
    public void setAllCountries(List<CountryModel> countries) {
    }
    //endregion
}
