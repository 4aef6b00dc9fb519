package com.solveno.im.data.db

import android.database.sqlite.SQLiteDatabase
import com.raizlabs.android.dbflow.config.FlowManager
import com.solveno.im.data.model.Message
import com.solveno.im.data.pipeline.FriendManager
import com.solveno.im.ui.chat.MessageCenter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A ChatDatabase left by an older app (version 12) is upgraded by the registered migrations. */
@RunWith(RobolectricTestRunner::class)
class ChatDatabaseMigrationTest {

    @After
    fun tearDown() {
        FlowManager.reset()
    }

    @Test
    fun version12DatabaseGainsTheColumnsOfMigrations13To19AndKeepsItsRows() {
        val app = RuntimeEnvironment.getApplication()
        FlowManager.reset() // SolvenoApplication's init opened nothing yet; no current-schema file is left
        val file = app.getDatabasePath("ChatDatabase.db")
        file.parentFile!!.mkdirs()
        SQLiteDatabase.openOrCreateDatabase(file, null).apply {
            // the two tables as they were before spaceMode/photos (FriendModel) and draft/atPerson/spaceMode/isopen/reward/isAnony (ChatListItem)
            execSQL("CREATE TABLE `FriendModel`(`id` INTEGER, `headImg` TEXT, `username` TEXT, `nick` TEXT, `sex` INTEGER, `fid` INTEGER, `noteNick` TEXT, `ship` INTEGER, `state` INTEGER, `isInPhones` INTEGER, `birthday` TEXT, `disturb` INTEGER, `burnEnum` TEXT, PRIMARY KEY(`id`))")
            execSQL("CREATE TABLE `ChatListItem`(`cid` INTEGER, `uuid` TEXT, `fromUid` INTEGER, `friendUid` INTEGER, `fromResource` TEXT, `ctype` INTEGER, `proto` INTEGER, `state` INTEGER, `createTime` INTEGER, `content` TEXT, `mid` TEXT, `updateTime` INTEGER, `readState` INTEGER, `disturb` INTEGER, `hideLocal` INTEGER, `burn` TEXT, PRIMARY KEY(`cid`))")
            execSQL("INSERT INTO `FriendModel`(`id`,`nick`,`ship`) VALUES (5, 'old friend', 2)")
            execSQL("INSERT INTO `ChatListItem`(`cid`,`friendUid`) VALUES (900, 5)")
            version = 12
            close()
        }

        FlowManager.init(app) // as SolvenoApplication.gotoLogin does after its reset

        val oldFriend = FriendManager.getFriendFromLocal(5)!!
        assertEquals("old friend", oldFriend.nick)
        assertEquals(0, oldFriend.spaceMode) // added by migration 15: NULL in the old row
        oldFriend.photos = "a.jpg"           // migration 19
        oldFriend.save()
        assertEquals("a.jpg", FriendManager.getFriendFromLocal(5)!!.photos)

        val oldChat = MessageCenter.findChatListItem(900)!!
        assertEquals(0, oldChat.isAnony)
        assertNull(oldChat.reward)
        oldChat.isAnony = 1                  // migration 18
        oldChat.reward = "10"                // migration 17
        oldChat.draft = "13800000001"        // migration 13: a phone number left typed in the chat
        oldChat.save()
        assertEquals(1, FriendManager.findChatListItemByFriendId(5)!!.isAnony)
        assertEquals("10", MessageCenter.findChatListItem(900)!!.reward)
        assertEquals("13800000001", MessageCenter.findChatListItem(900)!!.draft)

        // the tables the old file lacked are created too
        val message = Message().apply { chatId = 900; text = "after upgrade" }
        message.save()
        assertEquals("after upgrade", MessageCenter.getLastMessageForChat(900)!!.text)
    }
}
