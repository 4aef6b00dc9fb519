/*
 * Returns a list of FriendModel entries, with hasNext held as an Int rather than a Boolean.
 */
package com.solveno.im

data class GetFriendListResponse(
    val hasNext: Int,
    val friends: List<FriendModel>
) : BaseResponseModel()
