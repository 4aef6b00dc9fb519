/*
 * Receives Xiaomi push callbacks. Arriving messages are left to the base class or only logged, and
 * a clicked notification opens the main screen. A successful register command stores the returned
 * token and asks the application to register push. onCommandResult and onReceiveRegisterResult
 * handle the token the same way, so either callback may store it and request registration.
 */
package com.solveno.im.notifiction;

import android.content.Context;
import android.util.Log;

import com.solveno.im.SolvenoApplication;
import com.solveno.im.data.Keys;
import com.solveno.im.ui.main.MainActivity;
import com.orhanobut.hawk.Hawk;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class XiaomiMessageService extends PushMessageReceiver {

    @Override
    public void onReceiveMessage(Context context, MiPushMessage message) {
        super.onReceiveMessage(context, message);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        super.onNotificationMessageArrived(context, message);
        Log.e("XiaomiMessageService", "onNotificationMessageArrived");
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        super.onNotificationMessageClicked(context, message);
        Log.e("XiaomiMessageService", "onNotificationMessageClicked:" + message.getDescription());
        // Opens the main screen whatever the message content.
        MainActivity.Companion.startFrom(context);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // The argument list may be null or short; each missing argument becomes null instead of
        // throwing. For register, the first argument is taken as the token.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);

        if ("register".equals(command)) {
            // A result code of 0 counts as success; any other code skips storing the token. With
            // no arguments, null is passed as the token.
            if (message.getResultCode() == 0L) {
                String str = cmdArg1;
                Log.i("sendXiaomiToken-" + "onCommandResult", "get token:" + str);
                Hawk.put(Keys.PUSH_XIAOMI_TOKEN.toString(), str);
                SolvenoApplication.getContext().gotoRegisterPush();
            }
        }
        // Logged for every command, whether or not it was register.
        Log.i("sendXiaomiToken-" + "onCommandResult", "onCommandResult");
    }

    /**
     * Uses the same register handling as onCommandResult, but without the trailing log.
     */
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);

        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                String str = cmdArg1;
                Log.i("sendXiaomiToken-" + "onReceiveRegisterResult", "get token:" + str);
                Hawk.put(Keys.PUSH_XIAOMI_TOKEN.toString(), str);
                SolvenoApplication.getContext().gotoRegisterPush();
            }
        }
    }

}
