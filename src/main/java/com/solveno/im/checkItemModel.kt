/*
 * Response model with reassignable leftCount and canUse integers and a reason string.
 */
package com.solveno.im

data class checkItemModel(var leftCount:Int,var canUse:Int,var reason:String):BaseResponseModel()
