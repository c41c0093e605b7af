/*
 * Gson maps the JSON value "1" to IMAGE and "2" to VIDEO.
 */
package gng.fenvenor.pt.gng.database;

import com.google.gson.annotations.SerializedName;

public enum MediaType {
    @SerializedName("1")
    IMAGE,
    @SerializedName("2")
    VIDEO;
}
