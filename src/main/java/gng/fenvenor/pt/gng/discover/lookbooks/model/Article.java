package gng.fenvenor.pt.gng.discover.lookbooks.model;

import com.google.gson.annotations.SerializedName;

/**
 * One sellable article of a model: a size, an optional leg size ("0" or null when there is none)
 * and its colour. The id is what the cart and the stock requests take.
 */
public class Article {

    private int id;
    private String size;
    /**
     * The annotation maps the JSON key leg_size, so this field can be renamed without breaking
     * decoding.
     */
    @SerializedName("leg_size")
    private String legSize;
    private Color color;

    public int getId() {
        return id;
    }

    public String getSize() {
        return size;
    }

    public String getLegSize() {
        return legSize;
    }

    public Color getColor() {
        return color;
    }
}
