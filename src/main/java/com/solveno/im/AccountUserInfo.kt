package com.solveno.im

/**
 * Mutable data class: equals and hashCode compare every constructor field, list contents included,
 * but nothing from BaseResponseModel. voipTime is the only field that may be null.
 */
data class AccountUserInfo (
        var username:String ,//用户名
        var phone:String , //手机号
        var headImg:String ,//头像
        var nick:String ,//昵称
        var sex: Int ,//性别
        var birthday: String ,//生日
        var stranger: Int ,//是否允陌生人聊天
        var voip: Int ,//是否允许陌生人通话
        var notify : Int,
        var bean : Long  ,
        var voipTime : Long ?,
        var invitation: String ,//邀请码
        var label: MutableList<Tags> ,//用户标签
        var gift: MutableList<GiftInfoVos> ,//礼物墙
        var requiredMsgNum : Int ,
        var privacyPwd: String ,//隐私空间密码
        var sosPwd: String ,//隐私空间紧急销毁密码
        var privacyInfoMode: Int ,//隐私空间内信息阅后即焚模式
        var invitecCount: Int ,//已邀请总人数
        var addmePhone: Int ,//添加我的方式
        var id: Long ,//用户id
        var addmeUsername: Int ,//添加我的方式
        var addmeNick: Int ,//添加我的方式
        var addmeTwobarcodes: Int ,//添加我的方式
        var addmeId: Int ,//添加我的方式
        var burn: String, //阅后即焚
        var myPhotos: MutableList<String> ):BaseResponseModel() //照片墙
