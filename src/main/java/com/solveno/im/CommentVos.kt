package com.solveno.im

/**
 * One comment and both users' details; parentSex is a String but curSex is an Int, so convert
 * before comparing them.
 */
data class CommentVos(
    val commentId: Int ,
    val content: String, //评论内容
    val createTime: String,   //评论创建时间
    val parentCommentId: Int,     //被评论内容id
    val parentUid: Int,         //被评论用户id
    val parentNick: String,     //被评论用户昵称
    val parentHeadImg: String,    //被评论用户头像
    val parentSex: String,      //被评论用户性别
    val parentUserName: String,  //被评论用户username
    val curUid: Int,         //当前登录用户id
    val curNick: String,     //当前登录用户nick
    val curHeadImg: String,    //当前登录用户headImg
    val curSex: Int,         //当前登录用户sex
    val curUserName: String,  //当前登录用户username
)
