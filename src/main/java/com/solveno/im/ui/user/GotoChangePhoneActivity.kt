/*
 * Lets the user replace the phone number on their account. The button is enabled only while
 * inputTextNonEmpty and checkBoxChecked are both true; the empty-check callback and the userManual
 * toggle each update one flag and re-run checkRegisterBtn. On a tap, the phone format is checked,
 * the request goes through userService().resetPhone, and on success the number is saved to
 * UserCache and the screen closes.
 */
package com.solveno.im.ui.user

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatButton
import com.solveno.im.AccountResetPhoneImage
import com.solveno.im.BaseResponseModel
import com.solveno.im.R
import com.solveno.im.data.HTTPCallback
import com.solveno.im.data.mainCompose
import com.solveno.im.data.userService
import com.solveno.im.ui.BaseActivity
import com.solveno.im.ui.widget.DialogUtils
import com.solveno.im.ui.widget.InputEditText
import com.solveno.im.utils.FormatUtils
import com.solveno.im.utils.ToastUtils
import com.solveno.im.utils.ViewUtils

class GotoChangePhoneActivity : BaseActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_goto_change_phone)

        userManualView = findViewById(R.id.userManual)

        checkBoxVew = findViewById(R.id.checkbox)

        findViewById<AppCompatButton>(R.id.registerBtn).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(p0: View) {
                // An invalid phone makes this check return false, so no request is sent and the
                // loading dialog never opens.
                if (!ViewUtils.editCheckAndToast(
                        Pair(
                            findViewById<InputEditText>(R.id.editPhone),
                            ViewUtils.CHECK_FOR_MOBILE
                        )
                    )
                ) return

                DialogUtils.showLoading(this@GotoChangePhoneActivity)
                userService().resetPhone(
                    AccountResetPhoneImage(
                        findViewById<InputEditText>(R.id.editPhone).text,
                        findViewById<InputEditText>(R.id.editPass).text
                    )
                ).compose(mainCompose()).subscribe(
                    HTTPCallback<BaseResponseModel>({
                        // The phone is read from the field again when the response arrives, and
                        // the cache is updated before finish().
                        UserCache.updateUserPhone(findViewById<InputEditText>(R.id.editPhone).text)
                        ToastUtils.showTast("更换手机号成功")
                        DialogUtils.hideLoading()
                        finish()
                    },
                        {
                            ToastUtils.showTast("更换手机号失败："+it.message)
                            // The loading dialog must be hidden on both paths; on failure the
                            // screen stays open so the user can try again.
                            DialogUtils.hideLoading()

                        })
                )
            }
        })


        // For example, with both fields filled but the toggle off, true && false keeps the button
        // disabled.
        val checkRegisterBtn: () -> Unit = {

            findViewById<AppCompatButton>(R.id.registerBtn).isEnabled = inputTextNonEmpty&&checkBoxChecked

        }

        userManualView?.setOnClickListener {
            // The flag and the checkbox image's selected state are flipped together so they stay
            // in step.
            checkBoxChecked = !checkBoxChecked
            checkBoxVew?.isSelected = checkBoxChecked
            checkRegisterBtn()
        }

        findViewById<InputEditText>(R.id.editPhone).setTextWatcher {
            findViewById<InputEditText>(R.id.editPass).setVerifyCodeEnable(
                FormatUtils.isMobileNum(
                    it
                )
            )


            findViewById<InputEditText>(R.id.editPass).setPhoneNumber(
                it
            )

        }

        checkBoxVew?.isSelected = true

        ViewUtils.editCheckEmpty(
            {
            inputTextNonEmpty = it
            checkRegisterBtn()
        }, findViewById(R.id.editPhone), findViewById(R.id.editPass))

        // Sets the initial state: with inputTextNonEmpty starting false, the button starts
        // disabled unless editCheckEmpty has already reported non-empty fields.
        checkRegisterBtn()

    }

    /**
     * Holds the last value that editCheckEmpty passed to its callback.
     */
    var inputTextNonEmpty:Boolean = false

    var userManualView:View?=null

    var checkBoxChecked:Boolean = true

    var checkBoxVew:ImageView? = null
}
