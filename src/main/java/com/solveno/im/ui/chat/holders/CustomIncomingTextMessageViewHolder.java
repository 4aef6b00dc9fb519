/*
 * Incoming text row built on the library's text holder. Each bind attaches a long press that
 * reports the message to the list adapter. If the message carries a non-empty link, the shown text
 * is replaced by a fixed four-item guide whose linked phrases open in-app web pages through
 * H5Activity; otherwise a tap on the text goes to the adapter's text click listener. The bubble
 * background is chosen from the message's position in a run of consecutive messages.
 */
package com.solveno.im.ui.chat.holders;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;

import com.solveno.im.R;
import com.solveno.im.data.model.Message;
import com.solveno.im.ui.login.H5Activity;
import com.stfalcon.chatkit.messages.MessageHolders;

public class CustomIncomingTextMessageViewHolder extends MessageHolders.IncomingTextMessageViewHolder<Message> {


    public CustomIncomingTextMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);

    }

    @Override
    public void onBind(Message message, Object position, Object payload) {
        super.onBind(message, position, payload);
        // The text view may be missing from the layout, so listeners are attached only when it
        // exists; returning true consumes the long press so the tap listener does not also fire.
        if (text != null) {
            text.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    messagesListAdapter.notifyLongPressListener(message, view);
                    return true;
                }
            });
        }
        // Only the presence of a link matters here: its value is never shown or opened, and the
        // guide replaces whatever text the superclass set.
        if (!TextUtils.isEmpty(message.link)) {
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            stringBuilder.append("欢迎使用聊无影，" + "您可以通过点击链接查看更多帮助:\n" +
                    "1、聊无影团队希望您能提出宝贵的意见，或将遇到的BUG告知我们团队。您可以在个人中心底部，找到意见反馈，进行提交，或者 ");
            // Each span opens its own page in H5Activity using the text view's context. The
            // updateDrawState overrides only call super, so the default link styling applies.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    H5Activity.Companion.startFrom(text.getContext(), "http://api.chat.example/introduce.html");
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                }
            };
            ClickableSpan clickableSpan2 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    H5Activity.Companion.startFrom(text.getContext(), "http://api.chat.example/tutorial.html");
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                }
            };
            ClickableSpan clickableSpan3 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    H5Activity.Companion.startFrom(text.getContext(), "http://www.chat.example/parallelintroduce.html");

                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                }
            };
            ClickableSpan clickableSpan4 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    H5Activity.Companion.startFrom(text.getContext(), "http://www.chat.example/messagesaveguide.html");

                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                }
            };

            // Each span covers its whole SpannableString, so exactly the inserted phrase is
            // clickable. EXCLUSIVE_EXCLUSIVE keeps the span from growing over text inserted at
            // either edge.
            SpannableString styledText1 = new SpannableString("点此联系我们\n");
            styledText1.setSpan(clickableSpan, 0, styledText1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            stringBuilder.append(styledText1);
            stringBuilder.append("2、聊无影新增了很多功能，如果有使用上的困惑，请 ");
            SpannableString styledText2 = new SpannableString("点击这里");
            styledText2.setSpan(clickableSpan2, 0, styledText2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            stringBuilder.append(styledText2);
            stringBuilder.append(" 查看功能介绍，和使用教程。\n" +
                    "3、聊无影新增了平行空间功能，");
            SpannableString styledText3 = new SpannableString("点此查看");
            styledText3.setSpan(clickableSpan3, 0, styledText3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            stringBuilder.append(styledText3);
            stringBuilder.append("\n" +
                    "4、聊无影还有阅后即焚功能，");
            SpannableString styledText4 = new SpannableString("点此查看");
            styledText4.setSpan(clickableSpan4, 0, styledText4.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            stringBuilder.append(styledText4);

            text.setText(stringBuilder);
            // Without LinkMovementMethod the TextView would not pass touches to the
            // ClickableSpans, and the phrases would not respond.
            text.setMovementMethod(LinkMovementMethod.getInstance());
        } else if (text != null) {
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    messagesListAdapter.notifyOnTextMessageClickListener(message);
                }
            });
        }

    }

    @Override
    public void updateMessageType(MessageHolders.BaseMessageViewHolder.MessagePositionType type) {
        super.updateMessageType(type);
        // Runs after super: TOP, BOTTOM and MIDDLE each get their own incoming drawable, and any
        // other position type falls through to the single-bubble drawable.
        switch (type) {
            case TOP:
                bubble.setBackgroundResource(R.drawable.message_incoming_top);
                break;
            case BOTTOM:
                bubble.setBackgroundResource(R.drawable.message_incoming_bottom);
                break;
            case MIDDLE:
                bubble.setBackgroundResource(R.drawable.message_incoming_middler);
                break;
            default:
                bubble.setBackgroundResource(R.drawable.message_incoming_single);
                break;
        }
    }


    /**
     * Carries an optional avatar click callback.
     */
    public static class Payload {
        public OnAvatarClickListener avatarClickListener;
    }

    /**
     * No-argument callback type held by Payload.avatarClickListener.
     */
    public interface OnAvatarClickListener {
        void onAvatarClick();
    }
}
