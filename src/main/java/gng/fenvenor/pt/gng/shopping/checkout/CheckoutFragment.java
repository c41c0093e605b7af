/*
 * Runs the checkout screen: it shows the chosen delivery method, fiscal (tax) details, promo code
 * or vouchers and the price summary, then sends the order on to confirmation. onAttach stores the
 * host activity, onCreateView inflates the flipper layout and registers an Otto subscriber, and
 * onActivityCreated reads the order from the arguments, finds the views and fills the summary.
 * setContent, run from onActivityCreated and again on every onResume, builds a ShoppingController
 * with this fragment as its callback and asks it for the checkout object. Other screens post bus
 * events that change the selection fields, and setCheckOutData writes those fields and the order
 * into the views.
 */
package gng.fenvenor.pt.gng.shopping.checkout;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.squareup.otto.Subscribe;

import gng.fenvenor.pt.gng.Globals;
import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.animations.Animations;
import gng.fenvenor.pt.gng.database.DeliveryMethod;
import gng.fenvenor.pt.gng.discover.stores.model.Store;
import gng.fenvenor.pt.gng.login.login.LoginResponseModel;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseUIFragment;
import gng.fenvenor.pt.gng.mygng.model.VoucherModel;
import gng.fenvenor.pt.gng.settings.address.model.AddressModel;
import gng.fenvenor.pt.gng.settings.address.model.CountryModel;
import gng.fenvenor.pt.gng.shopping.ShoppingActivity;
import gng.fenvenor.pt.gng.shopping.checkout.confirmation.ConfirmationFragment;
import gng.fenvenor.pt.gng.shopping.checkout.model.CheckoutAddressBusEvent;
import gng.fenvenor.pt.gng.shopping.checkout.model.CheckoutBusEvent;
import gng.fenvenor.pt.gng.shopping.checkout.model.CheckoutVouchersBusEvent;
import gng.fenvenor.pt.gng.shopping.checkout.model.OrderDeliveryModel;
import gng.fenvenor.pt.gng.shopping.checkout.model.OrderModel;
import gng.fenvenor.pt.gng.shopping.checkout.model.TaxInfo;
import gng.fenvenor.pt.gng.shopping.controller.ShoppingController;
import gng.fenvenor.pt.gng.shopping.controller.ShoppingControllerInterface;
import gng.fenvenor.pt.gng.shopping.model.Brand;
import gng.fenvenor.pt.gng.shopping.model.Cart;
import gng.fenvenor.pt.gng.shopping.model.CartArticle;
import gng.fenvenor.pt.gng.shopping.model.CartItem;
import gng.fenvenor.pt.gng.utils.DebouncedOnClickListener;
import gng.fenvenor.pt.gng.utils.DrawableUtils;
import gng.fenvenor.pt.gng.utils.OttoBus;
import gng.fenvenor.pt.gng.utils.Utils;
import gng.fenvenor.pt.gng.utils.analytics.AnalyticsHelper;

import java.util.ArrayList;
import java.util.List;

import pt.fenvenor.utilsminimal.TPSettingsUtils;

public class CheckoutFragment extends BaseUIFragment implements ShoppingControllerInterface
{
    /**
     * Argument key under which onActivityCreated reads the OrderModel, although the name speaks of
     * items.
     */
    public static final String CHECKOUT_ITEMS_KEY = "CHECKOUT_ITEMS_KEY";
    /**
     * This key and the next two name the extras in the bundle handed to the discounts screen.
     */
    public static final String SELECTED_VOUCHERS_KEY = "SELECTED_VOUCHERS_KEY";
    public static final String SELECTED_PROMOCODE_KEY = "SELECTED_PROMOCODE_KEY";
    public static final String ORDER_MODEL_KEY ="ORDER_MODEL_KEY";

    /**
     * Set in onAttach and cleared in onDetach, so it is null whenever the fragment is detached.
     */
    private ShoppingActivity mActivity;
    private ActivityInterface mInter;
    /**
     * A new controller is built on each setContent call and dropped in onDetach.
     */
    private ShoppingController mController;
    /**
     * Anonymous Otto subscriber built once by createEventBusListener; non-null means it has been
     * registered.
     */
    private Object ottoEventListener = null;
    private RelativeLayout selectDeliveryButton;
    private RelativeLayout selectTaxInfoButton;
    private TextView shippingCostFreeView;
    private TextView deliverMethodPh = null;
    private LinearLayout deliverMethodStoreContainer = null;
    private LinearLayout deliverMethodMailContainer = null;
    private LinearLayout taxInformationContainer;
    private View taxInformationSelector;

    /**
     * -1 until a method is known, 0 for home delivery and 1 for store pickup; converted to the
     * controller's method id at the confirm click and back again in setCheckOutData.
     */
    private int deliverMode = -1;
    private Store selectedStore = null;
    private AddressModel selectedAddress = null;
    private AddressModel taxAddress = null;
    /**
     * Both fiscal fields are filled by updateSelectedTaxInformation and passed unchanged to
     * updateOrderToConfirmation.
     */
    private String fiscalNumber = null;
    private String fiscalName = null;
    private String promoCode = null;

