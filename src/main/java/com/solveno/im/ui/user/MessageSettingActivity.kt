package com.solveno.im.ui.user

import android.os.Bundle
import android.widget.RadioButton
import android.widget.RadioGroup
import com.solveno.im.BurnRequest
import com.solveno.im.data.HTTPCallback
import com.solveno.im.data.mainCompose
import com.solveno.im.data.userService
import com.solveno.im.ui.BaseActivity
import com.solveno.im.ui.widget.DialogUtils
import com.solveno.im.utils.ToastUtils

/**
 * Account-wide message keeping time ("阅后即焚"): the choices of UserCache.burnList except the
 * last one ("ByMyCenter", which chats use to follow this very setting). The server is asked first;
 * the local setting and the checked choice change only when it accepts.
 */
class MessageSettingActivity : BaseActivity() {

    private lateinit var group: RadioGroup

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        group = RadioGroup(this)
        val padding = (16 * resources.displayMetrics.density).toInt()
        group.setPadding(padding, padding, padding, padding)
        for (index in 0 until UserCache.burnList.size - 1) {
            group.addView(RadioButton(this).apply {
                id = index + 1
                text = UserCache.burnListDesc[index]
                setOnClickListener { choose(index) }
            })
        }
        group.check(UserCache.getBurnIndex() + 1)
        setContentView(group)
    }

    private fun choose(index: Int) {
        if (index == UserCache.getBurnIndex()) return
        group.check(UserCache.getBurnIndex() + 1)
        DialogUtils.showLoading(this)
        userService().setBurn(BurnRequest(UserCache.burnList[index]))
            .compose(mainCompose())
            .subscribe(HTTPCallback({
                DialogUtils.hideLoading()
                UserCache.setBurnIndex(index)
                group.check(index + 1)
                ToastUtils.showTast("消息保存设置成功")
            }, {
                DialogUtils.hideLoading()
                ToastUtils.showTast("设置失败：${it.message}")
            }))
    }
}
