/*
 * Holds a page size and a Long uid as a BaseRequestModel subtype.
 */
package com.solveno.im

data class getbroadcastinfolistbyuidInfo(
    val pageSize: Int,
    val uid: Long

) : BaseRequestModel()
