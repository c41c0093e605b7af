package gng.fenvenor.pt.gng.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import androidx.annotation.FontRes;
import androidx.core.content.res.ResourcesCompat;

public class StringFormatUtils {

    /**
     * Returns the text with the first occurrence of section set in the given font. When the
     * section is empty or not in the text, the text is returned unstyled.
     */
    public static CharSequence formatSectionByFont(Context context, @FontRes int fontId, String text, String section) {
        // Null or empty text is returned as given.
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        SpannableString formatted = new SpannableString(text);
        // indexOf("") is 0, so an empty section is ruled out first; otherwise it would add an
        // empty span.
        int start = TextUtils.isEmpty(section) ? -1 : text.indexOf(section);
        if (start >= 0) {
            Typeface typeface = ResourcesCompat.getFont(context, fontId);
            // The family name is unused: the span draws with the typeface, or leaves the font
            // alone when the typeface is null.
            formatted.setSpan(new CustomTypefaceSpan("", typeface), start, start + section.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return formatted;
    }
}
