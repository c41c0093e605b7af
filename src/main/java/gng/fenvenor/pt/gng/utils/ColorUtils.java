package gng.fenvenor.pt.gng.utils;

import android.graphics.Color;

/**
 * Checks colour text without letting the exception from parseColor escape.
 */
public class ColorUtils {

    /**
     * Whether Color.parseColor accepts the text, e.g. "#FF0000", "#80FF0000" or "red".
     */
    public static boolean isValidColor(String color) {
        // Null and empty text are rejected before parsing.
        if (color == null || color.isEmpty()) {
            return false;
        }
        try {
            Color.parseColor(color);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
