/*
 * Tag with fixed id and name; isMyTag is a mutable string.
 */
package com.solveno.im

data class Tags(
    val id: Int,
    val name: String,
    var isMyTag : String
)
