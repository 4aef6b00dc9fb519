/*
 * Fully mutable record: every one of its six properties is a var.
 */
package com.solveno.im

data class ThresholdRecord(
    var id : Int,
    var accountId : Int,
    var giftId : Int,
    var content: String,
    var mType: Int,
    var state : Int
)
