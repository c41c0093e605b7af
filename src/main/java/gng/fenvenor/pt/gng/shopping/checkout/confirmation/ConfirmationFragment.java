/*
 * Builds the checkout summary screen from an OrderModel taken from the fragment arguments, then
 * runs card payment when the confirm button is pressed. initView fills product rows, totals,
 * shipping, delivery, payment and tax sections. The confirm click asks ConfirmationController for
 * a payment client token using the stored session token. The token callback launches the drop-in
 * payment activity with 3D Secure, and its result comes back to onActivityResult. Card nonces must
 * show a liability shift before the nonce is posted through the controller, which then reports
 * through the success and error dialog callbacks. The host activity and controller references are
 * set in onAttach and setContent and cleared in onDetach, and every callback checks isAdded first.
 */
package gng.fenvenor.pt.gng.shopping.checkout.confirmation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.braintreepayments.api.dropin.DropInRequest;
import com.braintreepayments.api.dropin.DropInResult;
import com.braintreepayments.api.models.CardNonce;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.braintreepayments.api.models.ThreeDSecureInfo;
import com.braintreepayments.api.models.ThreeDSecureRequest;
import com.bumptech.glide.Glide;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.database.DeliveryMethod;
import gng.fenvenor.pt.gng.login.login.LoginResponseModel;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseUIFragment;
import gng.fenvenor.pt.gng.settings.address.model.AddressModel;
import gng.fenvenor.pt.gng.shopping.ShoppingActivity;
import gng.fenvenor.pt.gng.shopping.checkout.confirmation.controller.ConfirmationController;
import gng.fenvenor.pt.gng.shopping.checkout.confirmation.controller.ConfirmationControllerInterface;
import gng.fenvenor.pt.gng.shopping.checkout.model.OrderDeliveryModel;
import gng.fenvenor.pt.gng.shopping.checkout.model.OrderModel;
import gng.fenvenor.pt.gng.shopping.checkout.model.TaxInfo;
import gng.fenvenor.pt.gng.shopping.model.CartArticle;
import gng.fenvenor.pt.gng.shopping.model.CartItem;
import gng.fenvenor.pt.gng.utils.DebouncedOnClickListener;
import gng.fenvenor.pt.gng.utils.DrawableUtils;
import gng.fenvenor.pt.gng.utils.Utils;
import gng.fenvenor.pt.gng.utils.analytics.AnalyticsHelper;

import pt.fenvenor.utilsminimal.TPSettingsUtils;

public class ConfirmationFragment extends BaseUIFragment implements ConfirmationControllerInterface{

    /**
     * Callers put a parcelable OrderModel in the arguments under this key. initView requires it to
     * be present.
     */
    public static String ORDER_MODEL_KEY = "ORDER_MODEL_KEY";

    /**
     * Request code that tags the drop-in launch, so onActivityResult can tell its result from
     * others passed to super.
     */
    private static final int DROP_IN_REQUEST = 100;
    private static final String TAG = "ConfirmationFragment";
    private ConfirmationController mController;
    private ShoppingActivity mActivity;
    private OrderModel orderModel = null;
    private String mClientToken;
    private ActivityInterface mInter;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a ShoppingActivity that also implements ActivityInterface, or these
        // casts throw ClassCastException.
        this.mActivity = (ShoppingActivity) context;
        this.mInter = (ActivityInterface) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root must be a ViewFlipper, and the four layout fields are inherited from
        // BaseUIFragment.
        mRootView = (ViewFlipper) inflater.inflate(R.layout.fragment_confirmation_ui, container, false);
        errorLayout = mRootView.findViewById(R.id.cart_error_layout);
        errorNetworkLayout = mRootView.findViewById(R.id.cart_error_network_layout);
        dataLayout = mRootView.findViewById(R.id.cart_layout);
        errorLoginLayout = mRootView.findViewById(R.id.error_login_layout);
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle b = this.getArguments();
        if(b != null){
            // Without arguments orderModel stays null, and every later read of it in initView
            // depends on this assignment.
            orderModel = b.getParcelable(ORDER_MODEL_KEY);
        }

