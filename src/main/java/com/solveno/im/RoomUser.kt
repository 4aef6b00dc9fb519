/*
 * Room member data whose equals and hashCode use only uid. Two members with the same uid but a
 * different nick, role or image count as one in sets and maps.
 */
package com.solveno.im

import com.solveno.im.ui.user.UserCache

/**
 * 房间用户类
 */
data class RoomUser(
    /** 用户id */
    var uid: Long = -1,
    /** 房间人员身份 */
    val role: Int = 2,
    /** 房间昵称*/
    var nick: String = "",
    /** 房间头像*/
    var image: String = "",
    /** 估计是备注名字 */
    var noteNick: String = ""
) {
    fun isMe(): Boolean {
        // The cached user id is widened to Long before comparing, so a member left at the default
        // uid of -1 matches only a cached id of -1.
        return uid == UserCache.userId.toLong()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as RoomUser

        return uid == other.uid
    }

    override fun hashCode(): Int {
        return uid.hashCode()
    }
}
