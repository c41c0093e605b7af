package gng.fenvenor.pt.gng.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Orders clothing sizes as a shopper reads them: numeric sizes by value ("8" before "10"), then
 * letter sizes from XXS to XXL, then anything else alphabetically. Sizes are compared by their
 * text (toString).
 */
public class SizesComparator<T> implements Comparator<T> {

    private static final List<String> LETTER_SIZES = Arrays.asList("XXS", "XS", "S", "M", "L", "XL", "XXL");

    private static final int GROUP_NUMBER = 0;
    private static final int GROUP_LETTER = 1;
    private static final int GROUP_OTHER = 2;

    @Override
    public int compare(T first, T second) {
        // A null size compares as an empty string. That is neither a number nor a letter size, so
        // it sorts first among the other sizes.
        String a = first == null ? "" : first.toString().trim();
        String b = second == null ? "" : second.toString().trim();

        int groupA = getGroup(a);
        int groupB = getGroup(b);
        if (groupA != groupB) {
            // Numbers come first, then letter sizes, then the rest.
            return groupA < groupB ? -1 : 1;
        }
        switch (groupA) {
            case GROUP_NUMBER:
                // "38,5" and "38.5" compare as equal and keep their order, since Collections.sort
                // is stable.
                return Double.compare(toNumber(a), toNumber(b));
            case GROUP_LETTER:
                // This is the difference of the two positions in LETTER_SIZES, e.g. S (2) against
                // XL (5) gives -3.
                return LETTER_SIZES.indexOf(a.toUpperCase()) - LETTER_SIZES.indexOf(b.toUpperCase());
            default:
                return a.compareToIgnoreCase(b);
        }
    }

    /**
     * Returns a new list with the sizes in size order; the given collection is left as it is.
     */
    public List<T> getSortedList(Collection<T> sizes) {
        List<T> sorted = new ArrayList<>(sizes);
        Collections.sort(sorted, this);
        return sorted;
    }

    private static int getGroup(String size) {
        // Double.parseDouble also accepts forms such as "1e1" and "10f", which count as numbers.
        if (!Double.isNaN(toNumber(size))) {
            return GROUP_NUMBER;
        }
        if (LETTER_SIZES.contains(size.toUpperCase())) {
            return GROUP_LETTER;
        }
        return GROUP_OTHER;
    }

    /**
     * A decimal comma is read as a point, so "38,5" is 38.5. Anything that is not a number gives
     * NaN.
     */
    private static double toNumber(String size) {
        try {
            return Double.parseDouble(size.replace(',', '.'));
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }
}
