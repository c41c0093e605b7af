/*
 * Drives the shopping screens end to end against the stub server: each test signs in or builds a
 * guest session, writes cart lines straight through the REST service, starts ShoppingActivity with
 * Robolectric, then taps through the cart, checkout, delivery, tax, discount and payment screens.
 * It checks both the text on screen and what the server now holds. The token field, set by
 * openCart or by a test that signs in itself, is what serverCart, serverOrder and purchases send,
 * so those calls only make sense after a sign-in. Navigation helpers wait until the fragment
 * manager's top fragment is the expected screen and then advance the clock, so each step acts on a
 * settled screen. Payment runs through a DropInActivity whose next result is set before the
 * confirm tap.
 */
package gng.fenvenor.pt.gng.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.braintreepayments.api.dropin.DropInActivity;
import com.braintreepayments.api.dropin.DropInResult;
import com.braintreepayments.api.models.CardNonce;
import com.braintreepayments.api.models.ThreeDSecureInfo;

import gng.fenvenor.pt.gng.AppTestCase;
import gng.fenvenor.pt.gng.GNGApplication;
import gng.fenvenor.pt.gng.Globals;
import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.discover.DiscoverActivity;
import gng.fenvenor.pt.gng.discover.DiscoverWebService;
import gng.fenvenor.pt.gng.login.LoginActivity;
import gng.fenvenor.pt.gng.login.login.LoginResponseModel;
import gng.fenvenor.pt.gng.profile.ProfileWebService;
import gng.fenvenor.pt.gng.settings.SettingsDetailsUIFragment;
import gng.fenvenor.pt.gng.shopping.cart.CartFragment;
import gng.fenvenor.pt.gng.shopping.checkout.CheckoutFragment;
import gng.fenvenor.pt.gng.shopping.checkout.confirmation.ConfirmationFragment;
import gng.fenvenor.pt.gng.shopping.checkout.delivery.DeliveryFragment;
import gng.fenvenor.pt.gng.shopping.checkout.delivery.bymail.DeliverByMailFragment;
import gng.fenvenor.pt.gng.shopping.checkout.delivery.byshop.DeliverByShopFragment;
import gng.fenvenor.pt.gng.shopping.checkout.discounts.DiscountsFragment;
import gng.fenvenor.pt.gng.shopping.checkout.model.OrderModel;
import gng.fenvenor.pt.gng.shopping.checkout.model.TaxInfo;
import gng.fenvenor.pt.gng.shopping.checkout.taxinfo.TaxInformationAddressFragment;
import gng.fenvenor.pt.gng.shopping.checkout.taxinfo.TaxInformationFragment;
import gng.fenvenor.pt.gng.shopping.model.CartItem;

import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pt.fenvenor.utilsminimal.TPSettingsUtils;

import stubserver.StubServer;

/**
 * The cart and its checkout through ShoppingActivity as the drawer opens it, against the
 * stub server: one test per job, then the rules the jobs rest on. Ana's cart holds two Basic Tees
 * of Mare (white S x2, blue S x1, 15.90 each) unless a test says otherwise.
 */
@Config(qualifiers = "w360dp-h800dp")
public class CartCheckoutTest extends AppTestCase {

    /**
     * Cart body with two article lines of quantities 2 and 1, three tees in all; at 15.90 each
     * that gives the 47.70 € total (3 × 15.90) that most tests start from.
     */
    private static final String TWO_LINES = "[{\"article_id\":\"2011\",\"quantity\":2},{\"article_id\":\"2041\",\"quantity\":1}]";

    /**
     * Access token of the latest signed-in session; it stays null in a test that neither calls
     * openCart nor signs in itself, so server lookups through it only belong after a sign-in.
     */
    private String token;

    // ---- Jobs ----

