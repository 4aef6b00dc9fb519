/*
 * Data class for one account from a search; the five nullable var fields can be reassigned after
 * construction, unlike the fixed val fields.
 */
package com.solveno.im

data class SearchFriendModel(
    val id: Long,
    val headImg: String,
    val username: String,
    val nick: String,
    val sex: Int,
    var distance: Int?,
    var fid: Long?,
    var noteNick: String?,
    var ship: Int?,
    var state:Int?,
    val birthday: String
)
