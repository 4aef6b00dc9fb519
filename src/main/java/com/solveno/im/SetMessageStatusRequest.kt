/*
 * Request for message mid, held as a String here; state defaults to 0 and ctype to 1.
 */
package com.solveno.im

data class SetMessageStatusRequest(
    val cid: Long,
    val mid: String,
    val state: Int = 0,
    val ctype: Int = 1
) : BaseRequestModel()
