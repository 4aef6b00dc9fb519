/*
 * Groups content text, a creation time kept as a String, a count, an Int isHot value and an id,
 * with no base type.
 */
package com.solveno.im

data class rainList(
    val sendContent: String,
    val createTime: String,
    val viewCount: Int,
    val isHot:Int,
    val id:Int

)
