/*
 * Request naming a Long cid to delete; ctype defaults to 1.
 */
package com.solveno.im

data class DeleteCidRequest(
    val cid: Long,
    val ctype: Int = 1,
) : BaseRequestModel()