        // Loading is shown first, and showData is called only at the end of initView. If the order
        // has no delivery info, the early return leaves the loading state in place.
        showLoading();
        setContent();

        if (getActivity() != null) {
            AnalyticsHelper.getInstance(getActivity().getApplication()).sendScreenName(getString(R.string.analytics_view_checkout_resume));
        }
    }

    private void setContent() {
        // The controller gets this fragment as its ConfirmationControllerInterface, whose
        // overrides below take the token and payment results.
        mController = new ConfirmationController(mActivity, mInter, this);
        initView();
    }

    private void initView() {
        mInter.setActionBarMenuResource(0);
        mActivity.addToolBarAnchor();
        mActivity.setActionBarTitle(getResources().getString(R.string.check_out).toUpperCase());
        mActivity.setActionBarBack(true);
        mActivity.showActionBarShadow();

        LinearLayout productsContainer = mRootView.findViewById(R.id.confirmation_products_container);
        buildProductsList(productsContainer);

        TextView subTotalValue =  mRootView.findViewById(R.id.confirmation_sub_total_value);
        subTotalValue.setText(formatPrice(orderModel.getSubTotal()));

        TextView totalValue = mRootView.findViewById(R.id.confirmation_total_value);
        totalValue.setText(formatPrice(orderModel.getTotal()));

        TextView discountsValue = mRootView.findViewById(R.id.confirmation_discount_voucher_value);
        discountsValue.setText(formatPrice(orderModel.getDiscounts()));

        bindShippingInfo();

        // Everything after this point needs delivery info. Without it, the payment detail,
        // address, tax, confirm button and showData are all skipped.
        OrderDeliveryModel deliveryInfo = orderModel.getDeliveryInfo();
        if(deliveryInfo == null) {
            return;
        }

        bindPaymentDetail(deliveryInfo);
        bindConfirmationDeliveryInfo(deliveryInfo.getAddress());
        bindTaxInfo(orderModel.getTaxInfo());

        FrameLayout confirmationButton = mRootView.findViewById(R.id.checkout_confirmation_button_container);
        confirmationButton.setOnClickListener(getConfirmationButtonClickListener());

        showData();
    }

    private DebouncedOnClickListener getConfirmationButtonClickListener() {
        return new DebouncedOnClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The session is read from the "session_v2" settings entry. With no session the
                // click does nothing.
                LoginResponseModel session = TPSettingsUtils.getObjectFromSettings(mActivity, "session_v2", LoginResponseModel.class);
                if(session != null) {
                    String token = session.getAccess_token();
                    // Starts the payment flow, which continues in
                    // onBraintreeClientAccessTokenReceived once the client token arrives.
                    mController.getBraintreeClientToken(token);
                }
            }
        };
    }

    private void buildProductsList(LinearLayout container) {
        LayoutInflater layoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (orderModel.getItems() != null) {
            for (CartItem item: orderModel.getItems()) {
                // Each row is inflated unattached and only added to the container once all its
                // fields are set.
                View viewCartItem = layoutInflater.inflate(R.layout.invoice_product_item, container, false);
                loadArticleImage(item, viewCartItem);

                CartArticle article = item.getArticle();
                TextView productTitle = viewCartItem.findViewById(R.id.product_title);
                productTitle.setText(article.getModel().getName());

                TextView productQuantity = viewCartItem.findViewById(R.id.product_quantity);
                productQuantity.setText(String.valueOf(item.getAmount()));

                TextView productSubTotal = viewCartItem.findViewById(R.id.product_sub_total);
                // The line total is unit price times quantity, for example 12.5 × 3 = 37.5, shown
                // as "37.50 €".
                productSubTotal.setText(formatPrice(item.getPrice() * item.getAmount()));

                TextView productStore = viewCartItem.findViewById(R.id.product_store);
                productStore.setText(article.getModel().getBrand().getName());

                TextView productUnitPrice = viewCartItem.findViewById(R.id.product_unit_price);
                productUnitPrice.setText(formatPrice(item.getPrice()));

                TextView productRef = viewCartItem.findViewById(R.id.product_reference);
                productRef.setText(getRefAndSize(article));

                container.addView(viewCartItem);
            }
        }
    }

    private void bindShippingInfo() {
        // A positive cost shows the price and clears the stamp background, color and padding that
        // the free branch may have put on this same view. Zero or less shows a tinted
        // free-shipping stamp instead.
        if (orderModel.getShippingCosts() > 0) {
            TextView shippingValue = mRootView.findViewById(R.id.confirmation_shipping_value);
            shippingValue.setText(formatPrice(orderModel.getShippingCosts()));
            shippingValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.invoice_prices_text_size));
            shippingValue.setBackgroundResource(0);
            shippingValue.setTextColor(Color.BLACK);
            shippingValue.setPadding(0, 0, 0, 0);
        } else {
            TextView shippingValue = mRootView.findViewById(R.id.confirmation_shipping_value);
            int color = ContextCompat.getColor(getContext(), R.color.gngPink);
            Drawable shippingBackground = DrawableUtils.tintDrawable(ContextCompat.getDrawable(getContext(), R.drawable.stamp_border), color);
            DrawableUtils.setBackground(shippingBackground, shippingValue);
            shippingValue.setTextColor(color);
            shippingValue.setText(getString(R.string.free_shipping));
        }
    }

    private void bindPaymentDetail(OrderDeliveryModel deliveryInfo) {
        DeliveryMethod deliveryMethod = deliveryInfo.getMethod();
        if (deliveryMethod != null) {
            TextView paymentValue = mRootView.findViewById(R.id.confirmation_payment_detail_type);
            paymentValue.setText(deliveryMethod.getName());
        }

        // With no store, the recipient's first and last name from the delivery address is shown. A
        // named store shows its name, and a store without a name shows "--".
        if(deliveryInfo.getStore() == null) {
            TextView participantName = mRootView.findViewById(R.id.confirmation_payment_detail_value);
            participantName.setText(deliveryInfo.getAddress().getFirstName() + " " + deliveryInfo.getAddress().getLastName());
        } else if(deliveryInfo.getStore().getName() != null) {
            TextView participantName = mRootView.findViewById(R.id.confirmation_payment_detail_value);
            participantName.setText(deliveryInfo.getStore().getName());
        } else {
            TextView participantName = mRootView.findViewById(R.id.confirmation_payment_detail_value);
            participantName.setText("--");
        }
    }

    private void bindConfirmationDeliveryInfo(AddressModel addressModel) {
        if (addressModel != null) {
            TextView deliveryAddress = mRootView.findViewById(R.id.confirmation_delivery_address);
            deliveryAddress.setText(addressModel.getStreet() + ", " + addressModel.getCity());

            TextView deliveryPostcode = mRootView.findViewById(R.id.confirmation_delivery_postcode);
            // Reads as postcode, city, then country name, for example "1000 City - Country", and
            // needs getCountry() to be set.
            deliveryPostcode.setText(addressModel.getPostcode() + " " + addressModel.getCity() + " - " + addressModel.getCountry().getName());

            // With a dialling prefix such as 351 the line becomes "+351 number | email". Without
            // one, the number is shown unchanged.
            if(addressModel.getPrefix() != null) {
                TextView deliveryContacts = mRootView.findViewById(R.id.confirmation_delivery_contacts);
                deliveryContacts.setText("+" + addressModel.getPrefix() + " " + addressModel.getNumber() + " | " + addressModel.getEmail());
            } else {
                TextView deliveryContacts = mRootView.findViewById(R.id.confirmation_delivery_contacts);
                deliveryContacts.setText(addressModel.getNumber() + " | " + addressModel.getEmail());
            }
        }
    }

    private void bindTaxInfo(TaxInfo taxInfo) {
        if (taxInfo != null) {
            TextView taxName = mRootView.findViewById(R.id.confirmation_payment_info_value);
            taxName.setText(taxInfo.getName());

            TextView taxNumber = mRootView.findViewById(R.id.confirmation_payment_info_tax_number);
            taxNumber.setText(taxInfo.getNumber());

            AddressModel address = taxInfo.getAddress();
            if (address != null) {
                TextView taxAddress = mRootView.findViewById(R.id.confirmation_selected_tax_address);
                taxAddress.setText(address.getStreet() + ", " + address.getCity());

                TextView taxCity = mRootView.findViewById(R.id.confirmation_selected_tax_postcode);
                // TextUtils.isEmpty treats both null and "" as empty, and in that case the region
                // is left out of the line.
                if (TextUtils.isEmpty(address.getRegion())) {
                    taxCity.setText(address.getPostcode() + " - " + address.getCountry().getName());
                } else {
                    taxCity.setText(address.getPostcode() + " " + address.getRegion() + " - " + address.getCountry().getName());
                }

                TextView taxContacts = mRootView.findViewById(R.id.confirmation_selected_tax_contacts);
                taxContacts.setText(address.getNumber() + " | " + address.getEmail());
            }
        }
    }

    private String getRefAndSize(CartArticle article) {
        StringBuilder builder = new StringBuilder();
        builder.append(article.getModel().getRef()).append(" | ");
        // Leg size is appended only when present and not "0". For example, size "M" and leg "32"
        // give "REF | M-32", while leg "0" gives "REF | M".
        if (article.getLegSize() != null && !article.getLegSize().equals("0")) {
            builder.append(article.getSize()).append("-").append(article.getLegSize());
        } else {
            builder.append(article.getSize());
        }
        return builder.toString();
    }

    private void loadArticleImage(CartItem item, View viewCardItem) {
        ImageView articleImage = viewCardItem.findViewById(R.id.product_image);

        // Set default color
        if (item.hasMainColor() && TextUtils.isEmpty(item.getArticle().getModel().getCover().getMainColor())) {
            articleImage.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gng_background_default));
        } else {
            try {
                if (item.hasMainColor()) {
                    // Color.parseColor throws IllegalArgumentException for text it cannot parse,
                    // and the catch below falls back to the default background.
                    articleImage.setBackgroundColor(Color.parseColor(item.getArticle().getModel().getCover().getMainColor()));
                } else {
                    articleImage.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gng_background_default));
                }
            } catch (IllegalArgumentException e) {
                articleImage.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gng_background_default));
            }
        }

        // The background color stays visible behind the image until Glide loads the thumbnail, and
        // only items with a thumb load one.
        if (item.hasThumb()) {
            Glide.with(mActivity).load(item.getArticle().getModel().getCover().getThumb()).into(articleImage);
        }
    }

    private String formatPrice(float price) {
        // Two decimals and a euro sign, for example 5 becomes "5.00 €". String.format uses the
        // default locale, so the decimal separator may be a comma.
        return String.format("%.02f \u20ac", price);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the drop-in request is handled here. Any other code goes to the superclass.
        if (requestCode == DROP_IN_REQUEST) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    if (data.hasExtra(DropInResult.EXTRA_DROP_IN_RESULT)) {
                        DropInResult result = data.getParcelableExtra(DropInResult.EXTRA_DROP_IN_RESULT);
                        // A result without a nonce falls through with no dialog and no loading
                        // change.
                        if (result.getPaymentMethodNonce() != null) {
                            handlePaymentMethod(result);
                        }
                    } else {
                        Log.d(TAG, "No payment info to handle.");
                        showPaymentErrorDialog(null, getString(R.string.payment_generic_error));
                    }
                    break;
                case Activity.RESULT_CANCELED:
                    Log.d(TAG, "User canceled the payment.");
                    break;
                // Any result code other than OK or canceled gets the generic payment error.
                default:
                    showPaymentErrorDialog(null, getString(R.string.payment_generic_error));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBraintreeClientAccessTokenReceived(String clientToken) {
        // The token can arrive after the fragment has left its activity. In that case it is
        // dropped and no payment screen opens.
        if (!isAdded()) return;
        this.mClientToken = clientToken;
        launchDropIn();
    }

    private void launchDropIn() {
        // The amount is the float total as a string, for example 37.5f becomes "37.5", and 3D
        // Secure version 2 is requested.
        ThreeDSecureRequest threeDSecureRequest = new ThreeDSecureRequest()
                .amount(String.valueOf(orderModel.getTotal()))
                .versionRequested("2");

        // Uses the stored client token, enables vault management in the drop-in UI, and asks for
        // 3D Secure verification using the request built above.
        DropInRequest dropInRequest = new DropInRequest()
                .clientToken(mClientToken)
                .vaultManager(true)
                .requestThreeDSecureVerification(true)
                .threeDSecureRequest(threeDSecureRequest);

        startActivityForResult(dropInRequest.getIntent(getContext()), DROP_IN_REQUEST);
    }

    private void handlePaymentMethod(DropInResult result) {
        // Loading stays up until a dialog callback calls showData, which both payment dialogs do.
        showLoading();
        PaymentMethodNonce paymentMethodNonce = result.getPaymentMethodNonce();
        if (paymentMethodNonce != null) {
            // Payment Nonce is available
            if (paymentMethodNonce instanceof CardNonce) {
                // Card nonces must pass the 3D Secure check before posting. Other nonce types are
                // posted directly.
                handle3DSecurityInfo(paymentMethodNonce);
            } else {
                postNonceToServer(paymentMethodNonce.getNonce());
            }
        } else {
            // Payment Nonce is not available
            showPaymentErrorDialog(null, null);
        }
    }

    public void handle3DSecurityInfo(PaymentMethodNonce nonce) {
        if (nonce instanceof CardNonce) {
            ThreeDSecureInfo info = ((CardNonce) nonce).getThreeDSecureInfo();

            // Check the LiabilityShift
            Log.d(TAG, "3DS secure is liability shift possible: " + info.isLiabilityShiftPossible());
            Log.d(TAG, "3DS secure is liability shifted: " + info.isLiabilityShifted());
            Log.d(TAG, "3DS secure card was verified: " + info.wasVerified());

            // Possible and shifted posts the nonce. Possible but not shifted, or not possible at
            // all, shows the same card-authentication error.
            if (info.isLiabilityShiftPossible()) {
                if (info.isLiabilityShifted()) {
                    postNonceToServer(nonce.getNonce());
                    Log.d(TAG, "3DS secure success.");
                } else {
                    Log.d(TAG, "3DS secure authentication has failed.");
                    showPaymentErrorDialog(null, getString(R.string.payment_3DSecure_card_authentication_error_description)); // 3DS authentication has failed.
                }
            } else {
                Log.d(TAG, "3DS secure authentication was not possible.");
                showPaymentErrorDialog(null, getString(R.string.payment_3DSecure_card_authentication_error_description)); // 3DS authentication was not possible
            }
        }
    }


    public void postNonceToServer(String nonce) {
        // Uses the same "session_v2" lookup as the confirm button. With no session the nonce is
        // not posted.
        LoginResponseModel session = TPSettingsUtils.getObjectFromSettings(mActivity, "session_v2", LoginResponseModel.class);
        if(session != null) {
            String token = session.getAccess_token();
            mController.postNonceToServer(token, nonce);
        }
    }

    @Override
    public void showPaymentSuccessDialog() {
        // Skipped when the fragment is detached, since mActivity is null by then.
        if (!isAdded()) return;

        showData();
        Utils.customDialogGNG(mActivity, getResources().getString(R.string.thank_you), getResources().getString(R.string.successful_payment_message),
                getResources().getString(R.string.ok), dialogInterface -> {
                    mActivity.openDiscoverAfterPayment();
                    mActivity.finish();
                });
    }

    @Override
    public void showPaymentErrorDialog(String title, String message) {
        if (!isAdded()) return;

        showData();
        Utils.customDialogGNG(mActivity, getResources().getString(R.string.error),
                message == null ? getResources().getString(R.string.unsuccessful_payment_message) : message, getResources().getString(R.string.ok), null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach isAdded() is false, so the controller callbacks return before they can
        // touch these cleared references.
        this.mActivity = null;
        this.mController = null;
    }
}
