/*
 * Carries preFid, ship and state, with pageSize set to 100 unless given.
 */
package com.solveno.im

data class GetFriendListRequest(
    val preFid: String,
    val ship: Int,
    val state: Int,
    val pageSize: Int = 100
) : BaseRequestModel()
