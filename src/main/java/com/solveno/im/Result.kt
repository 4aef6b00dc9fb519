/*
 * Mutable data holder pairing a relation id with a target uid and nickname.
 */
package com.solveno.im

data class Result(
    var relationId: Int,
    var targetUid: Int,
    var targetNick: String
)
