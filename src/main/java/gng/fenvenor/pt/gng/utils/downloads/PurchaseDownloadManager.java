/*
 * Finds an invoice or credit-note PDF in a fixed folder on external storage and, if it is not
 * there yet, queues a system download into that path. Both public methods follow one flow: build
 * the target File, check exists(), and then either return the file at once or enqueue a request
 * and return null. The returned File is non-null only when the PDF already exists, so callers must
 * read null as a started download whose file is not ready yet.
 */
package gng.fenvenor.pt.gng.utils.downloads;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import gng.fenvenor.pt.gng.R;

import java.io.File;

/**
 * Util class used for downloading the invoice and credit note PDFs if these do not exist.
 */
public class PurchaseDownloadManager {

    public static final String PDF_MIME_TYPE = "application/pdf";

    private static final String PATH_INVOICE = "gng_temp/invoices";
    private static final String PATH_CREDIT_NOTE = "gng_temp/notes";
    private static final String FILE_EXTENSION = ".pdf";

    private PurchaseDownloadManager() {
        // no-op.
    }

    /**
     * Returns the existing invoice, or null after queuing its download with a title that includes
     * documentId.
     */
    public static File requestDownloadInvoice(
            Context context,
            Uri downloadUri,
            String documentId) {

        File invoice = generateFile(documentId, PATH_INVOICE);
        if (!invoice.exists()) {
            requestDownload(
                    context,
                    generateDefaultDownloadRequest(downloadUri, invoice)
                            .setTitle(context.getString(
                                    R.string.purchase_download_document_invoice_title,
                                    documentId))
                            .setDescription(context.getString(
                                    R.string.purchase_download_document_invoice_description)));
        } else {
            //TODO: check if the file is valid
            return invoice;
        }
        return null;
    }

    /**
     * Same flow as requestDownloadInvoice, but it uses the notes folder and the credit-note
     * strings.
     */
    public static File requestDownloadNote(
            Context context,
            Uri downloadUri,
            String documentId) {

        File creditNote = generateFile(documentId, PATH_CREDIT_NOTE);
        if (!creditNote.exists()) {
            requestDownload(
                    context,
                    generateDefaultDownloadRequest(downloadUri, creditNote)
                            .setTitle(context.getString(
                                    R.string.purchase_download_document_note_title,
                                    documentId))
                            .setDescription(context.getString(
                                    R.string.purchase_download_document_note_description)));
        } else {
            //TODO: check if the file is valid
            return creditNote;
        }
        return null;
    }

    /**
     * For example, documentId "F123" with PATH_INVOICE gives <external
     * storage>/gng_temp/invoices/F123.pdf; documentId must be non-null because concat is called on
     * it.
     */
    private static File generateFile(String documentId, String pathToDir) {
        final File fileBaseDir = new File(Environment.getExternalStorageDirectory(), pathToDir);
        return new File(fileBaseDir, documentId.concat(FILE_EXTENSION));
    }

    /**
     * Shared request settings: PDF mime type, a notification shown during and after the download,
     * the target file as destination, and no limit to unmetered or non-roaming networks. Callers
     * add the title and description.
     */
    private static DownloadManager.Request generateDefaultDownloadRequest(
            Uri downloadUri,
            File file) {

        return new DownloadManager.Request(downloadUri)
                .setMimeType(PDF_MIME_TYPE)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationUri(Uri.fromFile(file))
                .setAllowedOverMetered(true)
                .setAllowedOverRoaming(true);
    }

    /**
     * Hands the request to the system DownloadManager, which runs the transfer outside the app's
     * own code.
     */
    private static void requestDownload(Context context, DownloadManager.Request request) {
        final DownloadManager manager = (DownloadManager) context.
                getSystemService(Context.DOWNLOAD_SERVICE);

        manager.enqueue(request);
    }
}
