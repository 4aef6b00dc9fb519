/*
 * Shows an outgoing voice message as a waveform, whose width scales with the clip's duration, and
 * a play button. Each bind creates a fresh VoiceMessageHelper. The helper sizes the waveform,
 * downloads remote clips to a local file first, then parses the local file into a SoundFile for
 * drawing. It also wires the button to VoiceMediaHelper playback. During playback, position
 * callbacks move the waveform marker and may take transient audio focus from other music, which is
 * released when the clip completes.
 */
package com.solveno.im.ui.chat.holders;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;

import com.cokus.wavelibrary.utils.SoundFile;
import com.cokus.wavelibrary.view.WaveformView;
import com.solveno.im.SolvenoApplication;
import com.solveno.im.R;
import com.solveno.im.data.FileUploader;
import com.solveno.im.data.UploadType;
import com.solveno.im.data.model.Message;
import com.solveno.im.ui.widget.VoiceMediaHelper;
import com.solveno.im.utils.ToastUtils;
import com.solveno.im.utils.Utils;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class OutcomingVoiceMessageViewHolder extends StatusOutcomingMessageViewHolder {
    private WaveformView waveformView;
    private ImageButton playVoice;
    public OutcomingVoiceMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        waveformView = (WaveformView)itemView.findViewById(R.id.waveview);
        playVoice = (ImageButton) itemView.findViewById(R.id.playVoice);
    }

    @Override
    public void onBind(Message message, Object position, Object payload) {
        super.onBind(message, position, payload);
        // A new helper per bind keeps its soundFile and isPauseMusic state tied to this one
        // message.
        new VoiceMessageHelper().bind(message, waveformView, playVoice);
        // Long-press on the bubble is reported with the waveform view as the anchor, not the
        // bubble itself.
        bubble.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    messagesListAdapter.notifyLongPressListener(message, waveformView);
                    return true;
                }
            });
    }

    public static class VoiceMessageHelper {

        /**
         * Widest waveform: screen width less dp2px(80), fixed at class load.
         */
        public static float MAX_VOICE_LENGTH = SolvenoApplication.getContext().getResources().getDisplayMetrics().widthPixels - Utils.dp2px(80);
        public static float MIN_VOICE_LENGTH = Utils.dp2px(60);
        private WaveformView waveformView;
        private ImageButton playVoice;
        private SoundFile soundFile;
        /**
         * Set once a position tick finds music playing and requests focus; checked on completion
         * to decide whether to abandon focus.
         */
        private boolean isPauseMusic = false;

        public void bind(Message message, WaveformView waveformView, ImageButton playVoice) {
            this.waveformView = waveformView;
            this.playVoice = playVoice;
            String voiceUrl = message.getVoice().getUrl();
            float duration = message.getVoice().getDuration();
            // Linear scale where a duration of 15 reaches full width. With MAX at 840 (a 1080 px
            // screen where dp2px(80) is 240), a duration of 5 gives 280, 30 clamps to 840 and 0
            // rises to MIN.
            float len = duration / 15 * MAX_VOICE_LENGTH;
            if (len > MAX_VOICE_LENGTH) {
                len = MAX_VOICE_LENGTH;
            } else if (len < MIN_VOICE_LENGTH) {
                len = MIN_VOICE_LENGTH;
            }
            this.waveformView.getLayoutParams().width = (int) len;
            this.waveformView.requestLayout();
            // Mutable box, so the runnable, built before any download, reads the local path the
            // download callback writes.
            VoiceHolder voiceHolder = new VoiceHolder();
            voiceHolder.voiceUrl = voiceUrl;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // A local path that doesn't exist on disk leaves the button only able to show
                    // an expired-file toast.
                    File file = new File(voiceHolder.voiceUrl);
                    if (file.exists()) {
                        VoiceMediaHelper.INSTANCE.parseSourceFile(voiceHolder.voiceUrl, new OnVoiceMediaCallback() {
                            @Override
                            public void onSourceFileReady(String path, SoundFile sf) {
                                soundFile = sf;
                                // View.post moves the waveform update onto the UI thread, whatever
                                // thread delivered the parsed file.
                                playVoice.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        waveformView.setSoundFile(sf);
                                        DisplayMetrics dm = new DisplayMetrics();
                                        ((Activity) (playVoice.getContext())).getWindowManager().getDefaultDisplay().getMetrics(dm);
                                        float density = dm.density;
                                        waveformView.recomputeHeights(density);
                                    }
                                });
                            }
                        });
                        playVoice.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                VoiceMediaHelper.INSTANCE.startPlayer(voiceHolder.voiceUrl, new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        if (isPauseMusic) {
                                            AudioManager audioManager = (AudioManager) (waveformView.getContext().getSystemService(Context.AUDIO_SERVICE));
                                            audioManager.abandonAudioFocus(null);
                                        }
                                        waveformView.setPlayFinish(1);
                                        waveformView.setPlayback(-1);
                                    }
                                }, new OnVoicePlayPositionChangeListener() {
                                    @Override
                                    public void onPositionChanged(int millisecs) {
                                        // Runs on every position update, so focus may be requested
                                        // repeatedly while other music stays active.
                                        AudioManager audioManager = (AudioManager) (waveformView.getContext().getSystemService(Context.AUDIO_SERVICE));
                                        if (audioManager.isMusicActive()) {
                                            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                                            isPauseMusic = true;
                                        }
                                        // Converts the playback time into a waveform x offset and
                                        // redraws, so the marker follows the audio.
                                        int playback = waveformView.millisecsToPixels(millisecs);
                                        waveformView.setPlayback(playback);
                                        waveformView.setPlayFinish(0);
                                        waveformView.invalidate();
                                    }
                                });
                            }
                        });
                    } else {
                        playVoice.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ToastUtils.showTast("语言文件已过期");
                            }
                        });
                    }
                }
            };
            // Only URLs starting with http are downloaded; anything else is treated as a local
            // file path.
            if (voiceUrl.startsWith("http")) {
                // Cleared first so a recycled view's old listener can't play a previous message
                // while the download is pending.
                playVoice.setOnClickListener(null);
                FileUploader.INSTANCE.downloadServerFile(UploadType.UPLOAD_VOICE, voiceUrl, new Function1<File, Unit>() {
                    @Override
                    public Unit invoke(File file) {
                        // If the download yields no existing file, the runnable never runs and the
                        // button stays without a click listener.
                        if (file != null && file.exists()) {
                            voiceHolder.voiceUrl = file.getAbsolutePath();
                            runnable.run();
                        }
                        return null;
                    }
                });
            } else {
                runnable.run();
            }
        }
    }

    /**
     * Starts as the message's voice URL and becomes an absolute local path after a successful
     * download.
     */
    public static class VoiceHolder {
        public String voiceUrl;

    }

    /**
     * Receives the current playback position in milliseconds from VoiceMediaHelper.startPlayer.
     */
    public interface OnVoicePlayPositionChangeListener {
        void onPositionChanged(int millisecs);
    }

    /**
     * Receives the path and its parsed SoundFile once VoiceMediaHelper.parseSourceFile finishes.
     */
    public interface OnVoiceMediaCallback {
        void onSourceFileReady(String path, SoundFile sf);
    }
}
