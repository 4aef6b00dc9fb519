/*
 * Keeps the signed-in user's profile and per-user settings in two stores and reads them back with
 * fallbacks. The Hawk store holds the login response (id, avatar, messaging token), the user
 * center record (name, phone, beans, burn, notify), a separate phone value and the auth string.
 * Most SharedPreferences files are named with the id from getUserId as a prefix, so each account
 * keeps its own lock-screen, notice, release, speech and cached-list values. A few unprefixed
 * files hold flags shared by every account on the device. The burn lists are parallel arrays read
 * by the same index, and so are the two type lists.
 */
package com.solveno.im.ui.user

import androidx.appcompat.app.AppCompatActivity
import android.text.TextUtils
import com.solveno.im.AccountLoginResponse
import com.solveno.im.AccountUserInfo
import com.solveno.im.SolvenoApplication
import com.solveno.im.data.Keys.USER_CENTER_INFO
import com.solveno.im.data.Keys.USER_INFO_PHONE
import com.solveno.im.data.Keys.USER_LOGIN_INFO
import com.solveno.im.data.USER_AUTH
import com.orhanobut.hawk.Hawk
import java.util.Calendar

object UserCache {
    /**
     * burnList, burnListTime, burnListDesc and burnListDesc2 are read by the same index, so entry
     * i in each describes one option; for example, index 2 is "Min30", 1800 seconds. Reordering or
     * inserting in one list means doing the same in all four.
     */
    val burnList = mutableListOf("Min0", "Min5", "Min30", "Hour1", "Hour6", "Hour12", "Hour24", "Forever", "ByMyCenter")
    // Burn durations in seconds; -1 is forever, -2 follows the user center setting
    val burnListTime = mutableListOf(0, 5 * 60, 30 * 60, 60 * 60, 6 * 60 * 60, 12 * 60 * 60, 24 * 60 * 60, -1, -2)
    /**
     * Full display labels, in the same order as burnList.
     */
    val burnListDesc = mutableListOf(
            "阅后即焚",
            "5分钟",
            "30分钟",
            "1小时",
            "6小时",
            "12小时",
            "24小时",
            "永久",
            "自动")
    /**
     * Short display labels for the same options, in the same order.
     */
    val burnListDesc2 = mutableListOf(
            "阅后",
            "5分",
            "30分",
            "1时",
            "6时",
            "12时",
            "24时",
            "永久",
            "自动")
    /**
     * typeList and typeListStr are parallel, and the index saved by setType picks one entry from
     * each.
     */
    val typeList = mutableListOf("4e4d610cdf714d2966000002", "4fb47a305ba1c60ca5000223", "5109e05248d5b9368bb559dc", "4e4d610cdf714d2966000000", "4e4d610cdf714d2966000003", "4e4d610cdf714d2966000001")
    val typeListStr = mutableListOf("风景", "城市", "明星", "美女", "动漫", "动物")

    // Property forms of the getters below, for Kotlin callers; the JVM names keep them apart.
    val userId: String @JvmName("userId") get() = getUserId()
    val unlockState: Int @JvmName("unlockState") get() = getUnlockState()
    val beans: Long @JvmName("beans") get() = getBeans()
    val uiName: String get() = getUIName()
    val typeStr: String @JvmName("typeStr") get() = getTypeStr()
    val userPhone: String @JvmName("userPhone") get() = getUserPhone()
    /**
     * Has no backing field, so every read and write goes through the SharedPreferences calls in
     * getType and setType.
     */
    var type: Int
        @JvmName("type") get() = getType()
        @JvmName("type") set(value) = setType(value)

    /**
     * The val burnList already compiles to a JVM getter named getBurnList, so this function needs
     * another JVM name to avoid a signature clash; the same applies to burnListTime.
     */
    @JvmName("burnListOf")
    fun getBurnList() = burnList

    @JvmName("burnListTimeOf")
    fun getBurnListTime() = burnListTime

    /**
     * Held only in memory; getBurnIndex reads the stored burn name rather than this value.
     */
    var burnIndexInt = 0
        set(value) {
            field = value
        }

