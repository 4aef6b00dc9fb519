/*
 * Holds one Long target uid as a BaseRequestModel subtype.
 */
package com.solveno.im

data class viewaccountdetailModel(
    val targetUid: Long

) : BaseRequestModel()
