/*
 * Request model carrying a giftId integer and a content string.
 */
package com.solveno.im

data class addBonusItemModel(val giftId:Int, val content:String):BaseRequestModel()
