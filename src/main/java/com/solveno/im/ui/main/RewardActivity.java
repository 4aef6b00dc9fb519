/*
 * Shows three tabs over a ViewPager of three fragments, with the tab row and the pager linked in
 * both directions. Tapping a tab switches the page, and paging moves the tab highlight.
 */
package com.solveno.im.ui.main;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.solveno.im.R;
import com.solveno.im.ui.BaseActivity;
import com.solveno.im.ui.main.adapter.ViewpagerAdapter;
import com.zhengsr.tablib.view.adapter.TabFlowAdapter;
import com.zhengsr.tablib.view.flow.TabFlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RewardActivity extends BaseActivity{
    private ViewPager viewpager;
    private TabFlowLayout rectflow;
    private List<Fragment> mFragments = new ArrayList<>();
    /**
     * Splitting on spaces gives three titles, in the same order as the fragments added below.
     */
    private List<String> mTitle = new ArrayList<>(
            Arrays.asList(
                    "悬赏聊天 门槛聊天 我发布的".split(" ")));
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward);
        initViews();
    }

    private void initViews() {
        rectflow = (TabFlowLayout)findViewById(R.id.roundflow);
        viewpager = (ViewPager) findViewById(com.netease.nim.demo.R.id.viewpager);

        // Linking the pager lets swipes move the selected tab. The text id tells the tab row which
        // view in each item to colour white when selected.
        rectflow.setViewPager(viewpager).setTextId(R.id.item_text).setSelectedColor(Color.WHITE);

        rectflow.setAdapter(new TabFlowAdapter<String>(R.layout.reward_item_msg,mTitle) {
            @Override
            public void bindView(View view, String s, int i) {
                setText(view,R.id.item_text,s);
            }

            @Override
            public void onItemClick(View view, String s, int i) {
                super.onItemClick(view, s, i);
                // Tapping a tab shows the page at the same index.
                viewpager.setCurrentItem(i);
            }
        });

        mFragments.add(new RewardFragment());
        mFragments.add(new ThresholdFragment());
        mFragments.add(new MyRewardFragment());
        viewpager.setAdapter(new ViewpagerAdapter(getSupportFragmentManager(),mFragments));
        // A limit of 3 with only three pages keeps all the fragments alive while switching tabs.
        viewpager.setOffscreenPageLimit(3);
    }
}
