package gng.fenvenor.pt.gng.discover.collections.products.filter;

import java.util.List;

/**
 * One group of the products filter: its type (Globals.FILTER_BY_ORDER, FILTER_BY_PRICE or
 * FILTER_BY_COLOR), the title shown above it and its options.
 */
public class CollectionFilter {

    private int type;
    private String title;
    private List<CollectionFilterOptions> options;

    public CollectionFilter(int type, String title, List<CollectionFilterOptions> options) {
        this.type = type;
        this.title = title;
        // The list is stored as given, not copied, so later changes the caller makes to it show
        // through getOptions.
        this.options = options;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public List<CollectionFilterOptions> getOptions() {
        return options;
    }
}
