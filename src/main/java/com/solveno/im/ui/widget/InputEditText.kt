/*
 * Builds its two children in code inside the constructor and keeps all later state in fields. A
 * click on the button runs sendCode, a successful request starts the CountDownTimer, and the
 * timer's finish enables the button again. verifyCodeEnable and counting together decide whether
 * the button can be pressed, and each path that enables it again checks the stored flag. The text
 * property and setTextWatcher read the same EditText the constructor created.
 */
package com.solveno.im.ui.widget

import android.content.Context
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.solveno.im.AccountVerCode
import com.solveno.im.data.HTTPCallback
import com.solveno.im.data.mainCompose
import com.solveno.im.data.userService
import com.solveno.im.utils.ToastUtils

/**
 * Input row of the login and account screens: an EditText (android:hint and android:inputType are
 * taken from the layout) and, once setVerifyCodeEnable is called, a "获取验证码" button that asks
 * the server to send an SMS code to the phone set with setPhoneNumber and then counts down 60 s
 * before it can be used again.
 */
class InputEditText : LinearLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // Only the two framework attributes are read, by index in this array: 0 is the hint and 1
        // the input type, which falls back to plain text when the layout gives none.
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.hint, android.R.attr.inputType))
        val hint = a.getText(0)
        val inputType = a.getInt(1, InputType.TYPE_CLASS_TEXT)
        a.recycle()
        editView = EditText(context).apply {
            this.hint = hint
            setSingleLine() // before the input type: set after it, it would undo a password's masking
            this.inputType = inputType
            background = null
        }
        // Zero width with weight 1 lets the field take all the width the code button leaves.
        addView(editView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        codeView = TextView(context).apply {
            text = CODE_TEXT
            // Hidden and disabled until setVerifyCodeEnable is called.
            visibility = View.GONE
            isEnabled = false
            setOnClickListener { sendCode() }
        }
        addView(codeView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    var editView: EditText? = null
        private set
    private lateinit var codeView: TextView
    private var phoneNumber = ""
    private var verifyCodeEnable = false
    private var counting = false
    private var timer: CountDownTimer? = null

    val text: String
        get() = editView?.text?.toString() ?: ""

    fun setTextWatcher(watcher: (String) -> Unit) {
        editView?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                watcher(s?.toString() ?: "")
            }
        })
    }

    fun setPhoneNumber(phone: String) {
        phoneNumber = phone
    }

    /** Shows the code button; it can be pressed while enabled and no countdown runs. */
    fun setVerifyCodeEnable(enable: Boolean) {
        verifyCodeEnable = enable
        codeView.visibility = View.VISIBLE
        // A call made during a countdown keeps the button disabled; onFinish applies the stored
        // flag later.
        codeView.isEnabled = enable && !counting
    }

    private fun sendCode() {
        if (!verifyCodeEnable || counting) return
        // Disabled before the request, so a second tap cannot send another request while the first
        // is pending.
        codeView.isEnabled = false
        userService().verificationCode(AccountVerCode(phoneNumber))
                .compose(mainCompose())
                .subscribe(HTTPCallback({
                    ToastUtils.showTast("验证码已发送")
                    startCountDown()
                }, {
                    ToastUtils.showTast("获取验证码失败：${it.message}")
                    // On failure no countdown starts, so the button becomes usable again if codes
                    // are still enabled.
                    codeView.isEnabled = verifyCodeEnable
                }))
    }

    private fun startCountDown() {
        counting = true
        timer = object : CountDownTimer(COUNT_DOWN_MS, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Rounds the remaining time up to whole seconds: 59,400 ms shows 60s, and 1,200 ms
                // shows 2s.
                codeView.text = "${(millisUntilFinished + 999) / 1000}s"
            }

            override fun onFinish() {
                counting = false
                codeView.text = RESEND_TEXT
                codeView.isEnabled = verifyCodeEnable
            }
        }.start()
    }

    override fun onDetachedFromWindow() {
        // Stops the ticks once the view leaves the window, so the timer no longer writes into this
        // view.
        timer?.cancel()
        super.onDetachedFromWindow()
    }

    companion object {
        private const val CODE_TEXT = "获取验证码"
        private const val RESEND_TEXT = "重新获取"
        private const val COUNT_DOWN_MS = 60_000L
    }
}
