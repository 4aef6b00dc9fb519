/*
 * Wraps one Int isBusy value in a BaseResponseModel subtype; this file does not interpret its
 * values.
 */
package com.solveno.im

data class isBusyShowGiftBean(
    val isBusy: Int
) : BaseResponseModel()
