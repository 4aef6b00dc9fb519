/*
 * Request model bundling four required integers: articleId, preId, relationUid and pageSize.
 */
package com.solveno.im

data class getCommentListRequest(
    val articleId: Int, val preId: Int, val relationUid:Int,val pageSize: Int
): BaseRequestModel(){
}
