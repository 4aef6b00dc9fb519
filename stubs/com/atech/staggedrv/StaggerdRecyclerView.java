// Stand-in for staggedrv (not served): a staggered grid (RecyclerView) inside a SwipeRefreshLayout; pulling
// down asks for a refresh, scrolling to the end asks for more, and new data ends either wait.
package com.atech.staggedrv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.atech.staggedrv.callbacks.LoadMoreAndRefresh;

public class StaggerdRecyclerView extends FrameLayout {

    private final SwipeRefreshLayout refreshLayout;
    private final RecyclerView recyclerView;
    private LoadMoreAndRefresh callback;
    private boolean loadingMore;

    public StaggerdRecyclerView(Context context) {
        this(context, null);
    }

    public StaggerdRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshLayout = new SwipeRefreshLayout(context);
        recyclerView = new RecyclerView(context);
        refreshLayout.addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(refreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (callback != null) {
                    callback.onRefresh();
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                if (dy <= 0 || loadingMore || callback == null || refreshLayout.isRefreshing()) {
                    return;
                }
                if (!view.canScrollVertically(1)) {
                    loadingMore = true;
                    callback.onLoadMore();
                }
            }
        });
    }

    public void link(RecyclerView.Adapter<?> adapter, int spanCount) {
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                done();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                done();
            }
        });
    }

    private void done() {
        loadingMore = false;
        refreshLayout.setRefreshing(false);
    }

    public void addDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    public void addCallbackListener(LoadMoreAndRefresh callback) {
        this.callback = callback;
    }
}
