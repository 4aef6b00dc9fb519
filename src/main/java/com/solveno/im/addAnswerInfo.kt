/*
 * Request model pairing questionId and content with quoteId, quoteUid and quoteContent fields.
 */
package com.solveno.im

data class addAnswerInfo(val questionId: Int,val content: String,val quoteId:Int,val quoteUid:Int,val quoteContent:String):BaseRequestModel()
