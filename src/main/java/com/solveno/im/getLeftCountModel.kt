/*
 * Response model holding leftCount, onlineCount and isVip, all stored as plain Int values.
 */
package com.solveno.im

data class getLeftCountModel(
    var leftCount : Int,
    var onlineCount : Int,
    var isVip : Int,
) : BaseResponseModel(){
}
