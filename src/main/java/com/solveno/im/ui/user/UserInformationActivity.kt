/*
 * Shows the signed-in account's profile, read from a Hawk-cached AccountUserInfo, and lets the
 * user edit the nick, username, sex and birthday through dialogs. Each edit calls userService.
 * Only on success does it write the new value into the cached object, save it with
 * updateUserCenterInfo and redraw through refreshUserInfo, which re-reads that cache. On failure
 * it hides the loading dialog and toasts the error message. The label row opens UserLabelActivity,
 * and onResume reloads the cache so changes stored there appear on return.
 */
package com.solveno.im.ui.user

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import com.solveno.im.AccountSetName
import com.solveno.im.AccountSetNick
import com.solveno.im.AccountUserInfo
import com.solveno.im.BirthDay
import com.solveno.im.R
import com.solveno.im.Sex
import com.solveno.im.data.HTTPCallback
import com.solveno.im.data.Keys
import com.solveno.im.data.mainCompose
import com.solveno.im.data.userService
import com.solveno.im.ui.BaseActivity
import com.solveno.im.ui.widget.DialogUtils
import com.solveno.im.utils.ToastUtils
import com.orhanobut.hawk.Hawk

import kotlinx.android.synthetic.main.activity_user_information.*

class UserInformationActivity : BaseActivity() {
    // In-memory copy of the cached profile; when nothing is stored under the key it stays null, so
    // successful edits reach the server but are neither applied, saved nor shown.
    var userCenterInfo: AccountUserInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_information)

        userCenterInfo = Hawk.get(Keys.USER_CENTER_INFO.toString())

        userNameRLayout.setOnClickListener {
            DialogUtils.showEditDialog(this, "请输入用户名", userName.text.toString()) { newName ->
                DialogUtils.showLoading(this)
                //修改我的昵称
                userService().setNick(AccountSetNick(newName))
                        .compose(mainCompose())
                        .subscribe(HTTPCallback({
                            DialogUtils.hideLoading()
                            // The field must change before saving, because refreshUserInfo reloads
                            // from Hawk and would otherwise show the old nick again.
                            userCenterInfo?.nick = newName
                            updateUserCenterInfo()
                            refreshUserInfo()
                        }, {
                            DialogUtils.hideLoading()
                            ToastUtils.showTast("修改用户名失败：${it.message}")
                        }))
            }
        }
        //修改我的无影号
        userWuyingRLayout.setOnClickListener {
            DialogUtils.showEditDialog(this, "请输入无影号", userWY.text.toString()) { newName ->
                DialogUtils.showLoading(this)
                userService().setUsername(AccountSetName(newName))
                        .compose(mainCompose())
                        .subscribe(HTTPCallback({
                            DialogUtils.hideLoading()
                            // Same order as the nick edit: update the field, persist, then redraw
                            // from the cache.
                            userCenterInfo?.username = newName
                            updateUserCenterInfo()
                            refreshUserInfo()
                        }, {
                            DialogUtils.hideLoading()
                            ToastUtils.showTast("修改无影号失败：${it.message}")
                        }))
            }
        }
        userSexRLayout.setOnClickListener {
            // the dialog reads and flips the gender label; its index 0 (男) / 1 (女) is the account's sex 1 / 2
            DialogUtils.showSelectSexDialog(this, userSex) { newType ->
                DialogUtils.showLoading(this)
                // Any stored sex other than 1 is displayed as 女, so picking index 1 sends Sex(2)
                // and later shows 女.
                userService().setSex(Sex(newType + 1))
                        .compose(mainCompose())
                        .subscribe(HTTPCallback({
                            DialogUtils.hideLoading()
                            userCenterInfo?.sex = newType + 1
                            updateUserCenterInfo()
                            refreshUserInfo()
                        }, {

                            DialogUtils.hideLoading()
                            ToastUtils.showTast("修改性别失败：${it.message}")
                        }))
            }
        }
        userBirthdayRLayout.setOnClickListener {
            DialogUtils.showSelectDateDialog(this, userBirth) { newType ->
                DialogUtils.showLoading(this)
                // The string chosen in the date dialog is sent and stored unchanged, and
                // refreshUserInfo shows it verbatim in userBirth.
                userService().setBirthday(BirthDay(newType))
                        .compose(mainCompose())
                        .subscribe(HTTPCallback({
                            DialogUtils.hideLoading()
                            userCenterInfo?.birthday = newType
                            updateUserCenterInfo()
                            refreshUserInfo()
                        }, {
                            DialogUtils.hideLoading()
                            ToastUtils.showTast("修改生日失败：${it.message}")
                        }))
            }
        }
        labelRLayout.setOnClickListener {

            // No result is awaited here; onResume picks up any label changes from the cache.
            startActivity(Intent(this, UserLabelActivity::class.java))
        }

        refreshUserInfo()
    }

    fun updateUserCenterInfo() {
        // Writes only a non-null profile, so a missing cache stays missing instead of being
        // overwritten.
        if (userCenterInfo != null)
            Hawk.put(Keys.USER_CENTER_INFO.toString(), userCenterInfo)
    }

    fun refreshUserInfo() {
        // Replaces the field with whatever was stored last, including data saved by other screens.
        userCenterInfo = Hawk.get(Keys.USER_CENTER_INFO.toString())
        if (userCenterInfo != null) {
            userName.text = userCenterInfo?.nick
            userWY.text = userCenterInfo?.username
            userBirth.text = userCenterInfo?.birthday
            userSex.text = if (userCenterInfo?.sex == 1) "男" else "女"
            var labelStr = ""
            // Joins only tags whose isMyTag is "1": tags A ("1"), B ("0") and C ("1") give "A、C、",
            // and dropLast(1) trims the trailing separator to "A、C".
            userCenterInfo?.label?.forEach {
                if (it.isMyTag != null && it.isMyTag == "1") {
                    labelStr += it.name + "、"
                }
            }
            if (!TextUtils.isEmpty(labelStr)) {
                userLabel.text = labelStr.dropLast(1)
            } else {
                // Placeholder shown when the account has no own tags or the label list is null.
                userLabel.text = "请选择"
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to this screen, so label edits saved to the cache elsewhere are
        // redrawn.
        refreshUserInfo()
    }
}
