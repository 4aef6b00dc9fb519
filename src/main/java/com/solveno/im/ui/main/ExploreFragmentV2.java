/*
 * Shows a row of three tabs above a ViewPager holding FollowFragment, NearbyFragment and
 * FindFragment, plus a button that opens ReleaseDynamicActivity. initViews fills the fragment
 * list, binds the TabFlowLayout to the pager and the title list, and then gives the pager its
 * adapter. Titles and fragments are matched by index, so title n labels fragment n.
 */
package com.solveno.im.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solveno.im.R;
import com.solveno.im.ui.explore.CircleAction;
import com.solveno.im.ui.explore.FindFragment;
import com.solveno.im.ui.explore.FollowFragment;
import com.solveno.im.ui.explore.NearbyFragment;
import com.solveno.im.ui.explore.ReleaseDynamicActivity;
import com.zhengsr.tablib.view.adapter.TabFlowAdapter;
import com.zhengsr.tablib.view.flow.TabFlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ExploreFragmentV2 extends Fragment {

    private TabFlowLayout flowLayout;
    private AppCompatImageButton release;
    /**
     * The pager adapter reads this list, so its order sets the page order and its size sets the
     * page count.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    /**
     * Split on spaces into three titles, one for each entry in mFragments.
     */
    private List<String> mTitle = new ArrayList<>(Arrays.asList("关注 附近 发现".split(" ")));
    private ViewPager mViewPager;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_chat_explore_layout2, container, false);

        initViews(rootView);

        return rootView;
    }

    private void initViews(@NonNull View view) {
        flowLayout = view.findViewById(R.id.rectflow);
        mViewPager = view.findViewById(com.netease.nim.demo.R.id.viewpager);
        release =view.findViewById(R.id.release);
        release.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), ReleaseDynamicActivity.class);
                ExploreFragmentV2.this.startActivity(intent);
            }
        });

        // onCreateView runs again whenever the view is rebuilt; clearing first keeps the list at
        // three entries instead of adding three more each time.
        mFragments.clear();
        mFragments.add(new FollowFragment());
        mFragments.add(new NearbyFragment());
        mFragments.add(new FindFragment());

        // Linking the strip to the pager keeps the tab indicator in step with swipes, and the
        // colours mark the selected and unselected tab text.
        flowLayout.setCusAction(new CircleAction(getActivity()));
        flowLayout.setViewPager(mViewPager)
                .setTextId(R.id.item_text)
                .setSelectedColor(getResources().getColor(R.color.password_text))
                .setUnSelectedColor(getResources().getColor(R.color.password_text_50));
        flowLayout.setAdapter(new TabFlowAdapter<String>(R.layout.item_msg,mTitle) {
            @Override
            public void bindView(View view, String s, int position) {
                setText(view,R.id.item_text,s);
            }

            @Override
            public void onItemClick(View view, String s, int position) {
                super.onItemClick(view, s, position);
                // After the library's own click handling, the pager is moved to the clicked tab's
                // page as well.
                mViewPager.setCurrentItem(position);
            }
        });

        mViewPager.setAdapter(new CusAdapter(getChildFragmentManager()));
        // With only three pages, a limit of 3 keeps every page in memory while the user switches
        // between them.
        mViewPager.setOffscreenPageLimit(3);
    }

    /**
     * Serves the fragments held in mFragments instead of creating new ones, so the page at a
     * position is always that list's instance.
     */
    class CusAdapter extends FragmentStatePagerAdapter {

        public CusAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }

}
