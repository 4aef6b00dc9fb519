/*
 * Shows a two-column staggered grid with pull-to-refresh, paged loading and a filter popup
 * anchored to the all button. RefreshData is the one path that fills the adapter: index counts
 * loads, so 0 replaces the items and any other value appends the same ten-entry list. A refresh
 * resets index to 0, load-more runs while index is below 2, and the popup only records which of
 * its three options was picked last.
 */
package com.solveno.im.ui.explore;

import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.solveno.im.R;
import com.solveno.im.ui.explore.adapter.FindAdapter;
import com.solveno.im.ui.widget.SpacesItemDecoration;
import com.solveno.im.utils.ToastUtils;
import com.solveno.im.utils.Utils;

import java.util.ArrayList;

public class FindFragment extends Fragment {

    private RecyclerView recycler;
    private FindAdapter adapter;
    private SwipeRefreshLayout swipeLayout;
    private ImageView all;
    /**
     * The chosen popup option: 1 for whole, 2 for friends, 3 for stranger; only show reads it, to
     * colour that option.
     */
    private int popwindow_idex = 1;

    /**
     * Filled once in initViews with ten empty strings and handed to the adapter again on every
     * load.
     */
    private ArrayList list = new ArrayList();


    /**
     * Loads done since the last refresh; RefreshData increments it after each one.
     */
    private int index = 0;

    public FindFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_find, container, false);
        initViews(v);
        return v;
    }

    private void initViews(View v) {
        recycler = v.findViewById(R.id.friendList);
        swipeLayout = v.findViewById(R.id.swipeLayout);
        all = v.findViewById(R.id.all);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Load-more is paused while the refresh goes back to the first load, and
                // RefreshData turns it on again.
                adapter.getLoadMoreModule().setEnableLoadMore(false);
                index = 0;
                RefreshData();
            }
        });
        recycler.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        adapter = new FindAdapter();
        recycler.setAdapter(adapter);
        SpacesItemDecoration spacesItemDecoration = new SpacesItemDecoration(getActivity(), 5);
        recycler.addItemDecoration(spacesItemDecoration);

        // Runs after the adapter exists because it configures the adapter's load-more module; the
        // list is filled before the first RefreshData, so the first load replaces the items with
        // ten entries.
        initLoadMore();
        for (int i = 0; i < 10; i++) {
            list.add("");
        }
        RefreshData();

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?,?> adapter, View view, int position) {
                ToastUtils.showLongTast("onItemClick "+position);
            }
        });
        adapter.addFooterView(getFooterView());

        all.setOnClickListener((view)->{
            show();
        });

    }

    private void show() {
        PopupWindow popupWindow = new PopupWindow(LayoutInflater.from(getActivity()).inflate(R.layout.action_popup_window_find,null),
                Utils.dp2px(106),
                Utils.dp2px(126)
                );
        // Outside touch together with focus lets a tap elsewhere dismiss the popup.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        TextView whole = (TextView) popupWindow.getContentView().findViewById(R.id.whole);
        TextView friends = (TextView) popupWindow.getContentView().findViewById(R.id.friends);
        TextView stranger = (TextView) popupWindow.getContentView().findViewById(R.id.stranger);
        // Highlights only the option chosen last time, and the others keep the layout's colour.
        if (popwindow_idex == 1 ){
            whole.setTextColor(getContext().getResources().getColor(R.color.key_word_blue));
        }else if (popwindow_idex == 2){
            friends.setTextColor(getContext().getResources().getColor(R.color.key_word_blue));
        }else if (popwindow_idex == 3){
            stranger.setTextColor(getContext().getResources().getColor(R.color.key_word_blue));
        }
        whole.setOnClickListener((view)->{
            popwindow_idex = 1;
            popupWindow.dismiss();
        });
        friends.setOnClickListener((view)->{
            popwindow_idex = 2;
            popupWindow.dismiss();
        });
        stranger.setOnClickListener((view)->{
            popwindow_idex = 3;
            popupWindow.dismiss();
        });
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            int[] location = new int[2];
            all.getLocationInWindow(location); //获取在当前窗口内的绝对坐标
            // Places the popup above the button, left-aligned with it, with its top the popup
            // height plus 10dp above the button's window Y; older versions drop it below the
            // button instead.
            popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY,location[0] , location[1] - popupWindow.getHeight()- Utils.dp2px(10));

        }else {
            popupWindow.showAsDropDown(all);
        }
    }

    private View getFooterView() {
        // Inflated against the recycler for its layout params but left unattached, because the
        // adapter adds it as a footer.
        View footerView = getLayoutInflater().inflate(R.layout.footer_view, recycler, false);
        return footerView;
    }

    private void initLoadMore() {
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The initial load leaves index at 1, so one load-more runs and raises it to 2,
                // and the next request disables load-more and completes it.
                if (index < 2) {
                    loadMore();
                } else {
                    adapter.getLoadMoreModule().setEnableLoadMore(false);
                    adapter.getLoadMoreModule().loadMoreComplete();
                }
            }
        });
        adapter.getLoadMoreModule().setAutoLoadMore(true);
        //当不满一页时，是否打开自动加载
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
    }

    private void loadMore() {
        RefreshData();
    }

    private void RefreshData() {

        swipeLayout.setRefreshing(false);
        adapter.getLoadMoreModule().setEnableLoadMore(true);
        if (index == 0) {
            adapter.setList(list);
        } else {
            adapter.addData(list);
        }
        // With the ten entries from initViews the size check picks loadMoreComplete, which keeps
        // load-more available.
        if (list.size() < 10) {
            adapter.getLoadMoreModule().loadMoreEnd();
        }else {
            adapter.getLoadMoreModule().loadMoreComplete();
        }

        ++index;

    }
}
