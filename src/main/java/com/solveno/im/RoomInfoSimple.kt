/*
 * Reduced room data with id, name, images and members, but without notice or counts.
 */
package com.solveno.im

data class RoomInfoSimple(
    var rid: Long, var name: String, var images: List<String>,
    var users: List<RoomUser>
)
