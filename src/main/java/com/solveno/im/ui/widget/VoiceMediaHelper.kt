package com.solveno.im.ui.widget

import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import com.cokus.wavelibrary.utils.SoundFile
import com.solveno.im.ui.chat.holders.OutcomingVoiceMessageViewHolder

/**
 * Plays voice messages from local files, one at a time, and decodes a file into the SoundFile the
 * waveform view draws.
 */
object VoiceMediaHelper {
    private const val POSITION_INTERVAL_MS = 50L

    var mediaPlayer: MediaPlayer? = null
        private set

    private val handler = Handler(Looper.getMainLooper())
    private var positionTask: Runnable? = null

    /** Decodes the file on a background thread and hands the result to the callback. */
    fun parseSourceFile(path: String, callback: OutcomingVoiceMessageViewHolder.OnVoiceMediaCallback) {
        Thread {
            val soundFile = try {
                SoundFile.create(path, null)
            } catch (e: Exception) {
                null
            }
            if (soundFile != null) callback.onSourceFileReady(path, soundFile)
        }.start()
    }

    fun startPlayer(path: String, onComplete: MediaPlayer.OnCompletionListener,
                    onPosition: OutcomingVoiceMessageViewHolder.OnVoicePlayPositionChangeListener) {
        startPlayer(path, false, onComplete, onPosition)
    }

    /**
     * Stops whatever plays, then plays path (looping if asked); while it plays the position is
     * reported every 50 ms, and onComplete runs at the end.
     */
    fun startPlayer(path: String, looping: Boolean, onComplete: MediaPlayer.OnCompletionListener,
                    onPosition: OutcomingVoiceMessageViewHolder.OnVoicePlayPositionChangeListener) {
        stopPlayer()
        val player = MediaPlayer()
        mediaPlayer = player
        player.setDataSource(path)
        player.isLooping = looping
        player.setOnCompletionListener { mp ->
            stopPositionUpdates()
            onComplete.onCompletion(mp)
        }
        player.setOnPreparedListener { mp ->
            mp.start()
            val task = object : Runnable {
                override fun run() {
                    if (mediaPlayer === mp && mp.isPlaying) {
                        onPosition.onPositionChanged(mp.currentPosition)
                        handler.postDelayed(this, POSITION_INTERVAL_MS)
                    }
                }
            }
            positionTask = task
            handler.post(task)
        }
        player.prepareAsync()
    }

    private fun stopPlayer() {
        stopPositionUpdates()
        mediaPlayer?.let {
            try {
                it.stop()
            } catch (e: IllegalStateException) {
            }
            it.release()
        }
        mediaPlayer = null
    }

    private fun stopPositionUpdates() {
        positionTask?.let { handler.removeCallbacks(it) }
        positionTask = null
    }
}
