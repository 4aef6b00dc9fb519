/*
 * Shows that the other side took a screenshot, in the same way as the screen-recording holder. In
 * a group chat the sender's name comes from FriendManager's local store. When the sender is not
 * stored, it is fetched through userService().getFriendInfos, saved, and shown from a task posted
 * through ThreadUtils. One-to-one chats get a fixed label. boundMessage ties each pending response
 * to the message it was requested for, because the holder may have been reused by then.
 */
package com.solveno.im.ui.chat.holders;

import android.view.View;
import android.widget.TextView;

import com.solveno.im.FriendModel;
import com.solveno.im.GetInfosRequest;
import com.solveno.im.GetInfosResponse;
import com.solveno.im.R;
import com.solveno.im.data.APIKt;
import com.solveno.im.data.HTTPCallback;
import com.solveno.im.data.NetworkKt;
import com.solveno.im.data.db.ChatListItem;
import com.solveno.im.data.model.Message;
import com.solveno.im.data.pipeline.FriendManager;
import com.solveno.im.ui.chat.MessageCenter;
import com.solveno.im.utils.ThreadUtils;
import com.stfalcon.chatkit.messages.MessageHolders;

import java.util.Collections;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import retrofit2.Response;

public class IncomingScreenShotMessageViewHolder extends MessageHolders.BaseMessageViewHolder<Message> {

    TextView textView;

    public IncomingScreenShotMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        textView = itemView.findViewById(R.id.messageText);
    }

    @Override
    public void onBind(Message message, Object viewType, Object payload) {
        super.onBind(message, viewType, payload);
        // Recorded before any lookup, so the identity check in the posted task sees the latest
        // bind.
        boundMessage = message;

        // findChatListItem must return a chat here. A null result throws at isGroupChat().
        ChatListItem item = MessageCenter.INSTANCE.findChatListItem(message.getChatId());
        FriendModel friendFromLocal = FriendManager.INSTANCE.getFriendFromLocal(message.getMessageSenderID());

        if (item.isGroupChat()) {
            if (friendFromLocal != null) {
                textView.setText(friendFromLocal.getUIName() + "已截图");
            } else {
                // The same lookup is repeated and its result is kept in friendFromLocal1, which
                // the fetch callback may replace.
                friendFromLocal1 = FriendManager.INSTANCE.getFriendFromLocal(message.getMessageSenderID());
                if (friendFromLocal1 != null) {
                    textView.setText(friendFromLocal1.getUIName() + "已截图");
                } else {
                    // Sender not cached locally: fetch the profile and show the name once loaded
                    textView.setText("");
                    // Identifies the message this request belongs to. The posted task compares it
                    // with boundMessage by reference.
                    final Message requested = message;
                    // Asks for a single account, the sender's, and the callback reads only index
                    // 0.
                    APIKt.userService()
                            .getFriendInfos(new GetInfosRequest(Collections.singletonList(message.getMessageSenderID())))
                            .compose(NetworkKt.computeCompose())
                            .subscribe(new HTTPCallback(new Function1<Response<GetInfosResponse>, Unit>() {
                                @Override
                                public Unit invoke(Response<GetInfosResponse> getInfosResponseResponse) {
                                    // With no accounts returned, nothing is saved and the label
                                    // stays blank.
                                    if (getInfosResponseResponse.body().getAccounts() != null && getInfosResponseResponse.body().getAccounts().size() > 0) {
                                        final FriendModel fetched = getInfosResponseResponse.body().getAccounts().get(0);
                                        // Written from the callback, so this field may hold a
                                        // profile fetched for a message the holder no longer
                                        // shows.
                                        friendFromLocal1 = fetched;
                                        friendFromLocal1.save();
                                        ThreadUtils.INSTANCE.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // A response for message A that arrives after the
                                                // holder was rebound to B fails this check, so B
                                                // keeps its own label.
                                                if (boundMessage == requested) {
                                                    textView.setText(fetched.getUIName() + "已截图");
                                                }
                                            }
                                        });
                                    }
                                    return null;
                                }
                            }, new Function1<Throwable, Unit>() {
                                @Override
                                public Unit invoke(Throwable throwable) {
                                    // Errors are ignored. The label stays empty.
                                    return null;
                                }
                            }));
                }
            }


        } else {
            // One-to-one chats skip the lookup and use a fixed label for the other person.
            textView.setText( "对方已截图");
        }



    }
    /**
     * Keeps the profile found or fetched during the latest group-chat bind.
     */
    FriendModel friendFromLocal1;

    /**
     * The message currently bound, compared against each request's message when its response is
     * applied.
     */
    private Message boundMessage;
}
