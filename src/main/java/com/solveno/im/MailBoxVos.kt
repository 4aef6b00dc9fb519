/*
 * Holds one mailbox entry's fields, all reassignable except isAnony, which defaults to 0.
 */
package com.solveno.im

data class MailBoxVos(
	var content:String,
	var isRead:Int,
	var headImg:String,
	var mediaUrl:String,
	var mailId:Int,
	var relationId:Int,
	var relationUid:Int,
	var mailType:Int,
	val isAnony:Int = 0
)
