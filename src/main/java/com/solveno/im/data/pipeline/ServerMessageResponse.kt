/*
 * Read-only reply values: a proto code, a numeric message id and a uuid.
 */
package com.solveno.im.data.pipeline

class ServerMessageResponse(
    val proto: Int,
    val mid: Long,
    val uuid: String
)
