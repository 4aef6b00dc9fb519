/*
 * Carries only pageSize, as a Long, whereas the other requests here use Int.
 */
package com.solveno.im

data class GetNoticeMessageRequest(val pageSize: Long) : BaseRequestModel()
