/*
 * Filters a loaded chat list down to group chats, friends and at most one stranger chat, the first
 * one met. Each kept item whose date matches an entry still left in ChatListFragment.dateStr is
 * marked as the first of its day, and that entry is then removed. The adapter's items are then
 * replaced, the fragment is refreshed and the empty-state view is shown or hidden.
 */
package com.solveno.im.ui.main

import android.view.View
import com.solveno.im.data.db.ChatListItem
import com.solveno.im.data.pipeline.FriendManager
import com.solveno.im.ui.chat.MessageCenter
import com.solveno.im.utils.ViewUtils

/**
 * 聊天列表加载回调
 * 处理聊天列表数据加载完成后的UI更新
 */
internal class ChatListCallback(private val loader: ChatListLoader) : (List<ChatListItem>) -> Unit {

    /**
     * Items are checked in list order, so the first item of a date takes that date's marker; later
     * items of the same date find no entry because it was removed.
     */
    override fun invoke(chatList: List<ChatListItem>) {
        val listFilter = ArrayList<ChatListItem>()
        // Only the first item that is neither a group chat nor a friend is kept, and this flag
        // turns off the branch after it.
        var isSetStave: Boolean = true
        // Reset here so a load with no stranger item leaves it null, which the empty check below
        // relies on.
        MessageCenter.lastChatListItemForStranger = null
        val logStr: StringBuilder = StringBuilder()
        for (p in chatList) {
            if (p.isGroupChat() || FriendManager.isMyFriend(p.friendUid)) {//当前聊天列表的item是否是我的好友
                p.dayType = 0
                // Requires ChatListFragment.dateStr to be set before this callback runs.
                for ((i, o) in ChatListFragment.dateStr!!.withIndex()) {
                    // Uses updateTime when it is above zero, else createTime; for example,
                    // updateTime 0 falls back to createTime.
                    if (o != ViewUtils.getChatTimeStrDate(if (p.updateTime.toLong() > 0) p.updateTime.toLong() else p.createTime)) {
                        p.dayType = 0
                        continue
                    }
                    p.dayType = 1
                    p.dayStr = ViewUtils.getChatTimeStrDate(if (p.updateTime > 0) p.updateTime else p.createTime)
                    MessageCenter.findChatListItem(p.cid)?.apply { dayType = 1; dayStr = p.dayStr }?.save() // onto the stored row: a row changed or deleted while the list loaded keeps that
                    // The break right after removeAt stops the loop before it goes on over the
                    // changed list.
                    ChatListFragment.dateStr?.removeAt(i)
                    break
                }
                listFilter.add(p)
            } else {
                if (isSetStave) {
                    //添加陌生人
                    p.dayType = 0
                    for ((i, o) in ChatListFragment.dateStr!!.withIndex()) {
                        if (o != ViewUtils.getChatTimeStrDate(if (p.updateTime.toLong() > 0) p.updateTime.toLong() else p.createTime)) {
                            p.dayType = 0
                            continue
                        }
                        p.dayType = 1
                        p.dayStr = ViewUtils.getChatTimeStrDate(if (p.updateTime > 0) p.updateTime else p.createTime)
                        MessageCenter.findChatListItem(p.cid)?.apply { dayType = 1; dayStr = p.dayStr }?.save()
                        ChatListFragment.dateStr?.removeAt(i)
                        break
                    }
                    listFilter.add(p)
                    MessageCenter.lastChatListItemForStranger = p
                    isSetStave = false
                }
            }
        }
        // With no adapter yet, the filtered list is dropped, though the day markers were already
        // saved.
        val adapter = loader.fragment.chatAdapter
        if (adapter != null) {
            adapter.chatListItems.clear()
            adapter.chatListItems.addAll(listFilter)
            loader.fragment.change()
            adapter.notifyDataSetChanged()
            loader.fragment.refreshDockLayout(listFilter)
        }

        // Empty means nothing was kept, or only the ChatListItem.STATIC_CID item was kept, with no
        // stranger item taken in either case.
        if (listFilter.size == 0 && MessageCenter.lastChatListItemForStranger == null || listFilter.size == 1 && listFilter[0].cid.equals(
                ChatListItem.STATIC_CID
            ) && MessageCenter.lastChatListItemForStranger == null
        ) {
            loader.fragment.chatListEmpty?.visibility = View.VISIBLE

        } else {
            loader.fragment.chatListEmpty?.visibility = View.GONE
        }


    }

}
