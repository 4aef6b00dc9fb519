/*
 * Request carrying a friendId and a noteNick string, neither with a default.
 */
package com.solveno.im

data class SetNoteNickRequest(
    val friendId:Long,
    val noteNick:String
):BaseRequestModel()
