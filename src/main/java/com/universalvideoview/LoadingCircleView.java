/*
 * Draws a progress ring: a faint full circle as the track, a white arc growing clockwise from the
 * top, and the whole percentage in the middle. setProgerss clamps its value and either sets it at
 * once or animates it, each step invalidating so onDraw repaints from the shared progress field.
 */
package com.universalvideoview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Download progress as a ring that fills clockwise, with the percentage in the middle.
 */
public class LoadingCircleView extends View {

    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress;
    private ValueAnimator animator;

    public LoadingCircleView(Context context) {
        this(context, null);
    }

    public LoadingCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are in dp scaled by density, so a 3 dp stroke is 9 px at density 3.
        float density = context.getResources().getDisplayMetrics().density;
        track.setStyle(Paint.Style.STROKE);
        track.setStrokeWidth(3 * density);
        track.setColor(Color.argb(90, 255, 255, 255));
        arc.setStyle(Paint.Style.STROKE);
        arc.setStrokeWidth(3 * density);
        arc.setColor(Color.WHITE);
        text.setColor(Color.WHITE);
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(12 * density);
    }

    /** Shows {@code percent} (0..100), sliding from the current value when {@code animate}. */
    public void setProgerss(int percent, boolean animate) {
        // Input is clamped, so 130 shows 100 and -5 shows 0.
        float target = Math.max(0, Math.min(100, percent));
        if (animator != null) {
            // Cancelling first stops two animators from writing progress at once; the new one
            // starts wherever the old one stopped.
            animator.cancel();
        }
        if (!animate) {
            progress = target;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(progress, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring is a circle of the smaller side, centred in the view and inset by the stroke
        // width so the centred stroke stays inside.
        float inset = arc.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        bounds.set((getWidth() - size) / 2 + inset, (getHeight() - size) / 2 + inset,
                (getWidth() + size) / 2 - inset, (getHeight() + size) / 2 - inset);
        canvas.drawOval(bounds, track);
        // The sweep starts at -90 degrees, the top; 25 percent gives 360 * 25 / 100 = 90 degrees.
        canvas.drawArc(bounds, -90, 360 * progress / 100, false, arc);
        // Ascent is negative, so subtracting half of descent plus ascent centres the text
        // vertically.
        canvas.drawText((int) progress + "%", bounds.centerX(), bounds.centerY() - (text.descent() + text.ascent()) / 2, text);
    }
}
