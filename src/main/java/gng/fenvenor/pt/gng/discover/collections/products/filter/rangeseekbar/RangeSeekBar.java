/*
 * Draws a track with a coloured segment between two round thumbs, writes the selected values above
 * them, and turns drags into new selected values. Values map linearly to x positions between the
 * track ends, and the ends are inset by the pressed thumb radius. A down event picks the nearest
 * thumb, each move converts x back to a value and passes it through the clamping setters, and
 * release clears the pressed thumb. setRangeValues resets the selection, so set the range before
 * any selected values.
 */
package gng.fenvenor.pt.gng.discover.collections.products.filter.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

/**
 * A seek bar with two thumbs that select a range of whole numbers between an absolute minimum
 * and maximum. The selected value of each thumb is written above it. The lower thumb never passes
 * the upper one.
 */
public class RangeSeekBar extends View {

    /**
     * These constants say which thumb the current drag moves; THUMB_NONE means no drag is in
     * progress.
     */
    private static final int THUMB_NONE = 0;
    private static final int THUMB_MIN = 1;
    private static final int THUMB_MAX = 2;

    private static final int DEFAULT_ABSOLUTE_MIN = 0;
    private static final int DEFAULT_ABSOLUTE_MAX = 100;

    /**
     * The dragged thumb is drawn this much larger than the others.
     */
    private static final float PRESSED_THUMB_SCALE = 1.3f;

    /**
     * The bar outside the selected range.
     */
    private static final int INACTIVE_COLOR = Color.LTGRAY;

    /**
     * The setters keep absolute min <= selected min <= selected max <= absolute max.
     */
    private int mAbsoluteMinValue = DEFAULT_ABSOLUTE_MIN;
    private int mAbsoluteMaxValue = DEFAULT_ABSOLUTE_MAX;
    private int mSelectedMinValue = DEFAULT_ABSOLUTE_MIN;
    private int mSelectedMaxValue = DEFAULT_ABSOLUTE_MAX;

    private int mActiveColor = Color.DKGRAY;
    private int mTextAboveThumbsColor = Color.BLACK;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * These sizes are in pixels, converted from dp in the constructor so they scale with screen
     * density.
     */
    private float mThumbRadius;
    private float mLineHeight;
    private float mTextOffset;

