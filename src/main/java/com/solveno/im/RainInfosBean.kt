/*
 * Mutable user record with uid, head image, username, nick, integer sex value and a targetcontent
 * string.
 */
package com.solveno.im

data class RainInfosBean (
    var uid: Int,
    var headImg: String,
    var username: String,
    var nick: String,
    var sex: Int,
    var targetcontent: String
)
