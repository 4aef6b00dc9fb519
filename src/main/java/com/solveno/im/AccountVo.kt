/*
 * Groups id, nick, headImg and sex in mutable fields, with no base class.
 */
package com.solveno.im

data class AccountVo (
    var id:Int,
    var nick:String,
    var headImg:String,
    var sex:Int
)
