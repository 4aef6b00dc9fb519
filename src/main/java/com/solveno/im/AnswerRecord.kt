package com.solveno.im

//回答的记录
data class AnswerRecord(
    var record: Record,
    var isLike: Int,
    var accountVo: AccountVo
)
