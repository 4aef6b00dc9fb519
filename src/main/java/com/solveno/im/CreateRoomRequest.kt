package com.solveno.im

/**
 * Omitted maxUsers becomes 20; users is mutable, so members can be added after construction.
 */
data class CreateRoomRequest(
    var spaceMode: Int,
    var name: String, //name string 房间名称
    var users: MutableList<RoomUser>,
    val notice: String = "",//群公告
    var remarks: String = "", //remarks string 备注
    val maxUsers: Int = 20, //最大用户数
) : BaseRequestModel()
