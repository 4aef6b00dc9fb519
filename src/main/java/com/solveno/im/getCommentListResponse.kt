/*
 * Response model wrapping a read-only reference to a mutable list of CommentVos.
 */
package com.solveno.im

data class getCommentListResponse(
    val commentVos: MutableList<CommentVos>
): BaseResponseModel(){
}