    private TextView selectedDiscountsPh = null;
    private LinearLayout selectedDiscountsContainer = null;
    /**
     * Null means nothing has been chosen on this screen yet, which is what lets onActivityCreated
     * restore the order's voucher.
     */
    private List<VoucherModel> selectedVouchers = null;
    private LinearLayout selectedVouchersContainer = null;
    private View selectedDiscountsOverlay = null;

    private TextView subTotalPriceView = null;
    private TextView shippingCostView = null;
    private TextView totalPriceView = null;
    private TextView totalDiscountsView = null;
    private CheckBox termsCheckbox;
    private TextView termsText;
    private InteractiveScrollView scrollContent = null;
    private FrameLayout checkOutButtonContainer = null;
    /**
     * updateSummaryFields and setCheckOutData read this without a null check, so the arguments
     * must supply an order before onActivityCreated finishes.
     */
    private OrderModel orderModel = null;

    private ArrayList<CartItem> items = null;

    /**
     * Passed to the delivery selection screen in its bundle.
     */
    private Brand brand;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The four layouts assigned below are the pages the base class flips between for data,
        // generic error, network error and login error.
        mRootView = (ViewFlipper) inflater.inflate(R.layout.fragment_checkout_ui, container, false);
        errorLayout = mRootView.findViewById(R.id.cart_error_layout);
        errorNetworkLayout = mRootView.findViewById(R.id.cart_error_network_layout);
        dataLayout = mRootView.findViewById(R.id.cart_layout);
        errorLoginLayout = mRootView.findViewById(R.id.error_login_layout);
        // Tapping the generic error page retries by showing the loader and requesting the checkout
        // object again.
        errorLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showLoading();
                mController.updateCheckoutObject();
            }
        });
        // Guarding on the field means a view recreated after onDestroyView does not register a
        // second subscriber object.
        if (ottoEventListener == null) {
            createEventBusListener();
            // The listener is registered on the first view creation and unregistered only in onDestroy.
            // Events that arrive while the view is gone still update the fields.
            OttoBus.getInstance().register(ottoEventListener);
        }
        return mRootView;
    }

    /**
     * Create all events bus listener to communicate with other fragments
     */
    private void createEventBusListener()
    {
        // Otto delivers each posted object to the @Subscribe method whose parameter type matches
        // it, so each overload below handles one kind of event. The handlers change fields only;
        // the views pick up the changes on the next setCheckOutData or updateSummaryFields.
        ottoEventListener = new Object() {
            @Subscribe
            public void receiveContent(String message) {
                // The activity keeps the id of an address deleted elsewhere; whichever selected
                // address carries that id is cleared.
                if (message.equals("checkAddressStatus") ) {
                    if (((ShoppingActivity)getActivity()) != null &&
                            ((ShoppingActivity)getActivity()).getAddressRemovedId() != null) {

                        // The delivery check and the tax check are independent, so one deletion
                        // clears both when the same address serves shipping and billing.
                        if (selectedAddress != null && ((ShoppingActivity)getActivity()).getAddressRemovedId().equals(selectedAddress.getAddressId())){
                            setSelectedMailAddress(null);
                        }
                    }

                    if (((ShoppingActivity)getActivity()) != null &&
                            ((ShoppingActivity)getActivity()).getAddressRemovedId() != null) {

                        if (taxAddress != null && ((ShoppingActivity)getActivity()).getAddressRemovedId().equals(taxAddress.getAddressId())){
                            deleteTaxAddress();
                        }
                    }
                }
            }

            @Subscribe
            public void receiveContent(CheckoutBusEvent event) {
                // Code 0 carries the delivery mode as text, so a non-numeric value makes parseInt
                // throw. Code 1 carries a promo code, and any other code is ignored.
                switch (event.getCode()) {
                    case 0:
                        deliverMode = Integer.parseInt(event.getValue());
                        break;
                    case 1:
                        setPromoCode(event.getValue());
                        break;
                }
            }

            @Subscribe
            public void receiveContent(Store event) {
                // A posted Store becomes the pickup store but leaves deliverMode as it was.
                selectedStore = event;
            }

            @Subscribe
            public void receiveContent(CheckoutAddressBusEvent event) {
                // Only code 0 sets the delivery address; other codes are ignored.
                switch (event.getCode()){
                    case 0:
                        selectedAddress = event.getValue();
                        break;
                }
            }

            @Subscribe
            public void receiveContent(CheckoutVouchersBusEvent event) {
               // Replaces the whole voucher list with this one voucher, because
               // addVouchersToSelected clears the list first.
               addVouchersToSelected(event.getVoucher());
            }

            @Subscribe
            public void receiveContent(OrderModel orderModel) {
                // Replaces the whole order; the summary prices are redrawn only when
                // updateSummaryFields runs again.
                CheckoutFragment.this.orderModel = orderModel;
            }
        };
    }

    /**
     * Start initializing main layout
     */
    private void initView()
    {
        // Clears the action bar menu for this screen before the toolbar is set up.
        mInter.setActionBarMenuResource(0);

        mActivity.addToolBarAnchor();
        mActivity.setActionBarTitle(getResources().getString(R.string.check_out).toUpperCase());
        mActivity.setActionBarBack(true);
        mActivity.showActionBarShadow();

        selectDeliveryButton = (RelativeLayout) mRootView.findViewById(R.id.checkout_select_delivery_container);
        selectTaxInfoButton = (RelativeLayout) mRootView.findViewById(R.id.checkout_tax_info_container);
        deliverMethodPh =  (TextView) mRootView.findViewById(R.id.checkout_select_delivery_ph);
        deliverMethodStoreContainer = (LinearLayout) mRootView.findViewById(R.id.checkout_selected_delivery_store_container);
        deliverMethodMailContainer = (LinearLayout) mRootView.findViewById(R.id.checkout_selected_delivery_mail_container);
        taxInformationContainer = (LinearLayout) mRootView.findViewById(R.id.checkout_selected_tax_info_container);
        taxInformationSelector = (View) mRootView.findViewById(R.id.checkout_select_tax_info);
        selectedDiscountsPh = (TextView) mRootView.findViewById(R.id.checkout_discounts_ph);
        selectedDiscountsContainer = (LinearLayout) mRootView.findViewById(R.id.checkout_selected_discounts_container);
        selectedVouchersContainer = (LinearLayout) mRootView.findViewById(R.id.checkout_selected_vouchers_container);
        totalPriceView = (TextView) mRootView.findViewById(R.id.checkout_summary_total_value);
        subTotalPriceView = (TextView) mRootView.findViewById(R.id.checkout_sub_total_value);
        shippingCostView = (TextView) mRootView.findViewById(R.id.checkout_transportation_fee_value);
        shippingCostFreeView = (TextView) mRootView.findViewById(R.id.checkout_transportation_free_stamp);
        totalDiscountsView = (TextView) mRootView.findViewById(R.id.checkout_discount_voucher_value);
        termsCheckbox = (CheckBox) mRootView.findViewById(R.id.terms_accept);
        termsText = (TextView) mRootView.findViewById(R.id.terms_accept_text);
        selectedDiscountsOverlay = (View) mRootView.findViewById(R.id.checkout_discounts_container);
        checkOutButtonContainer = (FrameLayout) mRootView.findViewById(R.id.checkout_button_container);
        scrollContent = (InteractiveScrollView)mRootView.findViewById(R.id.scroll_checkout_content);

        // The terms text is a formatted string resource with the purchase-terms URL for the
        // current language put into it, rendered as HTML.
        String buyTermsHtml = String.format(getString(R.string.checkout_terms_text), String.format(Globals.URL_BUY_TERMS, Utils.getLanguage()));
        termsText.setText(Html.fromHtml(buyTermsHtml));
        termsText.setClickable(true);
        // A tap anywhere on the text opens the terms in the in-app settings details screen with
        // the same URL and a title, then logs the terms screen view.
        termsText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Bundle settings = new Bundle();
                settings.putString("Settings:url", String.format(Globals.URL_BUY_TERMS, Utils.getLanguage()));
                settings.putString("Settings:title", getString(R.string.checkout_buy_terms));
                mActivity.openFragment(Globals.FRAGMENT.FRAGMENT_SETTINGS_DETAILS.ordinal(), true, settings);
                AnalyticsHelper.getInstance(getActivity().getApplication()).sendScreenName(CheckoutFragment.this.getString(R.string.analytics_view_checkout_terms));
            }
        });
    }

    /**
     * Set main screen content and listeners
     */
    private void setContent()
    {
        // Called from both onActivityCreated and onResume, so each resume drops the old controller
        // and reloads the checkout object with a loader shown.
        mController = new ShoppingController(mActivity, mInter, this, mActivity);
        showLoading();
        mController.updateCheckoutObject();

        // Along with the brand, the bundle carries flags telling the selection screen whether an
        // address and a store are already chosen.
        selectDeliveryButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Bundle settings = new Bundle();
                settings.putParcelable("brand",brand);
                settings.putBoolean("bundle_editing_address",selectedAddress != null);
                settings.putBoolean("bundle_editing_store",selectedStore != null);
                mInter.openFragment(Globals.FRAGMENT.FRAGMENT_SELECT_DELIVERY.ordinal(), true, settings);
            }
        });

        // The analytics label is based on taxAddress alone: fiscal data without an address is
        // logged as an add, not a change.
        selectTaxInfoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Bundle bundle = new Bundle();
                bundle.putParcelable("order", orderModel);
                mInter.openFragment(Globals.FRAGMENT.FRAGMENT_SET_TAX_INFO.ordinal(), true, bundle);
                if (taxAddress != null) {
                    AnalyticsHelper.getInstance(CheckoutFragment.this.getActivity().getApplication()).
                            sendEvent(getString(R.string.analytics_event_category_checkout),
                                    getString(R.string.analytics_event_action_fiscal_information),
                                    getString(R.string.analytics_event_label_change_fiscal_information));
                } else {
                    AnalyticsHelper.getInstance(CheckoutFragment.this.getActivity().getApplication()).
                            sendEvent(getString(R.string.analytics_event_category_checkout),
                                    getString(R.string.analytics_event_action_fiscal_information),
                                    getString(R.string.analytics_event_label_add_fiscal_information));
                }
            }

        });

        // The discounts screen receives the current order, the chosen vouchers and the promo code.
        // putParcelableArrayList needs an ArrayList, hence the cast.
        selectedDiscountsOverlay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Bundle settings = new Bundle();
                settings.putParcelable(CheckoutFragment.ORDER_MODEL_KEY, orderModel);
                settings.putParcelableArrayList(CheckoutFragment.SELECTED_VOUCHERS_KEY, (ArrayList<VoucherModel>)selectedVouchers);
                settings.putString(CheckoutFragment.SELECTED_PROMOCODE_KEY, promoCode);
                mInter.openFragment(Globals.FRAGMENT.FRAGMENT_SELECT_DISCOUNTS.ordinal(), true, settings);
            }
        });

        // Enables or dims the confirm button from the selection held at this moment; it is
        // re-evaluated only on the next setContent.
        setConfirmButtonStatus();
        checkOutButtonContainer.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onDebouncedClick(View view) {

                // Checks run in this order: a delivery target must exist, then the terms must be
                // accepted, then a stored session is needed.
                if (selectedStore == null && selectedAddress == null) {
                    Utils.customDialogGNG(mActivity, getResources().getString(R.string.checkout_no_address_error), getResources().getString(R.string.chekout_without_address), getResources().getString(R.string.ok), null);
                    return;
                }

                if (!termsCheckbox.isChecked()) {
                    // Scrolls to the bottom so the unchecked terms box is in view behind the
                    // dialog.
                    scrollContent.fullScroll(View.FOCUS_DOWN);
                    Utils.customDialogGNG(mActivity, null, getResources().getString(R.string.checkout_without_no_terms_acceptance), getResources().getString(R.string.ok), null);
                    return;
                }

                // With no stored "session_v2" session the tap does nothing and shows no message.
                LoginResponseModel session = TPSettingsUtils.getObjectFromSettings(mActivity, "session_v2", LoginResponseModel.class);
                if (session != null) {

                    // Both ids stay null unless set below and are passed on as null.
                    Integer shipmentId = null;
                    Integer billingId = null;

                    // 1 - store delivery, 0 - home delivery
                    if (deliverMode == 1 && selectedStore != null)
                        shipmentId = selectedStore.getId();
                    else if (deliverMode == 0 && selectedAddress != null)
                        shipmentId = Integer.valueOf(selectedAddress.getAddressId());

                    // The billing id is parsed from the address id string, so a non-numeric id
                    // throws NumberFormatException.
                    if(taxAddress != null)
                        billingId = Integer.valueOf(taxAddress.getAddressId());

                    // Mode 1 (store) becomes method id 2 and any other mode becomes 1. Store
                    // pickup sends (2, store id) and home delivery sends (1, address id). This is
                    // the inverse of the mapping in setCheckOutData.
                    final String token = session.getAccess_token();
                    //Update cart to confirmation screen
                    mController.updateOrderToConfirmation(token, deliverMode == 1 ? 2 : 1, shipmentId, billingId, fiscalName, fiscalNumber);
                }
            }
        });

        // Reaching either end of the scroll plays an 800 ms bounce on the whole content.
        scrollContent.setOnBottomReachedListener(new InteractiveScrollView.OnBottomReachedListener() {
            @Override
            public void onBottomReached() {
                Log.e("BOTTOM", "REACHED");
                YoYo.with(new Animations.SmoothBounceAnimator()).duration(800).playOn(scrollContent);
            }
        });

        scrollContent.setOnTopReachedListener(new InteractiveScrollView.OnTopReachedListener() {
            @Override
            public void onTopReached() {
                Log.e("TOP", "REACHED");
                YoYo.with(new Animations.SmoothBounceAnimator()).duration(800).playOn(scrollContent);
            }
        });
    }

    /*
	 * Verify if it is possible to enable button to check out
	 * */
    private void setConfirmButtonStatus()
    {
        // Both branches replay the same fade-in. Only the background differs: a solid disabled
        // colour here, the button drawable when a store or address is set.
        if (selectedStore == null && selectedAddress == null) {

            // Being non-clickable is what marks the disabled state. The next call re-enables
            // the button once a selection exists.
            checkOutButtonContainer.setClickable(false);
            checkOutButtonContainer.setFocusable(false);
            YoYo.with(Techniques.FadeIn).duration(400).playOn(checkOutButtonContainer);
            checkOutButtonContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.disabled_red_button));
        } else {
            checkOutButtonContainer.setClickable(true);
            checkOutButtonContainer.setFocusable(true);
            YoYo.with(Techniques.FadeIn).duration(400).playOn(checkOutButtonContainer);
            DrawableUtils.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.check_out_button_background), checkOutButtonContainer);
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registration in onCreateView, so the subscriber outlives view destruction
        // and stays active until the fragment itself is destroyed.
        if (ottoEventListener != null)
            OttoBus.getInstance().unregister(ottoEventListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Each value is taken from the arguments only while the field is still null. An order
        // received later over the bus or from confirmation therefore survives view recreation
        // instead of being reset to the original arguments.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (items == null)
                items = bundle.getParcelableArrayList("CART_ITEMS_KEY");

            if (orderModel == null)
                orderModel = (OrderModel) bundle.getParcelable(CHECKOUT_ITEMS_KEY);

            if (brand == null) {
                brand = bundle.getParcelable("brand");
            }


        }
        // Must come before updateSummaryFields and setContent, which use the views found here.
        initView();

        // Restores the order's voucher only when this screen has no promo code and no voucher list
        // of its own yet.
        if (promoCode == null && selectedVouchers == null && orderModel != null && orderModel.getVoucher() != null) {
            updateVouchersAndPromoFromServer();
        }

        // Fills prices from the argument order right away, before the controller has answered.
        updateSummaryFields();
        setContent();
        AnalyticsHelper.getInstance(getActivity().getApplication()).sendScreenName(getString(R.string.analytics_view_checkout));
    }

    /**
     * Splits the order's single voucher into either the promo code field or a one-item voucher
     * list.
     */
    private void updateVouchersAndPromoFromServer() {
        List<VoucherModel> vouchers = new ArrayList<>();
        VoucherModel voucherModel = orderModel.getVoucher();

        // A type id of "3" marks a promo code. Any other non-null type is treated as a voucher,
        // and a voucher with a null type is ignored.
        if (voucherModel.getType() != null && TextUtils.equals(voucherModel.getType().getId(), "3")) { //3 - CODE
            promoCode = voucherModel.getPromoCode();
        } else if (voucherModel.getType() != null){
            vouchers.add(voucherModel);
        }

        // selectedVouchers stays null when nothing was added, so the null check in
        // onActivityCreated can pass again on the next call.
        if (vouchers.size() > 0) {
            this.selectedVouchers = vouchers;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Returning from a selection screen passes through here, which re-requests the checkout
        // object.
        setContent();
    }

    /**
     * Set the selected shipment view in function of the previous selected method
     *
     */
    private void updateSelectedDelivery(int method)
    {
        // Method 0 hides the store card and shows the address card, or the placeholder when no
        // address is set. Method 1 shows the store card. Any other value, including -1, leaves the
        // views unchanged.
        if (method == 0) { // HOME_DELIVERY
            deliverMethodStoreContainer.setVisibility(View.GONE);
            if (selectedAddress == null) {
                deliverMethodMailContainer.setVisibility(View.GONE);
                deliverMethodPh.setVisibility(View.VISIBLE);
            } else {
                updateByMailContainer();
                deliverMethodPh.setVisibility(View.GONE);
                deliverMethodMailContainer.setVisibility(View.VISIBLE);
                // The slide-in replays every time this branch runs with an address.
                YoYo.with(Techniques.SlideInDown).duration(500).interpolate(new DecelerateInterpolator()).playOn(deliverMethodMailContainer);
            }
        } else if (method == 1) {     // STORE_DELIVERY
            // Card text is filled first. updateStoreContainer returns early with no store, and the
            // card then keeps whatever text it had.
            updateStoreContainer();
            deliverMethodMailContainer.setVisibility(View.GONE);
            // The slide-in plays only when the card was not already visible, so a repeated call
            // does not replay it.
            if (deliverMethodStoreContainer.getVisibility() != View.VISIBLE){
                deliverMethodPh.setVisibility(View.GONE);
                deliverMethodStoreContainer.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.SlideInDown).duration(500).interpolate(new DecelerateInterpolator()).playOn(deliverMethodStoreContainer);
            }
        }
    }

    /**
     * Update values and views from store container
     */
    private void updateStoreContainer()
    {
        // Leaves the card text untouched when no store is set.
        if(selectedStore == null)
            return;

        ((TextView) deliverMethodStoreContainer.findViewById(R.id.checkout_selected_delivery_store_name)).setText(selectedStore.getName().toUpperCase());
        ((TextView) deliverMethodStoreContainer.findViewById(R.id.checkout_selected_delivery_store_address)).setText(selectedStore.getAddress());
        ((TextView) deliverMethodStoreContainer.findViewById(R.id.checkout_selected_delivery_store_city)).setText(selectedStore.getCity());
        // The postal code is prefixed only when present: code "1234-567" and location "Town" give
        // "1234-567 Town", while an empty code gives "Town".
        if (!TextUtils.isEmpty(selectedStore.getPostal_code()))
            ((TextView) deliverMethodStoreContainer.findViewById(R.id.checkout_selected_delivery_store_postal_code)).setText(selectedStore.getPostal_code() + " " + selectedStore.getLocation());
        else
            ((TextView) deliverMethodStoreContainer.findViewById(R.id.checkout_selected_delivery_store_postal_code)).setText(selectedStore.getLocation());
    }
    /**
     * Update values and views from mail container
     */
    private void updateByMailContainer()
    {
        // Leaves the card text untouched when no address is set.
        if(selectedAddress == null)
            return;

        ((TextView) deliverMethodMailContainer.findViewById(R.id.checkout_selected_delivery_mail_name)).setText(selectedAddress.getFirstName() + " " + selectedAddress.getLastName());
        ((TextView) deliverMethodMailContainer.findViewById(R.id.checkout_selected_delivery_mail_address)).setText(selectedAddress.getStreet() + ", " + selectedAddress.getCity());
        ((TextView) deliverMethodMailContainer.findViewById(R.id.checkout_selected_delivery_mail_city)).setText(selectedAddress.getPostcode() + " " + selectedAddress.getCity() + " - " + selectedAddress.getCountry().getName());

        // With prefix "44" and number "123" the line reads "+44 123 | " followed by the e-mail.
        // Without a prefix the "+" part is left out.
        if (selectedAddress.getPrefix() != null)
            ((TextView) deliverMethodMailContainer.findViewById(R.id.checkout_selected_delivery_mail_postal_code)).setText("+"+ selectedAddress.getPrefix() + " " + selectedAddress.getNumber() + " | " + selectedAddress.getEmail());
        else
            ((TextView) deliverMethodMailContainer.findViewById(R.id.checkout_selected_delivery_mail_postal_code)).setText(selectedAddress.getNumber() + " | " + selectedAddress.getEmail());
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Fields set in onAttach and setContent are dropped so a detached fragment no longer holds
        // the activity or the controller.
        mActivity = null;
        mController = null;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The host must be both a ShoppingActivity and an ActivityInterface, or these casts throw
        // ClassCastException.
        mActivity = (ShoppingActivity)activity;
        mInter = (ActivityInterface)activity;
    }

    /*
	 * Interface Callbacks
	 * */
    @Override
    public void removeItemFromAdapter(int position) {}

    /**
     * This callback and the ones around it have empty bodies. Among the controller callbacks, only
     * setCheckOutData and updateOrderToConfirmationSuccessful do anything on this screen.
     */
    @Override
    public void removeCartFromAdapter() {}

    @Override
    public void hideRemoveOptions() {}

    @Override
    public void openSizePanel() {}

    @Override
    public void setCartModelsDetails(Cart cart) {}


    @Override
    public void setDeliveryMethods(ArrayList<DeliveryMethod> deliveryMethods) {}

    @Override
    public void onValidShipment(OrderModel orderModel) {}

    @Override
    public void onValidBilling(OrderModel orderModel) {}

    @Override
    public void launchCheckOut(OrderModel orderModel) {}

    @Override
    public void setSelectedArticleSizes(List<CartArticle> articles) {}

    /*
     * Fill all inputs with checkout model
     * */
    @Override
    public void setCheckOutData()
    {
        // Both calls share the discounts placeholder. With a promo code and no vouchers, the first
        // call hides it and the second matches neither of its branches, so it stays hidden. With
        // vouchers and no promo, the first call shows it and the second hides it again.
        updateSelectedDiscounts(promoCode);
        updateSelectedVouchers(promoCode);
        // orderModel is dereferenced here, so this callback requires it to be set.
        updateSelectedTaxInformation(orderModel.getTaxInfo());
        OrderDeliveryModel deliveryInfo = orderModel.getDeliveryInfo();
        if(orderModel != null && deliveryInfo != null){
            /**Verifies if user already selected one delivery method before*/
            selectedAddress = deliveryInfo.getAddress();
            selectedStore = deliveryInfo.getStore();

            // Method id 2 maps to store pickup (1) and any other id to home delivery (0).
            // getMethod() must be non-null.
            deliverMode = deliveryInfo.getMethod().getId() == 2 ? 1 : 0;
            updateSelectedDelivery(deliverMode);
        }

        // Runs last so the prices match the order the views were just filled from.
        updateSummaryFields();
    }

    @Override
    public void updateOrderToConfirmationSuccessful(OrderModel orderModel) {
        // Keeps the order the controller returned so the confirmation screen receives the updated
        // version.
        CheckoutFragment.this.orderModel = orderModel;

        launchConfirmation();
    }

    @Override
    public void setTaxInfo(String taxName, String taxNumber, String taxCountry, AddressModel data) {

    }

    @Override
    public void setAllCountries(List<CountryModel> countryInfo) {

    }

    /**
     * Launch send to confirmation to end checkout process
     */
    public void launchConfirmation()
    {
        // Without an order nothing opens, and the tap that led here gives no feedback.
        if(orderModel != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable(ConfirmationFragment.ORDER_MODEL_KEY, orderModel);
            mInter.openFragment(Globals.FRAGMENT.FRAGMENT_CONFIRMATION.ordinal(), true, bundle);
        }
    }

    /**
     * Update tax information on UI from the given tax info, or show the
     * default selector when there is none
     */
    private void updateSelectedTaxInformation(TaxInfo taxInfo)
    {
        // With no info, or with both name and number empty, the selector is shown. The fiscal
        // fields and taxAddress then keep their earlier values.
        if(taxInfo == null || (TextUtils.isEmpty(taxInfo.getName()) && TextUtils.isEmpty(taxInfo.getNumber()))){
            showDefaultTaxInformation();
            return;
        }

        this.fiscalNumber = taxInfo.getNumber();
        // A number-only entry stores "--" as the fiscal name for the controller, while the name
        // view below still shows the empty name.
        if (!TextUtils.isEmpty(taxInfo.getName()))
            this.fiscalName = taxInfo.getName();
        else
            this.fiscalName = "--";

        this.taxAddress = taxInfo.getAddress();
        taxInformationSelector.setVisibility(View.GONE);
        taxInformationContainer.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.SlideInDown).duration(500).playOn(taxInformationContainer);

        ((TextView)taxInformationContainer.findViewById(R.id.checkout_selected_tax_name)).setText(taxInfo.getName());
        ((TextView)taxInformationContainer.findViewById(R.id.checkout_selected_tax_number)).setText(taxInfo.getNumber());

        // The address lines appear only when the tax info carries an address; otherwise the else
        // branch hides all three.
        if (taxAddress != null) {
            ((TextView) taxInformationContainer.findViewById(R.id.checkout_selected_tax_address)).setText(taxAddress.getStreet() + ", " + taxAddress.getCity());
            ((TextView) taxInformationContainer.findViewById(R.id.checkout_selected_tax_postcode)).setText(taxAddress.getPostcode() + " " + taxAddress.getCity() + " - " + taxAddress.getCountry().getName());

            if (taxAddress.getPrefix() != null)
                ((TextView) taxInformationContainer.findViewById(R.id.checkout_selected_tax_contacts)).setText("+" + taxAddress.getPrefix() + " " + taxAddress.getNumber() + " | " + taxAddress.getEmail());
            else
                ((TextView) taxInformationContainer.findViewById(R.id.checkout_selected_tax_contacts)).setText(taxAddress.getNumber() + " | " + taxAddress.getEmail());

            // Only the address view is checked because the three views are always shown or hidden
            // together, so one stands for all.
            if (taxInformationContainer.findViewById(R.id.checkout_selected_tax_address).getVisibility() == View.GONE){
                taxInformationContainer.findViewById(R.id.checkout_selected_tax_address).setVisibility(View.VISIBLE);
                taxInformationContainer.findViewById(R.id.checkout_selected_tax_postcode).setVisibility(View.VISIBLE);
                taxInformationContainer.findViewById(R.id.checkout_selected_tax_contacts).setVisibility(View.VISIBLE);
            }

        } else {
            taxInformationContainer.findViewById(R.id.checkout_selected_tax_address).setVisibility(View.GONE);
            taxInformationContainer.findViewById(R.id.checkout_selected_tax_postcode).setVisibility(View.GONE);
            taxInformationContainer.findViewById(R.id.checkout_selected_tax_contacts).setVisibility(View.GONE);
        }
    }

    private void showDefaultTaxInformation() {
        taxInformationContainer.setVisibility(View.GONE);
        taxInformationSelector.setVisibility(View.VISIBLE);
    }

    /**
     * Update selected vouchers on UI
     */
    private void updateSelectedVouchers(String promoCode)
    {
        // There are three cases. With neither a promo code nor vouchers, the placeholder is shown
        // and the list hidden. With vouchers, the list is shown. With a promo code only, nothing
        // changes here and updateSelectedDiscounts decides.
        if ((promoCode == null || promoCode.equals("")) && (selectedVouchers == null || selectedVouchers.size() == 0))    //Check if is any empty
        {
            selectedDiscountsPh.setVisibility(View.VISIBLE);
            selectedVouchersContainer.setVisibility(View.GONE);
        } else if (selectedVouchers != null && selectedVouchers.size() > 0)
        {
            selectedDiscountsPh.setVisibility(View.GONE);
            selectedVouchersContainer.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.SlideInDown).duration(500).playOn(selectedVouchersContainer);
            updateVouchersListItems();
        }
    }

    private void updateVouchersListItems()
    {
        // A new adapter is built on each call over the live selectedVouchers list.
        CheckoutSelectedVouchersAdapter vouchersAdapter = new CheckoutSelectedVouchersAdapter(mActivity, R.layout.checkout_selected_voucher_row, selectedVouchers);
        ListView innerListView = (ListView) mRootView.findViewById(R.id.checkout_selected_vouchers_list);
        innerListView.setAdapter(vouchersAdapter);
        // Fixes the list height to the sum of its rows so every voucher shows without the list
        // scrolling by itself.
        setListViewHeightBasedOnChildren(innerListView);
        innerListView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Returning false leaves every touch unconsumed, so it goes on to the list's
                // normal handling.
                return false;
            }
        });
        vouchersAdapter.notifyDataSetChanged();
    }

    /**
     * Adjust the list's height to fit all of its items
     */
    public static void setListViewHeightBasedOnChildren(ListView listView)
    {
        ListAdapter listAdapter = listView.getAdapter();
        // Without an adapter the height is left as it was.
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        View listItem = null;
        // The width spec uses the list's current width, which is 0 before the list has been laid
        // out.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row is passed back as the convertView, so the adapter may reuse one
            // view to measure every row.
            listItem = listAdapter.getView(i, listItem, listView);
            if (i == 0)
            {
                ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(widthMeasureSpec, ViewGroup.LayoutParams.WRAP_CONTENT);
                listItem.setLayoutParams(lParams);
            }
            listItem.measure(widthMeasureSpec, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Row heights plus one divider between each pair of rows: three rows of 100 px with a 2 px
        // divider give 300 + 2 × 2 = 304 px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    private void updateSelectedDiscounts(String promoCode)
    {
        // A null or empty code counts as no promo code.
        if (promoCode == null || promoCode.equals(""))
        {
            selectedDiscountsPh.setVisibility(View.VISIBLE);
            selectedDiscountsContainer.setVisibility(View.GONE);
        } else
        {
            selectedDiscountsPh.setVisibility(View.GONE);
            selectedDiscountsContainer.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.SlideInDown).duration(500).playOn(selectedDiscountsContainer);
            // updateDiscountsContainer reads the field rather than this parameter, so the two must
            // hold the same value, as they do at the one call in setCheckOutData.
            updateDiscountsContainer();
        }

    }

    private void updateDiscountsContainer()
    {
        (( TextView)selectedDiscountsContainer.findViewById(R.id.checkout_selected_discounts_promo_content)).setText(this.promoCode.toUpperCase());
    }


    /**
     * Set Deliver mode on fragment
     */
    @Deprecated
    public void setDeliverMode(int deliverMode)
    {
        // Only stores the mode; the delivery views change on the next updateSelectedDelivery call.
        this.deliverMode = deliverMode;
    }

    /**
     * Set store object selected to send in shipment model
     */
    @Deprecated
    public void setSelectedStore(Store store)
    {
        this.selectedStore = store;
    }

    /**
     * Stores the code only; the promo views refresh on the next setCheckOutData.
     */
    public void setPromoCode(String promoCode) { this.promoCode = promoCode; }

    public void setSelectedMailAddress(AddressModel address)
    {
        // Stores the address only. Passing null, as the address-removal event does, clears the
        // delivery address without touching the views.
        this.selectedAddress = address;
    }

    /**
     * Creates the list on first use and skips a null voucher. A null voucher still leaves an
     * empty, non-null list, which stops onActivityCreated from restoring the order's voucher.
     */
    public synchronized void addVoucherToSelected(VoucherModel voucher)
    {
        if (this.selectedVouchers == null)
        {
            this.selectedVouchers = new ArrayList<>();
        }
        if (voucher != null)
            this.selectedVouchers.add(voucher);
    }

    /**
     * Replaces the whole selection with one voucher: the list is cleared, or created, before the
     * add.
     */
    public void addVouchersToSelected(VoucherModel voucher)
    {
        if (this.selectedVouchers == null)
            this.selectedVouchers = new ArrayList<>();
        else
            this.selectedVouchers.clear();

        addVoucherToSelected(voucher);
    }

    /**
     * Replaces the selection with the given list and, when one is passed, the order too. vouchers
     * must be non-null because its size is read.
     */
    public void addVouchersToSelected(List<VoucherModel> vouchers, OrderModel orderModel) {
        if (orderModel != null)
            this.orderModel = orderModel;

        if (this.selectedVouchers == null)
            this.selectedVouchers = new ArrayList<>();
        else
            this.selectedVouchers.clear();

        for (int i = 0; i < vouchers.size(); i++)
            addVoucherToSelected(vouchers.get(i));
    }

    /**
     * Update all the fields in the summary from the order model
     */
    private void updateSummaryFields()
    {
        //Update Shipping Costs
        if(orderModel.getShippingCosts() == 0){
            // A shipping cost of exactly 0 shows the free stamp in place of a price.
            shippingCostFreeView.setVisibility(View.VISIBLE);
            shippingCostView.setVisibility(View.GONE);
        }else{
            // "%.2f" uses the device's default locale, so a cost of 4.5 shows as "4.50 €" or "4,50
            // €" depending on its decimal separator.
            shippingCostView.setText(String.format("%.2f", orderModel.getShippingCosts()) + " €");
            shippingCostView.setVisibility(View.VISIBLE);
            shippingCostFreeView.setVisibility(View.GONE);
        }

        //Update Total Price
        totalPriceView.setText(String.format("%.2f", orderModel.getTotal()) + " €");
        totalDiscountsView.setText(orderModel != null ? String.format("%.2f", orderModel.getDiscounts()) + " €" : null);
        subTotalPriceView.setText(String.format("%.2f", orderModel.getSubTotal()) + " €");
    }

    public List<VoucherModel> getSelectedVouchers()
    {
        // Returns the live list itself, so changes made by the caller show up here.
        return selectedVouchers;
    }

    public void setSelectedVouchers(List<VoucherModel> selectedVouchers)
    {
        // Keeps the caller's list itself; later adds and clears in this class change that same
        // list.
        this.selectedVouchers = selectedVouchers;
    }

    public AddressModel getTaxAddress() {
        return taxAddress;
    }

    public void setTaxAddress(AddressModel taxAddress) {
        this.taxAddress = taxAddress;
    }

    public void deleteTaxAddress() {
        // Clears only the address. The fiscal name and number and the tax views keep their values
        // until updateSelectedTaxInformation runs again.
        this.taxAddress = null;
    }

}
