package gng.fenvenor.pt.gng.discover.collections.products.filter.model;

import com.google.gson.annotations.SerializedName;

import gng.fenvenor.pt.gng.discover.lookbooks.model.Color;

import java.util.List;

/**
 * The filters the server offers for a category: the titles of the sort orders, the price range
 * and the colours. BrandCollectionsController turns them into CollectionFilter groups.
 */
public class CollectionFilterServerModel {

    private Order order;
    private Prices prices;
    private List<Color> colors;

    public Order getOrder() {
        return order;
    }

    public Prices getPrices() {
        return prices;
    }

    public List<Color> getColors() {
        return colors;
    }

    /**
     * Title of each sort order the server offers; a missing title leaves that order out.
     */
    public static class Order {
        /**
         * Gson fills these fields by name, so the field names must stay the JSON keys the server
         * sends.
         */
        private String min_price;
        private String max_price;
        private String promo;
        /**
         * "new" is a Java keyword and cannot be a field name, so the annotation maps that JSON key
         * onto this field.
         */
        @SerializedName("new")
        private String newTitle;

        public String getMin_price() {
            return min_price;
        }

        public String getMax_price() {
            return max_price;
        }

        public String getPromo() {
            return promo;
        }

        public String getNewTitle() {
            return newTitle;
        }
    }

    /**
     * Lowest and highest price of the category; -1 in either means there is no range.
     */
    public static class Prices {
        /**
         * A float the server leaves out decodes as 0, not as the -1 that marks no range.
         */
        private float min;
        private float max;

        public float getMin() {
            return min;
        }

        public float getMax() {
            return max;
        }
    }
}
