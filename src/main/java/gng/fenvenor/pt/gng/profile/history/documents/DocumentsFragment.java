/*
 * Shows the document identifiers passed in the arguments as tappable text rows, and downloads and
 * opens the tapped one as a PDF. A tap goes to handleDocumentAction, which checks the storage
 * write permission. Without it, the identifier is parked in pendingDocument, and
 * onRequestPermissionsResult resumes it once the permission is granted. With permission,
 * openDocument uses the type from the arguments to choose invoice or note, logs an analytics
 * event, and gets the URI from DocumentsController (which reads getService back from this
 * fragment). It passes that URI to PurchaseDownloadManager and opens the returned file through a
 * FileProvider. The service and controller are created in onActivityCreated, so taps rely on that
 * having run first.
 */
package gng.fenvenor.pt.gng.profile.history.documents;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;

import gng.fenvenor.pt.gng.GNGApplication;
import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.main.BaseUIFragment;
import gng.fenvenor.pt.gng.main.WebService;
import gng.fenvenor.pt.gng.profile.ProfileWebService;
import gng.fenvenor.pt.gng.utils.Utils;
import gng.fenvenor.pt.gng.utils.analytics.AnalyticsHelper;
import gng.fenvenor.pt.gng.utils.downloads.PurchaseDownloadManager;

import java.io.File;
import java.util.ArrayList;

public class DocumentsFragment extends BaseUIFragment {

    /**
     * Argument keys written by newInstance and read back in onActivityCreated.
     */
    private static final String BUNDLE_DOCUMENTS_TYPE = "bundle_documents_type";
    private static final String BUNDLE_DOCUMENTS = "bundle_documents";

    /**
     * Request code that onRequestPermissionsResult matches to recognise the storage request made
     * in handleDocumentAction.
     */
    private static final int PERMISSIONS_REQUEST_EXTERNAL_WRITE = 1002;

    /**
     * Read from the arguments, defaulting to 0 (invoice) when absent, and applied to every row
     * tapped on this screen.
     */
    private int documentsType;

    private DocumentsController controller;

    /**
     * Null until onActivityCreated runs; DocumentsController reaches it through getService to
     * build the download call.
     */
    private WebService<ProfileWebService> service;

    /**
     * Identifier of the document waiting for the storage permission; it is cleared only after the
     * permission is granted.
     */
    private String pendingDocument;

    /**
     * Storing the type and list in the arguments Bundle lets them survive fragment recreation; a
     * null list makes the screen show its error state.
     */
    public static DocumentsFragment newInstance(@DocumentsType int documentsType, ArrayList<String> documents) {
        DocumentsFragment fragment = new DocumentsFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_DOCUMENTS_TYPE, documentsType);
        bundle.putStringArrayList(BUNDLE_DOCUMENTS, documents);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ProfileWebService webService = GNGApplication.restAdapter.create(ProfileWebService.class);
        service = new WebService<>(webService);

        controller = new DocumentsController();

        // Reads the arguments without a null check, so the fragment is expected to be created
        // through newInstance.
        Bundle args = getArguments();
        documentsType = args.getInt(BUNDLE_DOCUMENTS_TYPE, 0);
        ArrayList<String> documents = args.getStringArrayList(BUNDLE_DOCUMENTS);
        // The view from onCreateView already exists at this point, which inflateDocuments needs to
        // find the container layout.
        inflateDocuments(documents);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_documents, container, false);

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Permission granted: the parked document is opened with the current type, then forgotten.
        if (requestCode == PERMISSIONS_REQUEST_EXTERNAL_WRITE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            handleDocumentAction(documentsType, pendingDocument);
            pendingDocument = null;
        } else if (requestCode == PERMISSIONS_REQUEST_EXTERNAL_WRITE && grantResults.length > 0
                && !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Denied while the system offers no rationale: the same storage warning used in
            // handleDocumentAction is shown.
            Utils.showStoragePermissionWarning(getView(), getActivity());
        }
    }

    public WebService<ProfileWebService> getService() {
        return service;
    }

    private void inflateDocuments(ArrayList<String> documents) {

        // A null list or a missing view shows the error state; an empty non-null list simply adds
        // no rows and shows no error.
        if (documents != null && getView() != null) {
            LinearLayout linearLayout = (LinearLayout) getView().findViewById(R.id.documents_layout);
            LayoutInflater inflater = LayoutInflater.from(getContext());

            for(String document : documents){
                // Inflating against the container without attaching gives the row the right layout
                // params; it is attached at addView below.
                TextView item = (TextView) inflater.inflate(R.layout.view_documents_item, linearLayout, false);
                item.setText(document);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The row's own text is used as the document identifier, so what is
                        // displayed must be the uid the server expects.
                        handleDocumentAction(documentsType, ((TextView) view).getText().toString());
                    }
                });

                linearLayout.addView(item);
            }
        } else {
            showErrorData();
        }
    }

    private void handleDocumentAction(@DocumentsType int documentsType, String uid) {

        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            pendingDocument = uid;
            // When a rationale is due, only the warning is shown and no request is made, so the
            // parked document waits for a later tap.
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                Utils.showStoragePermissionWarning(getView(), getActivity());

            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_EXTERNAL_WRITE);
            }

        } else {
            openDocument(documentsType, uid);
        }
    }

    private void openDocument(@DocumentsType int documentsType, String uid) {

        // A detached fragment has no context, so nothing is downloaded.
        Context context = getContext();
        if (context == null) {
            return;
        }

        File file = null;
        // The type chooses the download method and the analytics label; any value other than the
        // two DocumentsType constants leaves file null, and nothing opens.
        switch (documentsType) {
            case DocumentsType.DOCUMENTS_TYPE_INVOICE:
                AnalyticsHelper.getInstance(getActivity().getApplication()).sendEvent(getString(R.string.analytics_event_category_documents), getString(R.string.analytics_event_action_download), getString(R.string.analytics_event_label_invoice));
                // The URI can be null when no session is stored; it is passed to the download
                // manager as is.
                file = PurchaseDownloadManager.requestDownloadInvoice(context, controller.getDocumentDownloadUri(this, uid), uid);
                break;
            case DocumentsType.DOCUMENTS_TYPE_NOTE:
                AnalyticsHelper.getInstance(getActivity().getApplication()).sendEvent(getString(R.string.analytics_event_category_documents), getString(R.string.analytics_event_action_download), getString(R.string.analytics_event_label_note));
                file = PurchaseDownloadManager.requestDownloadNote(context, controller.getDocumentDownloadUri(this, uid), uid);
                break;
            default:
                break;
        }

        // Only a file returned by the download manager is opened.
        if (file != null) {
            openIntent(file);
        }
    }

    private void openIntent(File file) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority is the package name plus ".fileprovider" and must match the provider
        // declared for the app, or getUriForFile throws.
        Uri apkURI = FileProvider.getUriForFile(
                getContext(),
                "gng.fenvenor.pt.gng" + ".fileprovider", file);
        intent.setDataAndType(apkURI, "application/pdf");

        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        // The read grant lets the receiving PDF viewer open the content URI from the FileProvider.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // If no installed app can view PDFs, a snackbar reports the error instead of startActivity
        // throwing.
        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Snackbar.make(getView(), R.string.purchase_document_read_error, Snackbar.LENGTH_LONG).show();
        }
    }
}
