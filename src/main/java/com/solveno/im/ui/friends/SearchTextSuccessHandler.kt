/*
 * Applies the first page of a search typed into the input box. It hides the loading bar, drops the
 * user's own account, and then either replaces the adapter's list with the results or shows the
 * empty view. On non-empty results it records the last result id and the typed text on the
 * activity; SearchButtonClickListener later reads both to fetch the next page. The "more" view
 * follows hasNext, and the adapter is refreshed at the end.
 */
package com.solveno.im.ui.friends

import android.text.Editable
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.solveno.im.R
import com.solveno.im.SearchFriendsResponse
import com.solveno.im.ui.user.UserCache
import retrofit2.Response

/**
 * 添加好友 搜索栏输入成功回调
 */
class SearchTextSuccessHandler(private val watcher: SearchTextWatcher,
                               private val editable: Editable) : (Response<SearchFriendsResponse>) -> Unit {

    override fun invoke(it: Response<SearchFriendsResponse>) {
        watcher.activity.findViewById<ProgressBar>(R.id.loadingFromSearch).visibility = View.GONE
        // This is null when the body or its accounts are null. Filtering can also leave it empty,
        // for example when the only match is the user.
        val searchFriends = it.body()?.accounts?.filter { i -> i.id.toString() != UserCache.userId }
        if (searchFriends != null && searchFriends.isNotEmpty()) {
            watcher.activity.findViewById<RecyclerView>(R.id.recyclerViewFriendsFromSearch).visibility = View.VISIBLE
            watcher.activity.findViewById<AppCompatTextView>(R.id.emptyFromSearch).visibility = View.GONE
            watcher.searchFriendAdapter.friendsFromSearch.clear()
            watcher.searchFriendAdapter.friendsFromSearch.addAll(searchFriends)
        } else {
            // With no results, the old adapter entries stay in place; only the list view is
            // hidden.
            watcher.activity.findViewById<RecyclerView>(R.id.recyclerViewFriendsFromSearch).visibility = View.GONE
            watcher.activity.findViewById<AppCompatTextView>(R.id.emptyFromSearch).visibility = View.VISIBLE
        }

        // This runs only when the new result is non-empty, so the keyword is paired with its own last id.
        if (searchFriends != null && searchFriends.isNotEmpty()) {
            // This is the id of the last entry after the replacement above, which is the last
            // filtered result.
            watcher.activity.lastSearchPreId = watcher.searchFriendAdapter.friendsFromSearch.last().id
            watcher.activity.lastKeyWorkd = editable.toString()
        }

        // This is set in both branches, so "more" can show even when the filtered page is empty,
        // as long as hasNext is 1.
        watcher.activity.findViewById<TextView>(R.id.moreFromSearch).visibility = if(it.body()?.hasNext == 1) View.VISIBLE else View.GONE
        watcher.searchFriendAdapter.notifyDataSetChanged()
    }
}