    @Test
    public void editCartSizeQuantityAndLinesAndTheTotalFollows() throws IOException {
        // Two rows are expected because the two lines are two distinct articles.
        ShoppingActivity a = openCart(TWO_LINES);
        ListView list = a.findViewById(R.id.fragment_cart_ui_list);
        waitFor(() -> list.getChildCount() == 2);
        // 2 × 15.90 + 1 × 15.90 = 47.70.
        assertEquals("47.70 €", text(a, R.id.shopping_cart_total_price));

        // The add control on the first row raises its quantity from 2 to 3, so four tees give 4 ×
        // 15.90 = 63.60, recomputed at once without waiting for the server.
        list.getChildAt(0).findViewById(R.id.model_cart_item_add_container).performClick();
        assertEquals("63.60 €", text(a, R.id.shopping_cart_total_price));

        // The size panel opens a list of sizes; row 1 is checked to be M before it is tapped.
        list.getChildAt(0).findViewById(R.id.model_cart_item_size_panel_container).performClick();
        ListView sizes = a.findViewById(R.id.shopping_cart_details_listview);
        waitFor(() -> sizes.getAdapter() != null);
        assertEquals("M", sizes.getAdapter().getItem(1));
        shadowOf(sizes).performItemClick(1);
        // Lets the size change be applied before the row's size text is read.
        advance(1000);
        assertEquals("M", text(list.getChildAt(0), R.id.model_cart_item_size_text));

        // The first options tap enters edit mode, where tapping a row's picture removes that line.
        editMenu(a);
        list.getChildAt(1).findViewById(R.id.cart_list_item_row_picture).performClick();
        advance(1000);
        // With the single-tee second line gone, three tees remain: 3 × 15.90 = 47.70.
        assertEquals("47.70 €", text(a, R.id.shopping_cart_total_price));

        // The PUT count is taken before leaving edit mode, so a higher count proves that the
        // second options tap is what saved the cart.
        int puts = server.requestCount("PUT carts");
        editMenu(a);
        waitFor(() -> server.requestCount("PUT carts") > puts);
        settle();
        advance(1000);
        // The server keeps one line of amount 3 whose article is 2012, the id the line carries
        // after the size change.
        List<CartItem> lines = serverCart(token).getItems();
        assertEquals(1, lines.size());
        assertEquals("2012", lines.get(0).getArticle().getId());
        assertEquals(3, lines.get(0).getAmount());
        assertEquals("47.70 €", text(a, R.id.shopping_cart_total_price));
    }

    /** Recreated, as on turning the device, the activity keeps the checkout on top of the cart. */
    @Test
    public void checkoutStaysWhenTheActivityIsRecreated() throws IOException {
        // Signs in and writes the cart without openCart because the ActivityController is needed
        // later for recreate.
        token = signIn("ana@example.com", "ana12345").getAccess_token();
        api().updateCart(Globals.BUNDLE, "1", "en", TWO_LINES, "items", token).execute();
        ActivityController<ShoppingActivity> controller = Robolectric.buildActivity(ShoppingActivity.class).setup();
        waitFor(() -> text(controller.get(), R.id.shopping_cart_total_price).length() > 0);
        checkout(controller.get());

        // recreate destroys the activity and builds a new one from its saved state, so
        // controller.get() now returns the new instance.
        controller.recreate();
        waitTop(controller.get(), CheckoutFragment.class);
        // Back from the restored checkout must land on the cart, which shows the cart was restored
        // beneath it rather than the checkout replacing it.
        controller.get().onBackPressed();
        waitTop(controller.get(), CartFragment.class);
    }

    /** A server error while the cart loads shows the error screen, whose tap loads the cart. */
    @Test
    public void cartLoadErrorShowsTheErrorScreenThenATapReloads() throws IOException {
        // The activity's bag count and the cart screen each load the cart once.
        server.forceFault("GET carts", StubServer.Fault.SERVER_ERROR, 2);
        // The fault is armed before the activity starts so that both of its cart loads fail; the
        // sign-in and cart write here do not go through GET carts.
        token = signIn("ana@example.com", "ana12345").getAccess_token();
        api().updateCart(Globals.BUNDLE, "1", "en", TWO_LINES, "items", token).execute();
        ShoppingActivity a = Robolectric.buildActivity(ShoppingActivity.class).setup().get();
        View error = a.findViewById(R.id.cart_error_layout);
        // Waits until the error layout is actually shown, not just present in the layout.
        waitFor(error::isShown);
        // With both faults used up, this reload succeeds and the total appears.
        error.performClick();
        waitFor(() -> "47.70 €".equals(text(a, R.id.shopping_cart_total_price)));
    }

