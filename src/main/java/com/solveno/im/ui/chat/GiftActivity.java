/*
 * Shows a bottom-sheet style screen with two tabs, welfare and gifts, for one chat conversation.
 * startFrom passes the ChatListItem as a serializable extra; onCreate reads it back and hands it
 * to GiftFragment, while WelfareFragment needs no arguments. A TabFlowLayout strip is bound to the
 * ViewPager, so swiping the pager or tapping a tab keeps both in step. Every close goes through
 * the overridden finish, which plays the slide-down exit animation.
 */
package com.solveno.im.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.solveno.im.R;
import com.solveno.im.data.db.ChatListItem;
import com.solveno.im.ui.BaseActivity;
import com.solveno.im.ui.explore.CircleAction;
import com.solveno.im.ui.main.adapter.ViewpagerAdapter;
import com.zhengsr.tablib.view.adapter.TabFlowAdapter;
import com.zhengsr.tablib.view.flow.TabFlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GiftActivity extends BaseActivity {
    private ViewPager mViewPager;
    private List<Fragment> mFragments = new ArrayList<>();
    /**
     * Splitting on the space gives two tab titles, and their order must match mFragments: index 0
     * is the welfare page and index 1 is the gift page.
     */
    private List<String> mTitle = new ArrayList<>(Arrays.asList("福利 礼物".split(" ")));
    private ChatListItem chatListItem;
    private TabFlowLayout flowLayout;

    /**
     * The "push_bottom_in" enter animation here is the counterpart of the exit animation in
     * finish().
     */
    public static void startFrom(Activity activity, ChatListItem chatListItem) {
        Intent intent = new Intent(activity, GiftActivity.class);
        intent.putExtra("chatListItem", chatListItem);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_bottom_in, R.anim.anim_window_none);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_gift);
        // The key must match the one used in startFrom, or chatListItem stays null and
        // GiftFragment receives null.
        chatListItem = (ChatListItem) getIntent().getSerializableExtra("chatListItem");
        flowLayout = findViewById(R.id.rectflow);
        mViewPager = findViewById(R.id.viewpager);
        // The bg view acts as a tap-outside-to-dismiss area around the sheet.
        findViewById(R.id.bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        flowLayout.setCusAction(new CircleAction(this));
        flowLayout.setViewPager(mViewPager)
                .setTextId(R.id.item_text)
                .setSelectedColor(getResources().getColor(R.color.gift_select_text))
                .setUnSelectedColor(getResources().getColor(R.color.gift_unselect_text));
        TabFlowAdapter<String> adapter = new TabFlowAdapter<String>(R.layout.item_gift, mTitle) {
            @Override
            public void bindView(View view, String s, int position) {
                setText(view, R.id.item_text, s);
            }

            @Override
            public void onItemClick(View view, String item, int position) {
                super.onItemClick(view, item, position);
                mViewPager.setCurrentItem(position);

            }
        };

        flowLayout.setAdapter(adapter);
        mFragments.add(new WelfareFragment());
        mFragments.add(GiftFragment.newInStance(chatListItem));
        mViewPager.setAdapter(new ViewpagerAdapter(getSupportFragmentManager(), mFragments));

        // About 300 ms after creation the pager jumps to index 1, so the gift page is the one
        // shown by default.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mViewPager.setCurrentItem(1);
            }
        }, 300);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }

    /**
     * GiftFragment's send path and the background tap both end up here, so each of them gets the
     * same exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_window_fade_in, R.anim.push_bottom_out);

    }
}
