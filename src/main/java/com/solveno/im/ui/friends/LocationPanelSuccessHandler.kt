/*
 * Fills the same-city recommendation panel from a successful response, or runs the no-data
 * callback when the body or its account list is null or empty. The activity's adapter is cleared
 * and given at most the first three accounts. The rest go to a LocationPanelClickListener attached
 * to the "more" view, along with the adapter, activity and response. After that the loading bar is
 * hidden and the list is shown.
 */
package com.solveno.im.ui.friends

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.solveno.im.LocationFriendModel
import com.solveno.im.LocationFriendResponse
import com.solveno.im.R
import retrofit2.Response

/**
 * 同城推荐 处理逻辑
 */
class LocationPanelSuccessHandler(private val activity: AddFriendsActivity,
                                  private val showNoData: () -> Unit) : (Response<LocationFriendResponse>) -> Unit {

    override fun invoke(it: Response<LocationFriendResponse>) {
        // A null body, null accounts or an empty list all take the no-data path and return before
        // any view is changed here.
        if (it.body() == null || it.body()?.accounts == null || it.body()?.accounts!!.isEmpty()) {
            showNoData()
            return
        }

        // If the activity has no adapter, this block is skipped, but the views below are still
        // switched to the list state.
        activity.locationFriendAdapter?.apply {
            friendsFromAdd.clear()
            // 前3个直接显示，其余的点击"更多"时再加载
            val data = if (it.body()!!.accounts!!.size > 3) {
                friendsFromAdd.addAll(it.body()!!.accounts!!.subList(0, 3))
                activity.findViewById<TextView>(R.id.moreFromLocation).visibility = View.VISIBLE
                it.body()?.accounts?.subList(3, it.body()?.accounts?.size!!)
            } else {
                friendsFromAdd.addAll(it.body()!!.accounts!!)
                activity.findViewById<TextView>(R.id.moreFromLocation).visibility = View.GONE
                emptyList<LocationFriendModel>()
            }
            notifyDataSetChanged()
            // The listener is set again on every response, so a click uses the remainder from this
            // response rather than from an earlier one.
            activity.findViewById<TextView>(R.id.moreFromLocation).setOnClickListener(LocationPanelClickListener(this, data, activity, it))
        }
        activity.findViewById<ProgressBar>(R.id.loadingFromLocation).visibility = View.GONE
        activity.findViewById<RecyclerView>(R.id.recyclerViewFromLocation).visibility = View.VISIBLE
        activity.findViewById<AppCompatTextView>(R.id.emptyFromLocation).visibility = View.GONE
    }
}