    /** The login gate saves the guest's cart and starts no checkout; after sign-in the cart is back. */
    @Test
    public void guestCheckoutSavesTheCartSignsInAndComesBackToIt() throws IOException {
        // The guest session holds one line of two tees.
        LoginResponseModel guest = guestSession("[{\"article_id\":\"2011\",\"quantity\":2}]");
        ActivityController<ShoppingActivity> cart = Robolectric.buildActivity(ShoppingActivity.class).setup();
        ShoppingActivity a = cart.get();
        ListView list = a.findViewById(R.id.fragment_cart_ui_list);
        waitFor(() -> list.getChildCount() == 1);
        // Raises the only line from 2 to 3 on screen before the checkout tap.
        list.getChildAt(0).findViewById(R.id.model_cart_item_add_container).performClick();

        // PUTs are counted first so the wait below proves the gate itself saved the cart.
        int puts = server.requestCount("PUT carts");
        a.findViewById(R.id.shopping_cart_check_out_button_container).performClick();
        Dialog gate = ShadowDialog.getLatestDialog();
        // The gate is a custom dialog, so its text is read from its decor view, not through
        // dialogMessage, which only reads AlertDialogs.
        assertEquals(a.getString(R.string.checkout_login_required_content), text(gate.getWindow().getDecorView(), R.id.successful_payment_content));
        waitFor(() -> server.requestCount("PUT carts") > puts);
        assertEquals(3, serverCart(guest.getAccess_token()).getItems().get(0).getAmount());
        // No checkout request is made for a guest.
        assertEquals(0, server.requestCount("POST carts/checkout"));

        // The gate's button starts LoginActivity, read from the cart activity's started intents.
        gate.findViewById(R.id.successful_payment_button_container).performClick();
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Stopping the cart activity lets the later restart and resume mirror a return from the
        // login screen.
        cart.pause().stop();

        // The login screen is built from the intent the gate sent, so it gets whatever extras the
        // cart passed along.
        LoginActivity loginScreen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) loginScreen.findViewById(R.id.login_email_field)).setText("ana@example.com");
        ((EditText) loginScreen.findViewById(R.id.login_password_field)).setText("ana12345");
        loginScreen.findViewById(R.id.login_button).performClick();
        // A finished login screen is the sign of a successful sign-in.
        waitFor(loginScreen::isFinishing);

        // GETs are counted before the restart so the wait proves the resumed cart reloaded itself.
        int gets = server.requestCount("GET carts");
        cart.restart().resume();
        waitFor(() -> server.requestCount("GET carts") > gets);
        settle();
        advance(1000);
        // After sign-in the cart stays on top; nothing carries the user on into checkout.
        assertTrue(top(a) instanceof CartFragment);
        assertEquals("47.70 €", text(a, R.id.shopping_cart_total_price));
        // session() now holds the signed-in account, and its server cart has the guest's raised
        // amount of 3, so the lines carried over.
        assertEquals(3, serverCart(session().getAccess_token()).getItems().get(0).getAmount());
    }

    /**
     * The summary holds only the subtotal until a delivery is chosen, so subtotal and total both
     * read 47.70.
     */
    @Test
    public void checkoutSummaryWaitsForDeliveryAndLinksTheBuyTerms() throws IOException {
        ShoppingActivity a = checkout(openCart(TWO_LINES));
        assertEquals("47.70 €", text(a, R.id.checkout_sub_total_value));
        assertEquals("47.70 €", text(a, R.id.checkout_summary_total_value));
        a.findViewById(R.id.checkout_button_container).performClick();
        // Tapping continue without a delivery method shows this message and sends no order review
        // request.
        assertEquals(a.getString(R.string.chekout_without_address), dialogMessage());
        assertEquals(0, server.requestCount("GET orders/review"));

        // The terms text opens the settings details screen, which loads the buy terms URL for the
        // "en" language and shows the terms title in upper case.
        a.findViewById(R.id.terms_accept_text).performClick();
        waitTop(a, SettingsDetailsUIFragment.class);
        assertEquals(String.format(Globals.URL_BUY_TERMS, "en"), shadowOf((WebView) a.findViewById(R.id.web_layout)).getLastLoadedUrl());
        assertEquals(a.getString(R.string.checkout_buy_terms).toUpperCase(), String.valueOf(a.getSupportActionBar().getTitle()));
    }

    /**
     * Row 0 of the delivery methods is delivery by mail.
     */
    @Test
    public void deliveryByMailToOneOfTheUsersAddresses() throws IOException {
        ShoppingActivity a = checkout(openCart(TWO_LINES));
        deliverByMail(a);
        assertEquals("Rua Augusta 100, 2 Esq, Lisboa", text(a, R.id.checkout_selected_delivery_mail_address));
        // The mail fee is added to the total: 47.70 + 4.95 = 52.65.
        assertEquals("4.95 €", text(a, R.id.checkout_transportation_fee_value));
        assertEquals("52.65 €", text(a, R.id.checkout_summary_total_value));
        // The server's order records delivery method 1 and address id "1", the address at row 1 of
        // the list.
        OrderModel order = serverOrder();
        assertEquals(1, order.getDeliveryInfo().getMethod().getId());
        assertEquals("1", order.getDeliveryInfo().getAddress().getAddressId());

        // The order goes on only once the buy terms are accepted.
        int reviews = server.requestCount("GET orders/review");
        // The terms box is left unchecked here, so continue stops at a message and the review
        // count stays the same.
        a.findViewById(R.id.checkout_button_container).performClick();
        assertEquals(a.getString(R.string.checkout_without_no_terms_acceptance), dialogMessage());
        assertEquals(reviews, server.requestCount("GET orders/review"));
    }

    /**
     * Row 1 of the delivery methods is pick-up in a store.
     */
    @Test
    public void pickUpInAStoreOfTheBrand() throws IOException {
        ShoppingActivity a = checkout(openCart(TWO_LINES));
        a.findViewById(R.id.checkout_select_delivery_container).performClick();
        chooseDeliveryMethod(a, 1);
        waitTop(a, DeliverByShopFragment.class);
        ListView stores = a.findViewById(R.id.fragment_deliver_by_shop_stores_list);
        waitFor(() -> stores.getAdapter() != null);
        // The stub server offers two stores, and the second is picked.
        assertEquals(2, stores.getAdapter().getCount());
        shadowOf(stores).performItemClick(1);
        waitTop(a, CheckoutFragment.class);
        assertEquals("MARE CASCAIS", text(a, R.id.checkout_selected_delivery_store_name));
        // Pick-up shows the free-transport stamp and adds no fee, so the total stays 47.70.
        assertEquals(View.VISIBLE, a.findViewById(R.id.checkout_transportation_free_stamp).getVisibility());
        assertEquals("47.70 €", text(a, R.id.checkout_summary_total_value));
        // The server's order now holds store id 5 as its pick-up store.
        assertEquals(5, serverOrder().getDeliveryInfo().getStore().getId());
    }

    /** Stores that arrive after going back from the pick-up screen leave the delivery screen's bar alone. */
    @Test
    public void storesArrivingAfterLeavingThePickUpScreenAreDropped() throws IOException {
        ShoppingActivity a = checkout(openCart(TWO_LINES));
        a.findViewById(R.id.checkout_select_delivery_container).performClick();
        chooseDeliveryMethod(a, 1);
        // Opens the pick-up screen, which asks for the stores, and leaves it before the reply.
        a.getSupportFragmentManager().executePendingTransactions();
        // Back is pressed before the stores reply arrives, so the reply reaches a screen that has
        // already left.
        a.onBackPressed();
        // Waits until the stores request has reached the server, so its reply has had time to be
        // handled before the check below.
        waitFor(() -> server.requestCount("GET orders/stores") == 1);
        waitTop(a, DeliveryFragment.class);
        // The pick-up screen's GPS action is absent from the toolbar, so the late reply did not
        // add it to the delivery screen's menu.
        assertNull(((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.deliver_by_shop_action_button_enable_gps));
    }

    @Test
    public void taxInformationWithItsAddress() throws IOException {
        ShoppingActivity a = checkout(openCart(TWO_LINES));
        a.findViewById(R.id.checkout_tax_info_container).performClick();
        waitTop(a, TaxInformationFragment.class);
        // The tax number is prefilled from the account's stored tax information.
        assertEquals("123456789", text(a, R.id.tax_info_number_value));

        a.findViewById(R.id.tax_address_button).performClick();
        waitTop(a, TaxInformationAddressFragment.class);
        ListView addresses = a.findViewById(R.id.list);
        waitFor(() -> addresses.getAdapter() != null);
        // Row 3 of the address list is the address whose id is asserted as "2" below.
        shadowOf(addresses).performItemClick(3);
        waitTop(a, TaxInformationFragment.class);
        assertEquals("Calle Mayor 5, Madrid", text(a, R.id.list_address_info));

        // Only the number is asked for: billing goes on without a name.
        ((EditText) a.findViewById(R.id.tax_info_name_value)).setText("");
        ((EditText) a.findViewById(R.id.tax_info_number_value)).setText("999999990");
        // Saving with an empty name and a new number returns to checkout.
        a.findViewById(R.id.checkout_button_container).performClick();
        waitTop(a, CheckoutFragment.class);
        assertEquals("999999990", text(a, R.id.checkout_selected_tax_number));
        assertEquals("Calle Mayor 5, Madrid", text(a, R.id.checkout_selected_tax_address));
        TaxInfo billing = serverOrder().getTaxInfo();
        assertEquals("999999990", billing.getNumber());
        // The server's order holds the new number and the chosen address.
        assertEquals("2", billing.getAddress().getAddressId());
    }

    @Test
    public void voucherThenKnownPromoCodeLowerTheTotal() throws IOException {
        // Each discount step reopens the discounts screen from checkout.
        ShoppingActivity a = checkout(openCart(TWO_LINES));
        ListView vouchers = openDiscounts(a);
        // Ana's used, expired and other-brand vouchers are not offered for these Mare tees.
        assertEquals(1, vouchers.getAdapter().getCount());
        // Picking the one voucher and saving takes 10.00 off: 47.70 − 10.00 = 37.70.
        shadowOf(vouchers).performItemClick(0);
        a.findViewById(R.id.discounts_save_button_container).performClick();
        waitTop(a, CheckoutFragment.class);
        assertEquals("10.00 €", text(a, R.id.checkout_discount_voucher_value));
        assertEquals("37.70 €", text(a, R.id.checkout_summary_total_value));

        openDiscounts(a);
        ((EditText) a.findViewById(R.id.promo_code_edittext)).setText("welcome10");
        a.findViewById(R.id.discounts_save_button_container).performClick();
        waitTop(a, CheckoutFragment.class);
        assertEquals("WELCOME10", text(a, R.id.checkout_selected_discounts_promo_content));
        // The promo code takes the voucher's place: 10% of 47.70 is 4.77, and 47.70 − 4.77 =
        // 42.93, so the two do not add up.
        assertEquals("4.77 €", text(a, R.id.checkout_discount_voucher_value));
        assertEquals("42.93 €", text(a, R.id.checkout_summary_total_value));
        // The server's order total agrees with the screen to within 0.001.
        assertEquals(42.93f, serverOrder().getTotal(), 0.001f);
    }

    @Test
    public void confirmAndPayEndsUnpaidUnlessApprovedThenBackInTheCatalogue() throws IOException {
        // The confirmation total includes the mail fee from toConfirmation: 47.70 + 4.95.
        ShoppingActivity a = toConfirmation(openCart(TWO_LINES));
        assertEquals("52.65 €", text(a, R.id.confirmation_total_value));
        // Purchases are counted first so the final check proves exactly one was added.
        int purchases = purchases();

        // The drop-in stand-in answers as a cancelled drop-in: nothing is posted, nothing shown.
        pay(a, null);
        // No payment request and no dialog: a cancelled drop-in is passed over without a word.
        assertEquals(0, server.requestCount("POST orders/payment"));
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        // A verified card that the server does not approve: the unpaid message, the cart stays.
        pay(a, card(true, true));
        // The server does not yet approve payments, so a verified card still ends with the unpaid
        // message and both cart lines kept.
        waitFor(() -> a.getString(R.string.unsuccessful_payment_message).equals(dialogMessage()));
        assertEquals(2, serverCart(token).getItems().size());

        server.approvePayments(true);
        // The old dialog is dismissed so that dialogMessage reads the next one.
        ShadowDialog.getLatestDialog().dismiss();
        pay(a, card(true, true));
        waitFor(() -> a.getString(R.string.successful_payment_message).equals(dialogMessage()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the success dialog finishes the activity and starts DiscoverActivity; the
        // server cart is then empty and one purchase is recorded.
        waitFor(a::isFinishing);
        assertEquals(DiscoverActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(serverCart(token).getItems().isEmpty());
        assertEquals(purchases + 1, purchases());
    }

    // ---- Rules ----

    @Test
    public void cardIsChargedOnlyWhenItsLiabilityIsShifted() throws IOException {
        // Payments are approved from the start, so any refusal below comes from the app's own 3D
        // Secure check.
        ShoppingActivity a = toConfirmation(openCart(TWO_LINES));
        server.approvePayments(true);
        String failed = a.getString(R.string.payment_3DSecure_card_authentication_error_description);

        // Liability shift possible but not shifted: the card is refused with the authentication
        // error.
        pay(a, card(true, false));
        assertEquals(failed, dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        // Liability shift not even possible: refused the same way, a second error dialog, no
        // payment request and the cart kept.
        pay(a, card(false, false));
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals(failed, dialogMessage());
        assertEquals(0, server.requestCount("POST orders/payment"));
        assertEquals(2, serverCart(token).getItems().size());
    }

    @Test
    public void unknownPromoCodeIsRefused() throws IOException {
        // An unknown code is refused with a toast and the discounts screen stays open.
        ShoppingActivity a = checkout(openCart(TWO_LINES));
        openDiscounts(a);
        ((EditText) a.findViewById(R.id.promo_code_edittext)).setText("NOPE");
        a.findViewById(R.id.discounts_save_button_container).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The promo code NOPE does not exist.", ShadowToast.getTextOfLatestToast());
        assertTrue(top(a) instanceof DiscountsFragment);
        // The server's order total is still the undiscounted 47.70.
        assertEquals(47.70f, serverOrder().getTotal(), 0.001f);
    }

    @Test
    public void emptyCartCannotBeCheckedOut() throws IOException {
        // One line of quantity 1, so a single remove tap brings it to zero.
        ShoppingActivity a = openCart("[{\"article_id\":\"2011\",\"quantity\":1}]");
        ListView list = a.findViewById(R.id.fragment_cart_ui_list);
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.model_cart_item_remove_container).performClick();
        assertEquals("0.00 €", text(a, R.id.shopping_cart_total_price));
        // At 0.00 the checkout button stops being clickable, so no checkout can start from an
        // empty cart.
        assertFalse(a.findViewById(R.id.shopping_cart_check_out_button_container).isClickable());

        editMenu(a);
        // Remove all sends one DELETE, after which the empty-cart placeholder shows and the server
        // cart is empty.
        a.findViewById(R.id.shopping_cart_remove_all_button_container).performClick();
        waitFor(() -> server.requestCount("DELETE carts") == 1);
        settle();
        advance(1000);
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_cart_ph).getVisibility());
        assertTrue(serverCart(token).getItems().isEmpty());
        assertEquals(0, server.requestCount("POST carts/checkout"));
    }

    // ---- Helpers ----

    private static ShoppingWebService api() {
        // Each call builds a fresh service from the application's shared rest adapter, so the
        // tests reach the same server as the app.
        return GNGApplication.restAdapter.create(ShoppingWebService.class);
    }

    /** Ana signs in with the given cart lines, and the drawer opens the cart. */
    private ShoppingActivity openCart(String lines) throws IOException {
        // Sets the token field, then writes the lines before the activity starts so its first cart
        // load sees them.
        token = signIn("ana@example.com", "ana12345").getAccess_token();
        api().updateCart(Globals.BUNDLE, "1", "en", lines, "items", token).execute();
        ShoppingActivity a = Robolectric.buildActivity(ShoppingActivity.class).setup().get();
        // A non-empty total means the cart has loaded and been drawn.
        waitFor(() -> text(a, R.id.shopping_cart_total_price).length() > 0);
        return a;
    }

    /** A guest session, as adding to the cart without signing in leaves, with the given lines. */
    private static LoginResponseModel guestSession(String lines) throws IOException {
        // Static and outside token: the guest's token is returned inside the model, and saving it
        // under session_v2 makes the app start as this guest.
        LoginResponseModel guest = GNGApplication.restAdapter.create(DiscoverWebService.class)
                .anonymousLogin("1", "en", Globals.BUNDLE, "user", Globals.PLATFORM_ID).execute().body().getData();
        TPSettingsUtils.saveObjectToSettings(context(), "session_v2", guest);
        api().updateCart(Globals.BUNDLE, "1", "en", lines, "items", guest.getAccess_token()).execute();
        return guest;
    }

    /**
     * Returns the same activity so that calls chain, as in checkout(openCart(...)).
     */
    private static ShoppingActivity checkout(ShoppingActivity a) {
        a.findViewById(R.id.shopping_cart_check_out_button_container).performClick();
        waitTop(a, CheckoutFragment.class);
        return a;
    }

    /**
     * Waits for exactly two method rows so that row 0 (mail) and row 1 (pick-up) are in place
     * before the tap.
     */
    private static void chooseDeliveryMethod(ShoppingActivity a, int row) {
        waitTop(a, DeliveryFragment.class);
        ListView methods = a.findViewById(R.id.deliveryList);
        waitFor(() -> methods.getChildCount() == 2);
        methods.getChildAt(row).performClick();
    }

    /** Home delivery to Ana's default address. */
    private static void deliverByMail(ShoppingActivity a) {
        // Row 1 of the address list is picked, which the server records as address id "1".
        a.findViewById(R.id.checkout_select_delivery_container).performClick();
        chooseDeliveryMethod(a, 0);
        waitTop(a, DeliverByMailFragment.class);
        ListView addresses = a.findViewById(R.id.list);
        waitFor(() -> addresses.getAdapter() != null);
        shadowOf(addresses).performItemClick(1);
        waitTop(a, CheckoutFragment.class);
    }

    /**
     * Returns the vouchers list once its adapter is set, so callers can count or tap its rows.
     */
    private static ListView openDiscounts(ShoppingActivity a) {
        a.findViewById(R.id.checkout_discounts_container).performClick();
        waitTop(a, DiscountsFragment.class);
        ListView vouchers = a.findViewById(R.id.checkout_discounts_vouchers_list);
        waitFor(() -> vouchers.getAdapter() != null);
        return vouchers;
    }

    /** Checkout with home delivery and the buy terms accepted, on to the confirmation screen. */
    private static ShoppingActivity toConfirmation(ShoppingActivity a) {
        // The terms box is checked directly rather than tapped, which is enough to let continue
        // pass.
        deliverByMail(checkout(a));
        ((CheckBox) a.findViewById(R.id.terms_accept)).setChecked(true);
        a.findViewById(R.id.checkout_button_container).performClick();
        waitTop(a, ConfirmationFragment.class);
        return a;
    }

    /** Taps confirm; the drop-in screen answers with the result (null: as a cancelled drop-in). */
    private static void pay(ShoppingActivity a, DropInResult result) {
        // The clock is advanced first so earlier dialogs and delayed work settle before the
        // confirm tap.
        advance(1000);
        // The result is set before the tap because the drop-in screen gives it when it is set up
        // below.
        DropInActivity.setNextResult(result);
        a.findViewById(R.id.checkout_confirmation_button_container).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult dropIn = shadowOf(a).getNextStartedActivityForResult();
        // A launch for a result also shows up among the plain started activities; draining it here
        // keeps later reads of getNextStartedActivity pointed at the screen started after payment.
        shadowOf(a).getNextStartedActivity();
        DropInActivity screen = Robolectric.buildActivity(DropInActivity.class, dropIn.intent).setup().get();
        // The drop-in's result code and intent are fed back to the shopping activity as if the
        // drop-in had returned.
        shadowOf(a).receiveResult(dropIn.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static DropInResult card(boolean liabilityShiftPossible, boolean liabilityShifted) {
        // The two flags are 3D Secure liability shift possible and liability shift done, the pair
        // the payment rules turn on.
        return new DropInResult(new CardNonce("nonce-card", new ThreeDSecureInfo(liabilityShiftPossible, liabilityShifted, true)));
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when the latest dialog is not an AlertDialog, such as the custom login
        // gate, so comparisons against a message fail instead of throwing.
        return dialog instanceof AlertDialog ? text(dialog.getWindow().getDecorView(), android.R.id.message) : null;
    }

    private static void editMenu(ShoppingActivity a) {
        // The same options item enters and leaves edit mode; leaving it is what saves the cart.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_button_shopping_cart_options));
        advance(1000);
    }

    private static Fragment top(ShoppingActivity a) {
        // Pending transactions are run first so that a fragment just committed counts as the top
        // one.
        a.getSupportFragmentManager().executePendingTransactions();
        return a.getLastFragment();
    }

    private static void waitTop(ShoppingActivity a, Class<? extends Fragment> screen) {
        waitFor(() -> screen.isInstance(top(a)));
        // The extra clock advance lets the new screen finish its delayed setup before the test
        // reads it.
        advance(1000);
    }

    private OrderModel serverOrder() throws IOException {
        // Reads the order as the server now holds it, using the signed-in token.
        return api().updateOrder(Globals.BUNDLE, "en", "items", token).execute().body().getData();
    }

    private int purchases() throws IOException {
        // Counts the entries the purchases service returns for the signed-in token.
        return GNGApplication.restAdapter.create(ProfileWebService.class)
                .getPurchases(Globals.BUNDLE, "1", "en", token, 50, 0).execute().body().getData().size();
    }
}
