// Stand-in for NIM AVChatKit's audio call UI: holds the controller the app uses to hang up.
package com.netease.nim.avchatkit.ui;

import com.netease.nim.avchatkit.activity.AVChatActivity;

public class AVChatSpeechAudioUI {

    public static AVChatController avChatController = new AVChatController();

    /** Ends the running call: closes the call screen. */
    public static class AVChatController {
        public void hangUp(int type) {
            AVChatActivity running = AVChatActivity.current;
            if (running != null) {
                running.hangUp();
            }
        }
    }
}
