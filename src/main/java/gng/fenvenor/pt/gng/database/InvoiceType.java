/*
 * Describes the kind of an invoice document as sent in JSON: a numeric id, a name and a
 * related-document reference, also Parcelable. TYPE_NORMAL and TYPE_CREDIT_NOTE are id values
 * named for normal invoices and credit notes, meant for comparison with getId().
 */
package gng.fenvenor.pt.gng.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class InvoiceType implements Parcelable {

    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_CREDIT_NOTE = 2;

    private int id;
    private String name;
    @SerializedName("document_related")
    private String documentRelated;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDocumentRelated() {
        return documentRelated;
    }

    public InvoiceType() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The three fields go out and come back in the same order: id, name, documentRelated.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.documentRelated);
    }

    protected InvoiceType(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.documentRelated = in.readString();
    }

    public static final Parcelable.Creator<InvoiceType> CREATOR = new Parcelable.Creator<InvoiceType>() {
        public InvoiceType createFromParcel(Parcel source) {
            return new InvoiceType(source);
        }

        public InvoiceType[] newArray(int size) {
            return new InvoiceType[size];
        }
    };
}
