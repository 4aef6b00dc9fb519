/*
 * Response model holding one reassignable commentId integer, extending BaseResponseModel.
 */
package com.solveno.im

data class addCommentResponseModel(var commentId:Int):BaseResponseModel()