    /**
     * Looks up the stored burn name in burnList. A missing record, an unknown name (indexOf gives
     * -1) and "Min0" all give 0; for example, "Hour1" gives 3 and an unlisted "Min10" gives 0.
     */
    fun getBurnIndex(): Int {
        val info = Hawk.get<AccountUserInfo>(USER_CENTER_INFO.toString())
        info?.let {
            val index = burnList.indexOf(it.burn)
            return if (index <= 0) {
                0
            } else {
                index
            }
        }
        return 0
    }

    /**
     * Maps the index back to a name, so an unknown stored value reads as "Min0".
     */
    fun getBurn(): String {
        return burnList[getBurnIndex()]
    }

    /**
     * Stores the option's name, not its index. An index outside 0..8 throws
     * IndexOutOfBoundsException from the list access.
     */
    fun setBurnIndex(index: Int) {
        val info = Hawk.get<AccountUserInfo>(USER_CENTER_INFO.toString())
        info.burn = burnList[index]
        Hawk.put(USER_CENTER_INFO.toString(), info)
    }


    /**
     * Uses the per-user file named userId + "USER_LOCK_SCREEN", the same file that holds the
     * lock-screen keys below.
     */
    fun setType(index: Int) {
        SolvenoApplication.getContext().getSharedPreferences(getUserId() + "USER_LOCK_SCREEN", AppCompatActivity.MODE_PRIVATE).edit().putInt("USER_IMAGE_TYPE", index).apply()

    }

    /**
     * Defaults to 0 when nothing is stored. Values at or above typeList.size are clamped to the
     * last index, so a stored 9 reads as 5.
     */
    fun getType(): Int {
        val indext = SolvenoApplication.getContext().getSharedPreferences(getUserId() + "USER_LOCK_SCREEN", AppCompatActivity.MODE_PRIVATE).getInt("USER_IMAGE_TYPE", 0)
        return if (indext >= typeList.size) {
            typeList.size - 1
        } else {
            indext
        }
    }

    /**
     * A stored -1 is taken as no choice and returns an empty string. Both this method and
     * getStrType call getType twice, so they read the preferences twice.
     */
    fun getTypeStr(): String {
        return if (getType() == -1) {
            ""
        } else typeList[getType()]
    }

    fun getStrType(): String {
        return if (getType() == -1) {
            "请选择"
        } else typeListStr[getType()]
    }

    /**
     * Whenever a user center record exists, its headImg wins, even if empty. The login response's
     * avatar is used only when there is no center record and that avatar is non-empty.
     */
    fun getUserAvatar(): String {
        val info = Hawk.get<AccountUserInfo>(USER_CENTER_INFO.toString())
        val userloginInfo = Hawk.get<AccountLoginResponse>(USER_LOGIN_INFO.toString())
        return when {
            info != null -> info.headImg
            userloginInfo?.headImg != null && userloginInfo.headImg!!.isNotEmpty() -> userloginInfo.headImg!!
            else -> ""
        }
    }

    /**
     * Defaults to an empty string, which isLogin reads as not logged in.
     */
    fun getUserAuth(): String {
        return Hawk.get(USER_AUTH, "")
    }

    fun getUserName(): String {
        val info = Hawk.get<AccountUserInfo>(USER_CENTER_INFO.toString())
        return info.username
    }

    /**
     * Falls back from nick to username, and then to the numeric id string from getUserId.
     */
    fun getUIName(): String {
        val info = Hawk.get<AccountUserInfo>(USER_CENTER_INFO.toString())
        return when {
            !TextUtils.isEmpty(info.nick) -> info.nick
            !TextUtils.isEmpty(info.username) -> info.username
            else -> getUserId()
        }
    }

    fun isLogin(): Boolean {
        return getUserAuth().isNotEmpty()
    }

    /**
     * The center record's phone wins whenever that record exists. The separately stored
     * USER_INFO_PHONE is used only when the record is absent.
     */
    fun getUserPhone(): String {
        val phone = Hawk.get<String>(USER_INFO_PHONE.toString())
        val info = Hawk.get<AccountUserInfo>(USER_CENTER_INFO.toString())
        return when {
            info != null -> info.phone
            phone != null -> phone
            else -> ""
        }
    }

