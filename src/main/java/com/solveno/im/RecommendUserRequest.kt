/*
 * Request model extending BaseRequestModel with a read-only customTagIds list and reassignable
 * pageIndex and pageSize values.
 */
package com.solveno.im

data class RecommendUserRequest(
    val customTagIds: List<Int>,
    var pageIndex: Int,
    var pageSize: Int
): BaseRequestModel()
