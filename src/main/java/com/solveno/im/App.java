package com.solveno.im;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solveno.im.data.pipeline.FriendManager;
import com.solveno.im.ui.BaseActivity;
import com.solveno.im.ui.chat.MessageCenter;
import com.solveno.im.ui.friends.FriendDetailActivityV2;
import com.solveno.im.ui.widget.ImageUtils;
import com.solveno.im.utils.GsonUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Popup describing a matched user, built from the JSON in the "date" extra; each action either
 * dismisses it, opens a chat or opens the user's profile.
 */
public class App extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_danma2);
        SolvenoApplication.getContext().longvibrate();

        final String date = getIntent().getStringExtra("date");

        // The "date" extra must hold valid RainInfosBean JSON. When the extra is absent, Gson
        // returns null for a null string and the setText calls below throw.
        final RainInfosBean rainInfo = GsonUtils.INSTANCE.getGson().fromJson(date,RainInfosBean.class);
        TextView name = (TextView) findViewById(com.netease.nim.demo.R.id.name);
        TextView sendContent = (TextView) findViewById(R.id.sendContent);

        ImageView img_head=findViewById(R.id.img_head);
        ImageView img_gender=findViewById(R.id.img_gender);

        name.setText(rainInfo.getNick());
        sendContent.setText("\"" + rainInfo.getTargetcontent() + "\"");

        ImageUtils.INSTANCE.circle(rainInfo.getHeadImg(),img_head);
        // Only sex == 2 shows the girl symbol; every other value, including 0 or any unknown code,
        // shows the boy symbol.
        if(rainInfo.getSex()==2){
            img_gender.setBackgroundResource(R.drawable.girl_symbol);
        }else{
            img_gender.setBackgroundResource(R.drawable.boy_symbol);
        }

        // Tapping the close button or the background both dismiss, so both go through the
        // overridden finish() and its exit animation.
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.rl_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a chat with this user, pre-filled with a greeting that quotes the same
                // target content shown on screen.
                MessageCenter.INSTANCE.createSession(App.this,rainInfo.getUid(),("Hi,我们发送了相似的内容\"" + rainInfo.getTargetcontent() + "\""));
            }
        });
        img_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local cache is checked first; the server is queried only when no local
                // friend exists.
                FriendModel mfriend = FriendManager.INSTANCE.getFriendFromLocal(rainInfo.getUid());
                if (mfriend != null) {
                    FriendDetailActivityV2.Companion.startFrom(App.this, mfriend, true);
                } else {
                    FriendManager.INSTANCE.getUserInfoFromServer(rainInfo.getUid(), new Function1<FriendModel, Unit>() {
                        @Override
                        public Unit invoke(FriendModel friendModel) {
                            // Saving the fetched friend lets the next avatar tap be served by
                            // getFriendFromLocal without a network call.
                            friendModel.save();
                            FriendDetailActivityV2.Companion.startFrom(App.this, friendModel, true);
                            return null;
                        }
                    }, new Function1<Throwable, Unit>() {
                        @Override
                        public Unit invoke(Throwable throwable) {
                            // A failed fetch is swallowed, so the tap has no visible effect.
                            return null;
                        }
                    });
                }
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 关闭窗口
        finish();
    }
    @Override
    public void finish() {
        super.finish();
        // This must follow super.finish(), because the transition override applies to the finish
        // or start just issued. The fade-in is the entering window's animation and push-top-out is
        // this one's.
        this.overridePendingTransition(R.anim.anim_window_fade_in, R.anim.push_top_out);
    }
}
