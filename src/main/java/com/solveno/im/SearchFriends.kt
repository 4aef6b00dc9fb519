/*
 * Request carrying a search keyword and preId; pageSize defaults to 10 when omitted.
 */
package com.solveno.im

data class SearchFriends(
    val keyword: String, val preId: Long, val pageSize: Int = 10
) : BaseRequestModel()
