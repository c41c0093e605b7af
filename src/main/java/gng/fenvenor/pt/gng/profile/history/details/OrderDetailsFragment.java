/*
 * Shows the details of one purchase passed in as an argument and lets the user download its
 * invoice or credit notes. onActivityCreated reads the argument, binds the views and calls
 * loadOrder, which asks OrderDetailsController for the full purchase; the OrderDetailsView
 * callbacks then either fill the header, product rows, payment, delivery and billing sections or
 * show the error layout, and tapping that layout retries. Downloads need WRITE_EXTERNAL_STORAGE:
 * while it is missing, handleDocumentAction stores the document type and reference in fields so
 * that onRequestPermissionsResult can resume after a grant. A downloaded file is opened as a PDF
 * through a FileProvider URI.
 */
package gng.fenvenor.pt.gng.profile.history.details;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.database.DeliveryMethod;
import gng.fenvenor.pt.gng.database.PurchaseArticle;
import gng.fenvenor.pt.gng.database.PurchaseItem;
import gng.fenvenor.pt.gng.database.PurchaseModel;
import gng.fenvenor.pt.gng.main.BaseUIFragment;
import gng.fenvenor.pt.gng.profile.ProfileActivity;
import gng.fenvenor.pt.gng.profile.history.documents.DocumentsActivity;
import gng.fenvenor.pt.gng.profile.history.documents.DocumentsType;
import gng.fenvenor.pt.gng.settings.address.model.AddressModel;
import gng.fenvenor.pt.gng.settings.address.model.CountryModel;
import gng.fenvenor.pt.gng.shopping.checkout.model.OrderDeliveryModel;
import gng.fenvenor.pt.gng.shopping.checkout.model.TaxInfo;
import gng.fenvenor.pt.gng.utils.DrawableUtils;
import gng.fenvenor.pt.gng.utils.Utils;
import gng.fenvenor.pt.gng.utils.analytics.AnalyticsHelper;
import gng.fenvenor.pt.gng.utils.downloads.PurchaseDownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pt.fenvenor.utilsminimal.TPDateUtils;

public class OrderDetailsFragment extends BaseUIFragment implements OrderDetailsView, View.OnClickListener {

    /**
     * Argument key written by newInstance and required by onActivityCreated.
     */
    private static final String BUNDLE_PURCHASE = "purchase";
    /**
     * Request code that lets onRequestPermissionsResult recognise the storage permission request
     * made in handleDocumentAction.
     */
    private static final int PERMISSIONS_REQUEST_EXTERNAL_WRITE = 1002;

    /**
     * Created anew on each loadOrder, and also used by openDocument to build download URIs, so
     * downloads rely on loadOrder having run first.
     */
    private OrderDetailsController controller;

    /**
     * The purchase from the arguments, not the one received from the server: onClick reads the
     * invoice and credit note references from this copy.
     */
    private PurchaseModel mPurchase;

    private TextView mTxtRef, mTxtDate, mTxtSaleType, mTxtItemsCounter, mTxtTotal;

    private LinearLayout mLayoutProducts;
    private TextView mTxtPaymentShipment;
    private TextView mTxtPaymentDiscounts;
    private TextView mTxtPaymentTotal;

    private TextView mTxtDeliveryType;
    private TextView mTxtDeliveryName, mTxtDeliveryAddress;

    private TextView mTxtBillingName, mTxtBillingAddress;
    private TextView mTxtDownloadInvoice, mTxtDownloadCreditNotes;

    /**
     * Document reference and type saved while storage permission is requested, then replayed when
     * it is granted.
     */
    private String pendingRef;
    private int documentType;

    /**
     * The only way the purchase reaches the fragment; onActivityCreated throws if the argument is
     * absent.
     */
    public static OrderDetailsFragment newInstance(PurchaseModel purchase) {
        OrderDetailsFragment orderDetailsFragment = new OrderDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable(BUNDLE_PURCHASE, purchase);
        orderDetailsFragment.setArguments(args);
        return orderDetailsFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        if (args == null) {
            throw new IllegalAccessError("Bundle can't be null.");
        }
        if (!args.containsKey(BUNDLE_PURCHASE)) {
            throw new IllegalAccessError("Bundle must contain a purchase parcelable instance.");
        }
        mPurchase = args.getParcelable(BUNDLE_PURCHASE);

        // prepareViews binds the fields that the callbacks write into, so it has to run before
        // loadOrder.
        prepareViews();
        loadOrder();
        AnalyticsHelper.getInstance(getActivity().getApplication()).sendScreenName(getString(R.string.analytics_view_profile_purchase_detail));
    }

