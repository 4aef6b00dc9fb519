/*
 * Response model pairing the integer requiredMsgNum with a mutable list of GiftInfoVos.
 */
package com.solveno.im

data class getGiftModel(
    var requiredMsgNum : Int,
    var giftInfoVos : MutableList<GiftInfoVos>
): BaseResponseModel() {
}
