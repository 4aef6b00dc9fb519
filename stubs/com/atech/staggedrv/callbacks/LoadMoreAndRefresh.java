// Stand-in for staggedrv (not served): pull-to-refresh and load-more callbacks of a StaggerdRecyclerView.
package com.atech.staggedrv.callbacks;

public interface LoadMoreAndRefresh {
    void onRefresh();

    void onLoadMore();
}
