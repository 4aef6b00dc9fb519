/*
 * Shows a picker of the members of group `cid` so the user can choose one person to mention. After
 * the local group lookup, the members other than the current user fill `friendModelsTotal`, and
 * `friendModels` is the displayed copy that the search box filters. For group leaders, an
 * "everyone" row is put first in that list each time it is rebuilt. Ticking a row replaces the
 * previous choice, so at most one entry is selected. On done, the choice goes to the static
 * callback and back through the activity result.
 */
package com.solveno.im.ui.friends

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solveno.im.FriendModel
import com.solveno.im.R
import com.solveno.im.RoomUser
import com.solveno.im.data.pipeline.FriendManager
import com.solveno.im.ui.BaseActivity
import com.solveno.im.ui.chat.GroupManager
import com.solveno.im.ui.chat.MessageListActivity
import com.solveno.im.ui.user.UserCache
import com.solveno.im.ui.widget.ImageUtils
import com.solveno.im.utils.ThreadUtils

@SuppressLint("NotifyDataSetChanged" )
class GroupAtSelectFriendsActivity : BaseActivity() {

    /**
     * `friendModelsTotal` is the complete member list and never changes after loading.
     * `friendModels` is always rebuilt from it, so filtering never loses members.
     */
    var friendModelsTotal: MutableList<RoomUser> = ArrayList() // 用来选择的
    var friendModels: MutableList<RoomUser> = ArrayList()
    /**
     * This list holds at most one entry, because adding a member first clears the list.
     */
    var friendSelectList: MutableList<RoomUser> = ArrayList()
    var cid: Long = -1
    var adapter: SelectFriendAdapter? = null
    var isLeader = false
    /**
     * This uid marks the "everyone" row, so the done handler can recognise that row and expand it
     * into every member.
     */
    val allFriend = 1234567890L

    /**
     * Usernames fetched while rows are bound are cached here by uid, so rebound rows can show them
     * without waiting for the lookup.
     */
    private val friendsMap: MutableMap<Long, FriendModel> = LinkedHashMap()

