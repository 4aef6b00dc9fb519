/*
 * Holds the message shape sent to the chat server, which the send path serializes with Gson. It
 * also holds the proto codes that distinguish message kinds. Ordinary chat kinds use small
 * numbers, while system, notice and group events use the thousands.
 */
package com.solveno.im.data.pipeline

import com.google.gson.JsonElement
import com.solveno.im.Head

class ServerMessage {
    companion object {
        val MESSAGE_PROTO_TEXT = 1
        val MESSAGE_PROTO_AT = 2
        val MESSAGE_PROTO_PIC = 3
        val MESSAGE_PROTO_VIDEO = 6
        val MESSAGE_PROTO_VOICE = 5
        val MESSAGE_PROTO_CALL_REQUEST = 9
        val MESSAGE_PROTO_CALL_END = 10
        val MESSAGE_PROTO_GIFT = 11

        val SYSTEM_ADD_FRIEND_REQUEST = 2001  // 发起好友请求
        val SYSTEM_ADD_FRIEND_AGREE = 2002  // 同意好友请求

        val SYSTEM_MESSAGE_WITHDRAW = 1004  // 撤回消息

        val NOTICE_PROTO_RECHARGE = 2003  // 充值成功
        val NOTICE_PROTO_WITHDRAW = 2004  // 提现成功
        val NOTICE_PROTO_VOIP = 2005 // 通话中
        val NOTICE_PROTO_PAY = 2006 //支付
        val RAIN_BROAD_CAST = 2007 //红包广播
        val MESSAGE_NUMBER = 2008 //消息数量
        val MESSAGE_PROTO_SCREEN_SHOT = 1010 // 对方截屏提示
        val MESSAGE_PROTO_SCREEN_RECORD = 1011// 对方正在录屏

        val INVITE_GROUP = 1022//邀请好友入群
        val CHANGE_GROUP_NAME = 1026//修改群名
        val DISMISS_GROUP_CHAT = 1023//群主解散群聊
        val KICKS_GROUP_CHAT = 1025//踢出群聊
        val CHANGE_GROUP_NIKE_NAME =1029 //修改群昵称
        val REWARD_GIFT=1031//打赏信息

    }


    var head: Head? = null
    var mid: Long = 0
    var cid: String = ""
    var fromUid: Long = 0
    var resource: String = "android-1.1.27"
    var fromResource: String = "android-1.1.27"
    var ctype: Int = 1
    var proto: Int = 1
    var state: Int = 0
    /**
     * Kept as a raw JsonElement, so this class fixes no structure for the content.
     */
    var content: JsonElement? = null
    var create_time: Long = 0
    var createTime: Long = 0
    var uuid: String = ""
    var disturb: Int = 0

    /**
     * Text, picture, video, voice and both call codes give true. For example, proto 5 gives true,
     * while proto 2 (AT), gift and every system or notice code give false.
     */
    fun isShowNotificationMessage(): Boolean {
        return proto == MESSAGE_PROTO_TEXT || proto == MESSAGE_PROTO_PIC || proto == MESSAGE_PROTO_VIDEO || proto == MESSAGE_PROTO_VOICE
                || proto == MESSAGE_PROTO_CALL_END || proto == MESSAGE_PROTO_CALL_REQUEST
    }
}
