/*
 * Expands the location list. onClick appends the held accounts to the adapter's friendsFromAdd
 * list, hides the moreFromLocation text and notifies the adapter to rebind.
 */
package com.solveno.im.ui.friends

import android.view.View
import android.widget.TextView
import com.solveno.im.LocationFriendModel
import com.solveno.im.R
import retrofit2.Response

internal class LocationPanelClickListener(
    private val adapter: AddFriendsActivity.LocationFriendListAdapter,
    private val accounts: List<LocationFriendModel>?,
    private val activity: AddFriendsActivity,
    private val response: Response<*>
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // accounts must be non-null here, and each click appends the whole list again.
        adapter.friendsFromAdd.addAll(accounts!!)
        activity.findViewById<TextView>(R.id.moreFromLocation).visibility = View.GONE
        adapter.notifyDataSetChanged()
    }
}
