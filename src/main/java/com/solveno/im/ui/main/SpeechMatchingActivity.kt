/*
 * Runs voice matching as a polling loop: tapping the button sets matching and calls doMatch, which
 * asks the server once and, with no result, schedules itself again through the retry runnable
 * three seconds later. A hit ends the loop and logs in to NIM before placing the audio call. A
 * failure, a second tap or leaving the screen goes through stopMatch, which cancels the pending
 * retry and tells the server to exit matching. matchGen counts stops so that replies to requests
 * sent before a stop are dropped.
 */
package com.solveno.im.ui.main

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.solveno.im.BaseRequestModel
import com.solveno.im.BaseResponseModel
import com.solveno.im.R
import com.solveno.im.SolvenoApplication
import com.solveno.im.data.HTTPCallback
import com.solveno.im.data.SpeechClose
import com.solveno.im.data.mainCompose
import com.solveno.im.data.userService
import com.solveno.im.domatchModel
import com.solveno.im.ui.BaseActivity
import com.solveno.im.ui.user.UserCache
import com.solveno.im.utils.ToastUtils
import com.netease.nim.demo.NimApplication
import com.netease.nimlib.sdk.auth.LoginInfo
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 语音匹配: 选择对方性别后开始匹配, 匹配到就发起语音通话; 离开页面时退出匹配
 */
class SpeechMatchingActivity : BaseActivity() {

    private val sexNames = listOf("不限", "男", "女")
    private val handler = Handler(Looper.getMainLooper())
    private var matching = false
    /**
     * Example: start (gen 0), cancel (gen 1), start again; a late reply to the first request still
     * carries gen 0 and is ignored, so it can neither place a call nor start a second retry chain.
     */
    private var matchGen = 0
    /**
     * One fixed instance, so removeCallbacks in stopMatch cancels exactly the retry that
     * postDelayed queued.
     */
    private val retry = Runnable { doMatch() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_speech_matching)
        // Registered so the call screen's SpeechClose closes this screen once a call is up.
        EventBus.getDefault().register(this)

        val sexView = findViewById<TextView>(R.id.targetSex)
        sexView.text = sexNames[targetSex()]
        sexView.setOnClickListener {
            // Cycles 0, 1, 2, back to 0 and saves it; the next doMatch request sends the new
            // value.
            UserCache.updateSpeechSex((targetSex() + 1) % sexNames.size)
            sexView.text = sexNames[targetSex()]
        }
        findViewById<TextView>(R.id.back).setOnClickListener { finish() }
        findViewById<AppCompatButton>(R.id.match).setOnClickListener {
            if (matching) {
                stopMatch()
            } else {
                matching = true
                findViewById<AppCompatButton>(R.id.match).text = "取消匹配"
                doMatch()
            }
        }

        userService().getLeftCount(BaseRequestModel()).compose(mainCompose()).subscribe(HTTPCallback({
            it.body()?.let { count ->
                findViewById<TextView>(R.id.leftCount).text = "今日剩余${count.leftCount}次, ${count.onlineCount}人在线"
            }
        }, {
            processError(it)
        }))
    }

    /**
     * Saved choice: 0 any, 1 male, 2 female; a value never saved counts as any.
     */
    private fun targetSex(): Int = UserCache.getSpeechSex().let { if (it in sexNames.indices) it else 0 }

    /**
     * Asks once; without a result it asks again after 3 s while matching is on.
     */
    private fun doMatch() {
        if (!matching) return
        val gen = matchGen
        userService().domatch(domatchModel(targetSex())).compose(mainCompose()).subscribe(HTTPCallback({
            val body = it.body()
            // matching alone can't tell an old reply from a new one once matching was restarted;
            // the generation check can.
            if (!matching || gen != matchGen) {
                return@HTTPCallback
            }
            if (body != null && body.haveResult == 1) {
                startCall(body.result.targetUid.toString(), body.result.targetNick, body.result.relationId)
            } else {
                handler.postDelayed(retry, 3000)
            }
        }, {
            // A stale failure is ignored; a current one stops matching, which sends exitMatch
            // while matching was on, and shows the error.
            if (gen != matchGen) return@HTTPCallback
            stopMatch()
            ToastUtils.showTast("匹配失败：${it.message}")
        }))
    }

    private fun startCall(account: String, nick: String, relationId: Int) {
        // Cleared before the NIM login so later stopMatch calls, on login failure or in onDestroy,
        // skip exitMatch; no retry is pending because a hit schedules none.
        matching = false
        SolvenoApplication.startNIMLogin(object : NimApplication.NIMCallback {
            override fun onSuccess(param1: LoginInfo?, param2: LoginInfo?) {
                NimApplication.startAudioVideoCall(this@SpeechMatchingActivity, account, nick, false, relationId)
            }

            override fun onFailed(code: Int) {
                ToastUtils.showTast("请求失败：$code")
                stopMatch()
            }
        })
    }

    private fun stopMatch() {
        val wasMatching = matching
        matching = false
        matchGen++
        handler.removeCallbacks(retry)
        findViewById<AppCompatButton>(R.id.match).text = "开始匹配"
        // Only a running match is exited on the server; its reply is ignored either way.
        if (wasMatching) {
            userService().exitMatch(BaseRequestModel()).compose(mainCompose())
                .subscribe(HTTPCallback<BaseResponseModel>({}, {}))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSpeechClose(event: SpeechClose) {
        finish()
    }

    override fun onDestroy() {
        // Runs before unregistering so leaving mid-match cancels the retry and exits matching on
        // the server.
        stopMatch()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
