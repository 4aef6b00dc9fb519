// Stand-in for AnimatedRecordingView (HeZaiJin, not served): while recording, bars that follow the
// microphone volume set with setVolume(); start() begins and stop() ends the animation.
package com.haozhang.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AnimatedRecordingView extends View {

    private static final int BARS = 9;
    private static final float MAX_VOLUME = 100f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean recording;
    private float volume;
    private long startTime;

    public AnimatedRecordingView(Context context) {
        this(context, null);
    }

    public AnimatedRecordingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void start() {
        recording = true;
        startTime = System.currentTimeMillis();
        invalidate();
    }

    public void stop() {
        recording = false;
        volume = 0;
        invalidate();
    }

    /** Microphone level, in dB (about 0..100). */
    public void setVolume(float volume) {
        this.volume = Math.max(0f, Math.min(MAX_VOLUME, volume));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!recording) {
            return;
        }
        float slot = getWidth() / (float) BARS;
        float middle = getHeight() / 2f;
        double phase = (System.currentTimeMillis() - startTime) / 120.0;
        for (int i = 0; i < BARS; i++) {
            // Bars in the middle rise highest; each one waves a little so a steady level still moves.
            float shape = 1f - Math.abs(i - (BARS - 1) / 2f) / BARS;
            float wave = (float) (0.75 + 0.25 * Math.sin(phase + i));
            float h = Math.max(2f, middle * shape * wave * volume / MAX_VOLUME);
            float x = i * slot + slot / 4;
            canvas.drawRect(x, middle - h, x + slot / 2, middle + h, paint);
        }
        postInvalidateDelayed(60);
    }
}
