/*
 * Adds one reassignable Long, rid, to BaseRequestModel; equals compares only rid.
 */
package com.solveno.im

data class QuitGroupChatRequest(
	var rid: Long
) : BaseRequestModel()
