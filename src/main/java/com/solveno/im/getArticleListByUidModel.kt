/*
 * Request model paging by preId and targetUid; pageSize is 20 unless the caller passes another
 * value.
 */
package com.solveno.im

data class getArticleListByUidModel (val preId:Int,val targetUid:Long,val pageSize:Int=20):BaseRequestModel()
