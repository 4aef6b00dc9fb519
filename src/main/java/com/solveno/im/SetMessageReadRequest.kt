/*
 * Request naming message mid in chat cid; ctype defaults to 1 when omitted.
 */
package com.solveno.im

data class SetMessageReadRequest(
    val cid:Long,
    val mid:Long,
    val ctype:Int=1
):BaseRequestModel()
