// Stand-in for the NetEase NIM demo module's Application base class: keeps the hooks the app overrides
// (doBusiness, call notifications, foreground test) and answers login/call requests locally, since no
// NIM service can be reached. A call opens the app's call screen (the class doBusiness() names) with no media.
package com.netease.nim.demo;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nim.avchatkit.activity.AVChatActivity;
import com.netease.nimlib.sdk.auth.LoginInfo;

public class NimApplication extends Application {

    /** NIM's code for a rejected login (wrong account or token). */
    public static final int CODE_LOGIN_REJECTED = 302;

    private static NimApplication instance;
    private static LoginInfo loggedIn;
    /** The app's friends as a JSON array (FriendModel fields), used to name callers. */
    private static String friendList = "[]";

    public interface NIMCallback {
        void onSuccess(LoginInfo myUser, LoginInfo toUser);

        void onFailed(int code);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /** The activity class that hosts a call; the app names its own call screen. */
    public Class<?> doBusiness() {
        return AVChatActivity.class;
    }

    public void showVideoAndAudioEndNotification(String accid, int state) {
    }

    public void showVideoAndAudioNotification(String accid, String name, boolean audio, Runnable call) {
    }

    public boolean isCurrentForeground() {
        return false;
    }

    public void setFriendlist(String json) {
        friendList = json == null ? "[]" : json;
    }

    /** The nick of a friend account from the friend list, or null. */
    public static String friendName(String account) {
        try {
            org.json.JSONArray friends = new org.json.JSONArray(friendList);
            for (int i = 0; i < friends.length(); i++) {
                org.json.JSONObject friend = friends.getJSONObject(i);
                if (String.valueOf(friend.opt("id")).equals(account)) {
                    String note = friend.optString("noteNick");
                    return TextUtils.isEmpty(note) ? friend.optString("nick", null) : note;
                }
            }
        } catch (org.json.JSONException ignored) {
        }
        return null;
    }

    /** Brings a call screen that is still running back to the front. */
    public void showAVChatActivity() {
        AVChatActivity running = AVChatActivity.current;
        if (running != null && !running.isFinishing() && !isCurrentForeground()) {
            Intent intent = new Intent(this, running.getClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    }

    /** Logs in locally: an account is accepted, an empty one is rejected. The answer comes on the main thread. */
    public static void startNIMLogin(final String account, final String token, final NIMCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(account)) {
                    loggedIn = null;
                    callback.onFailed(CODE_LOGIN_REJECTED);
                    return;
                }
                loggedIn = new LoginInfo(account, token);
                callback.onSuccess(loggedIn, null);
            }
        });
    }

    /** Opens the call screen for an outgoing call to {@code account}. */
    public static void startAudioVideoCall(Context context, String account, String name, boolean isVideo) {
        startAudioVideoCall(context, account, name, isVideo, 0);
    }

    /** A call of a voice match (inviteId: the match) opens the app's own call screen, doBusiness(). */
    public static void startAudioVideoCall(Context context, String account, String name, boolean isVideo, int inviteId) {
        Class<?> screen = instance != null && inviteId != 0 ? instance.doBusiness() : AVChatActivity.class;
        Intent intent = new Intent(context, screen);
        intent.putExtra(AVChatActivity.EXTRA_ACCOUNT, account);
        intent.putExtra(AVChatActivity.EXTRA_NAME, name);
        intent.putExtra(AVChatActivity.EXTRA_VIDEO, isVideo);
        intent.putExtra(AVChatActivity.EXTRA_INVITE_ID, inviteId);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
