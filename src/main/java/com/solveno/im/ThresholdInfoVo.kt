/*
 * Immutable holder of ten Int fields; generated equals, hashCode and copy compare or copy all ten.
 */
package com.solveno.im

data class ThresholdInfoVo(
    val thresholdId : Int,
    val thresholdTargetNum : Int,
    val thresholdCurNum : Int,
    val thresholdStatus : Int,
    val isThresholdLock : Int,
    val thresholdMtype : Int,
    val isShowRefuseBtn : Int,
    val isShowConfimBtn : Int,
    val giftId : Int,
    val meSendGift : Int
)
