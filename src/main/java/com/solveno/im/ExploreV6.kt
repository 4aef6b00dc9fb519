/*
 * Holds a fixed title plus mutable integer img and type values.
 */
package com.solveno.im

data class ExploreV6(
    val title: String,
    var img: Int,
    var type: Int
)
