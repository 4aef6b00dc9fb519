package com.solveno.im

import com.atech.staggedrv.model.StaggedModel

/**
 * One article of the public feed or a photo wall. The numbers are boxed (Java callers unbox them);
 * hight and imgeHight are layout sizes the client sets before display.
 */
data class ArticleVosR(
    var id: Int? = null,
    var uid: Int? = null,
    var nick: String? = null,
    var headImg: String? = null,
    @get:JvmName("getIsAnony") @set:JvmName("setIsAnony")
    var isAnony: Int? = 0,
    var content: String? = null,
    var media: List<String> = listOf(),
    var mediaType: Int? = null,
    var likeCount: Int? = 0,
    var haveLiked: Int? = 0,
    var answerCount: Int? = 0,
    var createTime: String? = null,
    var hight: Int = 0,
    var imgeHight: Int = 0
) : StaggedModel {
    /** The staggered grid lays the item out at its client-side height. */
    override fun getHeight(): Int = hight
}
