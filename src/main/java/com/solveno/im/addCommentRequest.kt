/*
 * Request model with articleId and content plus parentCommentId and parentCommentUid integers.
 */
package com.solveno.im

data class addCommentRequest(val articleId:Int,val content:String,val parentCommentId:Int,val parentCommentUid:Int
):BaseRequestModel()
