/*
 * Shows an incoming voice message. After the text-message parent binds, the bubble gets a long
 * press that reports the waveform view to the adapter. Playback and waveform drawing are handed to
 * a new VoiceMessageHelper taken from OutcomingVoiceMessageViewHolder, so sent and received voice
 * rows share that logic.
 */
package com.solveno.im.ui.chat.holders;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;

import com.cokus.wavelibrary.view.WaveformView;
import com.solveno.im.R;
import com.solveno.im.data.model.Message;

public class IncomingVoiceMessageViewHolder extends CustomIncomingTextMessageViewHolder {

    private WaveformView waveformView;
    private ImageButton playVoice;

    public IncomingVoiceMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        waveformView = itemView.findViewById(R.id.waveview);
        playVoice = itemView.findViewById(R.id.playVoice);

        // The two waveform colours are set once in the constructor because they do not change per
        // message.
        waveformView.setReadColor(Color.parseColor("#388dd3"));
        waveformView.setUnReadColor(Color.parseColor("#cfcfcf"));
    }


    @Override
    public void onBind(Message message, Object viewType, Object payload) {
        super.onBind(message, viewType, payload);
        // Clears the listener left from a previous bind, so a reused holder's button no longer
        // runs the earlier message's handler.
        playVoice.setOnClickListener(null);
        bubble.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The adapter receives waveformView as the view, not the bubble that was pressed.
                messagesListAdapter.notifyLongPressListener(message, waveformView);
                return true;
            }
        });
        // A new helper is made on every bind and not kept in a field, so no helper state carries
        // over between binds.
        OutcomingVoiceMessageViewHolder.VoiceMessageHelper helper = new OutcomingVoiceMessageViewHolder.VoiceMessageHelper();
        helper.bind(message, waveformView, playVoice);
    }
}
