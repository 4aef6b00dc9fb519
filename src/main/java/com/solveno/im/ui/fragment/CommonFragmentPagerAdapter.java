package com.solveno.im.ui.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solveno.im.ui.main.adapter.ViewpagerAdapter;

import java.util.List;

/**
 * Pager of the chat input panels (emoji / functions): the app's fixed-list pager.
 */
public class CommonFragmentPagerAdapter extends ViewpagerAdapter {

    public CommonFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, fragments);
    }
}