    /**
     * Writes the phone to both stores, so getUserPhone returns it whichever store it reads.
     */
    fun updateUserPhone(phone:String){
        val info = Hawk.get<AccountUserInfo>(USER_CENTER_INFO.toString())
        Hawk.put(USER_INFO_PHONE.toString(),phone)
        if (info!=null){
            info.phone=phone
            Hawk.put(USER_CENTER_INFO.toString(),info)
        }

    }


    /**
     * Returns 0 when there is no center record.
     */
    fun getBeans(): Long {
        val info = Hawk.get<AccountUserInfo>(USER_CENTER_INFO.toString())
        return if (info != null) {
            info.bean
        } else {
            0
        }
    }

    /**
     * Returns 0 when either the record or its voipTime is null.
     */
    fun getVOIPTime(): Long {
        val info = Hawk.get<AccountUserInfo>(USER_CENTER_INFO.toString())
        return if (info?.voipTime != null) {
            info.voipTime!!
        } else {
            0
        }
    }

    /**
     * Changes the bean count on the cached center record and writes the record back under the same
     * key.
     */
    fun updateBeans(currentBean: Long) {
        val info = Hawk.get<AccountUserInfo>(USER_CENTER_INFO.toString())
        if (info != null) {
            info.bean = currentBean
        }
        Hawk.put(USER_CENTER_INFO.toString(), info)
    }

    /**
     * A notify value of 1 always allows notifications. A value of 2 allows them only before hour
     * 22 on the device clock, so 21:59 gives true and 22:00 gives false. Any other value, or a
     * missing record, gives false.
     */
    fun isCurrentNotifyOK(): Boolean {
        val info = Hawk.get<AccountUserInfo>(USER_CENTER_INFO.toString())
        val notify = info?.notify ?: -1
        return when {
            notify == 1 -> true
            notify == 2 -> Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 22
            else -> false
        }
    }

    /**
     * Returns "0" when no login response is stored. Per-user files are named with this string, so
     * anything written before login goes to files prefixed "0".
     */
    fun getUserId(): String {
        val info = Hawk.get<AccountLoginResponse>(USER_LOGIN_INFO.toString())
        return (info?.id ?: 0).toString()
    }

    fun getSex(): Int {
        val info = Hawk.get<AccountUserInfo>(USER_CENTER_INFO.toString())
        return info?.sex!!
    }

    /**
     * Returns the messaging token as a string, or "0" when it is absent.
     */
    fun getUserYunXinToken(): String {
        val info = Hawk.get<AccountLoginResponse>(USER_LOGIN_INFO.toString())
        return (info?.yunxin ?: 0).toString()
    }


    /**
     * The lock-screen on/off flag defaults to false. The password, unlock state, password-lock and
     * no-password-lock values live under separate keys in this same per-user file.
     */
    fun isLockScreenOpen(): Boolean {
        return SolvenoApplication.getContext().getSharedPreferences(getUserId() + "USER_LOCK_SCREEN", AppCompatActivity.MODE_PRIVATE).getBoolean("USER_LOCK_SCREEN", false)

    }

    fun updateLockScreenOpen(open: Boolean) {
        SolvenoApplication.getContext().getSharedPreferences(getUserId() + "USER_LOCK_SCREEN", AppCompatActivity.MODE_PRIVATE).edit().putBoolean("USER_LOCK_SCREEN", open).apply()

    }

    fun updateLockScreenPassWord(password: String) {
        SolvenoApplication.getContext().getSharedPreferences(getUserId() + "USER_LOCK_SCREEN", AppCompatActivity.MODE_PRIVATE).edit().putString("USER_LOCK_PASSWORD", password).apply()

    }

    fun getLockScreenPassWord(): String {
        return SolvenoApplication.getContext().getSharedPreferences(getUserId() + "USER_LOCK_SCREEN", AppCompatActivity.MODE_PRIVATE).getString("USER_LOCK_PASSWORD", "")

    }

    fun updateUnlockState(password: Int) {
        return SolvenoApplication.getContext().getSharedPreferences(getUserId() + "USER_LOCK_SCREEN", AppCompatActivity.MODE_PRIVATE).edit().putInt("USER_LOCK_STATE", password).apply()
    }


