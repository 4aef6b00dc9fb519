/*
 * Request model extending BaseRequestModel with read-only content text, a medie string list and an
 * integer type.
 */
package com.solveno.im

data class ReleaseModel(
    val content: String,
    val medie: List<String>,
    val type: Int
) : BaseRequestModel()
