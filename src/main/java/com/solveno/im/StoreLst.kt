/*
 * Pairs fixed content with a date string that stays reassignable after construction.
 */
package com.solveno.im

data class StoreLst(
    val content: String,
    var dateStr: String
)
