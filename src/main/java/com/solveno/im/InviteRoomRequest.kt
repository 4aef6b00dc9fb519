/*
 * Same fields as InviteMembersRequest: a rid and a RoomUser list, on BaseRequestModel.
 */
package com.solveno.im

data class InviteRoomRequest(var rid: Long, var users: List<RoomUser>) : BaseRequestModel()
