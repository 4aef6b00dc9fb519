/*
 * Immutable record of a nearby account's profile fields and its distance value.
 */
package com.solveno.im

data class LocationFriendModel(
    val id: Long,
    val headImg: String,
    val username: String,
    val nick: String,
    val sex: Int,
    val distance: Double,
    val birthday: String
)