    @Override
    public void onPurchaseReceived(PurchaseModel purchase) {
        setContent(purchase);
        showData();
    }

    @Override
    public void onPurchaseFailure() {
        showErrorData();
    }

    /**
     * Also run again when the error layout is tapped, which creates a fresh controller and sends a
     * new request.
     */
    private void loadOrder() {
        showLoading();
        controller = new OrderDetailsController((ProfileActivity) getActivity(), this);
        controller.getPurchase(mPurchase);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.download_invoice:
                // The invoice goes through the same permission check as credit notes, keyed by the
                // invoice reference of the argument purchase.
                handleDocumentAction(DocumentsType.DOCUMENTS_TYPE_INVOICE, mPurchase.getInvoiceRef());
                break;

            case R.id.download_credit_notes:
                openCreditNotes(mPurchase);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSIONS_REQUEST_EXTERNAL_WRITE) {
            // The pending download only resumes when permission was granted; a denial with no
            // rationale due points the user to app settings.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Resumes with the type and reference saved when the permission was first found
                // missing.
                handleDocumentAction(documentType, pendingRef);
            } else if (grantResults.length > 0 && !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Utils.showStoragePermissionWarning(getView(), getActivity());
            }
        }
    }

    /**
     * If the view is not yet created it returns early and leaves every bound field null, and the
     * later setters rely on those fields.
     */
    private void prepareViews() {

        View v = getView();
        if (v == null) {
            return;
        }

        mTxtRef = v.findViewById(R.id.ref);
        mTxtDate = v.findViewById(R.id.date);
        mTxtItemsCounter = v.findViewById(R.id.article_count);
        mTxtSaleType = v.findViewById(R.id.type);
        mTxtTotal = v.findViewById(R.id.price);

        mLayoutProducts = v.findViewById(R.id.products);

        mTxtPaymentShipment = v.findViewById(R.id.shipment);
        mTxtPaymentDiscounts = v.findViewById(R.id.discounts);
        mTxtPaymentTotal = v.findViewById(R.id.total);

        mTxtDeliveryType = v.findViewById(R.id.delivery_info_type);
        mTxtDeliveryName = v.findViewById(R.id.delivery_info_name);
        mTxtDeliveryAddress = v.findViewById(R.id.delivery_info_address);

        mTxtBillingName = v.findViewById(R.id.billing_name);
        mTxtBillingAddress = v.findViewById(R.id.billing_address);

        errorLayout = v.findViewById(R.id.error_layout);
        mRootView = v.findViewById(R.id.flipper);

        mTxtDownloadInvoice = v.findViewById(R.id.download_invoice);
        mTxtDownloadCreditNotes = v.findViewById(R.id.download_credit_notes);

        // Tapping the error state repeats the whole load, including the loading display.
        errorLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                loadOrder();
            }

        });

        mTxtDownloadInvoice.setOnClickListener(this);
        mTxtDownloadCreditNotes.setOnClickListener(this);
    }

    /**
     * A null list does nothing and exactly one reference downloads at once; any other count, for
     * example three, opens DocumentsActivity with the purchase reference and a copy of the list.
     * The credit notes button is only visible when the list is non-empty.
     */
    private void openCreditNotes(PurchaseModel purchase) {
        List<String> refs = purchase.getReturnDocs();
        if (refs == null) {
            return;
        }

        if (refs.size() == 1) {
            handleDocumentAction(DocumentsType.DOCUMENTS_TYPE_NOTE, refs.get(0));
        } else {
            DocumentsActivity.startActivity(getContext(), DocumentsType.DOCUMENTS_TYPE_NOTE, purchase.getRef(), new ArrayList<>(refs));
        }
    }

    /**
     * Does nothing once the fragment has no context. For each of the two known types it logs an
     * analytics event and then asks PurchaseDownloadManager for the file, using the controller's
     * URI, which is null when there is no session. Only a non-null returned file is opened; any
     * other type does nothing.
     */
    private void openDocument(int type, String ref) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        File file = null;
        switch (type) {
            case DocumentsType.DOCUMENTS_TYPE_INVOICE: // Invoice
                AnalyticsHelper.getInstance(getActivity().getApplication()).sendEvent(getString(R.string.analytics_event_category_purchases), getString(R.string.analytics_event_action_download), getString(R.string.analytics_event_label_invoice));
                file = PurchaseDownloadManager.requestDownloadInvoice(context, controller.getDocumentDownloadUri(ref), ref);
                break;

            case DocumentsType.DOCUMENTS_TYPE_NOTE: // Credit Note
                AnalyticsHelper.getInstance(getActivity().getApplication()).sendEvent(getString(R.string.analytics_event_category_purchases), getString(R.string.analytics_event_action_download), getString(R.string.analytics_event_label_note));
                file = PurchaseDownloadManager.requestDownloadNote(context, controller.getDocumentDownloadUri(ref), ref);
                break;
        }

        if (file != null) {
            openIntent(file);
        }
    }

    /**
     * With the permission granted the document opens at once. Otherwise the type and reference are
     * saved, and either the rationale warning is shown without asking, or the system prompt is
     * shown and its answer arrives in onRequestPermissionsResult.
     */
    private void handleDocumentAction(int type, final String ref) {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            pendingRef = ref;
            documentType = type;
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Utils.showStoragePermissionWarning(getView(), getActivity());
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_EXTERNAL_WRITE);
            }
        } else {
            openDocument(type, ref);
        }
    }

    /**
     * Shows the file with an activity that can view PDFs, reached through a content URI, and shows
     * a snackbar when no such app is installed.
     */
    private void openIntent(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Must match the authority of a FileProvider declared for the app, or getUriForFile throws
        // IllegalArgumentException.
        String authority = "gng.fenvenor.pt.gng" + ".fileprovider";
        Uri fileUrl = FileProvider.getUriForFile(getContext(), authority, file);
        intent.setDataAndType(fileUrl, "application/pdf");
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A null result means no installed app can view PDFs, so the error snackbar is shown
        // instead of starting an activity that would crash.
        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Snackbar.make(getView(), R.string.purchase_document_read_error, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * The network callback can arrive after the fragment has been detached; isAdded guards the
     * getString and getResources calls below, which need an attached fragment.
     */
    private void setContent(PurchaseModel purchase) {

        if (purchase == null || !isAdded()) {
            return;
        }

        if (!TextUtils.isEmpty(purchase.getRef())) {
            mTxtRef.setText(getString(R.string.profile_purchase_ref, purchase.getRef()));
        } else {
            mTxtRef.setText(getString(R.string.profile_purchase_no_ref));
        }
        // The item count selects the plural form and also fills its placeholder, so a count of 3
        // picks the plural form with 3 in it.
        mTxtItemsCounter.setText(getResources().getQuantityString(R.plurals.order_product, purchase.getItemsCount(), purchase.getItemsCount()));
        // The server date comes in as year-month-day and is shown as day/month/year.
        mTxtDate.setText(TPDateUtils.dateToString(TPDateUtils.stringToDate(purchase.getDate(), "yyyy-MM-dd"), "dd/MM/yyyy"));

        mTxtTotal.setText(formatPrice(purchase.getTotal()));

        mTxtSaleType.setText(purchase.getSaleType().getName());
        // An empty sale type name hides the label entirely rather than leaving a blank gap.
        mTxtSaleType.setVisibility(!TextUtils.isEmpty(mTxtSaleType.getText()) ? View.VISIBLE : View.GONE);

        setPurchasedItems(purchase.getItems());

        setPaymentInfo(purchase);

        setDeliveryInfo(purchase.getDeliveryInfo());

        setBillingInfo(purchase.getTaxInfo());

        View view = getView();
        if (view != null) {
            List<String> docs = purchase.getReturnDocs();
            // The count picks the plural wording, and the arrow icon is shown only for more than
            // one note, the case where openCreditNotes opens a list instead of downloading.
            int total = docs != null ? docs.size() : 0;
            int invoiceVisibility = !TextUtils.isEmpty(purchase.getInvoiceRef()) ? View.VISIBLE : View.GONE;
            int creditNotesVisibility = docs != null && !docs.isEmpty() ? View.VISIBLE : View.GONE;

            mTxtDownloadCreditNotes.setText(getResources().getQuantityText(R.plurals.order_download_credit_notes, total));
            mTxtDownloadCreditNotes.setCompoundDrawablesWithIntrinsicBounds(0, 0, total > 1 ? R.drawable.profile_invoice_arrow : 0, 0);

            // The layout's current constraints are cloned, changed only in visibility, and applied
            // back, so each download button and its divider appear or disappear together.
            ConstraintSet set = new ConstraintSet();
            ConstraintLayout layout = view.findViewById(R.id.root);
            set.clone(layout);
            set.setVisibility(R.id.download_invoice, invoiceVisibility);
            set.setVisibility(R.id.download_invoice_divider, invoiceVisibility);
            set.setVisibility(R.id.download_credit_notes, creditNotesVisibility);
            set.setVisibility(R.id.credit_notes_divider, creditNotesVisibility);
            set.applyTo(layout);
        }
    }

    /**
     * Adds one inflated row per item to mLayoutProducts without clearing rows that are already
     * there; a null or empty list adds nothing.
     */
    private void setPurchasedItems(List<PurchaseItem> items) {

        if (items == null || items.isEmpty()) {
            return;
        }

        for (PurchaseItem item : items) {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_order_product, mLayoutProducts, false);

            TextView mTxtIndex = itemView.findViewById(R.id.item_index);
            TextView mTxtTitle = itemView.findViewById(R.id.item_title);
            TextView mTxtBrand = itemView.findViewById(R.id.item_brand);
            TextView mTxtSize = itemView.findViewById(R.id.item_reference);
            TextView mTxtQtd = itemView.findViewById(R.id.item_quantity);
            TextView mTxtPrice = itemView.findViewById(R.id.item_price);
            TextView mTxtStatus = itemView.findViewById(R.id.item_status);

            PurchaseArticle article = item.getArticle();

            // The shown position is 1-based and comes from indexOf, so the first item reads as 1.
            mTxtIndex.setText(getString(R.string.profile_purchase_article_item_index, items.indexOf(item) + 1));
            mTxtTitle.setText(article.getName());
            // A missing brand sets null, which leaves the brand text empty.
            mTxtBrand.setText(article.getBrand() != null ? article.getBrand().getName() : null);
            mTxtSize.setText(getRefAndSize(item.getArticle()));
            mTxtPrice.setText(formatPrice(item.getPrice()));
            mTxtQtd.setText(getString(R.string.profile_purchase_article_item_qtd, String.valueOf(item.getAmount())));
            mTxtStatus.setText(item.getShipment());

            mLayoutProducts.addView(itemView);
        }
    }

    private void setPaymentInfo(PurchaseModel purchase) {

        // A positive cost is shown as a plain price, with the stamp background and padding
        // removed. Zero or less shows the free shipping text inside the stamp border instead.
        float shippingCosts = purchase.getShippingCosts();
        if (shippingCosts > 0) {
            mTxtPaymentShipment.setText(formatPrice(shippingCosts));
            mTxtPaymentShipment.setBackgroundResource(0);
            mTxtPaymentShipment.setPadding(0, 0, 0, 0);
        } else {
            mTxtPaymentShipment.setText(getString(R.string.free_shipping));
            DrawableUtils.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.stamp_border), mTxtPaymentShipment);
        }
        mTxtPaymentDiscounts.setText(formatPrice(purchase.getDiscounts()));
        mTxtPaymentTotal.setText(formatPrice(purchase.getTotal()));
    }

    /**
     * Joins the reference text and the size. With size "42" and leg size "34" this gives the
     * reference text, " | " and "42-34"; a null leg size or "0" gives just "42".
     */
    private String getRefAndSize(PurchaseArticle article) {

        StringBuilder result = new StringBuilder();
        result.append(getString(R.string.ref_id, article.getRef()));
        result.append(" | ");

        if (article.getLegSize() != null && !article.getLegSize().equals("0")) {
            result.append(article.getSize());
            result.append("-");
            result.append(article.getLegSize());
        } else {
            result.append(article.getSize());
        }

        return result.toString();
    }

    /**
     * Two decimals in the device locale, followed by a euro sign, so 12.5 reads as "12.50 €" or
     * "12,50 €" depending on that locale.
     */
    private String formatPrice(double price) {
        return String.format(Locale.getDefault(), "%.02f €", price);
    }

    /**
     * Shows the delivery method's name and fills the name and address through the AddressModel
     * overload. A null address leaves those texts unchanged, and any text still empty is then
     * hidden.
     */
    private void setDeliveryInfo(OrderDeliveryModel delivery) {

        DeliveryMethod method = delivery.getMethod();
        mTxtDeliveryType.setText(method.getName());

        setDeliveryInfo(delivery.getAddress());

        ConstraintSet set = new ConstraintSet();
        ConstraintLayout layout = getView().findViewById(R.id.delivery_info);
        set.clone(layout);
        set.setVisibility(R.id.delivery_info_name, !TextUtils.isEmpty(mTxtDeliveryName.getText()) ? View.VISIBLE : View.GONE);
        set.setVisibility(R.id.delivery_info_address, !TextUtils.isEmpty(mTxtDeliveryAddress.getText()) ? View.VISIBLE : View.GONE);
        set.applyTo(layout);
    }

    /**
     * With no billing data the whole billing group is hidden. Otherwise the name and address lines
     * are filled, and each one that ends up empty is hidden.
     */
    private void setBillingInfo(TaxInfo billing) {
        if (billing == null && getView() != null) {
            ConstraintSet set = new ConstraintSet();
            ConstraintLayout layout = getView().findViewById(R.id.root);
            set.clone(layout);
            set.setVisibility(R.id.billing_info_group, View.GONE);
            set.applyTo(layout);
            return;
        }

        mTxtBillingName.setText(getBillingFormattedName(billing));
        mTxtBillingAddress.setText(getBillingFormattedAddress(billing));

        ConstraintSet set = new ConstraintSet();
        ConstraintLayout layout = getView().findViewById(R.id.billing_info);
        set.clone(layout);
        set.setVisibility(R.id.billing_name, !TextUtils.isEmpty(mTxtBillingName.getText()) ? View.VISIBLE : View.GONE);
        set.setVisibility(R.id.billing_address, !TextUtils.isEmpty(mTxtBillingAddress.getText()) ? View.VISIBLE : View.GONE);
        set.applyTo(layout);
    }

    /**
     * The name comes first and the labelled tax number follows on a new line. If either is empty,
     * only the other appears, with no newline.
     */
    private CharSequence getBillingFormattedName(TaxInfo billing) {
        if (billing == null) {
            return null;
        }

        StringBuilder result = new StringBuilder();
        if (!TextUtils.isEmpty(billing.getName())) {
            result.append(billing.getName());
        }
        if (!TextUtils.isEmpty(billing.getNumber())) {
            if (result.length() != 0) {
                result.append("\n");
            }

            result.append(getString(R.string.profile_purchase_billing_number, billing.getNumber()));
        }

        return result;
    }

    private CharSequence getBillingFormattedAddress(TaxInfo billing) {
        if (billing == null) {
            return null;
        }

        return getDeliveryAddress(billing.getAddress());
    }

    /**
     * With prefix "1" and number "5550100" this gives "+1 5550100"; with no prefix it gives just
     * the number, and with neither an empty builder.
     */
    private CharSequence getFormattedPhoneNumber(AddressModel address) {
        String prefix = address.getPrefix();
        String phone = address.getNumber();

        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(prefix)) {
            builder.append("+");
            builder.append(prefix);
        }

        if (!TextUtils.isEmpty(phone)) {
            if (builder.length() != 0) {
                builder.append(" ");
            }

            builder.append(phone);
        }

        return builder;
    }

    private void setDeliveryInfo(AddressModel address) {
        if (address == null) {
            return;
        }

        mTxtDeliveryName.setText(address.getName());
        mTxtDeliveryAddress.setText(getDeliveryAddress(address));
    }

    /**
     * Street, postcode and city are joined by single spaces, the country is appended after " - ",
     * and the phone and email are each appended after " | ". For example: "Main St 1000 Town -
     * Spain | +1 5550100".
     */
    private StringBuilder getDeliveryAddress(AddressModel address) {
        StringBuilder result = new StringBuilder();
        if (!TextUtils.isEmpty(address.getStreet())) {
            result.append(address.getStreet());
        }
        if (!TextUtils.isEmpty(address.getPostcode())) {
            if (result.length() != 0) {
                result.append(" ");
            }
            result.append(address.getPostcode());
        }
        if (!TextUtils.isEmpty(address.getCity())) {
            if (result.length() != 0) {
                result.append(" ");
            }
            result.append(address.getCity());
        }

        CountryModel country = address.getCountry();
        if (country != null && !TextUtils.isEmpty(country.getName())) {
            result.append(" - ");
            result.append(country.getName());
        }

        CharSequence phone = getFormattedPhoneNumber(address);
        if (!TextUtils.isEmpty(phone)) {
            result.append(" | ");
            result.append(phone);
        }

        String email = address.getEmail();
        if (!TextUtils.isEmpty(email)) {
            result.append(" | ");
            result.append(address.getEmail());
        }
        return result;
    }

}
