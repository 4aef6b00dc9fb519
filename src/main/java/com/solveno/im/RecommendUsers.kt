/*
 * Entry with a Long accountId, headImg, sex and a marchedReason list, where only nickname can be
 * reassigned.
 */
package com.solveno.im

data class RecommendUsers(
    val accountId: Long,
    val headImg: String,
    var nickname: String,
    val sex: Int,
    val marchedReason: List<MarchedReason>
)
