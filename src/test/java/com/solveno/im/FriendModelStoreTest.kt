package com.solveno.im

import com.raizlabs.android.dbflow.config.DatabaseDefinition
import com.raizlabs.android.dbflow.config.DatabaseHolder
import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.sql.language.SQLite
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The friends table through FriendModel_Table, in a database holding only that table (the full
 * ChatDatabase is tested with MessageCenter in ChatStoreTest).
 */
@RunWith(RobolectricTestRunner::class)
class FriendModelStoreTest {

    class FriendsHolder : DatabaseHolder() {
        init {
            FriendsDatabase(this)
        }
    }

    class FriendsDatabase(holder: DatabaseHolder) : DatabaseDefinition() {
        init {
            addModelAdapter(FriendModel_Table(this), holder)
        }

        override fun getAssociatedDatabaseClassFile() = FriendsDatabase::class.java
        override fun isForeignKeysSupported() = false
        override fun backupEnabled() = false
        override fun getDatabaseName() = "Friends"
        override fun getDatabaseVersion() = 1
        override fun areConsistencyChecksEnabled() = false
    }

    @Before
    fun setUp() {
        FlowManager.init(RuntimeEnvironment.getApplication(), FriendsHolder::class.java)
    }

    @After
    fun tearDown() {
        FlowManager.reset()
    }

    private fun friend(id: Long, ship: Int, spaceMode: Int) = FriendModel().apply {
        this.id = id
        nick = "nick$id"
        this.ship = ship
        this.spaceMode = spaceMode
    }

    @Test
    fun savingAgainRewritesTheRowAndAnUnsetFidReadsBackAsNull() {
        val ann = friend(42, 2, 1)
        ann.save()
        ann.noteNick = "Annie"
        ann.save()

        val rows = SQLite.select().from(FriendModel::class.java).where(FriendModel_Table.id.eq(42L)).queryList()
        assertEquals(1, rows.size)
        assertEquals("Annie", rows[0].noteNick)
        // FriendManager.findFriendId asks the server only when the stored fid is null, not 0
        assertNull(rows[0].fid)
    }

    @Test
    fun friendsOfTheUnlockedSpaceAreThoseWithShip2AndThatSpaceMode() {
        friend(1, 2, 1).save()
        friend(2, 2, 2).save()
        friend(3, 4, 1).save()

        // the query of FriendManager.getFriends() for unlock state 1
        val friends = SQLite.select().from(FriendModel::class.java)
            .where(FriendModel_Table.ship.eq(2))
            .and(FriendModel_Table.spaceMode.eq(1))
            .queryList()
        assertEquals(listOf(1L), friends.map { it.id })

        friend(2, 2, 2).delete()
        assertNull(SQLite.select().from(FriendModel::class.java).where(FriendModel_Table.id.eq(2L)).querySingle())
    }
}
