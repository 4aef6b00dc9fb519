/*
 * Checks that rows saved through DBFlow models into ChatDatabase are read back correctly by
 * MessageCenter's and FriendManager's query helpers. The message helper builds and saves a Message
 * in one step, and the tests then cover chat lookup and deletion, the burn purge that drops read
 * messages past a chat's burn time, and the friend filter by ship and space. DBFlow is reset after
 * each test so that the next test's application init sets it up again.
 */
package com.solveno.im.data.db

import com.raizlabs.android.dbflow.config.FlowManager
import com.solveno.im.FriendModel
import com.solveno.im.data.model.Message
import com.solveno.im.data.model.MessageCard
import com.solveno.im.data.pipeline.FriendManager
import com.solveno.im.ui.chat.MessageCenter
import com.stfalcon.chatkit.messages.MessageStatus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

/**
 * Messages, chat-list rows and friends in ChatDatabase (opened by SolvenoApplication's
 * FlowManager.init), read back through MessageCenter and FriendManager.
 */
@RunWith(RobolectricTestRunner::class)
class ChatStoreTest {

    @After
    fun tearDown() {
        FlowManager.reset()
    }

    /**
     * chatId is set before build runs, so a block may still override it; save runs last, so the
     * returned Message already carries the id the lookups use.
     */
    private fun message(chat: Long, build: Message.() -> Unit) = Message().apply {
        chatId = chat
        build()
        save()
    }

    @Test
    fun savedMessagesAndChatRowAreFoundByTheChatQueries() {
        ChatListItem().apply {
            cid = 500
            // findChatListItemByFriendId below has to resolve friendUid 77 to this row's cid 500.
            friendUid = 77
            burn = "Min5"
            updateTime = 1000
        }.save()
        val older = message(500) {
            remoteId = 10
            text = "hi"
            createdAt = Date(1000)
            // A nested MessageCard is saved with the message and must come back through
            // getMessage.
            messageCard = MessageCard().apply { cardTitle = "card" }
        }
        val newer = message(500) {
            remoteId = 11
            text = "there"
            createdAt = Date(2000)
            // newer was created and saved after older, and is the one both last-message queries
            // must return.
            messageStatus = MessageStatus.LOADING
        }
        // A message in chat 501 that deleting chat 500 has to leave alone.
        message(501) { remoteId = 12 }

        assertEquals(500L, FriendManager.findChatListItemByFriendId(77)!!.cid)
        assertEquals("Min5", MessageCenter.findChatListItem(500)!!.burn)
        val back = MessageCenter.getMessage(older.id)!!
        assertEquals("hi", back.text)
        assertEquals(Date(1000), back.createdAt)
        assertEquals("card", back.messageCard.cardTitle)
        assertEquals(newer.id, MessageCenter.getLastMessageForChat(500)!!.id)
        assertEquals(MessageStatus.LOADING, MessageCenter.getLastMessage(500)!!.messageStatus)

        // As the asserts show, this drops the chat row and its messages but not those of other
        // chats.
        MessageCenter.deleteChatList(500)
        assertNull(MessageCenter.findChatListItem(500))
        assertNull(MessageCenter.getMessage(newer.id))
        assertNotNull(MessageCenter.getLastMessageForChat(501))
    }

    @Test
    fun burnPurgeRemovesOnlyReadUnkeptMessagesOlderThanTheChatsBurnTime() {
        // "Min5": messages read more than 300 s ago are burnt
        val chat = ChatListItem().apply {
            cid = 600
            friendUid = 601
            burn = "Min5"
        }
        chat.save()
        val now = System.currentTimeMillis()
        // 301 s ago is 1 s past Min5's 300 s limit, so this is the only message that is burnt.
        val expired = message(600) { readMessageTime = now - 301_000 }
        // 10 s since reading is within the limit, so it stays.
        val fresh = message(600) { readMessageTime = now - 10_000 }
        // -1 marks a message as unread, which the purge skips.
        val unread = message(600) { readMessageTime = -1 }
        val keptLocally = message(600) {
            readMessageTime = now - 301_000
            // saveLocal = 1 keeps the message even though it is as old as expired.
            saveLocal = 1
        }
        // Same age as expired but in chat 700, so a purge of chat 600 does not reach it.
        val otherChat = message(700) { readMessageTime = now - 301_000 }

        MessageCenter.deleteMessageIfNeed(chat)

        assertNull(MessageCenter.getMessage(expired.id))
        for (kept in listOf(fresh, unread, keptLocally, otherChat)) {
            assertNotNull(MessageCenter.getMessage(kept.id))
        }
    }

    /**
     * ship defaults to 2, the value the friend queries count as a friend.
     */
    private fun friend(id: Long, spaceMode: Int, ship: Int = 2) = FriendModel().apply {
        this.id = id
        this.ship = ship
        this.spaceMode = spaceMode
        save()
    }

    @Test
    fun friendsAreThoseWithShip2InTheUnlockedSpaceAndAnUnsetFidStaysNull() {
        // Friend 1 is in space 1, friend 2 in space 2, and friend 3 is in space 1 but with ship 4,
        // so only id 1 passes both filters.
        friend(1, 1)
        friend(2, 2)
        friend(3, 1, ship = 4)

        // unlock state 1 (the default): only space 1's friends
        assertEquals(listOf(1L), FriendManager.getFriends()!!.map { it.id })
        // Friend 2 is stored with ship 2 yet is not counted, because its space is not the unlocked
        // one.
        assertEquals(false, FriendManager.isMyFriend(2))
        // FriendManager.findFriendId asks the server only when the stored fid is null, not 0
        assertNull(FriendManager.getFriendFromLocal(1)!!.fid)
    }
}
