package com.solveno.im

//同意添加为好友
data class AgreeFriendRequest(
    val isAgree: Int,
    val friendId: Long
) :
    BaseRequestModel()
