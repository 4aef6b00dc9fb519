// Stand-in for wavelibrary's WaveformView (cokus, not served): draws the frame gains of a SoundFile as
// vertical bars across the view's width; bars left of the playback position use the "read" colour.
package com.cokus.wavelibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cokus.wavelibrary.utils.SoundFile;

public class WaveformView extends View {

    private final Paint readPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreadPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SoundFile soundFile;
    /** Gains scaled to 0..1, one per frame. */
    private float[] heights;
    private float density = 1f;
    private int playback = -1;
    private boolean playFinished = true;

    public WaveformView(Context context) {
        this(context, null);
    }

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readPaint.setColor(Color.parseColor("#388dd3"));
        unreadPaint.setColor(Color.LTGRAY);
    }

    public void setReadColor(int color) {
        readPaint.setColor(color);
        invalidate();
    }

    public void setUnReadColor(int color) {
        unreadPaint.setColor(color);
        invalidate();
    }

    public void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        heights = null;
    }

    /** Scales the gains to the loudest frame; {@code density} sets the bar width. */
    public void recomputeHeights(float density) {
        this.density = density;
        if (soundFile == null) {
            heights = null;
        } else {
            int[] gains = soundFile.getFrameGains();
            int max = 1;
            for (int gain : gains) {
                max = Math.max(max, gain);
            }
            heights = new float[gains.length];
            for (int i = 0; i < gains.length; i++) {
                heights[i] = gains[i] / (float) max;
            }
        }
        invalidate();
    }

    /** X offset of the playback cursor, -1 for none. */
    public void setPlayback(int pos) {
        playback = pos;
    }

    /** 1 when playing has finished (everything drawn unread), 0 while playing. */
    public void setPlayFinish(int finish) {
        playFinished = finish == 1;
        invalidate();
    }

    /** The x offset of a time, the whole sound spread across the view's width. */
    public int millisecsToPixels(int msecs) {
        long duration = soundFile == null ? 0 : soundFile.getDurationMillis();
        if (duration <= 0) {
            return 0;
        }
        return (int) Math.min(getWidth(), (long) msecs * getWidth() / duration);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (heights == null || heights.length == 0) {
            return;
        }
        float barWidth = Math.max(1f, 2 * density);
        float gap = barWidth;
        int bars = (int) (getWidth() / (barWidth + gap));
        float middle = getHeight() / 2f;
        for (int i = 0; i < bars; i++) {
            float x = i * (barWidth + gap);
            float h = Math.max(density, heights[(int) ((long) i * heights.length / Math.max(1, bars))] * middle);
            Paint paint = !playFinished && playback >= 0 && x <= playback ? readPaint : unreadPaint;
            canvas.drawRect(x, middle - h, x + barWidth, middle + h, paint);
        }
    }
}
