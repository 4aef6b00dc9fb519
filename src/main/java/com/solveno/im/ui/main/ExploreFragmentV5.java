/*
 * Shows two tabs over a ViewPager whose pages are ExploreFragmentV3 and ExploreChildFragment, and
 * records how long each page is viewed with GsMangerUtils begin and end events. index holds the
 * selected page and decides which event, VIEW_DANMU or VIEW_RECOMM, to begin or end. Page
 * switches, visibility changes and pause and resume all send these events, the last two only while
 * MainActivity's current tab is TAB_EXPLORE.
 */
package com.solveno.im.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solveno.im.R;
import com.solveno.im.ui.explore.CircleAction;
import com.solveno.im.utils.GsMangerUtils;
import com.zhengsr.tablib.view.adapter.TabFlowAdapter;
import com.zhengsr.tablib.view.flow.TabFlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ExploreFragmentV5 extends Fragment {

    private TabFlowLayout flowLayout;
    /**
     * Split on spaces into two titles, matching the two pages returned by the pager adapter.
     */
    private List<String> mTitle = new ArrayList<>(Arrays.asList("公屏 推荐".split(" ")));
    private ViewPager viewPager;
    /**
     * The page selected when the last event was sent, 0 for the ExploreFragmentV3 page and 1 for
     * the ExploreChildFragment page.
     */
    private int index = 0;
    /**
     * Stays true until the fragment is first shown, so no end event is sent before any begin
     * event.
     */
    private boolean isone = true;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_chat_explore_layout5, container, false);

        initViews(rootView);

        return rootView;
    }

    private void initViews(@NonNull View view) {
        flowLayout = view.findViewById(R.id.rectflow);
        viewPager = view.findViewById(com.netease.nim.demo.R.id.viewpager);
        // FragmentPagerAdapter calls getItem only when it has no fragment for that position yet,
        // so new instances here are not made on every swipe.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {//公屏
                    return new ExploreFragmentV3();
                } else {//推荐
                    return new ExploreChildFragment();
                }
            }

            @Override

            public int getCount() {
                return 2;
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // index has not yet been updated here, so it still names the page being left:
                // leaving page 1 begins VIEW_DANMU and ends VIEW_RECOMM, and leaving page 0 does
                // the reverse.
                if (index == 1) {
                    GsMangerUtils.onBeginEvent(GsMangerUtils.VIEW_DANMU);
                    GsMangerUtils.onEndEvent(GsMangerUtils.VIEW_RECOMM);
                } else {
                    GsMangerUtils.onBeginEvent(GsMangerUtils.VIEW_RECOMM);
                    GsMangerUtils.onEndEvent(GsMangerUtils.VIEW_DANMU);
                }
                index = position ;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        flowLayout.setCusAction(new CircleAction(getActivity()));
        flowLayout.setViewPager(viewPager)
                .setTextId(R.id.item_text)
                .setSelectedColor(getResources().getColor(R.color.tab_select_text))
                .setUnSelectedColor(getResources().getColor(R.color.tab_unselect_text));
        // Tab clicks move the pager, and the pager's onPageSelected then switches the view events.
        flowLayout.setAdapter(new TabFlowAdapter<String>(R.layout.item_msg, mTitle) {
            @Override
            public void bindView(View view, String s, int position) {
                setText(view, R.id.item_text, s);
            }

            @Override
            public void onItemClick(View view, String s, int position) {
                super.onItemClick(view, s, position);
                viewPager.setCurrentItem(position);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible begins the event for whichever page is selected.
        if (isVisibleToUser) {
            if(isone){
                isone=false;
            }
            if (index == 0) {
                GsMangerUtils.onBeginEvent(GsMangerUtils.VIEW_DANMU);
            }else{
                GsMangerUtils.onBeginEvent(GsMangerUtils.VIEW_RECOMM);
            }
        } else {
            // A hide that comes before any show is ignored, so only a begun event is ended.
            if(isone) return;
            if(index==0){
                GsMangerUtils.onEndEvent(GsMangerUtils.VIEW_DANMU);
            }else{
                GsMangerUtils.onEndEvent(GsMangerUtils.VIEW_RECOMM);
            }
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Pause and resume only end and begin events while the explore tab is the one shown in
        // MainActivity; otherwise setUserVisibleHint has already handled them.
        if(MainActivity.Companion.getIndex()==MainActivity.TAB_EXPLORE){ //当前页面
            if(index==0){
                GsMangerUtils.onEndEvent(GsMangerUtils.VIEW_DANMU);
            }else{
                GsMangerUtils.onEndEvent(GsMangerUtils.VIEW_RECOMM);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(MainActivity.Companion.getIndex()==MainActivity.TAB_EXPLORE){ //当前页面
            if(index==0){
                GsMangerUtils.onBeginEvent(GsMangerUtils.VIEW_DANMU);
            }else{
                GsMangerUtils.onBeginEvent(GsMangerUtils.VIEW_RECOMM);
            }
        }
    }
}