    /**
     * Defaults to 1 when no state has been saved.
     */
    fun getUnlockState(): Int {
        return SolvenoApplication.getContext().getSharedPreferences(getUserId() + "USER_LOCK_SCREEN", AppCompatActivity.MODE_PRIVATE).getInt("USER_LOCK_STATE", 1)
    }

    fun isPassWordLockScreenOpen(): Boolean {
        return SolvenoApplication.getContext().getSharedPreferences(getUserId() + "USER_LOCK_SCREEN", AppCompatActivity.MODE_PRIVATE).getBoolean("PASSWORD_LOCK_SCREEN", false)

    }

    fun updatePassWordLockScreenOpen(open: Boolean) {
        SolvenoApplication.getContext().getSharedPreferences(getUserId() + "USER_LOCK_SCREEN", AppCompatActivity.MODE_PRIVATE).edit().putBoolean("PASSWORD_LOCK_SCREEN", open).apply()

    }

    fun isNoPassWordLockScreenOpen(): Boolean {
        return SolvenoApplication.getContext().getSharedPreferences(getUserId() + "USER_LOCK_SCREEN", AppCompatActivity.MODE_PRIVATE).getBoolean("NoPassWordLOCK_SCREEN", false)

    }

    fun updateNoPassWordLockScreenOpen(open: Boolean) {
        SolvenoApplication.getContext().getSharedPreferences(getUserId() + "USER_LOCK_SCREEN", AppCompatActivity.MODE_PRIVATE).edit().putBoolean("NoPassWordLOCK_SCREEN", open).apply()

    }

    /**
     * This file has no id prefix, so isFirst, Guide, DB_Version_15 and shownear are shared by all
     * accounts on the device. isFirst and Guide default to true, and the other two default to
     * false.
     */
    fun isFirst(): Boolean {
        return SolvenoApplication.getContext().getSharedPreferences("USER_LOCK_SCREEN", AppCompatActivity.MODE_PRIVATE).getBoolean("isFirst", true)
    }

    fun updateIsFirst(open: Boolean) {
        SolvenoApplication.getContext().getSharedPreferences("USER_LOCK_SCREEN", AppCompatActivity.MODE_PRIVATE).edit().putBoolean("isFirst", open).apply()

    }

    fun isShowGuide(): Boolean {
        return SolvenoApplication.getContext().getSharedPreferences("USER_LOCK_SCREEN", AppCompatActivity.MODE_PRIVATE).getBoolean("Guide", true)
    }

    fun updateShowGuide(open: Boolean) {
        SolvenoApplication.getContext().getSharedPreferences("USER_LOCK_SCREEN", AppCompatActivity.MODE_PRIVATE).edit().putBoolean("Guide", open).apply()

    }

    /**
     * Defaults to false until upDateDB stores true.
     */
    fun getDBChange(): Boolean {
        return SolvenoApplication.getContext().getSharedPreferences("USER_LOCK_SCREEN", AppCompatActivity.MODE_PRIVATE).getBoolean("DB_Version_15", false)
    }

    fun upDateDB(open: Boolean) {
        SolvenoApplication.getContext().getSharedPreferences("USER_LOCK_SCREEN", AppCompatActivity.MODE_PRIVATE).edit().putBoolean("DB_Version_15", open).apply()

    }

    fun isShowNear(): Boolean {
        return SolvenoApplication.getContext().getSharedPreferences("USER_LOCK_SCREEN", AppCompatActivity.MODE_PRIVATE).getBoolean("shownear", false)
    }

    fun upDateNear(open: Boolean) {
        SolvenoApplication.getContext().getSharedPreferences("USER_LOCK_SCREEN", AppCompatActivity.MODE_PRIVATE).edit().putBoolean("shownear", open).apply()

    }

    /**
     * Compares numerically; before login, getUserId returns "0", so only uid 0 matches.
     */
    fun isMe(uid: Long): Boolean {
        return getUserId().toLong() == uid
    }

    fun updateNoticeTime(password: Long) {
        SolvenoApplication.getContext().getSharedPreferences(getUserId() + "NOTICETIME", AppCompatActivity.MODE_PRIVATE).edit().putLong("NOTICETIME", password).apply()

    }

