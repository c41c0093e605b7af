package gng.fenvenor.pt.gng.utils;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * A TypefaceSpan that draws its text in a given Typeface, such as a font loaded from resources,
 * instead of a font family name. A null typeface leaves the text as it is.
 */
public class CustomTypefaceSpan extends TypefaceSpan {

    private final Typeface mTypeface;

    public CustomTypefaceSpan(String family, Typeface typeface) {
        // The family name reaches TypefaceSpan only; both overrides below apply mTypeface instead.
        super(family);
        mTypeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        applyTypeface(paint);
    }

    /**
     * Measuring with the same typeface as drawing keeps line widths matching the drawn text.
     */
    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint);
    }

    private void applyTypeface(TextPaint paint) {
        if (mTypeface != null) {
            paint.setTypeface(mTypeface);
        }
    }
}
