/*
 * Mutable data holder for one article, with author fields, content, media, counts and a
 * creation-time string.
 */
package com.solveno.im

/**
 * Every field except isAnony, which defaults to 0, must be passed in.
 */
data class ArticleVos(
    var id: Int,
    var uid: Int,
    var nick: String,
    var username: String,
    var headImg: String,
    var sex: Int,
    var content: String,
    var media: List<String>,
    var mediaType: Int,
    var likeCount: Int,
    var haveLiked: Int,
    var createTime: String,
    var imageHight: Int,
    var Hight: Int,
    var answerCount: Int,
    var isAnony: Int = 0
)
