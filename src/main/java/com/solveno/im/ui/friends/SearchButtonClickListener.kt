/*
 * Handles the "more" click for search results by repeating the search with the keyword and last id
 * that the activity stored after the previous successful search. A good response goes to
 * SearchResultHandler, which uses this listener's adapter and moreLogic. Failures go to
 * SearchErrorHandler.
 */
package com.solveno.im.ui.friends

import android.view.View
import com.solveno.im.SearchFriendsResponse
import com.solveno.im.data.HTTPCallback

/**
 * 加载更多搜索结果的点击事件处理
 */
class SearchButtonClickListener(private val activity: AddFriendsActivity,
                                private val searchRequest: (String, Long, HTTPCallback<SearchFriendsResponse>) -> Unit,
                                val searchFriendAdapter: AddFriendsActivity.SearchFriendListAdapter,
                                val moreLogic: (Boolean) -> Unit): View.OnClickListener {

    override fun onClick(view: View?) {
        searchRequest(activity.lastKeyWorkd, activity.lastSearchPreId,
                HTTPCallback(SearchResultHandler(this), SearchErrorHandler))
    }

}
