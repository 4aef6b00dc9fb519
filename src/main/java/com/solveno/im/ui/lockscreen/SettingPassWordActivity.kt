/*
 * Two-step password entry: the first completed input is kept in password and the view is reset for
 * a repeat. A matching repeat saves the password and finishes the activity. A mismatch only shows
 * a tip and keeps the first entry, so the user can retry the repeat.
 */
package com.solveno.im.ui.lockscreen

import android.os.Bundle
import android.text.TextUtils

import com.solveno.im.R
import com.solveno.im.ui.BaseActivity
import com.solveno.im.ui.user.UserCache
import kotlinx.android.synthetic.main.activity_setting_password.*

class SettingPassWordActivity : BaseActivity() {
    var password: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_password)
        password_view.setOnFinishInput(object : OnPasswordInputFinish {
            // Cancel behaves in two ways: at the first step it closes the screen, and at the
            // repeat step it discards the first entry and returns to the first step.
            override fun outfo() {
                if (TextUtils.isEmpty(password)) {
                    finish()
                } else {
                    password = ""
                    password_view.setTitle("输入密码")
                    password_view.setCancelText("取消")
                    password_view.setTips("请输入您想设定的密码")
                    // An index of -1 followed by change() resets the input view for a new entry.
                    password_view.currentIndex = -1
                    password_view.change()
                }
            }

            override fun inputFinish() {
                if (TextUtils.isEmpty(password)) {
                    password = password_view.getStrPassword()
                    password_view.setTitle("重复密码")
                    password_view.setCancelText("上一步")
                    password_view.currentIndex = -1
                    password_view.change()
                } else {
                    if (password == password_view.getStrPassword()) {
                        UserCache.updateLockScreenPassWord(password)
                        // Callers that pass a "type" extra only change the password; without it,
                        // the password lock is also switched on.
                        if (intent.getStringExtra("type")==null){
                            UserCache.updatePassWordLockScreenOpen(true)
                        }
                        finish()
                    } else {
                        password_view.setTips("两次密码不一致")
                    }
                }
            }
        })
    }


}
