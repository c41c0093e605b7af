/*
 * Holds one filter choice for a collection. It is either a numeric range built from min and max,
 * or an identified option carrying a title or a color, optionally with a marker color. The range
 * constructor leaves id at -1, and the other constructors leave the range at 0.
 */
package gng.fenvenor.pt.gng.discover.collections.products.filter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CollectionFilterOptions {
    private int id = -1;
    private String title;
    private String color;
    private float min;
    private float max;
    private float min_interval;
    /**
     * Defaults to 0, which matches neither marker constant, unless the four-argument constructor
     * sets it.
     */
    @MarkerColor private int markerColor;

    public static final int MARKER_WHITE = 1;
    public static final int MARKER_BLACK = 2;

    /**
     * Source-retained and without members, so it documents that an int should be MARKER_WHITE or
     * MARKER_BLACK without enforcing it.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MarkerColor { }

    public CollectionFilterOptions(float min, float max) {
        this.min = min;
        this.max = max;
    }

    /**
     * @param id identifier of the option
     * @param type 0 = title option, 2 = color option; any other value sets neither
     * @param value option data, stored according to the type
     */
    public CollectionFilterOptions(int id, int type, String value) {
        this.id = id;

        switch (type) {
            case 0:
                this.title = value;
                break;

            case 2:
                this.color = value;
                break;
        }
    }

    public CollectionFilterOptions(int id, int type, String value, @MarkerColor int color) {
        // Lets the three-argument constructor store the title or color first.
        this(id, type, value);
        markerColor = color;
    }

    public int getId() {

        return id;
    }

    public void setId (int id) {

        this.id = id;
    }

    public String getTitle() {

        return title;
    }

    public void setTitle(String title) {

        this.title = title;
    }

    public float getMax() {

        return max;
    }

    /**
     * Takes an int although the field is a float, so a fractional bound such as 9.5 cannot be set
     * here; the same holds for setMin and setMin_interval.
     */
    public void setMax(int max) {

        this.max = max;
    }

    public float getMin() {

        return min;
    }

    public void setMin(int min) {

        this.min = min;
    }

    /**
     * Stays 0 unless setMin_interval is called, since no constructor sets it.
     */
    public float getMin_interval() {
        return min_interval;
    }

    public void setMin_interval(int min_interval) {
        this.min_interval = min_interval;
    }

    public String getColor() {

        return color;
    }

    public void setColor(String c) {

        color = c;
    }

    public @MarkerColor int getMarkerColor() {
        return markerColor;
    }
}
