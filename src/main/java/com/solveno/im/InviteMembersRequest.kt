/*
 * Request model, extending BaseRequestModel, that carries a rid and a list of RoomUser entries.
 */
package com.solveno.im

data class InviteMembersRequest(var rid: Long, var users: List<RoomUser>) : BaseRequestModel()
