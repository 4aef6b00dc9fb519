/*
 * Builds its view in code: a pull-to-refresh layout around a list backed by FollowAdapter. One
 * method, loadPage, serves the first load, pull refresh and load-more. The preId cursor decides
 * both where the request starts and whether the result replaces the list or is appended. Results
 * reach the adapter and the load-more module through HTTPCallback. Success and error both stop the
 * refresh spinner.
 */
package com.solveno.im.ui.explore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solveno.im.ArticleVosR;
import com.solveno.im.data.APIKt;
import com.solveno.im.data.HTTPCallback;
import com.solveno.im.data.NetworkKt;
import com.solveno.im.getPublicArticleListModel;
import com.solveno.im.getPublicArticleListResponse;
import com.solveno.im.ui.explore.adapter.FollowAdapter;
import com.solveno.im.utils.ToastUtils;

import java.util.List;

/**
 * "关注" page of the explore tabs: the article feed in pages of 20, each page starting after the
 * last article id loaded; pull to reload from the top, scroll to the end for the next page.
 */
public class FollowFragment extends Fragment {

    private static final int PAGE_SIZE = 20;

    private SwipeRefreshLayout swipeLayout;
    private FollowAdapter adapter;
    /**
     * The id of the last article loaded, or 0 before any page. A value of 0 also means the next
     * result replaces the list.
     */
    private int preId = 0;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        swipeLayout = new SwipeRefreshLayout(inflater.getContext());
        RecyclerView recycler = new RecyclerView(inflater.getContext());
        recycler.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        swipeLayout.addView(recycler);
        adapter = new FollowAdapter(requireActivity());
        recycler.setAdapter(adapter);
        // The load-more module calls loadPage when the end of the list is reached. It does not do
        // so while the loaded items don't fill the screen.
        adapter.getLoadMoreModule().setOnLoadMoreListener(this::loadPage);
        adapter.getLoadMoreModule().setAutoLoadMore(true);
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
        swipeLayout.setOnRefreshListener(() -> {
            preId = 0;
            loadPage();
        });
        // onCreateView can run again for a new view, so the cursor is reset and the first result
        // replaces the list.
        preId = 0;
        loadPage();
        return swipeLayout;
    }

    private void loadPage() {
        // Captured before the request, because the response moves preId. first reflects the state
        // when the request was made.
        final boolean first = preId == 0;
        APIKt.userService().getPublicArticleList(new getPublicArticleListModel(preId, PAGE_SIZE))
                .compose(NetworkKt.mainCompose())
                .subscribe(new HTTPCallback<getPublicArticleListResponse>(response -> {
                    swipeLayout.setRefreshing(false);
                    // A missing body or article list is handled like an empty page.
                    List<ArticleVosR> articles = response.body() == null ? null : response.body().getArticleVos();
                    if (articles == null || articles.isEmpty()) {
                        // An empty first page clears the list. An empty later page keeps what was
                        // loaded. Either way no further pages are requested.
                        if (first) {
                            adapter.setList(null);
                        }
                        adapter.getLoadMoreModule().loadMoreEnd();
                        // A Java lambda standing in for a Kotlin function that returns Unit must
                        // return a value, so null is returned.
                        return null;
                    }
                    if (first) {
                        adapter.setList(articles);
                    } else {
                        adapter.addData(articles);
                    }
                    // For example, if the last article of this page has id 101, the next request
                    // passes 101.
                    preId = articles.get(articles.size() - 1).getId();
                    // A short page (e.g. 13 < 20) is the last one. A full page of 20 allows
                    // another request, which may return empty and end loading there.
                    if (articles.size() < PAGE_SIZE) {
                        adapter.getLoadMoreModule().loadMoreEnd();
                    } else {
                        adapter.getLoadMoreModule().loadMoreComplete();
                    }
                    return null;
                }, e -> {
                    swipeLayout.setRefreshing(false);
                    // Marks load-more as failed so it can be retried.
                    adapter.getLoadMoreModule().loadMoreFail();
                    ToastUtils.showLongTast(e.getMessage());
                    return null;
                }));
    }
}
