/*
 * Small view helpers. One tints a drawable through DrawableCompat, and one sets a view background
 * with whichever call the running SDK provides. Another recolours an EditText cursor by reading
 * and replacing private TextView and editor fields through reflection.
 */
package gng.fenvenor.pt.gng.utils;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import java.lang.reflect.Field;

public class DrawableUtils {

    /**
     * Tint a drawable to a color
     *
     * @param pDrawable The drawable to tint.
     * @param pColor    The color used to tint.
     * @return the tinted drawable
     */
    public static Drawable tintDrawable(Drawable pDrawable, int pColor) {
        Drawable wrapperDrawable = DrawableCompat.wrap(pDrawable);
        // mutate gives the wrapper its own state, so the tint does not spread to other drawables
        // loaded from the same resource.
        wrapperDrawable.mutate();
        DrawableCompat.setTint(wrapperDrawable, pColor);
        return wrapperDrawable;
    }

    public static void setBackground(Drawable pDrawable, View pView) {
        // View.setBackground exists from API 16 (JELLY_BEAN) on, and older devices need
        // setBackgroundDrawable instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            pView.setBackground(pDrawable);
        } else {
            pView.setBackgroundDrawable(pDrawable);
        }
    }

    public static void setCursorDrawableColor(EditText pEditText, int pCursorColor) {
        try {
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            // The current cursor resource id is reused below, so the new cursor keeps its shape
            // and only its colour changes.
            int drawableResId = field.getInt(pEditText);

            // Replace the editor's cursor drawables with tinted ones
            field = TextView.class.getDeclaredField("mEditor");
            field.setAccessible(true);
            Object editor = field.get(pEditText);
            field = editor.getClass().getDeclaredField("mCursorDrawable");
            field.setAccessible(true);
            Drawable[] drawables = new Drawable[2];
            drawables[1] = drawables[0] = ContextCompat.getDrawable(pEditText.getContext(), drawableResId);
            drawables[0].setColorFilter(pCursorColor, PorterDuff.Mode.SRC_IN);
            drawables[1].setColorFilter(pCursorColor, PorterDuff.Mode.SRC_IN);
            // Both slots of the editor's two-entry array get the tinted drawable. If a reflection
            // step throws before this line, the catch below swallows it and the cursor keeps its
            // old look.
            field.set(editor, drawables);
        } catch (Throwable pT) {}
    }

}
