package com.solveno.im

//加入或移除黑名单
data class BlackFriend(
    val isBlack: Int,
    val friendId: Long
) :
    BaseRequestModel()
