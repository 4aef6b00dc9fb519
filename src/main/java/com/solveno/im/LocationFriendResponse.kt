package com.solveno.im

data class LocationFriendResponse(val accounts: List<LocationFriendModel>) : BaseResponseModel() {
    /** The same list under the name AddFriendsActivity reads. */
    val friends: List<LocationFriendModel>? get() = accounts
}
