/*
 * Data class wrapping one RoomInfo; equality follows the wrapped value.
 */
package com.solveno.im.data

import com.solveno.im.data.model.RoomInfo

data class UpdateGroupChatInfo(val roomInfo: RoomInfo)
