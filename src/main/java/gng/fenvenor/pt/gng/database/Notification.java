package gng.fenvenor.pt.gng.database;

import gng.fenvenor.pt.gng.shopping.model.Brand;

/**
 * A notification of the signed-in user, parsed by Gson. The date arrives as "yyyy-MM-dd hh:mm:ss"
 * and read tells whether the user has seen it.
 */
public class Notification {

    private String title;
    private String message;
    private String date;
    /**
     * Null when the JSON has no cover or brand.
     */
    private Cover cover;
    private Brand brand;
    /**
     * False when the field is missing from the JSON, so such an entry counts as unseen.
     */
    private boolean read;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getDate() {
        return date;
    }

    public Cover getCover() {
        return cover;
    }

    public Brand getBrand() {
        return brand;
    }

    public boolean isRead() {
        return read;
    }
}
