package com.solveno.im

data class LocationFriendResponse(val accounts: List<LocationFriendModel>) : BaseResponseModel()
