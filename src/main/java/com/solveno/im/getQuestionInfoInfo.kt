/*
 * Carries relation, question, preId and hotAnswerId values; pageSize defaults to 10 when omitted.
 */
package com.solveno.im

data class getQuestionInfoInfo(
    val relationUid: Int,
    val questionId: Int,
    val preId: Long,
    val pageSize: Int = 10,
    var hotAnswerId: Int
) : BaseRequestModel()