    companion object {
        // This callback is kept in the companion, so it outlives a single screen. `finish` resets
        // it, so a later launch does not reach a stale listener.
        var onGroupUserSelected: OnGroupUserSelected? = null

        fun startFrom(context: Activity?, cid: Long, onGroupUserSelected: OnGroupUserSelected) {
            Companion.onGroupUserSelected = onGroupUserSelected
            context?.let {
                val intent = Intent(context, GroupAtSelectFriendsActivity::class.java)
                intent.putExtra("cid", cid)
                context.startActivity(intent)
                context.overridePendingTransition(R.anim.push_bottom_in, R.anim.anim_window_none)
            }
        }

        fun startFrom(context: Activity?, cid: Long) {
            // No callback is used here; the selection comes back through onActivityResult with
            // request code 5.
            Companion.onGroupUserSelected = null
            context?.let {
                val intent = Intent(context, GroupAtSelectFriendsActivity::class.java)
                intent.putExtra("cid", cid)
                context.startActivityForResult(intent, 5)
                context.overridePendingTransition(R.anim.push_bottom_in, R.anim.anim_window_none)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_friends)
        findViewById<RecyclerView>(R.id.selectFriendList).layoutManager = LinearLayoutManager(this)
        cid = intent.getLongExtra("cid", -1)
        adapter = SelectFriendAdapter()
        findViewById<RecyclerView>(R.id.selectFriendList).adapter = adapter
        // `friendModels` is filled before `isLeader` is known. `addAllFriend` then prepends the
        // "everyone" row to that filled list.
        GroupManager.getGroupInfoLocal(cid) {
            friendModelsTotal.addAll(it!!.users.users)
            friendModelsTotal.remove(RoomUser(UserCache.getUserId().toLong(), 1))
            friendModels.addAll(friendModelsTotal)
            isLeader = it.amILeader()
            addAllFriend()
            adapter?.notifyDataSetChanged()
        }
        findViewById<TextView>(R.id.cancel).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.done).setOnClickListener {
            val resultList = ArrayList<RoomUser>()
            val intent = Intent()
            // Since the selection holds at most one item, the id and name extras are written once.
            // Choosing "everyone" returns all members as the list but id 1 in the intent.
            friendSelectList.forEach {
                if (it.uid == allFriend) {
                    resultList.addAll(friendModelsTotal)
                    intent.putExtra("id", 1L)
                    intent.putExtra("name", "所有人")
                } else {
                    resultList.add(it)
                    intent.putExtra("id", it.uid)
                    intent.putExtra("name", it.nick)
                }
            }
            // The callback runs only when something was chosen. Cancelling or confirming with
            // nothing selected does not call it.
            if (!resultList.isEmpty()) {
                onGroupUserSelected?.onGroupUserSelected(resultList)
            }
            // CODE_PERSON is set even with no selection; the intent then carries no id or name.
            setResult(MessageListActivity.CODE_PERSON, intent)
            finish()
        }

        findViewById<EditText>(R.id.searchFriend).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Search is a case-sensitive substring match on nick, so "an" matches "Dan" but not
            // "Anna". A blank query shows all members. Because the list is cleared first,
            // `addAllFriend` can safely add the "everyone" row again without duplicating it.
            override fun afterTextChanged(s: Editable?) {
                val search = s.toString()
                friendModels.clear()
                if (search.isNotBlank()) {
                    friendModelsTotal.forEach {
                        if (it.nick.contains(search)) {
                            friendModels.add(it)
                        }
                    }
                } else {
                    friendModels.addAll(friendModelsTotal)
                }
                addAllFriend()
                adapter?.notifyDataSetChanged()
            }

        })
    }

    /**
     * Call this only right after `friendModels` has been rebuilt, or a second "everyone" row
     * appears at index 0.
     */
    fun addAllFriend() {
        if (isLeader) {
            val allUser = RoomUser(allFriend, 2, "所有人")
            friendModels.add(0, allUser)
        }
    }

    inner class SelectFriendAdapter : RecyclerView.Adapter<FriendVH>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FriendVH {
            val view = LayoutInflater.from(this@GroupAtSelectFriendsActivity)
                .inflate(R.layout.select_friend_list_item, parent, false)
            return FriendVH(view)
        }

        override fun getItemCount(): Int {
            return friendModels.size
        }

        override fun onBindViewHolder(holder: FriendVH, position: Int) {
            holder.update(position, friendModels[position])
        }

    }

    inner class FriendVH(view: View) : RecyclerView.ViewHolder(view) {
        val itemLayout: View = itemView.findViewById(R.id.itemLayout)
        val avatarImage: ImageView = itemView.findViewById(R.id.chatListAvatar)
        val chatListName: TextView = itemView.findViewById(R.id.chatListName)
        val chatListEngName: TextView = itemView.findViewById(R.id.chatListEngName)
        val selectRadio: AppCompatCheckBox = itemView.findViewById(R.id.selectRadioButton)
        /**
         * A cached username is shown at once when one exists. The view's tag records which uid
         * this row shows, and the lookup result is posted to the main thread. It is written only
         * if the tag still matches, so a recycled row never gets another member's name. If the
         * lookup fails, the text stays unchanged.
         */
        fun update(position: Int, friendModel: RoomUser) {
            ImageUtils.circle(
                itemView.context,
                friendModel.image,
                avatarImage
            )
            chatListName.text = friendModel.nick
            if (friendsMap.containsKey(friendModel.uid)) {
                chatListEngName.text = friendsMap[friendModel.uid]?.username
            }
            chatListEngName.tag = friendModel.uid
            FriendManager.getUserInfoLocalOrServer(friendModel.uid, {
                friendsMap[friendModel.uid] = it
                ThreadUtils.post {
                    if (chatListEngName.tag == friendModel.uid) {
                        chatListEngName.text = it.username
                    }
                }
            }, {})

            selectRadio.isChecked = friendSelectList.contains(friendModel)
            // Tapping the selected row clears the selection, and tapping any other row replaces
            // it. The refresh is posted so that the previously ticked row is also unchecked.
            selectRadio.setOnClickListener {
                if (friendSelectList.contains(friendModel)) {
                    friendSelectList.remove(friendModel)
                } else {
                    friendSelectList.clear()
                    friendSelectList.add(friendModel)
                }
                ThreadUtils.post {
                    adapter?.notifyDataSetChanged()
                }
                updateDoneBtn()
            }
        }
    }

    /**
     * The done label turns blue once something is selected and stays dark when nothing is.
     */
    fun updateDoneBtn() {
        findViewById<TextView>(R.id.done).setTextColor(Color.parseColor(if (friendSelectList.size == 0) "#141C25" else "#3BB2D8"))
    }

    fun getFriendsMap(): Map<Long, FriendModel> {
        return friendsMap
    }

    /**
     * The callback is cleared here, after the done handler has already used it.
     */
    override fun finish() {
        super.finish()
        onGroupUserSelected = null
        overridePendingTransition(R.anim.anim_window_fade_in, R.anim.push_bottom_out)
    }
}
