/*
 * Holds an id and an Int isLike value as a BaseRequestModel subtype; isLike defaults to 20 when
 * the caller omits it.
 */
package com.solveno.im

data class setArticleLikeModel(
    val id :Int,
    val isLike : Int = 20
):BaseRequestModel()
