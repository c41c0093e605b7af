/*
 * Shows the documents of one type for one order. startActivity packs the document type, the
 * purchase reference and the document list into the Intent. onCreate reads them back, puts the
 * reference in the action bar title and hands the type and list to a DocumentsFragment placed in
 * the layout's container.
 */
package gng.fenvenor.pt.gng.profile.history.documents;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.main.BaseActivity;

import java.util.ArrayList;

/**
 * Lists an order's documents of one type (for instance its credit notes) so the user can pick the
 * one to download and open.
 */
public class DocumentsActivity extends BaseActivity {

    /**
     * Intent extra keys: startActivity writes each one and onCreate reads it back, so both sides
     * must use the same constant.
     */
    private static final String EXTRA_DOCUMENTS_TYPE = "extra_documents_type";
    private static final String EXTRA_PURCHASE_REF = "extra_purchase_ref";
    private static final String EXTRA_DOCUMENTS = "extra_documents";

    /**
     * The documents travel as a string list extra, so the fragment gets the values as they were
     * passed here.
     */
    public static void startActivity(Context context, @DocumentsType int documentsType, String purchaseRef, ArrayList<String> documents) {
        Intent intent = new Intent(context, DocumentsActivity.class);
        intent.putExtra(EXTRA_DOCUMENTS_TYPE, documentsType);
        intent.putExtra(EXTRA_PURCHASE_REF, purchaseRef);
        intent.putStringArrayListExtra(EXTRA_DOCUMENTS, documents);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageLayout(R.layout.activity_scanner);

        mNavigationDrawerFragment.setSelectedMenuItem(-1);
        showActionBar();
        setActionBarBack(true);
        setActionBarTitle(getString(R.string.profile_purchase_ref, getIntent().getStringExtra(EXTRA_PURCHASE_REF)));

        // replace rather than add, so when the activity is recreated the fragment restored into
        // the container is swapped for a fresh one instead of being stacked under it. If the type
        // extra is missing, the type falls back to invoices.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.scanner_container, DocumentsFragment.newInstance(
                        getIntent().getIntExtra(EXTRA_DOCUMENTS_TYPE, DocumentsType.DOCUMENTS_TYPE_INVOICE),
                        getIntent().getStringArrayListExtra(EXTRA_DOCUMENTS)))
                .commit();
    }
}
