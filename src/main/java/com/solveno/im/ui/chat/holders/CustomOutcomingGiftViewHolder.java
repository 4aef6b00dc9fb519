/*
 * Renders a sent gift message. It parses the message text as gift JSON, finds the matching entry
 * in the gift catalogue that UserCache holds as JSON, and sets a status label, a caption and the
 * gift picture from that entry and the gift's state. A state of 1 also fetches a related message
 * through MessageCenter. If that message still reads state 0, its text is rewritten, saved and
 * announced with an UpdateGiftMessage on EventBus. Whether the gift JSON carries mType decides
 * whether the tip line shows and which toast a tap gives, and a tap on the failure view hands the
 * message back to the adapter for resending.
 */
package com.solveno.im.ui.chat.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solveno.im.GiftInfoVos;
import com.solveno.im.R;
import com.solveno.im.data.UpdateGiftMessage;
import com.solveno.im.data.model.Message;
import com.solveno.im.getGiftModel;
import com.solveno.im.ui.chat.MessageCenter;
import com.solveno.im.ui.user.UserCache;
import com.solveno.im.utils.GsonUtils;
import com.solveno.im.utils.ToastUtils;
import com.solveno.im.utils.Utils;
import com.stfalcon.chatkit.messages.MessageHolders;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CustomOutcomingGiftViewHolder extends StatusOutcomingMessageViewHolder {

    TextView textView;
    TextView state;
    /**
     * Shows the gift picture, which Glide loads from the matching catalogue entry's URL.
     */
    ImageView url;
    /**
     * Tells how many replies are needed to accept the gift. It is shown only when mType is absent.
     */
    TextView tip;

    public CustomOutcomingGiftViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        textView = itemView.findViewById(R.id.messageText);
        state = itemView.findViewById(R.id.state);
        url = itemView.findViewById(R.id.url);
        tip = itemView.findViewById(R.id.tip);
    }

    @Override
    public void onBind(Message message, Object viewType, Object payload) {
        super.onBind(message, viewType, payload);
        Message.ServerGiftContent serverGiftContent = GsonUtils.INSTANCE.getGson().fromJson(message.text, Message.ServerGiftContent.class);
        // The catalogue is parsed from the cached string on every bind, so a change in UserCache
        // shows up the next time a row is bound.
        getGiftModel getGift = GsonUtils.INSTANCE.getGson().fromJson(UserCache.INSTANCE.getGift(), getGiftModel.class);
        List<GiftInfoVos> data = getGift.getGiftInfoVos();
        // Every entry with a matching id is applied. If no entry matches, the label, text and
        // image stay empty.
        state.setText("");
        textView.setText("");
        // Holders are reused, so the old text is blanked and Glide's clear cancels any pending
        // load into this view. Without this, a picture requested for an earlier message could land
        // on this row.
        Glide.with(url.getContext()).clear(url);
        for (int i = 0; i < data.size(); i++) {
            // giftid is a string in the JSON and is parsed again for each entry. For example,
            // giftid "7" matches the entry whose getId() is 7, and a non-numeric giftid throws
            // here.
            if (data.get(i).getId() == Integer.parseInt(serverGiftContent.giftid)) {
                // State 0 reads as not yet claimed, 1 as claimed, and any other value as already
                // claimed by the other side, each with its own caption wording.
                if (serverGiftContent.state == 0) {
                    state.setText("未领取");
                    textView.setText("送出了一个" + data.get(i).getName());
                } else if (serverGiftContent.state == 1) {
                    state.setText("已领取");
                    textView.setText("收到了一个" + data.get(i).getName());

                    // Once received, mark the still-unclaimed original gift message as taken
                    Message msg = MessageCenter.INSTANCE.updateMessage(serverGiftContent.uuid, message.text, message.remoteId);
                    if (msg != null) {
                        Message.ServerGiftContent serverGiftContent2 = GsonUtils.INSTANCE.getGson().fromJson(msg.text, Message.ServerGiftContent.class);
                        if (serverGiftContent2.state == 0) {
                            // The related message receives this message's text with the literal
                            // "state":1 swapped for "state":2. For example
                            // {"giftid":"7","state":1} becomes {"giftid":"7","state":2}. The match
                            // is exact, so a space after the colon would leave the text unchanged.
                            msg.text = message.text.replace("\"state\":1", "\"state\":2");
                            // The message is saved before the event is posted, so a subscriber
                            // that reloads it sees the new text.
                            msg.save();
                            EventBus.getDefault().post(new UpdateGiftMessage(msg));
                        }
                    }
                } else {
                    state.setText("已被领取");
                    textView.setText("已送出了一个" + data.get(i).getName());
                }
                Glide.with(url.getContext())
                        .load(data.get(i).getUrl())
                        .into(url);
            }
        }
        if (serverGiftContent.mType != null) {
            tip.setVisibility(View.GONE);
        } else {
            tip.setVisibility(View.VISIBLE);
        }
        // The count comes from the catalogue's getRequiredMsgNum, passed through Utils.toBig. The
        // text is set even when the tip is hidden.
        tip.setText("接受礼物需要回复" + Utils.toBig(getGift.getRequiredMsgNum()) + "次");

        // Listeners are set again on every bind, so they capture this message's parsed gift and
        // catalogue rather than those of an earlier row.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (serverGiftContent.mType == null) {
                    ToastUtils.showLongTast("接收礼物需要回复" + Utils.toBig(getGift.getRequiredMsgNum()) + "次，否则24小时后自动退回");
                } else if (message.senderUserId == Long.parseLong(UserCache.INSTANCE.getUserId())) {
                    ToastUtils.showLongTast("您已领取任务奖励");
                } else {
                    ToastUtils.showLongTast("TA已领取任务奖励");
                }
            }
        });

        // The bubble repeats the caption's three-way choice, so a tap on either one gives the same
        // toast.
        bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (serverGiftContent.mType == null) {
                    ToastUtils.showLongTast("接收礼物需要回复" + Utils.toBig(getGift.getRequiredMsgNum()) + "次，否则24小时后自动退回");
                } else if (message.senderUserId == Long.parseLong(UserCache.INSTANCE.getUserId())) {
                    ToastUtils.showLongTast("您已领取任务奖励");
                } else {
                    ToastUtils.showLongTast("TA已领取任务奖励");
                }
            }
        });

        // Resending goes through the adapter with the tapped view, so any resend handling lives
        // outside this holder.
        failView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messagesListAdapter.notifyGiftReSender(message, v);
            }
        });

    }

    /**
     * The body is empty and super is not called, so a change in position type does nothing for
     * gift rows.
     */
    @Override
    public void updateMessageType(MessageHolders.BaseMessageViewHolder.MessagePositionType messagePositionType) {

    }
}
