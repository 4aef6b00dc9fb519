/*
 * Mutable holder of nick, head image and show flag for me and target.
 */
package com.solveno.im

data class StatusResult(
    var myIsShow : Int,
    var myNick : String,
    var myHeadImg : String,
    var targetUid : Int,
    var targetNick : String,
    var targetHeadImg : String,
    var targetIsShow : Int
)
