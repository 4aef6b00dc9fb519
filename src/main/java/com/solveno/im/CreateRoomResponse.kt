/*
 * Carries a single mutable Long rid alongside whatever BaseResponseModel holds.
 */
package com.solveno.im

data class CreateRoomResponse(
    var rid: Long
): BaseResponseModel()
