/*
 * Renders an incoming gift message by parsing its JSON text into a gift payload and matching the
 * gift id against the cached gift catalogue, then shows a claim state, a caption and the gift
 * image. When a claimed gift (state 1) is bound, it asks MessageCenter for a related message; if
 * that message still reads state 0, it is rewritten to state 2, saved and announced with an
 * UpdateGiftMessage event on the EventBus. A tip about the required reply count is shown only when
 * the payload has no mType. Taps on the text or the bubble show a toast chosen by mType and by
 * whether the current user sent the message.
 */
package com.solveno.im.ui.chat.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**
 * Extending the custom text holder means its long-press and text-click setup run first through
 * super.onBind; the text click listener it installs is replaced later in onBind.
 */
public class CustomIncomingGiftViewHolder extends CustomIncomingTextMessageViewHolder {

    TextView textView;
    TextView state;
    ImageView url;
    LinearLayout bubble;
    TextView tip;


    public CustomIncomingGiftViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        this.textView = itemView.findViewById(R.id.messageText);
        this.state = itemView.findViewById(R.id.state);
        this.url = itemView.findViewById(R.id.url);
        this.bubble = itemView.findViewById(R.id.bubble);
        this.tip=itemView.findViewById(R.id.tip);


    }

    @Override
    public void onBind(Message message, Object position, Object payload) {
        super.onBind(message, position, payload);
        // The message text and the cached catalogue are both parsed again on every bind.
        final Message.ServerGiftContent textContent = GsonUtils.INSTANCE.getGson().fromJson(message.text, Message.ServerGiftContent.class);
        final getGiftModel userCenterInfo = GsonUtils.INSTANCE.getGson().fromJson(UserCache.INSTANCE.getGift(), getGiftModel.class);
        List<GiftInfoVos> section = userCenterInfo.getGiftInfoVos();
        // Every catalogue entry whose id matches updates the row. With no match, state, text and
        // image stay empty.
        this.state.setText("");
        this.textView.setText("");
        // Clearing Glide's request for this view cancels any image load still pending from the
        // message the recycled row showed before.
        Glide.with(this.url.getContext()).clear(this.url);
        this.url.setImageDrawable(null);
        for (int i = 0; i < section.size(); i++) {
            // The giftid field arrives as a string and is parsed on each comparison, so a
            // non-numeric id throws NumberFormatException.
            if (section.get(i).getId() == Integer.parseInt(textContent.giftid)) {
                // State 0 shows the unclaimed label, state 1 the claimed label, and any other
                // value the label for a gift already taken, with its "sent away" caption.
                if (textContent.state == 0) {
                    this.state.setText("未领取");
                    this.textView.setText("送你了一个" + section.get(i).getName());
                } else if (textContent.state == 1) {
                    this.state.setText("已领取");
                    this.textView.setText("收到了一个" + section.get(i).getName());
                    Message message1 = MessageCenter.INSTANCE.updateMessage(textContent.uuid, message.text, message.remoteId);
                    // A null result means there is no related message to synchronise.
                    if (message1 != null) {
                        Message.ServerGiftContent textContent1 = GsonUtils.INSTANCE.getGson().fromJson(message1.text, Message.ServerGiftContent.class);
                        if (textContent1.state == 0) {//同步更改数据库
                            // The related message is changed only while it still reads state 0.
                            // Its new text is built from this message's text, with the literal
                            // "state":1 replaced by "state":2; it is then saved and posted.
                            message1.text = message.text.replace("\"state\":1", "\"state\":2");
                            message1.save();
                            EventBus.getDefault().post(new UpdateGiftMessage(message1));
                        }
                    }

                } else {
                    this.state.setText("已被领取");
                    this.textView.setText("已送出了一个" + section.get(i).getName());
                }
                Glide.with(this.url.getContext()).load(section.get(i).getUrl()).into(this.url);

            }
        }

        // The tip is hidden whenever mType is set and shown otherwise, but its text is refreshed
        // on every bind whatever its visibility.
        if (textContent.mType != null) {
            tip.setVisibility(View.GONE);
        } else {
            tip.setVisibility(View.VISIBLE);
        }
        tip.setText("接受礼物需要回复" + Utils.toBig(userCenterInfo.getRequiredMsgNum()) + "次");

        // Both click listeners capture the payload and catalogue parsed in this bind, so a
        // recycled row reports the gift it currently shows.
        this.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (textContent.mType == null) {
                    ToastUtils.showLongTast("接收礼物需要回复" + Utils.toBig(userCenterInfo.getRequiredMsgNum()) + "次，否则24小时后自动退回");

                } else {
                    // The sender is compared with the cached user id to choose between the toast
                    // for the user's own reward and the one for the other party's.
                    if (message.senderUserId == Long.parseLong(UserCache.INSTANCE.getUserId())) {
                        ToastUtils.showLongTast("您已领取任务奖励");
                    } else {
                        ToastUtils.showLongTast("TA已领取任务奖励");
                    }


                }
            }
        });

        // The bubble uses the same toast logic as the text, so a tap anywhere on the gift behaves
        // alike.
        this.bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (textContent.mType == null) {
                    ToastUtils.showLongTast("接收礼物需要回复" + Utils.toBig(userCenterInfo.getRequiredMsgNum()) + "次，否则24小时后自动退回");

                } else {
                    if (message.senderUserId == Long.parseLong(UserCache.INSTANCE.getUserId())) {
                        ToastUtils.showLongTast("您已领取任务奖励");
                    } else {
                        ToastUtils.showLongTast("TA已领取任务奖励");
                    }

                }
            }
        });


    }

    /**
     * This empty override skips the text holder's background switch, so gift bubbles do not get
     * the position-based incoming drawables.
     */
    @Override
    public void updateMessageType(MessageHolders.BaseMessageViewHolder.MessagePositionType type) {

    }
}
