/*
 * Mutable record for one broadcast entry: account id, profile fields, sent content, integer view
 * count and integer isHot value.
 */
package com.solveno.im

data class RainBroadcastInfosBean (
    var id: Int,
    var accountId: Int,
    var sex: Int,
    var sendContent: String,
    var headImg: String,
    var nick: String,
    var username: String,
    var viewCount: Int,
    var isHot: Int
)
