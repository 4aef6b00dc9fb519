/*
 * Wraps a cover image, a UniversalVideoView, its UniversalMediaController, a start button and a
 * circular loading view in one FrameLayout that plays the URL given to bindVideoURL. A click on
 * the start button hides the cover, takes transient audio focus if other music is playing, and
 * maps the URL to a cache file; a cached file plays at once, otherwise MediaFileDownloader fetches
 * it while the loading view shows progress. Download callbacks post back to the UI thread, and
 * playback starts through setVideoAreaSize, which expands this view to fill its parent. The
 * isPauseMusic flag links the focus request on start to the release on pause and completion.
 */
package com.universalvideoview;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;

public class VideoFather extends FrameLayout {

    private static final String TAG = "VideoFather";
    /**
     * 播放地址
     */
    private String videoUrl;

    private UniversalVideoView mVideoView;
    private UniversalMediaController mMediaController;

    /**
     * True once this view asked for transient audio focus because other audio was playing; it
     * gates the release of focus in onPause and onCompletion.
     */
    private boolean isPauseMusic = false;

    public VideoFather(Context context) {
        super(context);
        init(context);
    }

    public VideoFather(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoFather(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public VideoFather(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }


    /**
     * Only stores the URL; nothing loads until the start button is clicked, so this must be called
     * before then, and with a null URL getVideoMapping would throw inside the click handler.
     */
    public void bindVideoURL(String videoUrl) {

        this.videoUrl = videoUrl;
    }

    public ImageView getCoverView() {
        return coverView;
    }

    public UniversalVideoView getVideoView() {
        return mVideoView;
    }

    public View getVideoStartBtn() {
        return videoStartBtn;
    }

    private ImageView coverView;
    private View videoStartBtn;


    private void init(final Context context) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view makes the inflated children its own, which the findViewById
        // lookups below rely on.
        inflater.inflate(R.layout.father_video_layout, this, true);
        coverView = (ImageView) findViewById(R.id.cover);
        mVideoView = (UniversalVideoView) findViewById(R.id.videoView);

        mMediaController = (UniversalMediaController) findViewById(R.id.media_controller);
        mMediaController.setCoverView(coverView);

        mVideoView.resume();
        mVideoView.setVideoViewCallback(new UniversalVideoView.VideoViewCallback() {
            @Override
            public void onScaleChange(boolean isFullscreen) {
            }

            @Override
            public void onPause(MediaPlayer mediaPlayer) { // Video pause
                // Focus is released only if this view took it earlier.
                if (isPauseMusic) {
                    AudioManager mAudioManager = (AudioManager) mVideoView.getContext().getSystemService(Context.AUDIO_SERVICE);
                    mAudioManager.abandonAudioFocus(null);
                }
            }

            @Override
            public void onStart(MediaPlayer mediaPlayer) { // Video start/resume to play
                AudioManager mAudioManager = (AudioManager) mVideoView.getContext().getSystemService(Context.AUDIO_SERVICE);
                // Transient focus is requested only when other audio is already active, which asks
                // that player to pause for a while; the flag records that a release is due later.
                if (mAudioManager.isMusicActive()) {
                    mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                    isPauseMusic = true;
                }
            }

            @Override
            public void onBufferingStart(MediaPlayer mediaPlayer) {// stream buffering start
            }

            @Override
            public void onBufferingEnd(MediaPlayer mediaPlayer) {// stream buffering end
            }

            @Override
            public void onCompletion(MediaPlayer mediaPlayer) { // Video completed
                if (isPauseMusic) {
                    AudioManager mAudioManager = (AudioManager) mVideoView.getContext().getSystemService(Context.AUDIO_SERVICE);
                    mAudioManager.abandonAudioFocus(null);
                }
            }
        });

        // The start button and loading view are looked up once and captured by the listeners
        // below.
        videoStartBtn = findViewById(R.id.surface_video_button);
        final LoadingCircleView loadingCircleView = (LoadingCircleView) findViewById(R.id.surface_video_progress);
        mMediaController.setStartBtn(videoStartBtn);
        videoStartBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                coverView.setVisibility(View.GONE);
                AudioManager mAudioManager = (AudioManager) mVideoView.getContext().getSystemService(Context.AUDIO_SERVICE);
                if (mAudioManager.isMusicActive()) {
                    mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                    isPauseMusic = true;
                }

                MD5.hex(videoUrl);
                new File(MediaFileDownloader.DEFAULT_CACHE_FOLDER).mkdirs();
                // For an http URL this is the cache path; a local path maps to itself, so a
                // missing local file goes to the download branch, where that path as a URL ends in
                // onFail.
                final File videoFile = new File(MediaFileDownloader.getVideoMapping(videoUrl));

                // Shared by both branches: run directly when the file is cached, posted to the UI
                // thread after a download.
                final Runnable startPlayVideo = new Runnable() {
                    @Override
                    public void run() {
                        videoStartBtn.setVisibility(View.GONE);
                        mMediaController.setVisibility(View.VISIBLE);
                        mVideoView.setMediaController(mMediaController);
                        loadingCircleView.setVisibility(View.GONE);
                        setVideoAreaSize(videoFile.getAbsolutePath());
                    }
                };

                // Safe to play when present because the downloader writes to a _tmp file and
                // renames only when complete.
                if (videoFile.exists()) {
                    startPlayVideo.run();
                } else {
                    MediaFileDownloader.startDownload(videoUrl, videoFile.getAbsolutePath(), new MediaFileDownloader.OnFileDownloadListener() {
                        @Override
                        public void onStart() {
                            // Runs on the UI thread through onPreExecute, so views are changed
                            // directly here.
                            Log.d(TAG, "onStart");
                            videoStartBtn.setVisibility(View.GONE);
                            loadingCircleView.setVisibility(View.VISIBLE);
                            mMediaController.setVisibility(View.GONE);
                        }

                        @Override
                        public void onSuccess(String path) {
                            Log.d(TAG, "onSuccess " + path);
                            // onSuccess arrives on the download worker thread; posting through the
                            // button moves startPlayVideo onto the UI thread.
                            videoStartBtn.post(startPlayVideo);
                        }

                        @Override
                        public void onFail(String reason) {
                            Log.d(TAG, "onFail " + reason);
                            // Restores the start button so the user can try again, and hides the
                            // loading view and controller.
                            videoStartBtn.post(new Runnable() {
                                @Override
                                public void run() {
                                    videoStartBtn.setVisibility(View.VISIBLE);
                                    loadingCircleView.setVisibility(View.GONE);
                                    mMediaController.setVisibility(View.GONE);
                                    Toast.makeText(context, "加载视频失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        @Override
                        public void onProgressUpdate(int max, int progress) {
                            Log.d(TAG, "onProgressUpdate " + max + "," + progress);
                            // Skipped when max is -1, the unknown length; float division keeps the
                            // fraction, so 512 of 2048 gives 0.25 * 100 = 25 instead of integer 0.
                            if (max > 0) {
                                loadingCircleView.setProgerss((int) ((float) progress / max * 100), true);
                            }
                        }
                    });
                }
            }
        });

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the player when the view leaves the window so playback does not continue off
        // screen.
        mVideoView.stopPlayback();
    }


    public UniversalMediaController getController() {
        return mMediaController;
    }


    /**
     * Posted to run on a later UI loop pass; getLayoutParams is set because the view is attached,
     * the call coming only after a click. The view is widened to MATCH_PARENT both ways before
     * playback starts.
     */
    private void setVideoAreaSize(final String videoPath) {

        post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                requestLayout();
                // The path is set before seekTo and start, since those act on the loaded source.
                mVideoView.setVideoPath(videoPath);
                mVideoView.seekTo(0);
                mVideoView.start();
            }
        });

    }

}
