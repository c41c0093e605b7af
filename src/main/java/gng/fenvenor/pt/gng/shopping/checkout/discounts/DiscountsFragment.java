/*
 * Shows the checkout discounts screen, where the user either types a promo code or ticks one
 * voucher, and then saves the choice through DiscountsController. The host activity must be both a
 * BaseActivity and an ActivityInterface. onActivityCreated reads the order and any earlier choices
 * from the arguments, builds the views, and then asks the controller for vouchers. The controller
 * answers through setVouchers, which builds the list adapter and restores the earlier choices. A
 * text watcher keeps the two inputs exclusive: typing locks and clears the voucher list, and
 * tapping a voucher empties the promo code.
 */
package gng.fenvenor.pt.gng.shopping.checkout.discounts;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.database.UserModel;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseActivity;
import gng.fenvenor.pt.gng.main.BaseControllerInterface;
import gng.fenvenor.pt.gng.main.BaseUIFragment;
import gng.fenvenor.pt.gng.mygng.model.VoucherModel;
import gng.fenvenor.pt.gng.shopping.checkout.discounts.controller.DiscountsController;
import gng.fenvenor.pt.gng.shopping.checkout.discounts.controller.DiscountsControllerInterface;
import gng.fenvenor.pt.gng.shopping.checkout.model.OrderModel;
import gng.fenvenor.pt.gng.utils.DebouncedOnClickListener;
import gng.fenvenor.pt.gng.utils.Utils;
import gng.fenvenor.pt.gng.utils.analytics.AnalyticsHelper;

import java.util.List;

public class DiscountsFragment extends BaseUIFragment implements DiscountsControllerInterface {

    private BaseActivity mActivity;
    private EditText promoCode;
    private DiscountsController mController;
    private ActivityInterface mInter;
    private OrderModel orderModel = null;
    private DiscountVouchersAdapter listAdapter;
    private List<VoucherModel> selectedVouchers = null;
    private String selectedPromoCode;
    private TextView noVouchersPh;


    /**
     * The count argument is the number of characters inserted by this edit, not the text length.
     * Typing a character gives 1, which locks the list and clears its selections. Deleting gives
     * 0, which unlocks the list even if some text is left.
     */
    private TextWatcher mOnPromoCodeTextChanged = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(listAdapter == null){
                return;
            }
            listAdapter.setAllEnabled(count == 0);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = (ViewFlipper) inflater.inflate(R.layout.fragment_discounts_ui, container, false);

        errorLayout = mRootView.findViewById(R.id.cart_error_layout);
        errorNetworkLayout = mRootView.findViewById(R.id.cart_error_network_layout);
        dataLayout = mRootView.findViewById(R.id.cart_layout);
        errorLoginLayout = mRootView.findViewById(R.id.error_login_layout);

        return mRootView;
    }

    @Override
    public void onDestroyView() {
        // promoCode is set in initView, which onActivityCreated calls, so this assumes that step
        // ran.
        promoCode.removeTextChangedListener(mOnPromoCodeTextChanged);
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // These keys must match the ones the caller puts into the arguments bundle. Any
            // missing value stays null and is skipped later.
            orderModel = (OrderModel) bundle.getParcelable("ORDER_MODEL_KEY");
            selectedVouchers = bundle
                    .getParcelableArrayList("SELECTED_VOUCHERS_KEY");
            selectedPromoCode = bundle
                    .getString("SELECTED_PROMOCODE_KEY");
        }

        // initView must run before setContent, because setVouchers uses promoCode and
        // noVouchersPh.
        initView();
        setContent();

        AnalyticsHelper.getInstance(getActivity().getApplication()).sendScreenName(getString(R.string.analytics_view_checkout_vouchers));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each call makes a new controller and reloads the vouchers. On first display, both
        // onActivityCreated and onResume run, so the load is requested twice.
        setContent();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // setVouchers checks mActivity, so replies that arrive after detaching are dropped.
        mActivity = null;
        mController = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts throw if the host activity lacks either type.
        mActivity = (BaseActivity) activity;
        mInter = (ActivityInterface) activity;
    }

    private void initView() {

        mInter.setActionBarMenuResource(0);
        mActivity.addToolBarAnchor();
        mActivity.setActionBarTitle(getResources().getString(R.string.discounts_title).toUpperCase());
        mActivity.setActionBarBack(true);
        mActivity.showActionBarShadow();

        promoCode = (EditText) mRootView.findViewById(R.id.promo_code_edittext);
        promoCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    Utils.hideKeyboard(mActivity, v);
                }
            }
        });
        promoCode.addTextChangedListener(mOnPromoCodeTextChanged);

        FrameLayout saveButton = (FrameLayout) mRootView.findViewById(R.id.discounts_save_button_container);
        saveButton.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onDebouncedClick(View v) {

                // Without an order model the click is ignored.
                if (promoCode == null || orderModel == null) {
                    return;
                }
                String selectedPromoCode = promoCode.getText().toString().trim();

                // A blank or whitespace-only code is sent as null. The voucher is null when the
                // list is absent or nothing is ticked.
                mController.sendVouchersIdsAndPromoCode(
                        !TextUtils.isEmpty(selectedPromoCode) ? selectedPromoCode : null, listAdapter != null ? listAdapter.getSelectedVoucher() : null);
                // The analytics label records a promo code whenever one was typed, and otherwise a
                // voucher, even if no voucher was chosen.
                if (!TextUtils.isEmpty(selectedPromoCode)) {
                    AnalyticsHelper.getInstance(getActivity().getApplication()).sendEvent(getString(R.string.analytics_event_category_checkout), getString(R.string.analytics_event_action_shipping), getString(R.string.analytics_event_label_add_promo_code));
                } else {
                    AnalyticsHelper.getInstance(getActivity().getApplication()).sendEvent(getString(R.string.analytics_event_category_checkout), getString(R.string.analytics_event_action_shipping), getString(R.string.analytics_event_label_add_voucher));
                }
            }
        });
        noVouchersPh = (TextView) mRootView.findViewById(R.id.no_vouchers_ph);
    }

    private void setContent() {
        mController = new DiscountsController(mActivity, mInter, this);
        mController.loadCartVouchers(false);
    }

    @Override
    public void setVouchers(List<VoucherModel> vouchers, boolean refresh, BaseControllerInterface.ERROR error) {

        if (isDetached() || mActivity == null) return;

        ListView listView = (ListView) mRootView.findViewById(R.id.checkout_discounts_vouchers_list);
        if (vouchers != null && !vouchers.isEmpty()) {
            listAdapter = new DiscountVouchersAdapter(mActivity,
                    R.layout.checkout_discount_voucher_row, vouchers);
            listView.setAdapter(listAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Clearing the text fires the watcher with count 0, which re-enables the list
                    // before the tap toggles the voucher.
                    promoCode.setText(null);
                    listAdapter.updateCheckBox(position);
                }
            });

            // Restored selections are set on the models before the rows are drawn.
            if (selectedVouchers != null) {
                listAdapter.updateSelectedVouchers(selectedVouchers);
            }

            // Setting a non-empty code fires the watcher with a positive count, which locks the
            // list and clears the voucher selections restored just above.
            if (selectedPromoCode != null) {
                promoCode.setText(selectedPromoCode);
            }

        } else {
            // An empty or null result shows the placeholder in place of the list.
            noVouchersPh.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setContent(UserModel userModel) {

    }
}
