// Stand-in for IndexBar (LwkCoder, not served): a vertical strip of index letters; touching or dragging over
// it reports the letter under the finger with its index, the touch y and the letter's centre y (both in the
// parent's coordinates).
package com.lwkandroid.widget.indexbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class IndexBar extends View {

    public interface OnIndexLetterChangedListener {
        void onTouched(boolean touched);

        void onLetterChanged(CharSequence indexChar, int index, float y, float indexCenter);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CharSequence[] letters = new CharSequence[0];
    private OnIndexLetterChangedListener listener;
    private int current = -1;

    public IndexBar(Context context) {
        this(context, null);
    }

    public IndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTextArray(CharSequence[] array) {
        letters = array == null ? new CharSequence[0] : array;
        current = -1;
        invalidate();
    }

    public void setOnIndexLetterChangedListener(OnIndexLetterChangedListener listener) {
        this.listener = listener;
    }

    private float cellHeight() {
        return letters.length == 0 ? 0 : (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) letters.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = cellHeight();
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < letters.length; i++) {
            float centre = getPaddingTop() + cell * i + cell / 2;
            canvas.drawText(letters[i].toString(), getWidth() / 2f, centre - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.length == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onTouched(true);
                }
                // fall through: the touched letter counts at once
            case MotionEvent.ACTION_MOVE:
                float cell = cellHeight();
                int index = (int) ((event.getY() - getPaddingTop()) / cell);
                index = Math.max(0, Math.min(letters.length - 1, index));
                if (index != current) {
                    current = index;
                    if (listener != null) {
                        float centre = getTop() + getPaddingTop() + cell * index + cell / 2;
                        listener.onLetterChanged(letters[index], index, getTop() + event.getY(), centre);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                current = -1;
                if (listener != null) {
                    listener.onTouched(false);
                }
                return true;
            default:
                return true;
        }
    }
}
