/*
 * Settings screen for the app lock, plus companion-object flags that decide when
 * LockScreenActivity is launched over other activities. The flags live in the companion object, so
 * they are shared by the whole process and read by any activity that calls show or
 * showLockScreenIfNeed. The settings screen only flips values in UserCache and then redraws.
 * changState redraws the layout from the stored values, and onResume repeats it so the screen
 * picks up changes made in SettingPassWordActivity.
 */
package com.solveno.im.ui.lockscreen

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.solveno.im.R
import com.solveno.im.ui.BaseActivity
import com.solveno.im.ui.login.H5Activity
import com.solveno.im.ui.main.SplashActivity
import com.solveno.im.ui.user.TypeSettingActivity
import com.solveno.im.ui.user.UserCache
import com.solveno.im.utils.GsMangerUtils
import com.nestia.biometriclib.BiometricPromptManager
import kotlinx.android.synthetic.main.activity_lock_screen_setting.*

class LockScreenSettingActivity : BaseActivity() {

    companion object {
        var showTag = false
        var resetFlag = false
            /**
             * Renaming the JVM setter avoids a clash with the setResetFlag function below, which
             * would otherwise compile to the same JVM signature.
             */
            @JvmName("updateResetFlag") set

        /** Kotlin callers set the flag through this call. */
        fun setResetFlag(flag: Boolean) {
            resetFlag = flag
        }
        var isbackstage = false// 标记是否再后台   如果再后台返回就重新加载锁屏页面 为true  打开锁屏页面为false  解锁页面为false
        var lockeding = false//是否在解锁页面  如果是解锁页面就进行检测 为ture  打开锁屏页面为false  解锁页面为false
        /**
         * 进入后台的时间
         * -1 代表此时没有进入后台
         */
        var entryBackTime: Long = -1

        /**
         * 清除重置标记
         */
        fun recordEntryBackTime() {
            resetFlag = false
        }

        /**
         * Launches the lock only when a password or no-password lock is on, the user is logged in,
         * and the caller is neither the lock screen nor the splash screen. Setting resetFlag marks
         * the lock as already pending, and clearing isbackstage stops a second launch on the next
         * check.
         */
        fun show(activity: Activity) {
            showTag = UserCache.isPassWordLockScreenOpen() || UserCache.isNoPassWordLockScreenOpen()
            if (showTag && UserCache.isLogin() && activity !is LockScreenActivity && activity !is SplashActivity) {
                resetFlag = true
                activity.startActivity(Intent(activity, LockScreenActivity::class.java))
                isbackstage = false
            }
        }

        /**
         * Returns true when the lock was just launched or is already pending. The checks run in
         * order: lockeding launches it; resetFlag returns true without launching, because show
         * already started it; isbackstage launches it. If all three are false, the result is
         * false.
         */
        fun showLockScreenIfNeed(activity: Activity): Boolean {
            showTag = UserCache.isPassWordLockScreenOpen() || UserCache.isNoPassWordLockScreenOpen()
            if (showTag && UserCache.isLogin() && activity !is LockScreenActivity && activity !is SplashActivity) {
                if (lockeding) {
                    // show re-checks the same conditions, so this always launches.
                    show(activity)
                    return true
                }
                if (resetFlag) {
                    return true
                }
                if (isbackstage) {
                    show(activity)
                    return true
                }
            }
            return false
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lock_screen_setting)
        GsMangerUtils.onEvent(GsMangerUtils.VIEW_LOCK)
        // The password switch is not set here; onResume sets it on every return.
        startSwitch.isChecked = UserCache.isLockScreenOpen()
        LockSwitch.isChecked = UserCache.isNoPassWordLockScreenOpen()

        startSwitch.setOnClickListener {
            // The toggle is saved but changState is not called, because this setting does not
            // affect any visibility handled there.
            UserCache.updateLockScreenOpen(UserCache.isLockScreenOpen().not())
        }

        passwordLockSwitch.setOnClickListener {
            // With no stored password, the switch opens SettingPassWordActivity instead of
            // toggling, and that activity turns the password lock on when it succeeds.
            if (TextUtils.isEmpty(UserCache.getLockScreenPassWord()).not()) {
                if (UserCache.isPassWordLockScreenOpen()) {
                    GsMangerUtils.onEvent(GsMangerUtils.BTN_LOCK_SET, "set", "off")
                } else {
                    GsMangerUtils.onEvent(GsMangerUtils.BTN_LOCK_SET, "set", "on")
                }
                UserCache.updatePassWordLockScreenOpen(UserCache.isPassWordLockScreenOpen().not())
            } else {
                val intent = Intent(this@LockScreenSettingActivity, SettingPassWordActivity::class.java)
                startActivity(intent)
            }
            // This runs before any password is saved; onResume redraws again after
            // SettingPassWordActivity closes.
            changState()
        }

        LockSwitch.setOnClickListener {
            if (UserCache.isNoPassWordLockScreenOpen()) {
                GsMangerUtils.onEvent(GsMangerUtils.BTN_LOCK_PIC_SHOW, "set", "off")
            } else {
                GsMangerUtils.onEvent(GsMangerUtils.BTN_LOCK_PIC_SHOW, "set", "on")
            }
            UserCache.updateNoPassWordLockScreenOpen(UserCache.isNoPassWordLockScreenOpen().not())
            changState()
        }

        passwordSettingLayout.setOnClickListener {
            val intent = Intent(this@LockScreenSettingActivity, SettingPassWordActivity::class.java)
            startActivity(intent)
        }

        typeRLayout.setOnClickListener {
            startActivity(Intent(this@LockScreenSettingActivity,TypeSettingActivity::class.java))
        }

        course.setOnClickListener {
            H5Activity.startFrom(this@LockScreenSettingActivity,"http://www.lockguide.example/lockscreenguide.html")
        }
    }

    override fun onResume() {
        super.onResume()
        passwordLockSwitch.isChecked = UserCache.isPassWordLockScreenOpen()
        changState()
    }

    private fun changState() {
        // The password rows and the no-password rows are mutually exclusive: exactly one group is
        // visible.
        if (UserCache.isPassWordLockScreenOpen()) {
            passwordSettingLayout.visibility = View.VISIBLE
            passwordSettingView.visibility = View.VISIBLE
            lock_ll.visibility = View.VISIBLE
            LockLayout.visibility = View.GONE
            SettingView.visibility = View.GONE
        } else {
            passwordSettingLayout.visibility = View.GONE
            passwordSettingView.visibility = View.GONE
            lock_ll.visibility = View.GONE
            LockLayout.visibility = View.VISIBLE
            SettingView.visibility = View.VISIBLE
        }

       // The biometric row follows device capability only, whatever lock mode is chosen.
       if(BiometricPromptManager.from(this).isBiometricPromptEnable()){
           notifyOpenLayout.visibility = View.VISIBLE
       }else{
           notifyOpenLayout.visibility = View.GONE
       }

        userType.text = UserCache.getStrType()
    }
}
