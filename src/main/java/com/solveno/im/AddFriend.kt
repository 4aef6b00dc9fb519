package com.solveno.im

//申请加入好友
data class AddFriend(
    val friendId: Long,
    val way: Int
) :
    BaseRequestModel()
