package com.solveno.im

/**
 * Saves one friend's settings (disturb, hidden, space mode, privacy ...) for the friend uid.
 */
data class SetFriendRequest(
    val countryCode: String,
    val evade: Int,
    val expireAt: Int,
    val disturb: Int,
    val hidden: Int,
    val uid: Long,
    val privacy: Int,
    val spaceMode: Int
) : BaseRequestModel()
