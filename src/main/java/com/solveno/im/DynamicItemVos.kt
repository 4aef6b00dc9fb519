/*
 * Plain data holder for one dynamic item, with every field mutable and non-null.
 */
package com.solveno.im

/**
 * No argument has a default, so callers must supply all eighteen values.
 */
data class DynamicItemVos(
    var id: Int,
    var uid: Int,
    var nick: String,
    var username: String,
    var headImg: String,
    var sex: Int,
    var sendContent: String,
    var viewCount: Int,
    var isHot: Int,
    var content: String,
    var media: List<String>,
    var mediaType: Int,
    var likeCount: Int,
    var haveLiked: Int,
    var createTime: String,
    var createTimeStr: String,
    var dynamicType: Int,
    var answerCount: Int
)
