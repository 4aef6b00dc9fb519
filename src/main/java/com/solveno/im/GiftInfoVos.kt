/*
 * Holds id, name, url and douCount, plus a mutable check flag that starts false.
 */
package com.solveno.im

data class GiftInfoVos(
    val id:Int,
    var name:String,
    var url:String,
    var douCount:Int,
    var check:Boolean = false
)
