/*
 * Checkout screen where the user picks how an order is delivered. Once the activity exists, it
 * reads the brand and editing flags from its arguments, sets up the toolbar and list, and asks
 * ShoppingController for delivery methods using the stored session token. The controller answers
 * asynchronously through setDeliveryMethods, which fills the list with a DeliveryAdapter that
 * allows store delivery only when a brand was passed. Choosing a method logs an analytics event
 * and opens either the mail or the shop delivery screen. The remaining controller callbacks here
 * have empty bodies.
 */
package gng.fenvenor.pt.gng.shopping.checkout.delivery;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ViewFlipper;

import gng.fenvenor.pt.gng.Globals;
import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.database.DeliveryMethod;
import gng.fenvenor.pt.gng.login.login.LoginResponseModel;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseUIFragment;
import gng.fenvenor.pt.gng.settings.address.model.AddressModel;
import gng.fenvenor.pt.gng.settings.address.model.CountryModel;
import gng.fenvenor.pt.gng.shopping.ShoppingActivity;
import gng.fenvenor.pt.gng.shopping.checkout.model.OrderModel;
import gng.fenvenor.pt.gng.shopping.controller.ShoppingController;
import gng.fenvenor.pt.gng.shopping.controller.ShoppingControllerInterface;
import gng.fenvenor.pt.gng.shopping.model.Brand;
import gng.fenvenor.pt.gng.shopping.model.Cart;
import gng.fenvenor.pt.gng.shopping.model.CartArticle;
import gng.fenvenor.pt.gng.utils.analytics.AnalyticsHelper;

import java.util.ArrayList;
import java.util.List;

import pt.fenvenor.utilsminimal.TPSettingsUtils;

public class DeliveryFragment extends BaseUIFragment implements ShoppingControllerInterface, DeliveryAdapter.OnDeliveryMethodClicked {

    /**
     * Parcelable Brand; its presence enables store delivery, and its id is forwarded to the shop
     * delivery screen.
     */
    public static final String BUNDLE_BRAND = "brand";
    /**
     * Editing flags only choose the "change" or "add" analytics label when a method is picked.
     */
    public static final String BUNDLE_EDITING_ADDRESS = "bundle_editing_address";
    public static final String BUNDLE_EDITING_STORE = "bundle_editing_store";

    private ActivityInterface mInter;

    private ListView mList;

    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while attached.
     */
    private ShoppingActivity mActivity;
    private ShoppingController mController;

    private Brand brand;
    private boolean isEditingAddress;
    private boolean isEditingStore;

    public DeliveryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is a ViewFlipper whose child layouts (error, network error, data, login error)
        // are stored in base-class fields.
        mRootView = (ViewFlipper) inflater.inflate(R.layout.fragment_delivery_ui, container, false);

        errorLayout = mRootView.findViewById(R.id.cart_error_layout);
        errorNetworkLayout = mRootView.findViewById(R.id.cart_error_network_layout);

        dataLayout = mRootView.findViewById(R.id.cart_layout);
        errorLoginLayout = mRootView.findViewById(R.id.error_login_layout);

