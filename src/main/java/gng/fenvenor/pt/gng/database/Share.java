/*
 * Holds the parts of a share action (title, text, caption, url, cover image and hashtag) and joins
 * some of them into one shareable string. It travels through Parcels field by field.
 */
package gng.fenvenor.pt.gng.database;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class Share implements Parcelable {

    /**
     * Placed after each non-empty part except the hashtag.
     */
    private static final String SHARE_CONTENT_DIVIDER = "\n";

    private String title;
    private String text;
    private String caption;
    private String url;
    private Cover cover;
    private String hashtag;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getCaption() {
        return caption;
    }

    public String getUrl() {
        return url;
    }

    public Cover getCover() {
        return cover;
    }

    public String getHashtag() {
        return hashtag;
    }

    /**
     * Joins title, text, url and hashtag in that order, skipping any that are null or empty;
     * caption and cover are left out. The final trim removes the trailing newline left when the
     * hashtag is missing, and any whitespace at the outer ends. Example: title "Sale", text null,
     * url "x.y", hashtag null builds "Sale\nx.y\n", which trims to "Sale\nx.y".
     */
    public String getShareContent() {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(title)) {
            builder.append(title);
            builder.append(SHARE_CONTENT_DIVIDER);
        }
        if (!TextUtils.isEmpty(text)) {
            builder.append(text);
            builder.append(SHARE_CONTENT_DIVIDER);
        }
        if (!TextUtils.isEmpty(url)) {
            builder.append(url);
            builder.append(SHARE_CONTENT_DIVIDER);
        }
        if (!TextUtils.isEmpty(hashtag)) {
            builder.append(hashtag);
        }

        return builder.toString().trim();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(title);
        parcel.writeString(text);
        parcel.writeString(caption);
        parcel.writeString(url);
        // Cover sits between url and hashtag here and in the constructor; both sides must keep
        // that position.
        parcel.writeParcelable(cover, i);
        parcel.writeString(hashtag);

    }

    public Share() {
    }

    protected Share(Parcel in) {
        title = in.readString();
        text = in.readString();
        caption = in.readString();
        url = in.readString();
        cover = in.readParcelable(Cover.class.getClassLoader());
        hashtag = in.readString();
    }

    public static final Parcelable.Creator<Share> CREATOR = new Parcelable.Creator<Share>() {
        @Override
        public Share createFromParcel(Parcel source) {
            return new Share(source);
        }

        @Override
        public Share[] newArray(int size) {
            return new Share[size];
        }
    };
}
