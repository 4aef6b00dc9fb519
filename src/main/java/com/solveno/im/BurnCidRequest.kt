/*
 * Request pairing a burn string with a fixed cid; ctype defaults to 1.
 */
package com.solveno.im

data class BurnCidRequest(
    var burn: String,
    val cid: Long,
    var ctype: Int = 1
) : BaseRequestModel()
