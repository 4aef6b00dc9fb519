package com.solveno.im.ui.user

import android.os.Bundle
import android.widget.RadioButton
import android.widget.RadioGroup
import com.orhanobut.hawk.Hawk
import com.solveno.im.AccountUserInfo
import com.solveno.im.SetAccountOnOff
import com.solveno.im.data.HTTPCallback
import com.solveno.im.data.mainCompose
import com.solveno.im.data.userService
import com.solveno.im.data.Keys
import com.solveno.im.ui.BaseActivity
import com.solveno.im.utils.ToastUtils

/**
 * When new-message notifications may show: never (0), at any time (1) or only before 22:00 (2);
 * the choice is the account's notify value, which UserCache.isCurrentNotifyOK reads.
 */
class NotificationSettingActivity : BaseActivity() {

    private val choices = listOf(0 to "关闭通知", 1 to "全天接收", 2 to "22点以前接收")
    private lateinit var group: RadioGroup

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        group = RadioGroup(this)
        val padding = (16 * resources.displayMetrics.density).toInt()
        group.setPadding(padding, padding, padding, padding)
        choices.forEach { (notify, label) ->
            group.addView(RadioButton(this).apply {
                id = notify + 1
                text = label
                setOnClickListener { save(notify) }
            })
        }
        restoreChoice()
        setContentView(group)
    }

    /** The account's notify switch on the server first; the stored profile follows when it accepts. */
    private fun save(notify: Int) {
        val info = Hawk.get<AccountUserInfo>(Keys.USER_CENTER_INFO.toString()) ?: return restoreChoice()
        userService().accountOnOff(SetAccountOnOff("notify", notify)).compose(mainCompose()).subscribe(HTTPCallback({
            info.notify = notify
            Hawk.put(Keys.USER_CENTER_INFO.toString(), info)
            ToastUtils.showTast("设置成功")
        }, {
            restoreChoice()
            ToastUtils.showTast("设置失败")
        }))
    }

    /** Shows the stored notify value, or no choice when no profile is stored. */
    private fun restoreChoice() {
        Hawk.get<AccountUserInfo>(Keys.USER_CENTER_INFO.toString())?.let { group.check(it.notify + 1) } ?: group.clearCheck()
    }
}
