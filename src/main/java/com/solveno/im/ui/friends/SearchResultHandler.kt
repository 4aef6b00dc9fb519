/*
 * Appends a further page of search results to the adapter of the given click listener, then tells
 * moreLogic whether another page exists.
 */
package com.solveno.im.ui.friends

import com.solveno.im.SearchFriendsResponse
import com.solveno.im.ui.user.UserCache
import retrofit2.Response

/**
 * 加载更多搜索结果成功时处理
 */
class SearchResultHandler(private val panel: SearchButtonClickListener) : (Response<SearchFriendsResponse>) -> Unit {

    override fun invoke(it: Response<SearchFriendsResponse>) {
        if (it.body()?.accounts != null && !it.body()?.accounts!!.isEmpty()) {
            // The user's own account is dropped by comparing each numeric id, as text, with
            // UserCache.userId.
            panel.searchFriendAdapter.friendsFromSearch.addAll(it.body()!!.accounts!!.filter { p -> p.id.toString() != UserCache.userId })
        }
        // A null body, or any hasNext other than 1, passes false.
        panel.moreLogic(it.body()?.hasNext == 1)
    }
}
