/*
 * Response model extending BaseResponseModel whose single reassignable field holds a list of
 * RecommendUsers entries.
 */
package com.solveno.im

data class RecommendUserResponse(
    var recommendUsers: List<RecommendUsers>
) : BaseResponseModel()
