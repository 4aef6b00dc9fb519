/*
 * Holds event id strings and thin wrappers that send them to the GsManager analytics SDK. onEvent
 * with only an id records a count, and onBeginEvent and onEndEvent mark a start and an end by id.
 * The attribute overloads put one or two key/value pairs into a JSONObject sent with the event. A
 * JSONException is caught and printed, and that event is then not sent.
 */
package com.solveno.im.utils;

import com.getui.gs.sdk.GsManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GsMangerUtils {

    /**
     * Ids in this class are plain strings passed as the id argument below; the trailing comments
     * name the attribute key and type to pair with the attribute overloads.
     */
    public static String VIEW_CHANGE_LOGO = "view_change_logo";
    public static String VIEW_LOCK = "view_lock";
    public static String VIEW_DANMU = "view_danmu";
    public static String VIEW_PARALLEL = "view_parallel";

    public static String VIEW_JINGXUANDONGTAI = "view_jingxuandongtai";
    public static String VIEW_RECOMM = "view_recomm";

    public static String VIEW_SHAREAPP = "view_shareapp";

    public static String BTN_TAG_CLICK = "btn_tag_click";
    public static String BTN_CHAT_LIAOWUYING = "btn_chat_liaowuying";
    public static String BTN_RECOMM_FLITER = "btn_recomm_fliter";
    public static String BTN_RECOMM_FLITER_DONE = "btn_recomm_fliter_done";//参数flliter=string
    public static String BTN_RECOMM_CLICK_ITEM = "btn_recomm_click_item";//参数type=string
    public static String BTN_RECOMM_NEXTPAGE = "btn_recomm_nextpage";
    public static String BTN_RECOMM_CHAT = "btn_recomm_chat";//参数sendmsg=bool

    public static String BTN_DANMU_SEND = "btn_danmu_send";//影音日志-弹幕送达；
    public static String BTN_DANMU_CHANGELOCK = "btn_danmu_changelock";//参数结果success=bool影音日志-变换锁
    public static String BTN_DANMU_LOCK = "btn_danmu_lock";//参数方式type=string影音日志-点击锁
    public static String BTN_DANMU_INTRODUCE = "btn_danmu_introduce";//影音日志-点击功能说明；
    public static String BTN_DANMU_CLICK_ITEM = "btn_danmu_click_item";//参数type=string影音日志-点击弹幕；
    public static String BTN_DANMU_CLICK_CHAT = "btn_danmu_click_chat";//参数sendmsg=bool影音日志-弹幕与消息选择；
    public static String BTN_DANMU_PARALLEL = "btn_danmu_parallel";//影音日志-并行；

    public static String BTN_PARALLEL_SOS = "btn_parallel_sos";//并行日志-点击求生按钮
    public static String BTN_PARALLEL_PRIVICY = "btn_parallel_privicy";//并行日志-点击隐私按钮
    public static String BTN_PARALLEL_CONTENT = "btn_parallel_content";//并行日志-点击求生内容

    public static String BTN_DOU_INVITE = "btn_dou_invite";//埋点福利日志-邀请好友
    public static String BTN_DOU_WITHDRAW = "btn_dou_withdraw";//埋点福利日志-点击提现
    public static String BTN_DOU_PAY = "btn_dou_pay";//参数用途string埋点福利日志-支付；
    public static String BTN_DOU_CLICK = "btn_dou_click";//埋点福利日志-领取豆子；
    public static String BTN_MYCENTER = "btn_mycenter";//埋点点击我的界面

    public static String BTN_LOCK_SET = "btn_lock_set";//埋点点击设置hook：成功或者失败
    public static String ENTER_BY_PUBLIC_PWD = "enter_by_public_pwd";//密码进入埋点4个公共密码
    public static String ENTER_BY_PRIVICY_PWD = "enter_by_privicy_pwd";//密码进入埋点4个隐私空间密码
    public static String ENTER_BY_SOS_PWD = "enter_by_sos_pwd";//密码进入埋点自定义求生密码
    public static String BTN_LOCK_PIC_TYPE = "btn_lock_pic_type";//锁界面设置图案
    public static String BTN_LOCK_PIC_SHOW = "btn_lock_pic_show";//锁界面显示图案

    public static String BTN_ACCOUNT_MESSAGE = "btn_account_message";//解决账户被顶号问题，接收到信息次数millisec=时间
    public static String BTN_MENU_LONGPRESS = "btn_menu_longpress";//长按img/文件保存设置，长按信息保存图片、视频、文件埋点
    public static String BTN_LOGO_SELECTED = "btn_logo_selected";//logo点击混淆了哪个app的logo，切换logo成功率
    public static String BTN_MESSAGE_SAVE = "btn_message_save";//信息保存次数

    public static String BTN_INTO_PRIVICY = "btn_into_privicy";//密码进入埋点进入隐私空间
    public static String BTN_OUT_PRIVICY = "btn_out_privicy";//密码进入埋点退出隐私空间

    public static String BTN_MENU_RIGHT = "btn_menu_right";// 右上角点添加好友统计


    /**
     * 只记录事件发生的次数
     */
    public static void onEvent(String id) {

        GsManager.getInstance().onEvent(id);
    }

    /**
     * 事件开始
     */
    public static void onBeginEvent(String id) {
        try {
            JSONObject json = new JSONObject();
            json.put("key", "");
            GsManager.getInstance().onBeginEvent(id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 事件结束
     */
    public static void onEndEvent(String id) {
        try {
            JSONObject json = new JSONObject();
            json.put("key", "");
            GsManager.getInstance().onEndEvent(id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 自定义事件参数
     */
    public static void onEvent(String eventID, String attrKey, Object attrValue) {
        try {
            JSONObject json = new JSONObject();
            // org.json throws JSONException here for a null key or a non-finite number such as
            // NaN; a null value removes the key, so the event goes out with an empty object.
            json.put(attrKey, attrValue);
            GsManager.getInstance().onEvent(eventID, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 可以追加多个参数
     */
    public static void onEvent(String id, String ketFirst, Object paramFirst, String ketSec, Object paramSec) {
        try {
            JSONObject json = new JSONObject();
            json.put(ketFirst, paramFirst);
            // If ketSec equals ketFirst, this put replaces the first value, so keys "type" and
            // "type" send a single pair holding paramSec.
            json.put(ketSec, paramSec);
            GsManager.getInstance().onEvent(id, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
