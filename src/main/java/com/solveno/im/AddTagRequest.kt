package com.solveno.im

//添加标签
data class AddTagRequest(
    var id: Int
) : BaseRequestModel()
