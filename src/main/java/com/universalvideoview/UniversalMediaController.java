/*
 * Draws a bottom control bar over a UniversalVideoView and drives that view: a play/pause glyph, a
 * seek bar filling the middle, and a position/duration label. The video view calls setVideoView,
 * onPlayStateChanged and onCompletion. Each of these reposts the tick runnable, which copies
 * position and duration into the bar and reschedules itself every 500 ms while the video plays.
 * The seek listener and tick share the dragging flag, so a drag is not overwritten, and the seek
 * happens only when the finger lifts.
 */
package com.universalvideoview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * Play/pause button, position bar and times over a UniversalVideoView (views built in code). When the
 * video ends it hides itself and shows the cover and the start button again.
 */
public class UniversalMediaController extends FrameLayout {

    private final TextView playPause;
    private final SeekBar seekBar;
    private final TextView time;
    private UniversalVideoView videoView;
    private ImageView coverView;
    private View startBtn;
    private boolean dragging;

    /**
     * Stops rescheduling once the video is not playing, so each state change gives one final
     * refresh and no further wakeups.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (videoView == null) {
                return;
            }
            int duration = videoView.getDuration();
            int position = videoView.getCurrentPosition();
            // Duration is 0 until the player is prepared, and skipping then keeps the bar's max
            // from becoming 0. Max is the duration in ms, so progress is in milliseconds and goes
            // straight to seekTo.
            if (!dragging && duration > 0) {
                seekBar.setMax(duration);
                seekBar.setProgress(position);
            }
            time.setText(format(position) + "/" + format(duration));
            if (videoView.isPlaying()) {
                postDelayed(this, 500);
            }
        }
    };

    public UniversalMediaController(Context context) {
        this(context, null);
    }

    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8 dp in pixels, truncated: at density 2.75 this is 22 px.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        // Black at alpha 100 of 255, so the video shows through the bar.
        bar.setBackgroundColor(Color.argb(100, 0, 0, 0));
        bar.setPadding(padding, padding, padding, padding);
        playPause = new TextView(context);
        playPause.setTextColor(Color.WHITE);
        playPause.setText("▶");
        playPause.setPadding(padding, 0, padding, 0);
        playPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView == null) {
                    return;
                }
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                }
            }
        });
        bar.addView(playPause);
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                dragging = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                dragging = false;
                if (videoView != null) {
                    videoView.seekTo(bar.getProgress());
                }
            }
        });
        // Zero width with weight 1 gives the seek bar whatever width the button and time label
        // leave.
        bar.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        time = new TextView(context);
        time.setTextColor(Color.WHITE);
        bar.addView(time);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setCoverView(ImageView coverView) {
        this.coverView = coverView;
    }

    public void setStartBtn(View startBtn) {
        this.startBtn = startBtn;
    }

    /**
     * Package-private: UniversalVideoView.setMediaController calls it, and the immediate update
     * sets the glyph and starts the tick for a player that may already be running.
     */
    void setVideoView(UniversalVideoView videoView) {
        this.videoView = videoView;
        onPlayStateChanged();
    }

    void onPlayStateChanged() {
        boolean playing = videoView != null && videoView.isPlaying();
        playPause.setText(playing ? "❚❚" : "▶");
        // Removing before posting keeps a single tick chain when state changes arrive while one is
        // pending.
        removeCallbacks(tick);
        post(tick);
    }

    void onCompletion() {
        // Runs first so the glyph returns to play and the label gets its last position before the
        // bar is hidden.
        onPlayStateChanged();
        setVisibility(GONE);
        if (coverView != null) {
            coverView.setVisibility(VISIBLE);
        }
        if (startBtn != null) {
            startBtn.setVisibility(VISIBLE);
        }
    }

    private static String format(int ms) {
        // Whole seconds, truncated, shown as minutes and zero-padded seconds: 75500 ms gives 75 s
        // and "1:15", and 0 gives "0:00".
        int seconds = ms / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
