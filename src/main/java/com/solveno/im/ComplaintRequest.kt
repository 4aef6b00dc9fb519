package com.solveno.im

//"badUid" //被举报用户ID
//"mold" //举报类型
//"desc" //举报简介说明
//"fromResource" //来源
//"otherKey" //辅助标识值
data class ComplaintRequest(
    val badUid: Long,
    val mold: String,
    val desc: String,
    val fromResource: String = "",
    val otherKey: String = ""
) : BaseRequestModel()
