/*
 * Immutable login payload; resource falls back to its default when not passed.
 */
package com.solveno.im.data.pipeline

data class TCPLogin(
    val proto: Int,
    val auth: String,
    val resource: String = "android-1.0"
)
