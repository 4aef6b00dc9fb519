/*
 * Reacts to a notification broadcast by clearing all of the app's notifications and opening a
 * screen: the chat for the conversation id carried in the intent, or the main screen otherwise.
 */
package com.solveno.im.notifiction;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solveno.im.data.db.ChatListItem;
import com.solveno.im.data.db.ChatListItem_Table;
import com.solveno.im.ui.chat.MessageListActivity;
import com.solveno.im.ui.main.MainActivity;
import com.raizlabs.android.dbflow.sql.language.SQLite;

public class NotificationBroadcast extends BroadcastReceiver {

    /**
     * Optional one-shot action, run after opening the main screen when the intent has no
     * message_id.
     */
    public static Runnable videoRunnable;

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        // The message_id extra is matched against the chat list cid; -1 means absent, and an id
        // with no stored chat falls back to the main screen.
        long cid = intent.getLongExtra("message_id", -1);
        if(cid != -1) {
            ChatListItem chatListItem = SQLite.select().from(ChatListItem.class).where(ChatListItem_Table.cid.eq(cid)).querySingle();
            if(chatListItem != null) {
                MessageListActivity.open(context, chatListItem);
            }else {
                MainActivity.Companion.startFrom(context);
            }
        }else {
            MainActivity.Companion.startFrom(context);
            if (videoRunnable != null) {
                videoRunnable.run();
            }
            // Cleared after running so that a later broadcast does not repeat it.
            videoRunnable = null;
        }
    }
}
