/*
 * Shows the user's blocked contacts and lets each one be unblocked. On create it requests the
 * friend list of type 3 from userService, fills the activity's friendsList, and updateUI either
 * copies that list into the adapter or switches to the empty view. Each row's unlock button sends
 * a BlackFriend with 0 and the friend's id. On success it removes the entry from the activity's
 * list, refreshes through updateUI and posts an AddFriendFinishEvent on EventBus. A loading dialog
 * covers each request and is hidden on both success and failure.
 */
package com.solveno.im.ui.user

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solveno.im.BlackFriend
import com.solveno.im.FriendModel
import com.solveno.im.GetFriendListRequest
import com.solveno.im.R
import com.solveno.im.data.AddFriendFinishEvent
import com.solveno.im.data.HTTPCallback
import com.solveno.im.data.mainCompose
import com.solveno.im.data.userService
import com.solveno.im.ui.BaseActivity
import com.solveno.im.ui.widget.DialogUtils
import com.solveno.im.ui.widget.ImageUtils
import com.solveno.im.utils.ToastUtils
import org.greenrobot.eventbus.EventBus

class BlackListActivity : BaseActivity() {

    /**
     * This is the screen's master list. The adapter keeps its own copy, which only updateUI
     * refreshes, so changes made here appear only after updateUI runs.
     */
    var friendsList: MutableList<FriendModel> = ArrayList()
    /**
     * Assigned in initViews before the request starts. updateUI dereferences it with !!, so
     * calling updateUI before initViews would throw.
     */
    var adapter: ChatListAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_black_list)
        initViews()
    }

    private fun initViews() {
        val list: RecyclerView = findViewById(R.id.list)
        adapter = ChatListAdapter()
        list.adapter = adapter
        list.layoutManager = LinearLayoutManager(this)

        DialogUtils.showLoading(this)
        userService().getFriendLists(
            GetFriendListRequest(
                "",
                3, //拉黑
                0
            )
        ).compose(mainCompose()).subscribe(
            HTTPCallback({
                // Clearing first keeps a repeated load from duplicating rows. A null body or null
                // friends leaves the list empty, so updateUI shows the empty view.
                friendsList.clear()
                it.body()?.friends?.let { it1 -> friendsList.addAll(it1) }
                updateUI()
                DialogUtils.hideLoading()
            }, {
                DialogUtils.hideLoading()
                ToastUtils.showTast("获取黑名单失败：" + it.message)
            })
        )

    }

    /**
     * A non-empty list replaces the adapter's copy and shows the RecyclerView. An empty list hides
     * it and shows emptyView, leaving the adapter's copy unchanged.
     */
    fun updateUI(){
        if (friendsList.isNotEmpty()){
            adapter!!.friendsList.clear()
            adapter!!.friendsList.addAll(friendsList)
            adapter!!.notifyDataSetChanged()
            findViewById<RecyclerView>(R.id.list).visibility = View.VISIBLE
            findViewById<TextView>(R.id.emptyView).visibility = View.GONE
        }else{
            findViewById<RecyclerView>(R.id.list).visibility = View.GONE
            findViewById<TextView>(R.id.emptyView).visibility = View.VISIBLE
        }
    }

    inner class ChatListAdapter : RecyclerView.Adapter<ChatVH>() {
        val friendsList: MutableList<FriendModel> = ArrayList()
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatVH {
            val inflate =
                LayoutInflater.from(parent.context).inflate(R.layout.black_list_item, parent, false)
            inflate.findViewById<View>(R.id.itemLayout).setOnClickListener {  }
            return ChatVH(inflate)
        }

        override fun getItemCount(): Int {
            return friendsList.size
        }

        override fun onBindViewHolder(holder: ChatVH, position: Int) {
            // The third argument is true for every row except the last. With 3 items, positions 0
            // and 1 pass true and position 2 passes false.
            holder.update(position, friendsList[position], itemCount != position+1)
        }

    }

    inner class ChatVH(view: View) : RecyclerView.ViewHolder(view) {

        fun update(
            position: Int,
            friendModel: FriendModel,
            hideHolderView: Boolean
        ) {
            ImageUtils.circle(
                itemView.context as Activity,
                friendModel?.headImg,
                itemView.findViewById(R.id.userAvatar)
            )
            itemView.findViewById<TextView>(R.id.chatListName).text = friendModel?.uiName
            itemView.findViewById<TextView>(R.id.userId).text = friendModel?.username
            itemView.findViewById<View>(R.id.unlockView).setOnClickListener {
                DialogUtils.showLoading(itemView.context as Activity)
                // 0 removes the user from the blacklist
                userService().blackFriends(BlackFriend(0, friendModel.id))
                    .compose(mainCompose()).subscribe(
                        HTTPCallback({
                            // ChatVH is an inner class of the activity, not of the adapter, so
                            // this is the activity's list. remove drops the first entry equal to
                            // friendModel, and updateUI then copies the shortened list into the
                            // adapter.
                            friendsList.remove(friendModel)
                            updateUI()
                            // Notifies any EventBus subscribers to AddFriendFinishEvent that a
                            // relationship changed.
                            EventBus.getDefault().post(AddFriendFinishEvent())
                            DialogUtils.hideLoading()
                            ToastUtils.showTast("解封成功")
                        }, {
                            DialogUtils.hideLoading()
                            ToastUtils.showTast("解封失败：" + it.message)
                        })
                    )
            }
        }
    }
}
