/*
 * Request with a disturb value for chat cid; ctype defaults to 1 when omitted.
 */
package com.solveno.im

data class SetChatDisturbRequest(
    val cid:Long,
    val disturb:Int,
    val ctype: Int=1
):BaseRequestModel()
