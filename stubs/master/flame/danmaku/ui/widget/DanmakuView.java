// Stand-in for DanmakuFlameMaster's DanmakuView (not served): shows the parsed and added comments at their
// times, scrolling right to left over lines (or fixed at the top), drawn with the context's cache stuffer
// (app views) or as outlined text; taps report the comments under the finger.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.AndroidDisplayer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.android.ViewCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View implements IDanmakuView {

    /** A comment and where it is drawn. */
    private static final class Item {
        final BaseDanmaku danmaku;
        boolean shown;
        int line;
        float width;
        float height;
        final RectF bounds = new RectF();

        Item(BaseDanmaku danmaku) {
            this.danmaku = danmaku;
        }
    }

    private final List<Item> items = new ArrayList<>();
    private final DanmakuTimer timer = new DanmakuTimer();
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;
    private DanmakuContext config = DanmakuContext.create();
    private DrawHandler.Callback callback;
    private OnDanmakuClickListener clickListener;
    private boolean started;
    private boolean paused;
    private long startUptime;
    private long pausedTime;
    private float lineHeight;
    private boolean finishedReported = true;

    public DanmakuView(Context context) {
        this(context, null);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return clickListener != null;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                IDanmakus hits = hits(e.getX(), e.getY());
                boolean handled = hits.size() > 0 && clickListener.onDanmakuClick(hits);
                if (!handled) {
                    clickListener.onViewClick(DanmakuView.this);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                IDanmakus hits = hits(e.getX(), e.getY());
                if (hits.size() > 0) {
                    clickListener.onDanmakuLongClick(hits);
                }
            }
        });
    }

    @Override
    public void prepare(final BaseDanmakuParser parser, DanmakuContext context) {
        config = context;
        parser.setConfig(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final IDanmakus parsed = parser.getDanmakus();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (parsed instanceof Danmakus) {
                            for (BaseDanmaku d : ((Danmakus) parsed).items()) {
                                addDanmaku(d);
                            }
                        }
                        if (callback != null) {
                            callback.prepared();
                        }
                    }
                });
            }
        }, "DanmakuParser").start();
    }

    /**
     * The flag is ignored in this stub; the library switches its drawing cache on or off by it.
     */
    @Override
    public void enableDanmakuDrawingCache(boolean enable) {
        // Comments drawn by a cache stuffer are always kept as pictures while on screen.
    }

    @Override
    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void setOnDanmakuClickListener(OnDanmakuClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void start() {
        started = true;
        paused = false;
        startUptime = android.os.SystemClock.uptimeMillis();
        postInvalidateOnAnimation();
    }

    @Override
    public void pause() {
        if (started && !paused) {
            pausedTime = getCurrentTime();
            paused = true;
        }
    }

    @Override
    public void resume() {
        if (started && paused) {
            startUptime = android.os.SystemClock.uptimeMillis() - pausedTime;
            paused = false;
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public long getCurrentTime() {
        if (!started) {
            return 0;
        }
        return paused ? pausedTime : android.os.SystemClock.uptimeMillis() - startUptime;
    }

    /** May be called from any thread. */
    @Override
    public void addDanmaku(BaseDanmaku item) {
        synchronized (items) {
            if (config.isDuplicateMergingEnabled()) {
                for (Item other : items) {
                    if (other.danmaku.text != null && item.text != null
                            && other.danmaku.text.toString().equals(item.text.toString())) {
                        return;
                    }
                }
            }
            items.add(new Item(item));
            finishedReported = false;
        }
        if (started && !paused) {
            postInvalidateOnAnimation();
        }
    }

    /**
     * The flag is ignored in this stub, so comments already on screen always go too; the library
     * keeps them when the flag is false.
     */
    @Override
    public void removeAllDanmakus(boolean isClearDanmakusOnScreen) {
        List<Item> removed;
        synchronized (items) {
            removed = new ArrayList<>(items);
            items.clear();
        }
        for (Item item : removed) {
            release(item);
        }
        invalidate();
    }

    @Override
    public void release() {
        started = false;
        removeAllDanmakus(true);
    }

    private void release(Item item) {
        BaseCacheStuffer stuffer = config.getCacheStuffer();
        if (item.shown && stuffer != null) {
            stuffer.releaseResource(item.danmaku);
        }
        item.danmaku.cache = null;
    }

    private IDanmakus hits(float x, float y) {
        Danmakus hits = new Danmakus();
        synchronized (items) {
            for (Item item : items) {
                if (item.shown && item.bounds.contains(x, y)) {
                    hits.addItem(item.danmaku);
                }
            }
        }
        return hits;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long now = getCurrentTime();
        timer.currMillisecond = now;
        if (callback != null && started) {
            callback.updateTimer(timer);
        }
        List<Item> current;
        synchronized (items) {
            current = new ArrayList<>(items);
        }
        List<Item> gone = new ArrayList<>();
        for (Item item : current) {
            BaseDanmaku d = item.danmaku;
            if (!started || now < d.getTime()) {
                continue;
            }
            if (now > d.getTime() + d.getDuration()) {
                gone.add(item);
                continue;
            }
            if (!item.shown && !appear(item, current, now)) {
                gone.add(item);
                continue;
            }
            float progress = (now - d.getTime()) / (float) d.getDuration();
            float x = d.getType() == BaseDanmaku.TYPE_SCROLL_RL
                    ? getWidth() - (getWidth() + item.width) * progress
                    : (getWidth() - item.width) / 2;
            float top = item.line * lineHeight;
            item.bounds.set(x, top, x + item.width, top + item.height);
            if (d.cache instanceof Bitmap) {
                canvas.drawBitmap((Bitmap) d.cache, x, top, null);
            } else if (d.text != null) {
                drawText(canvas, d, x, top);
            }
        }
        if (!gone.isEmpty()) {
            synchronized (items) {
                items.removeAll(gone);
            }
            for (Item item : gone) {
                release(item);
            }
        }
        boolean empty;
        synchronized (items) {
            empty = items.isEmpty();
        }
        if (empty && !finishedReported && started) {
            finishedReported = true;
            if (callback != null) {
                callback.drawingFinished();
            }
        }
        if (started && !paused && !empty) {
            postInvalidateOnAnimation();
        }
    }

    /** First showing: draws or measures it and picks its line; false when no line may take it. */
    private boolean appear(Item item, List<Item> current, long now) {
        BaseDanmaku d = item.danmaku;
        setUpPaint(d);
        BaseCacheStuffer stuffer = config.getCacheStuffer();
        if (stuffer instanceof ViewCacheStuffer) {
            stuffer.prepare(d, false);
            AndroidDisplayer.DisplayerConfig displayerConfig = new AndroidDisplayer.DisplayerConfig(
                    config.getStyle() == IDisplayer.DANMAKU_STYLE_STROKEN ? config.getStyleValue() : 0, config.isBold());
            Bitmap picture = ((ViewCacheStuffer<?>) stuffer).draw(d, displayerConfig, textPaint);
            d.cache = picture;
            item.width = picture.getWidth();
            item.height = picture.getHeight();
        } else {
            item.width = textPaint.measureText(d.text == null ? "" : d.text.toString());
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            item.height = fm.descent - fm.ascent;
        }
        lineHeight = Math.max(lineHeight, item.height);
        int lines = Math.max(1, (int) (getHeight() / lineHeight));
        int max = config.getMaximumLines(d.getType());
        if (max > 0) {
            lines = Math.min(lines, max);
        }
        item.line = freeLine(item, current, lines, now);
        if (item.line < 0) {
            if (config.isPreventOverlapping(d.getType())) {
                return false;
            }
            item.line = (int) (now / 300 % lines);
        }
        item.shown = true;
        if (callback != null) {
            callback.danmakuShown(d);
        }
        return true;
    }

    /** The first line whose last comment of the same type has fully come in; -1 if none. */
    private int freeLine(Item item, List<Item> current, int lines, long now) {
        for (int line = 0; line < lines; line++) {
            boolean free = true;
            for (Item other : current) {
                if (other == item || !other.shown || other.line != line
                        || other.danmaku.getType() != item.danmaku.getType()) {
                    continue;
                }
                if (item.danmaku.getType() != BaseDanmaku.TYPE_SCROLL_RL || other.bounds.right > getWidth()) {
                    free = false;
                    break;
                }
            }
            if (free) {
                return line;
            }
        }
        return -1;
    }

    private void setUpPaint(BaseDanmaku d) {
        textPaint.setTextSize(d.textSize * config.getScaleTextSize());
        textPaint.setColor(d.textColor);
        textPaint.setFakeBoldText(config.isBold());
    }

    private void drawText(Canvas canvas, BaseDanmaku d, float x, float top) {
        setUpPaint(d);
        float baseline = top - textPaint.getFontMetrics().ascent;
        String text = d.text.toString();
        // Only the outlined style gets extra drawing in this stub; a shadow style draws plain
        // text, unlike the library, which draws the shadow.
        if (config.getStyle() == IDisplayer.DANMAKU_STYLE_STROKEN) {
            TextPaint stroke = new TextPaint(textPaint);
            stroke.setStyle(Paint.Style.STROKE);
            stroke.setStrokeWidth(config.getStyleValue());
            stroke.setColor(d.textShadowColor);
            canvas.drawText(text, x, baseline, stroke);
        }
        canvas.drawText(text, x, baseline, textPaint);
    }
}
