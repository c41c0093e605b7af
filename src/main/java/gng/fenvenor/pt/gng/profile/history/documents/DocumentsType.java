/*
 * Restricts int parameters marked @DocumentsType to invoice (0) or note (1). The check is
 * source-only and is not kept at run time.
 */
package gng.fenvenor.pt.gng.profile.history.documents;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@IntDef({DocumentsType.DOCUMENTS_TYPE_INVOICE, DocumentsType.DOCUMENTS_TYPE_NOTE})
public @interface DocumentsType {
    int DOCUMENTS_TYPE_INVOICE = 0;
    int DOCUMENTS_TYPE_NOTE = 1;
}
