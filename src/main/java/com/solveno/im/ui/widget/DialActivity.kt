/*
 * A dial pad shown as a bottom sheet, where the user taps digits into a phone field and then
 * places either an in-app voice call or a call placed by the server. Each text change that forms a
 * mobile number starts a friend search. The voice button is shown only when the number belongs to
 * a registered account other than the current user. The voice button repeats that search, logs
 * into NIM and then starts an audio call, while the dial button sends the number to voipCall. The
 * notice button loads the app configs and shows the "voipBean" description in a popup above
 * itself.
 */
package com.solveno.im.ui.widget

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.solveno.im.BaseRequestModel
import com.solveno.im.GetAppConfigResponse
import com.solveno.im.SolvenoApplication
import com.solveno.im.R
import com.solveno.im.SearchFriends
import com.solveno.im.SearchFriendsResponse
import com.solveno.im.VOIPCall
import com.solveno.im.VOIPCallResponse
import com.solveno.im.data.HTTPCallback
import com.solveno.im.data.NetworkException
import com.solveno.im.data.mainCompose
import com.solveno.im.data.userService
import com.solveno.im.ui.user.UserCache
import com.solveno.im.utils.FormatUtils
import com.solveno.im.utils.ToastUtils
import com.solveno.im.utils.Utils
import com.netease.nim.demo.NimApplication
import com.netease.nimlib.sdk.auth.LoginInfo
import kotlinx.android.synthetic.main.activity_dial2.*

class DialActivity : AppCompatActivity() {

    // Does nothing unless the number passes isMobileNum; otherwise it looks the number up and sets
    // the voice button's visibility from the first account returned. The error callback is empty,
    // so on a failed request the button keeps its last visibility.
    fun checkRegisterFriend(number: String) {
        if (!FormatUtils.isMobileNum(number))
            return

        userService().searchFriends(SearchFriends(number, 0)).compose(mainCompose())
                .subscribe(object : HTTPCallback<SearchFriendsResponse>(callback@{ res ->
                    // A reply for a number that is no longer in the field is ignored.
                    if (phoneNumber.text.toString() != number)
                        return@callback
                    val response = res.body()
                    if(response!=null&&!response.accounts.isNullOrEmpty()){
                        // The ids are compared as strings, so a null id becomes "null" and never
                        // matches the current user, which leaves the voice button visible.
                        if(UserCache.userId != response.accounts?.get(0)?.id.toString()){
                            dialog_dial_voice.visibility = View.VISIBLE
                        }else {
                            dialog_dial_voice.visibility = View.INVISIBLE
                        }
                    }else{
                        // A missing body or an empty account list means the number is not
                        // registered, so voice calling is hidden.
                        dialog_dial_voice.visibility = View.INVISIBLE
                    }

                }, {

                }) {
                })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dial2)
        // The window takes the full display width and sits at the bottom, with the dialog_pop_anim
        // animation.
        window.attributes.width = SolvenoApplication.getContext().resources.displayMetrics.widthPixels
        window.setGravity(Gravity.BOTTOM)
        window.setWindowAnimations(R.style.dialog_pop_anim)

