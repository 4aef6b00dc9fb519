// Stand-in for NIM AVChatKit's call screen: shows who the call is with and a hang-up button; no audio or
// video flows (there is no NIM service). Subclasses (the app's voice-match screen) get bindLayout(..) with the
// layout named "avchat_layout" when the app has one. needFinish is true while no call screen is open.
// Hanging up a friend call (no one answers here) leaves the app's call-end message in the chat cid names.
package com.netease.nim.avchatkit.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.avchatkit.ui.AVChatSpeechAudioUI;
import com.netease.nim.demo.NimApplication;

public class AVChatActivity extends Activity {

    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_VIDEO = "isVideo";
    public static final String EXTRA_INVITE_ID = "inviteId";

    /** The chat the running call belongs to. */
    public static long cid;
    /** True when no call is in progress. */
    public static boolean needFinish = true;
    /** The call screen that is open, if any. */
    public static AVChatActivity current;
    /** Set once the call has been ended (hung up). */
    protected boolean isUserFinish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        needFinish = false;
        String account = getIntent().getStringExtra(EXTRA_ACCOUNT);
        String name = getIntent().getStringExtra(EXTRA_NAME);
        int inviteId = getIntent().getIntExtra(EXTRA_INVITE_ID, 0);

        int layout = getResources().getIdentifier("avchat_layout", "layout", getPackageName());
        if (layout != 0 && getClass() != AVChatActivity.class) {
            View view = getLayoutInflater().inflate(layout, null);
            setContentView(view);
            bindLayout(view, account, inviteId);
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.DKGRAY);
        TextView who = new TextView(this);
        who.setTextColor(Color.WHITE);
        who.setTextSize(20);
        if (name == null) {
            name = NimApplication.friendName(account);
        }
        who.setText(name != null ? name : account);
        root.addView(who);
        Button hangUp = new Button(this);
        hangUp.setText("挂断");
        hangUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AVChatSpeechAudioUI.avChatController.hangUp(0);
            }
        });
        root.addView(hangUp);
        setContentView(root);
    }

    /** Called once with the inflated call layout, the other side's account and the invite id. */
    public void bindLayout(View view, String accId, int inviteId) {
    }

    /** Ends the call and closes the screen. */
    public void hangUp() {
        isUserFinish = true;
        if (getClass() == AVChatActivity.class && cid != 0) {
            com.solveno.im.ui.chat.MessageCenter center = com.solveno.im.ui.chat.MessageCenter.INSTANCE;
            center.sendMessage(center.createCallEndMessage(cid, 0, getIntent().getBooleanExtra(EXTRA_VIDEO, false)), e -> null, m -> null);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (current == this) {
            current = null;
            needFinish = true;
        }
    }
}
