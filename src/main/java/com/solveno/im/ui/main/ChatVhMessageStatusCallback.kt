/*
 * Scans a batch of messages for type 144 and saves each one it finds. When such a message carries
 * mention data, it posts a UI update that may set the row's status text to the mention notice.
 */
package com.solveno.im.ui.main

import com.solveno.im.RoomUser
import com.solveno.im.data.model.Message
import com.solveno.im.ui.main.ChatListFragment.ChatVH
import com.solveno.im.ui.user.UserCache
import com.solveno.im.utils.ThreadUtils

internal class ChatVhMessageStatusCallback(val vh: ChatVH) : (List<Message>) -> Unit {
    override fun invoke(messages: List<Message>) {
        for (m in messages) {
            if (m.messageType == 144) {
                m.messageAT?.let {
                    ThreadUtils.post {
                        // The notice is written only while ChatListFragment.fetchFirst is true
                        // when the posted block runs.
                        if (ChatListFragment.fetchFirst) {
                            var showAt = false
                            // An empty atUids list counts as a mention of everyone. Otherwise the
                            // list must contain RoomUser built from the current user id as a Long
                            // with 2. For example, if atUids is [RoomUser(42, 2)] and the user id
                            // is 42, the text is set.
                            if (it.atUids.isEmpty()) {
                                showAt = true
                            } else {
                                if (it.atUids.contains(
                                        RoomUser(
                                            UserCache.getUserId().toLong(),
                                            2
                                        )
                                    )
                                ) {
                                    showAt = true
                                }
                            }
                            if (showAt) {
                                vh.chatListStatusDesc?.text = "有人@我"
                            }
                        }
                    }
                }
                // Save runs for every type-144 message, whether or not messageAT is present.
                m.save()
            }
        }
    }
}
