/*
 * Shows a fixed anti-fraud warning row and ignores the message's own text; only the base holder
 * binding runs before the styled warning is set.
 */
package com.solveno.im.ui.chat.holders;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.solveno.im.R;
import com.solveno.im.data.model.Message;
import com.stfalcon.chatkit.messages.MessageHolders;

public class CustomIncomingRemindViewHolder extends MessageHolders.BaseMessageViewHolder<Message> {

    TextView textView;



    public CustomIncomingRemindViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        this.textView=itemView.findViewById(R.id.messageText);


    }



    @Override
    public void onBind(Message message, Object position, Object payload) {
        super.onBind(message, position, payload);

        // Html.fromHtml turns the font tags into colour spans, so the warning alternates between
        // dark grey body text and red highlighted phrases.
        this.textView.setText(Html.fromHtml("<font color='#333333'>不要转到</font><font color='#BC3D1D'>微信、QQ</font><font color='#333333'>等外部聊天工具聊天！谨防新型网络诈骗犯罪！谨防</font><font color='#BC3D1D'>色情诈骗、视频裸聊诈骗、网络钓鱼诈骗！</font><font color='#333333'>以免损失钱财、损失名誉！</font>"));

    }

}