    /**
     * Returns -1 when no notice time has been saved, which tells "never set" apart from a real
     * time.
     */
    fun getNoticeTime(): Long {
        return SolvenoApplication.getContext().getSharedPreferences(getUserId() + "NOTICETIME", AppCompatActivity.MODE_PRIVATE).getLong("NOTICETIME", -1)

    }

    /**
     * The GIFT file has no user prefix, so every account shares the value.
     */
    fun setGift(s:String){
        SolvenoApplication.getContext().getSharedPreferences("GIFT" , AppCompatActivity.MODE_PRIVATE).edit().putString("gift",s).apply()
    }
    fun getGift():String{
        return SolvenoApplication.getContext().getSharedPreferences("GIFT" , AppCompatActivity.MODE_PRIVATE).getString("gift","")
    }

    /**
     * The RELEASE string and the RELEASE_HAVA flag are separate keys, so setting the string does
     * not set the flag; the flag defaults to false.
     */
    fun setRelease(s:String){
        SolvenoApplication.getContext().getSharedPreferences(getUserId()+"RELEASE" , AppCompatActivity.MODE_PRIVATE).edit().putString("RELEASE",s).apply()
    }
    fun getRelease():String{
        return SolvenoApplication.getContext().getSharedPreferences(getUserId()+"RELEASE" , AppCompatActivity.MODE_PRIVATE).getString("RELEASE","")
    }

    fun updateRelease(s:Boolean){
        SolvenoApplication.getContext().getSharedPreferences(getUserId()+"RELEASE" , AppCompatActivity.MODE_PRIVATE).edit().putBoolean("RELEASE_HAVA",s).apply()
    }

    fun ishaveRelease():Boolean{
        return SolvenoApplication.getContext().getSharedPreferences(getUserId()+"RELEASE" , AppCompatActivity.MODE_PRIVATE).getBoolean("RELEASE_HAVA", false)
    }

    /**
     * Defaults to -1 when nothing has been chosen.
     */
    fun updateSpeechSex(password: Int) {
        SolvenoApplication.getContext().getSharedPreferences(getUserId() + "SPEECH", AppCompatActivity.MODE_PRIVATE).edit().putInt("SPEECH_SEX", password).apply()

    }

    fun getSpeechSex():Int{
        return SolvenoApplication.getContext().getSharedPreferences(getUserId() +"SPEECH", AppCompatActivity.MODE_PRIVATE).getInt("SPEECH_SEX",-1)
    }

    /**
     * The per-user "DATE" file holds the cached article and mail list strings, which default to
     * empty, and the message number.
     */
    fun updatePublicArticleList(password: String) {
        SolvenoApplication.getContext().getSharedPreferences(getUserId() + "DATE", AppCompatActivity.MODE_PRIVATE).edit().putString("PUBLICARTICLELIST", password).apply()

    }

    fun getPublicArticleList(): String {
        return SolvenoApplication.getContext().getSharedPreferences(getUserId() +"DATE", AppCompatActivity.MODE_PRIVATE).getString("PUBLICARTICLELIST","")
    }

    fun updateMailList(password: String) {
        SolvenoApplication.getContext().getSharedPreferences(getUserId() + "DATE", AppCompatActivity.MODE_PRIVATE).edit().putString("GETMAILLIST", password).apply()

    }

    fun getMailList(): String {
        return SolvenoApplication.getContext().getSharedPreferences(getUserId() +"DATE", AppCompatActivity.MODE_PRIVATE).getString("GETMAILLIST","")
    }

    fun updateMessageNumber(password: Int) {
        SolvenoApplication.getContext().getSharedPreferences(getUserId() + "DATE", AppCompatActivity.MODE_PRIVATE).edit().putInt("MESSAGE_NUMBER", password).apply()

    }

    /**
     * Defaults to -1, so an unsaved count is told apart from zero.
     */
    fun getMessageNumber(): Int {
        return SolvenoApplication.getContext().getSharedPreferences(getUserId() +"DATE", AppCompatActivity.MODE_PRIVATE).getInt("MESSAGE_NUMBER",-1)
    }



}
