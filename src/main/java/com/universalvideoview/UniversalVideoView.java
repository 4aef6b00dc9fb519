/*
 * Wraps one MediaPlayer per opened path and draws it on this SurfaceView's holder, which may
 * appear before or after the player exists. Requests made before preparation are recorded in
 * startWanted and seekWanted and replayed by the prepared listener. Meanwhile the prepared flag
 * gates every query, so queries return 0 or false. Play-state changes go first to the attached
 * controller and then to the callback. Since open always starts with release, each new path or
 * reopen gets a fresh player.
 */
package com.universalvideoview;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Plays one video file on a surface with a MediaPlayer. start()/seekTo() made before the player is
 * ready are carried out once it is; the callback hears start, pause, buffering and completion.
 */
public class UniversalVideoView extends SurfaceView {

    public interface VideoViewCallback {
        void onScaleChange(boolean isFullscreen);

        void onPause(MediaPlayer mediaPlayer);

        void onStart(MediaPlayer mediaPlayer);

        void onBufferingStart(MediaPlayer mediaPlayer);

        void onBufferingEnd(MediaPlayer mediaPlayer);

        void onCompletion(MediaPlayer mediaPlayer);
    }

    private static final String TAG = "UniversalVideoView";

    private MediaPlayer player;
    /**
     * Set only by the prepared listener and cleared by release.
     */
    private boolean prepared;
    /**
     * Holds the latest start or pause request and survives reopening, so start() issued before or
     * during preparation plays once ready.
     */
    private boolean startWanted;
    /**
     * Pending seek in ms; -1 means none.
     */
    private int seekWanted = -1;
    private String path;
    private VideoViewCallback callback;
    private UniversalMediaController controller;

    public UniversalVideoView(Context context) {
        this(context, null);
    }

    public UniversalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // setVideoPath opens at once, so the player can exist before the surface and its
                // display is attached here. With a path but no player, as after stopPlayback or a
                // failed open, the video is opened again.
                if (player != null) {
                    player.setDisplay(holder);
                } else if (path != null) {
                    open();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (player != null) {
                    // pause() also clears startWanted, so when the surface returns the video stays
                    // paused until start(). Detaching the display keeps the player from drawing to
                    // the destroyed surface.
                    pause();
                    player.setDisplay(null);
                }
            }
        });
    }

    public void setVideoViewCallback(VideoViewCallback callback) {
        this.callback = callback;
    }

    public void setMediaController(UniversalMediaController controller) {
        this.controller = controller;
        controller.setVideoView(this);
    }

    public void setVideoPath(String path) {
        this.path = path;
        // A seek asked for the previous path is dropped; startWanted is kept.
        seekWanted = -1;
        open();
    }

    private void open() {
        // Drops any earlier player, so calling setVideoPath twice leaves only the newest one.
        release();
        if (path == null) {
            return;
        }
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                // The stored seek is applied before starting, so seekTo(30000) then start() issued
                // early begins at 30 s.
                if (seekWanted >= 0) {
                    mp.seekTo(seekWanted);
                    seekWanted = -1;
                }
                if (startWanted) {
                    start();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion counts as a stop, so a later reopen does not autoplay.
                startWanted = false;
                if (controller != null) {
                    controller.onCompletion();
                }
                if (callback != null) {
                    callback.onCompletion(mp);
                }
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (callback != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    callback.onBufferingStart(mp);
                } else if (callback != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    callback.onBufferingEnd(mp);
                }
                // Returning false reports the info as not handled.
                return false;
            }
        });
        try {
            player.setDataSource(path);
            // With no valid surface yet, the display is attached later in surfaceCreated.
            if (getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
                player.setDisplay(getHolder());
            }
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            Log.e(TAG, "cannot open " + path, e);
            // Leaves player null so resume() or a new surface can try the same path again.
            release();
        }
    }

    public void start() {
        // Set even when the player is not ready; onPrepared then calls start() again, and only
        // that call sends the notifications.
        startWanted = true;
        if (player != null && prepared) {
            player.start();
            if (controller != null) {
                controller.onPlayStateChanged();
            }
            if (callback != null) {
                callback.onStart(player);
            }
        }
    }

    public void pause() {
        startWanted = false;
        // Only an actual pause notifies, so pausing an idle or unprepared player changes nothing
        // but startWanted.
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
            if (controller != null) {
                controller.onPlayStateChanged();
            }
            if (callback != null) {
                callback.onPause(player);
            }
        }
    }

    public void seekTo(int msec) {
        if (player != null && prepared) {
            player.seekTo(msec);
        } else {
            seekWanted = msec;
        }
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    public int getDuration() {
        return player != null && prepared ? player.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return player != null && prepared ? player.getCurrentPosition() : 0;
    }

    /** Opens the video again (after stopPlayback or when the view comes back). */
    public void resume() {
        // Only when no player exists; a prepared or preparing player is left alone. startWanted is
        // not set here, so after stopPlayback the reopened video waits for start().
        if (path != null && player == null) {
            open();
        }
    }

    public void stopPlayback() {
        startWanted = false;
        release();
    }

    private void release() {
        if (player != null) {
            // Reset then release frees the player. Clearing prepared makes every query return 0 or
            // false until the next onPrepared.
            player.reset();
            player.release();
            player = null;
        }
        prepared = false;
    }
}