    private int mPressedThumb = THUMB_NONE;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The thumb radius is 10 dp and the track is 3 dp thick, with a 6 dp gap between the text
        // and the top of an enlarged thumb.
        mThumbRadius = dpToPx(10);
        mLineHeight = dpToPx(3);
        mTextOffset = dpToPx(6);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        mPaint.setTextAlign(Paint.Align.CENTER);
        setFocusable(true);
        setClickable(true);
    }

    /**
     * Sets the absolute range and selects all of it.
     */
    public void setRangeValues(int minValue, int maxValue) {
        // The arguments may come in either order: setRangeValues(500, 20) gives a minimum of 20
        // and a maximum of 500.
        mAbsoluteMinValue = Math.min(minValue, maxValue);
        mAbsoluteMaxValue = Math.max(minValue, maxValue);
        resetSelectedValues();
    }

    public Integer getAbsoluteMinValue() {
        return mAbsoluteMinValue;
    }

    public Integer getAbsoluteMaxValue() {
        return mAbsoluteMaxValue;
    }

    public Integer getSelectedMinValue() {
        return mSelectedMinValue;
    }

    public Integer getSelectedMaxValue() {
        return mSelectedMaxValue;
    }

    /**
     * The value is kept between the absolute minimum and the selected maximum.
     */
    public void setSelectedMinValue(int value) {
        // Example: with an absolute range of 0..100 and a selected max of 60,
        // setSelectedMinValue(80) stores 60, so the thumbs meet instead of crossing.
        mSelectedMinValue = clamp(value, mAbsoluteMinValue, mSelectedMaxValue);
        invalidate();
    }

    /**
     * The value is kept between the selected minimum and the absolute maximum.
     */
    public void setSelectedMaxValue(int value) {
        mSelectedMaxValue = clamp(value, mSelectedMinValue, mAbsoluteMaxValue);
        invalidate();
    }

    /**
     * Selects the whole absolute range again.
     */
    public void resetSelectedValues() {
        mSelectedMinValue = mAbsoluteMinValue;
        mSelectedMaxValue = mAbsoluteMaxValue;
        invalidate();
    }

    /**
     * Colours the thumbs and the selected part of the bar.
     *
     * @param colorId colour resource id
     */
    public void setColorFilter(@ColorRes int colorId) {
        mActiveColor = ContextCompat.getColor(getContext(), colorId);
        invalidate();
    }

    public void setTextAboveThumbsColor(@ColorInt int color) {
        mTextAboveThumbsColor = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) dpToPx(200);
        // The offered width is taken in EXACTLY and AT_MOST modes; only UNSPECIFIED falls back to
        // 200 dp.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        // The natural height is the text, the gap and the full diameter of a pressed thumb, plus
        // vertical padding.
        int height = (int) Math.ceil(getTextHeight() + mTextOffset + 2 * mThumbRadius * PRESSED_THUMB_SCALE)
                + getPaddingTop() + getPaddingBottom();
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The track centre sits below the text and the gap by one pressed radius, which matches
        // the height onMeasure asks for.
        float centerY = getPaddingTop() + getTextHeight() + mTextOffset + mThumbRadius * PRESSED_THUMB_SCALE;
        float minX = valueToX(mSelectedMinValue);
        float maxX = valueToX(mSelectedMaxValue);

        // whole bar, then the selected part over it
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(INACTIVE_COLOR);
        canvas.drawRect(getTrackLeft(), centerY - mLineHeight / 2, getTrackRight(), centerY + mLineHeight / 2, mPaint);
        mPaint.setColor(mActiveColor);
        canvas.drawRect(minX, centerY - mLineHeight / 2, maxX, centerY + mLineHeight / 2, mPaint);

        // The thumbs are drawn after the bar so they cover the ends of its segment; only the
        // dragged thumb is enlarged.
        drawThumb(canvas, minX, centerY, mPressedThumb == THUMB_MIN);
        drawThumb(canvas, maxX, centerY, mPressedThumb == THUMB_MAX);

        mPaint.setColor(mTextAboveThumbsColor);
        // ascent is negative, so subtracting it lowers the baseline until the top of the text sits
        // at the top padding.
        float textBaseline = getPaddingTop() - mPaint.ascent();
        canvas.drawText(String.valueOf(mSelectedMinValue), minX, textBaseline, mPaint);
        canvas.drawText(String.valueOf(mSelectedMaxValue), maxX, textBaseline, mPaint);
    }

    private void drawThumb(Canvas canvas, float x, float centerY, boolean pressed) {
        mPaint.setColor(mActiveColor);
        canvas.drawCircle(x, centerY, pressed ? mThumbRadius * PRESSED_THUMB_SCALE : mThumbRadius, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The thumb is chosen once on DOWN and kept for the whole gesture, so a drag
                // cannot switch to the other thumb midway.
                mPressedThumb = getNearestThumb(event.getX());
                setPressed(true);
                // keeps a scrolling parent from taking over the drag
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Moving on DOWN as well makes a plain tap jump the nearer thumb to the touch
                // point.
                moveThumb(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
                // The final position is applied before release clears the pressed thumb, because
                // moveThumb does nothing once the pressed thumb is THUMB_NONE.
                moveThumb(event.getX());
                release();
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture keeps the values set by earlier moves; only the pressed
                // state is undone.
                release();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Ends a drag: clears the pressed thumb, lets the parent intercept touches again and redraws
     * the thumb at normal size.
     */
    private void release() {
        mPressedThumb = THUMB_NONE;
        setPressed(false);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        invalidate();
    }

    private void moveThumb(float x) {
        if (mPressedThumb == THUMB_MIN) {
            setSelectedMinValue(xToValue(x));
        } else if (mPressedThumb == THUMB_MAX) {
            setSelectedMaxValue(xToValue(x));
        }
    }

    /**
     * When both thumbs sit on the same spot, the touch side picks: left of them moves the lower
     * thumb, right of them the upper one.
     */
    private int getNearestThumb(float x) {
        float minX = valueToX(mSelectedMinValue);
        float maxX = valueToX(mSelectedMaxValue);
        if (minX == maxX) {
            return x < minX ? THUMB_MIN : THUMB_MAX;
        }
        // Ties go to the lower thumb: with the thumbs at 100 and 200 px, a touch at 150 picks
        // THUMB_MIN.
        return Math.abs(x - minX) <= Math.abs(x - maxX) ? THUMB_MIN : THUMB_MAX;
    }

    private float getTrackLeft() {
        // Each end is inset by the pressed radius, so a thumb at either extreme is not cut off
        // even while enlarged.
        return getPaddingLeft() + mThumbRadius * PRESSED_THUMB_SCALE;
    }

    private float getTrackRight() {
        return getWidth() - getPaddingRight() - mThumbRadius * PRESSED_THUMB_SCALE;
    }

    private float valueToX(int value) {
        int range = mAbsoluteMaxValue - mAbsoluteMinValue;
        // A zero range puts every value at the left end instead of dividing by zero. Example: for
        // a range of 0..200 on a 400 px track starting at 30, value 50 gives 30 + 0.25 * 400 =
        // 130.
        float fraction = range == 0 ? 0 : (float) (value - mAbsoluteMinValue) / range;
        return getTrackLeft() + fraction * (getTrackRight() - getTrackLeft());
    }

    private int xToValue(float x) {
        float width = getTrackRight() - getTrackLeft();
        // Touches outside the track are held to its ends, and a track with no width, as before
        // layout, maps to the minimum.
        float fraction = width <= 0 ? 0 : (x - getTrackLeft()) / width;
        fraction = Math.max(0, Math.min(1, fraction));
        // Rounds to the nearest whole value: for a range of 0..10 on a 400 px track starting at
        // 30, x = 200 gives a fraction of 0.425, so 4.25 is stored as 4.
        return Math.round(mAbsoluteMinValue + fraction * (mAbsoluteMaxValue - mAbsoluteMinValue));
    }

    private float getTextHeight() {
        return mPaint.descent() - mPaint.ascent();
    }

    private float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
