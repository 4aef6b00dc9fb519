/*
 * Holds a showRecommed flag, a RecommUser value and a title string.
 */
package com.solveno.im

data class getSysRecommendUserModel(var showRecommed: Int, var recommUser: RecommUser, var title: String) : BaseResponseModel()
