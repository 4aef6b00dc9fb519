/*
 * Request model carrying one integer commentId, fixed at construction as a val.
 */
package com.solveno.im

data class delCommentRequest (val commentId:Int) : BaseRequestModel()
