/*
 * Response model with room details, member count and limit, images and members, where only
 * createTime is read-only.
 */
package com.solveno.im

data class RoomInfoResponse(
    var rid: Long,
    var name: String,
    var notice: String,
    var remarks: String,
    var count: Int,
    var maxUsers: Int,
    val createTime: Long,
    var images: List<String>,
    var users: List<RoomUser>
) : BaseResponseModel()
