/*
 * Mutable data holder with an integer id, two string contents and three integer counters.
 */
package com.solveno.im

data class Record(
    var id: Int,
    var myContent: String,
    var likeCount: Int,
    var viewCount: Int,
    var answerCount: Int,
    var quoteContent: String
)
