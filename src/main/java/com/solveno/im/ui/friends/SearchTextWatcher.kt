/*
 * Drives the add-friends search from the input box. When there is text, the search panel is shown
 * and the friends panel hidden; empty text does the reverse. Each non-empty edit sends a search
 * request, and its outcome goes to SearchTextSuccessHandler or SearchTextErrorHandler. Both
 * handlers reach back to this watcher's activity and adapter. The other two TextWatcher callbacks
 * do nothing.
 */
package com.solveno.im.ui.friends

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.solveno.im.R
import com.solveno.im.SearchFriendsResponse
import com.solveno.im.data.HTTPCallback

/**
 * 搜索框输入监听处理
 */
class SearchTextWatcher(val activity: AddFriendsActivity,
                        private val searchRequest: (String, Long, HTTPCallback<SearchFriendsResponse>) -> Unit,
                        val searchFriendAdapter: AddFriendsActivity.SearchFriendListAdapter): TextWatcher {

    override fun afterTextChanged(s: Editable?) {
        // The elvis operator binds before the comparison, so a null Editable counts as length 0
        // and keeps the friends panel visible.
        activity.findViewById<LinearLayout>(R.id.friendsPanel).visibility = if (s?.length ?: 0 > 0) View.GONE else View.VISIBLE
        activity.findViewById<LinearLayout>(R.id.friendsFromSearch).visibility = if (s?.length ?: 0 > 0) View.VISIBLE else View.GONE
        // The empty view is reset on every edit; the success handler shows it again if the new
        // search finds nothing.
        activity.findViewById<AppCompatTextView>(R.id.emptyFromSearch).visibility = View.GONE
        if (s != null) {
            if(s.isNotEmpty()) {
                val searchStr = s.toString()
                // Every keystroke that leaves text sends its own request. The pagination id comes
                // from the last account in the activity's searchData, or is 0 when searchData or
                // its accounts are null.
                searchRequest.invoke(searchStr, activity.searchData?.accounts?.last()?.id ?: 0L,
                        HTTPCallback(SearchTextSuccessHandler(this, s), SearchTextErrorHandler(this, s)))
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

}
