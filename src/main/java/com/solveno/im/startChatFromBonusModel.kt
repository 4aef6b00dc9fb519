/*
 * Holds an Int item id and a Long fid as a BaseRequestModel subtype.
 */
package com.solveno.im

data class startChatFromBonusModel(
    val itemId :Int,
    val fid: Long

): BaseRequestModel()
