/*
 * Immutable data holder pairing an integer code with a message string.
 */
package com.solveno.im

data class StatusModel(
    val code : Int,
    val message : String
)
