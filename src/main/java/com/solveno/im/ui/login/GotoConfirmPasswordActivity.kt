/*
 * Lets the user set a new password once a verification code is in hand. It reads the code and
 * phone number from the launching intent, checks both password fields, and sends the new password
 * with them through the user service. On success it posts a FindPasswordEvent on the default
 * EventBus and closes the screen. On failure it shows the error message and stays open.
 */
package com.solveno.im.ui.login

import android.os.Bundle
import com.solveno.im.R
import com.solveno.im.AccountFindPassword
import com.solveno.im.BaseResponseModel
import com.solveno.im.data.FindPasswordEvent
import com.solveno.im.data.HTTPCallback
import com.solveno.im.data.mainCompose
import com.solveno.im.data.userService
import com.solveno.im.ui.BaseActivity
import com.solveno.im.ui.widget.DialogUtils
import com.solveno.im.utils.ToastUtils
import com.solveno.im.utils.ViewUtils
import kotlinx.android.synthetic.main.activity_goto_confirm_password.*
import org.greenrobot.eventbus.EventBus
import retrofit2.Response

class GotoConfirmPasswordActivity : BaseActivity(){


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goto_confirm_password)
        // Both extras are nullable and are passed into the request unchanged.
        val verifCode = intent.getStringExtra("CODE")
        val phone = intent.getStringExtra("PHONE")
        doneBtn.setOnClickListener {
            if(
                ViewUtils.editCheckAndToast(newPassword to ViewUtils.CHECK_FOR_PASSWORD,confirmPass to ViewUtils.CHECK_FOR_PASSWORD)
            ){
                if(newPassword.text== confirmPass.text) {
                    // The loading dialog shown here is hidden in both the success and the error
                    // callback, so neither path leaves it on screen.
                    DialogUtils.showLoading(this)
                    userService().findPassword(
                        AccountFindPassword(
                            verifCode,
                            newPassword.text,phone
                        )
                    )
                        .compose(mainCompose())
                        .subscribe(
                            HTTPCallback<BaseResponseModel>(
                                {
                                    DialogUtils.hideLoading()
                                    ToastUtils.showTast("设置密码成功")
                                    // Posted before finish, so subscribers on the default bus
                                    // receive it while this screen is still closing.
                                    EventBus.getDefault().post(FindPasswordEvent())
                                    finish()
                                },{
                                    DialogUtils.hideLoading()
                                    // If the error has no message, Kotlin string interpolation
                                    // inserts the text null.
                                    ToastUtils.showTast("设置失败:${it.message}")
                                }
                            )
                        )

                }else{
                    ToastUtils.showTast("前后密码输入不一致")
                }
            }
        }

        // The lambda gets a boolean from ViewUtils.editCheckEmpty for both fields and uses it
        // directly as the done button's enabled state.
        ViewUtils.editCheckEmpty(
            {
                doneBtn.isEnabled = it
            }, newPassword,confirmPass
        )


    }
}
