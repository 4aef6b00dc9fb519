/*
 * Changes the account password. The done button checks both new-password fields for format, then
 * checks that they match, and only then sends the old and new passwords to the server behind a
 * loading dialog. A "forgot password" link opens the password-recovery screen instead.
 */
package com.solveno.im.ui.user

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView

import com.solveno.im.AccountResetPwdImage
import com.solveno.im.BaseResponseModel
import com.solveno.im.R
import com.solveno.im.data.HTTPCallback
import com.solveno.im.data.mainCompose
import com.solveno.im.data.userService
import com.solveno.im.ui.BaseActivity
import com.solveno.im.ui.login.GotoFindPasswordActivity
import com.solveno.im.ui.widget.DialogUtils
import com.solveno.im.ui.widget.InputEditText
import com.solveno.im.utils.FormatUtils
import com.solveno.im.utils.ToastUtils

class ChangePasswordActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        // Sets the underline flag on the link's paint. Assigning the flags replaces any paint
        // flags that were set before.
        findViewById<AppCompatTextView>(R.id.forgetPassword).paint.flags = Paint.UNDERLINE_TEXT_FLAG
        findViewById<AppCompatTextView>(R.id.forgetPassword).setOnClickListener {
            startActivity(Intent(this@ChangePasswordActivity, GotoFindPasswordActivity::class.java))
        }
        findViewById<AppCompatButton>(R.id.done).setOnClickListener {
            // Both new-password fields must pass `FormatUtils.isPasswordOk`. If either fails, the
            // match check and the request are skipped.
            if (!FormatUtils.isPasswordOk(findViewById<InputEditText>(R.id.newPassword).text)
                    || !FormatUtils.isPasswordOk(findViewById<InputEditText>(R.id.confirmPassword).text)) {
                ToastUtils.showTast("密码必须大于8位")
            } else {
                // Reached only when both fields pass the format check. On a mismatch, only a toast
                // is shown and no request is sent.
                if (findViewById<InputEditText>(R.id.confirmPassword).text != findViewById<InputEditText>(R.id.newPassword).text) {
                    ToastUtils.showTast("前后密码输入不一致")
                } else {
                    // The loading dialog is hidden in both callbacks below, so it closes whether
                    // the request succeeds or fails.
                    DialogUtils.showLoading(this)
                    userService().resetPwd(AccountResetPwdImage(findViewById<InputEditText>(R.id.oldPassword).text, findViewById<InputEditText>(R.id.newPassword).text))
                            .compose(mainCompose()).subscribe(HTTPCallback<BaseResponseModel>({
                                DialogUtils.hideLoading()
                                ToastUtils.showTast("修改密码成功")
                                finish()
                            }, {
                                ToastUtils.showTast("修改密码失败:${it.message}")
                                DialogUtils.hideLoading()
                            }))
                }
            }
        }
    }
}
