/*
 * Holds one friend's profile as a DBFlow model that is also Serializable, so it can be stored and
 * passed whole. Display names prefer noteNick over nick. uiNick reads and writes noteNick, so
 * setting it changes uiName. Identity rests on id alone.
 */
package com.solveno.im

import com.raizlabs.android.dbflow.structure.BaseModel
import java.io.Serializable

class FriendModel : BaseModel(), Serializable {
    var id: Long = 0
        set(value) {
            field = value
        }

    var headImg: String = ""
        set(value) {
            field = value
        }

    var username: String = ""
        set(value) {
            field = value
        }

    var nick: String = ""
        set(value) {
            field = value
        }

    var sex: Int = 0
    var noteNick: String = ""
        set(value) {
            field = value
        }

    // Note nick wins over the nick when it is set
    fun getUIName(): String {
        return if (noteNick.isNotEmpty()) {
            noteNick
        } else {
            nick
        }
    }

    /**
     * Recomputed on each read, so it follows later changes to noteNick or nick.
     */
    val uiName: String get() = getUIName()

    /** The remark name is the note nick. */
    var uiNick: String
        get() = noteNick
        set(value) {
            noteNick = value
        }

    // From the server's friend settings; not stored locally
    var countryCode: String = ""
    var hidden: Int = 0

    fun setUIName() {}

    var ship: Int? = 4

    var state: Int = -1
        set(value) {
            field = value
        }


    var birthday: String = ""
    var disturb = 0
    var fid: Long? = null
    var burnEnum = ""
    var spaceMode = 1
    var photos: String = ""
    var myPhotos: MutableList<String>? = null
    var isInPhones = 0

    fun getIsInPhones(): Int {
        return isInPhones
    }

    fun setIsInPhones(isInPhones: Int) {
        this.isInPhones = isInPhones
    }

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        // The javaClass check makes a subclass instance unequal even with the same id.
        if (other == null || javaClass != other.javaClass)
            return false
        val that = other as FriendModel
        // Only id counts: id 7 with nick "A" equals id 7 with nick "B".
        return id == that.id
    }

    override fun hashCode(): Int {
        // Hashes only id to match equals, so changing id after adding to a hash set loses the
        // entry.
        return id.hashCode()
    }
}