        dial_notice.setOnClickListener {
            userService().getAppConfigs(BaseRequestModel()).compose(mainCompose())
                    .subscribe(object : HTTPCallback<GetAppConfigResponse>({ res ->
                        res.body()?.confs?.forEach {
                            it?.apply {
                                // Only config entries named "voipBean" are used, and each one
                                // whose name matches opens its own popup showing its descr.
                                if (name == "voipBean") {
                                    var str = descr
                                    var window = PopupWindow(LayoutInflater.from(this@DialActivity).inflate(R.layout.dial_popup, null), Utils.dp2px(145f), Utils.dp2px(59f))
                                    window.isOutsideTouchable = true
                                    window.isFocusable = true
                                    window.contentView.findViewById<View>(R.id.beanNotice).apply { (this as TextView).text = str }
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        var location = IntArray(2)
                                        dial_notice.getLocationInWindow(location)
                                        // The popup is 145dp wide, so subtracting 72.5dp and
                                        // adding half the button width centres it on the button.
                                        // For example, a 100px button at x=300 at density 2 gives
                                        // 300-145+50=205, and the popup spans 205 to 495 around
                                        // the button's centre at 350. Subtracting 64dp lifts it
                                        // 5dp above its own 59dp height.
                                        window.showAtLocation(this@DialActivity.window.decorView, Gravity.NO_GRAVITY, location[0] - Utils.dp2px(72.5f) + dial_notice.width / 2, location[1] - Utils.dp2px(64f))
                                    } else {
                                        // Below API 24 the popup simply drops down under the
                                        // button.
                                        window.showAsDropDown(dial_notice)
                                    }
                                }
                            }
                        }
                    }, { ToastUtils.showTast(it.message) }) {
                    })
        }
        // Tapping the mask around the pad closes the screen.
        mask.setOnClickListener {
            this@DialActivity.finish()
        }
        // Digits may only be appended while fewer than 11 have been entered
        fun checkPhone(): Boolean {
            // The limit applies only to the digit buttons below, which are the only callers.
            if (phoneNumber.text.length < 11)
                return true
            return false
        }
        phoneNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Runs on every append or delete. A non-mobile value hides the voice button at once,
            // and a mobile value starts a search whose reply is dropped if the field has changed
            // by the time it arrives.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (FormatUtils.isMobileNum(s.toString()))
                    checkRegisterFriend(s.toString())
                else dialog_dial_voice.visibility = View.INVISIBLE

            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        dialog_1.setOnClickListener {
            if (checkPhone())
                // Each digit button rebuilds the text with one more digit, which fires
                // onTextChanged above.
                phoneNumber.text = "${phoneNumber.text}1"
        }
        dialog_2.setOnClickListener {
            if (checkPhone())
                phoneNumber.text = "${phoneNumber.text}2"
        }
        dialog_3.setOnClickListener {
            if (checkPhone())
                phoneNumber.text = "${phoneNumber.text}3"
        }
        dialog_4.setOnClickListener {
            if (checkPhone())
                phoneNumber.text = "${phoneNumber.text}4"
        }
        dialog_5.setOnClickListener {
            if (checkPhone())
                phoneNumber.text = "${phoneNumber.text}5"
        }
        dialog_6.setOnClickListener {
            if (checkPhone())
                phoneNumber.text = "${phoneNumber.text}6"
        }
        dialog_7.setOnClickListener {
            if (checkPhone())
                phoneNumber.text = "${phoneNumber.text}7"
        }
        dialog_8.setOnClickListener {
            if (checkPhone())
                phoneNumber.text = "${phoneNumber.text}8"
        }
        dialog_9.setOnClickListener {
            if (checkPhone())
                phoneNumber.text = "${phoneNumber.text}9"
        }
        dialog_0.setOnClickListener {
            if (checkPhone())
                phoneNumber.text = "${phoneNumber.text}0"
        }
        delete.setOnClickListener {
            // Drops the last character. The empty check keeps the subSequence end from going
            // negative.
            if (phoneNumber.text.isNotEmpty())
                phoneNumber.text = phoneNumber.text.subSequence(0, phoneNumber.text.length - 1)
        }
        dialog_dial_voice.setOnClickListener {
            // Format and own-number checks run locally, before the loading indicator or any
            // request.
            val number = phoneNumber.text.toString()
            if(!FormatUtils.isMobileNum(number)){
                ToastUtils.showTast("手机号格式不正确")
                return@setOnClickListener
            }
            if(number == UserCache.userPhone){
                ToastUtils.showTast("不能拨打给自己")
                return@setOnClickListener
            }
            DialogUtils.showLoading(this)
            // The search is repeated instead of relying on the button's visibility, so the callee
            // is always the first account in this fresh reply.
            userService().searchFriends(SearchFriends(number, 0)).compose(mainCompose())
                    .subscribe(object : HTTPCallback<SearchFriendsResponse>({ res ->
                        val response = res.body()
                        if(response!=null&&!response.accounts.isNullOrEmpty()){
                            // Catches a number that differs from the cached userPhone but still
                            // resolves to the current user's id. The loading indicator is hidden
                            // on this path too.
                            if(UserCache.userId == response.accounts?.get(0)?.id.toString()){
                                ToastUtils.showTast("不能拨打给自己")
                                DialogUtils.hideLoading()
                            }else {
                                // The NIM login must succeed before startAudioVideoCall is called.
                                // The callee's id and nick are read again from the same search
                                // reply.
                                SolvenoApplication.startNIMLogin(object : NimApplication.NIMCallback{
                                    override fun onSuccess(myUser: LoginInfo?, toUser: LoginInfo?) {
                                        DialogUtils.hideLoading()
                                        NimApplication.startAudioVideoCall(this@DialActivity,res.body()?.accounts?.get(0)?.id.toString(),res.body()?.accounts?.get(0)?.nick,false)
                                    }

                                    override fun onFailed(code: Int) {
                                        DialogUtils.hideLoading()
                                        // On a login failure the loading indicator is cleared and
                                        // the failure code is shown to the user.
                                        ToastUtils.showTast("请求失败：$code")
                                    }

                                })
                            }
                        }else{
                            DialogUtils.hideLoading()
                            ToastUtils.showTast("该手机号未注册")
                        }

                    }, {
                        DialogUtils.hideLoading()
                        ToastUtils.showTast(it.message)
                    }) {
                    })

        }
        dialog_dial.setOnClickListener {
            val number = phoneNumber.text.toString()
            if(!FormatUtils.isMobileNum(number)){
                ToastUtils.showTast("手机号格式不正确")
                return@setOnClickListener
            }
            if(number == UserCache.userPhone){
                ToastUtils.showTast("不能拨打给自己")
                return@setOnClickListener
            }
            DialogUtils.showLoading(this)
                    // Sends the number to voipCall. The loading indicator is hidden first on both
                    // the success and error paths.
                    userService().voipCall(VOIPCall(number)).compose(mainCompose()).subscribe(object : HTTPCallback<VOIPCallResponse>({res ->
                        DialogUtils.hideLoading()
                        val response = res.body()
                        // Any result other than 0 counts as a failure. A null body also takes this
                        // branch, because null != 0.
                        if(response?.result != 0){
                            ToastUtils.showTast("拨打失败" + res.body()?.msg)
                        }else {
                            // On success the server's msg is shown in a custom toast view built by
                            // ToastUtils.
                            var toast = Toast.makeText(SolvenoApplication.getContext(), res.body()?.msg!!, Toast.LENGTH_SHORT)
                            toast.view = ToastUtils.getToastTextView(SolvenoApplication.getContext(),res.body()?.msg!!)
                            toast.show()
                        }
                    }, {
                        DialogUtils.hideLoading()
                        // A NetworkException shows its status message in a dialog the user must
                        // dismiss. Any other error appears as a toast.
                        if(it is NetworkException){
                            var dialog = AlertDialog.Builder(this)
                            dialog.setMessage(it.status.message).setPositiveButton("知道了", null).create().show()
                        }else{
                            ToastUtils.showTast(it.message)
                        }
                    }){})
        }
    }

    companion object {
        /**
         * A null activity starts nothing. Otherwise the screen opens with the push_bottom_in
         * entrance paired with anim_window_none.
         */
        fun startFrom(context: Activity?) {
            context?.apply {
                val intent = Intent(context, DialActivity::class.java)
                startActivity(intent)
                context.overridePendingTransition(R.anim.push_bottom_in, R.anim.anim_window_none)
            }
        }
    }
}