        // Tapping the error layout retries the delivery-method request.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestDeliveryMethods();
            }
        };

        errorLayout.setOnClickListener(listener);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without arguments, brand stays null and both editing flags stay false, so only mail
        // delivery is offered.
        Bundle bundle = getArguments();
        if(bundle != null) {
            brand = bundle.getParcelable(BUNDLE_BRAND);
            isEditingAddress = bundle.getBoolean(BUNDLE_EDITING_ADDRESS, false);
            isEditingStore = bundle.getBoolean(BUNDLE_EDITING_STORE, false);
        }

        // initView must run first: it finds mList, which setDeliveryMethods uses when the
        // controller's response arrives.
        initView();
        setContent();

        AnalyticsHelper.getInstance(getActivity().getApplication()).sendScreenName(getString(R.string.analytics_view_checkout_shipment));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The controller is dropped with the activity, and setContent builds a new one if the
        // fragment is used again.
        mActivity = null;
        mController = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a ShoppingActivity that also implements ActivityInterface, or these
        // casts throw ClassCastException.
        mActivity = ((ShoppingActivity) activity);
        mInter = ((ActivityInterface) activity);
    }

    private void initView() {
        View v = getView();
        // Returns early if the view has not been created yet.
        if (v == null)
            return;

        // Zero passes no menu resource.
        mInter.setActionBarMenuResource(0);

        mActivity.addToolBarAnchor();
        mActivity.setActionBarTitle(getResources().getString(R.string.delivery_title).toUpperCase());
        mActivity.setActionBarBack(true);
        mActivity.showActionBarShadow();

        mList = (ListView) v.findViewById(R.id.deliveryList);

        // handle ui: if user doesnt hold a brand then he can't deliver by shop
        if(brand == null)
            mRootView.findViewById(R.id.delivery_by_shop_unavailable_ph).setVisibility(View.VISIBLE);
    }

    private void setContent() {
        // The controller is built once per attachment and reused for retries from the error
        // layout.
        if (mController == null)
            mController = new ShoppingController(mActivity, mInter, this, mActivity);

        requestDeliveryMethods();
    }

    private void requestDeliveryMethods() {
        // The session is read from settings under "session_v2". If there is none, no request is
        // made and the list stays empty.
        LoginResponseModel sessionObject = TPSettingsUtils.getObjectFromSettings(mActivity, "session_v2", LoginResponseModel.class);
        if (sessionObject != null) {
            String accessToken = sessionObject.getAccess_token();
            mController.getDeliveryMethods(accessToken);
        }
    }

    @Override
    public void setDeliveryMethods(ArrayList<DeliveryMethod> deliveryMethods) {
        // The response is asynchronous, so it is ignored once the fragment is no longer added,
        // since getContext and the list may be gone.
        if(!isAdded())
            return;

        // Store delivery is allowed only when a brand was passed in the arguments.
        mList.setAdapter(new DeliveryAdapter(getContext(), deliveryMethods, this, (brand != null)));
    }

    @Override
    public void onDeliveryMethodClicked(DeliveryMethod method) {
        Bundle bundle = new Bundle();
        // Id 1 means mail delivery, the same rule DeliveryAdapter uses to decide which rows are
        // selectable.
        if(method.getId() == 1) {

            AnalyticsHelper.getInstance(getActivity().getApplication()).sendEvent(getString(R.string.analytics_event_category_checkout), getString(R.string.analytics_event_action_shipping),
                    getString(isEditingAddress ? R.string.analytics_event_label_change_address : R.string.analytics_event_label_add_address));

            // The mail delivery screen gets an empty bundle.
            mInter.openFragment(Globals.FRAGMENT.FRAGMENT_DELIVER_BY_MAIL.ordinal(), true, bundle);
        }
        else {

            AnalyticsHelper.getInstance(getActivity().getApplication()).sendEvent(getString(R.string.analytics_event_category_checkout), getString(R.string.analytics_event_action_shipping),
                    getString(isEditingStore ? R.string.analytics_event_label_change_store : R.string.analytics_event_label_add_store));

            // Reached only for non-mail methods. The adapter makes those clickable only when brand
            // is non-null.
            bundle.putString(BUNDLE_BRAND, brand.getId());
            mInter.openFragment(Globals.FRAGMENT.FRAGMENT_DELIVER_BY_SHOP.ordinal(), true, bundle);
        }
    }

    /**
     * This screen has no use for tax, country, cart, billing or order callbacks, so each is
     * implemented with an empty body.
     */
    @Override
    public void setTaxInfo(String taxName, String taxNumber, String taxCountry, AddressModel data) {

    }

    @Override
    public void setAllCountries(List<CountryModel> countries) {

    }

    @Override
    public void setCartModelsDetails(Cart cart) {

    }

    @Override
    public void hideRemoveOptions() {

    }

    @Override
    public void removeCartFromAdapter() {

    }

    @Override
    public void removeItemFromAdapter(int pos) {

    }

    @Override
    public void onValidShipment(OrderModel orderModel) {

    }

    @Override
    public void onValidBilling(OrderModel orderModel) {

    }

    @Override
    public void setCheckOutData() {

    }

    @Override
    public void setSelectedArticleSizes(List<CartArticle> articles) {

    }

    @Override
    public void updateOrderToConfirmationSuccessful(OrderModel orderModel) {

    }

    @Override
    public void openSizePanel() {

    }

    @Override
    public void launchCheckOut(OrderModel orderModel) {

    }
}
