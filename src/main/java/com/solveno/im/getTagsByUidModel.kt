/*
 * Request model carrying only a Long uid, extending BaseRequestModel.
 */
package com.solveno.im

data class getTagsByUidModel(
    val uid: Long
) : BaseRequestModel()
