/*
 * Mutable data holder pairing an integer id and sex with five string fields.
 */
package com.solveno.im

 data class RecommUser(
    var id: Int, var nick: String, var headImg: String, var sex: Int,
    var birthday: String, var username: String, var noteNick: String
)
