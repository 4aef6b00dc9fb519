/*
 * Shows a card for one recommended user, read from JSON in the "date" extra, and vibrates when it
 * opens. The gender icon depends on the user's sex code. The consult button opens a chat session
 * with the user, and tapping the avatar opens the profile. Every exit, including the close button,
 * plays the same fade and push-up animation.
 */
package com.solveno.im.ui.main;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solveno.im.FriendModel;
import com.solveno.im.SolvenoApplication;
import com.solveno.im.R;
import com.solveno.im.data.pipeline.FriendManager;
import com.solveno.im.getSysRecommendUserModel;
import com.solveno.im.ui.BaseActivity;
import com.solveno.im.ui.chat.MessageCenter;
import com.solveno.im.ui.friends.FriendDetailActivityV2;
import com.solveno.im.ui.widget.ImageUtils;
import com.solveno.im.utils.GsonUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class RecommendActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.receommed_top);
        SolvenoApplication.getContext().longvibrate();

        String json = getIntent().getStringExtra("date");
        // Parsed once, and the final reference is captured by all three click listeners.
        final getSysRecommendUserModel date = GsonUtils.INSTANCE.getGson().fromJson(json, getSysRecommendUserModel.class);
        TextView name = (TextView) findViewById(com.netease.nim.demo.R.id.name);
        ImageView img_head = (ImageView) findViewById(R.id.img_head);
        ImageView img_gender = (ImageView) findViewById(R.id.img_gender);
        name.setText(date.getRecommUser().getNick());
        ImageUtils.INSTANCE.circle(date.getRecommUser().getHeadImg(),img_head);
        // Sex code 2 gets the girl icon; any other value gets the boy icon.
        if (date.getRecommUser().getSex() == 2){
            img_gender.setBackgroundResource(R.drawable.ic_recommend_girl);
        }else {
            img_gender.setBackgroundResource(R.drawable.ic_recommend_boy);
        }
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.consultation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessageCenter.INSTANCE.createSession(RecommendActivity.this, date.getRecommUser().getId(), "");
            }
        });
        img_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The local friend store is tried first, so a known user opens without a network
                // call.
                FriendModel friendFromLocal = FriendManager.INSTANCE.getFriendFromLocal(date.getRecommUser().getId());
                if (friendFromLocal != null) {
                    FriendDetailActivityV2.Companion.startFrom(RecommendActivity.this, friendFromLocal, true);
                } else {
                    FriendManager.INSTANCE.getUserInfoFromServer(date.getRecommUser().getId(), new Function1<FriendModel, Unit>() {
                        @Override
                        public Unit invoke(FriendModel friendModel) {
                            // Saved before opening, so a later tap finds the user locally.
                            friendModel.save();
                            FriendDetailActivityV2.Companion.startFrom(RecommendActivity.this, friendModel, true);
                            return null;
                        }
                    }, new Function1<Throwable, Unit>() {
                        @Override
                        public Unit invoke(Throwable throwable) {
                            // On failure nothing happens and the card stays open.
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
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_window_fade_in, R.anim.push_top_out);
    }
}
