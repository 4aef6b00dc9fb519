/*
 * Request model pairing gift entries with a required message count.
 */
package com.solveno.im

data class GIFT(
        var gift: MutableList<GiftInfoVos>,
        var requiredMsgNum: Int
) : BaseRequestModel()
