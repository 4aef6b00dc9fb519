package com.solveno.im.ui.lockscreen

import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.orhanobut.hawk.Hawk
import com.solveno.im.AccountUserInfo
import com.solveno.im.data.Keys
import com.solveno.im.data.RefreshChatList
import com.solveno.im.ui.BaseActivity
import com.solveno.im.ui.chat.MessageCenter
import com.solveno.im.ui.user.UserCache
import java.io.File
import java.io.FileFilter
import org.greenrobot.eventbus.EventBus

/**
 * The app's lock screen over the downloaded wallpaper. With the password lock on, the entered
 * password decides what opens: the lock password the public chats (unlockState 1), the
 * private-space password the private ones (2), and the SOS password wipes the private chats and
 * opens the public ones. Without it a tap unlocks. Back cannot leave it: the app goes to the
 * background instead.
 */
class LockScreenActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LockScreenSettingActivity.lockeding = true
        val root = FrameLayout(this)
        root.addView(ImageView(this).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            newestWallpaper()?.let { setImageBitmap(BitmapFactory.decodeFile(it.path)) }
        })
        if (UserCache.isPassWordLockScreenOpen() && !TextUtils.isEmpty(UserCache.getLockScreenPassWord())) {
            val passWordView = PassWordView(this)
            passWordView.setOnFinishInput(object : OnPasswordInputFinish {
                override fun inputFinish() {
                    check(passWordView)
                }

                override fun outfo() {
                    moveTaskToBack(true)
                }
            })
            root.addView(passWordView)
        } else {
            root.addView(TextView(this).apply {
                text = "点击解锁"
                gravity = Gravity.CENTER
                setOnClickListener { unlock(1) }
            }, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        }
        setContentView(root)
    }

    private fun check(view: PassWordView) {
        val password = view.strPassword
        val info = Hawk.get<AccountUserInfo>(Keys.USER_CENTER_INFO.toString())
        when {
            password == UserCache.getLockScreenPassWord() -> unlock(1)
            !TextUtils.isEmpty(info?.privacyPwd) && password == info?.privacyPwd -> unlock(2)
            !TextUtils.isEmpty(info?.sosPwd) && password == info?.sosPwd -> {
                MessageCenter.DeletePrivacyChatList()
                unlock(1)
            }
            else -> {
                view.setTips("密码错误，请重新输入")
                view.currentIndex = -1
                view.change()
            }
        }
    }

    private fun unlock(state: Int) {
        UserCache.updateUnlockState(state)
        LockScreenSettingActivity.lockeding = false
        LockScreenSettingActivity.isbackstage = false
        // the chat list reloads for the space the password opened
        EventBus.getDefault().post(RefreshChatList())
        finish()
    }

    /** The wallpaper TypeSettingActivity saved last, if any. */
    private fun newestWallpaper(): File? {
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "solvenoDown")
        return dir.listFiles(FileFilter { it.name.endsWith(".jpg") })?.maxByOrNull { it.lastModified() }
    }

    override fun onBackPressed() {
        moveTaskToBack(true)
    }
}
