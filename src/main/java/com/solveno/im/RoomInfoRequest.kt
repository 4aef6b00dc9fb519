/*
 * Request model that carries only a room id, built on BaseRequestModel.
 */
package com.solveno.im

data class RoomInfoRequest(var rid: Long) : BaseRequestModel()
