/*
 * Handles Getui push callbacks. The client id it receives is kept in a static field, saved, and
 * passed on to push registration. Transmitted message payloads are parsed into chat messages and
 * stored. A notification is shown only for messages from other users while the app is not in the
 * foreground. The other callbacks only log.
 */
package com.solveno.im.notifiction;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.solveno.im.SolvenoApplication;
import com.solveno.im.data.Keys;
import com.solveno.im.data.model.Message;
import com.solveno.im.data.pipeline.ServerMessage;
import com.solveno.im.ui.user.UserCache;
import com.solveno.im.utils.GsonUtils;
import com.solveno.im.utils.NotificationUtils;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.orhanobut.hawk.Hawk;

public class MessageReceiver extends GTIntentService {

    /**
     * Holds the last client id from Getui and is shared with the static registerPush; it stays
     * null until onReceiveClientId runs.
     */
    public static String clientId;

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Log.e("getui", "onReceiveServicePid:" + pid);
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.e("getui", "receiveClientId:" + clientid);
        clientId = clientid;
        registerPush();
    }

    public static void registerPush() {
        // A null or empty id stops here, without storing anything or requesting registration.
        if (TextUtils.isEmpty(clientId)) {
            Log.e("getui", "registerPush client id null");
            return;
        }

        Log.e("getui", "registerPush client id:" + clientId);
        Hawk.put(Keys.PUSH_TOKEN.toString(), clientId);
        SolvenoApplication.getContext().gotoRegisterPush();
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        // The payload bytes are decoded with the platform default charset, parsed as a
        // ServerMessage, and converted to a Message.
        String json = new String(msg.getPayload());
        Log.e("getui", "onReceiveMessageData:" + json);
        ServerMessage serverMessage = GsonUtils.INSTANCE.getGson().fromJson(json, ServerMessage.class);
        Message message = Message.parseServerMessages(serverMessage);
        // The message is saved before the notification check, so it is stored whether or not a
        // notification follows.
        message.save();
        // senderUserId is turned into a string so it can be compared with the cached user id. A
        // message from the current user, or one arriving while the app is in the foreground, gets
        // no notification.
        if(!(message.senderUserId + "").equals(UserCache.INSTANCE.getUserId()) && !SolvenoApplication.getContext().isCurrentForeground()) {
            NotificationUtils.INSTANCE.showNotification(message);
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Log.e("getui", "onReceiveOnlineState:" + online);
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        Log.e("getui", "onReceiveCommandResult:" + cmdMessage);
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        Log.e("getui", "onNotificationMessageArrived:" + msg);
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
        Log.e("getui", "onNotificationMessageClicked:" + msg);
    }
}
