/*
 * Shows and edits the signed-in user's profile and account settings, keeping a working copy in
 * userCenterInfo that mirrors the Hawk entry under USER_CENTER_INFO. refreshUserInfo reloads that
 * copy from Hawk and paints the views from it. Every edit therefore follows one order: change the
 * server, change the copy, persist it with updateUserCenterInfo, then call refreshUserInfo. The
 * screen repaints on create, on resume and on each RefreshUserInfoMessage from EventBus, and it
 * fetches fresh info from the server once in onCreate.
 */
package com.solveno.im.ui.user

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.solveno.im.AccountLoginResponse
import com.solveno.im.AccountSetHeadImage
import com.solveno.im.AccountSetName
import com.solveno.im.AccountUserInfo
import com.solveno.im.BaseRequestModel
import com.solveno.im.BaseResponseModel
import com.solveno.im.CheckAppUpdateRequest
import com.solveno.im.CheckAppUpdateResponse
import com.solveno.im.R
import com.solveno.im.SetAccountOnOff
import com.solveno.im.data.FileUploader
import com.solveno.im.data.HTTPCallback
import com.solveno.im.data.Keys.STOP_UPLOAD_CONTACTS
import com.solveno.im.data.Keys.USER_CENTER_INFO
import com.solveno.im.data.Keys.USER_LOGIN_INFO
import com.solveno.im.data.RefreshUserInfoMessage
import com.solveno.im.data.UploadType
import com.solveno.im.data.mainCompose
import com.solveno.im.data.userService
import com.solveno.im.ui.BaseActivity
import com.solveno.im.ui.coins.CoinsMainActivity
import com.solveno.im.ui.coins.MyToolsActivity
import com.solveno.im.ui.lockscreen.LockScreenSettingActivity
import com.solveno.im.ui.login.H5Activity
import com.solveno.im.ui.widget.DialogUtils
import com.solveno.im.ui.widget.ImageUtils
import com.solveno.im.utils.GsMangerUtils
import com.solveno.im.utils.ToastUtils
import com.solveno.im.utils.Utils
import com.orhanobut.hawk.Hawk
import com.theartofdev.edmodo.cropper.CropImage

import kotlinx.android.synthetic.main.activity_user.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserActivity : BaseActivity() {
    companion object {
        /**
         * Both context calls are null-safe, so a null activity does nothing; the entry animation
         * pairs with the exit animation set in finish.
         */
        fun startFrom(context: Activity?) {
            context?.startActivity(Intent(context, UserActivity::class.java))
            context?.overridePendingTransition(R.anim.push_bottom_in, R.anim.anim_window_fade)
        }

        /**
         * The "show" extra is read in onCreate, where true opens the scan-code dialog as soon as
         * the screen is built.
         */
        fun startFrom(context: Activity?, showqr: Boolean) {
            if (context != null) {
                val intent = Intent(context, UserActivity::class.java)
                intent.putExtra("show", showqr)
                context.startActivity(intent)
                context.overridePendingTransition(R.anim.push_bottom_in, R.anim.anim_window_fade)
            }
        }
    }

    /**
     * Delivered on the main thread because refreshUserInfo touches views; the subscription lives
     * from onCreate until onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun update(event: RefreshUserInfoMessage) {
        refreshUserInfo()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Null until Hawk holds an entry or the server fetch succeeds; refreshUserInfo replaces it
     * from Hawk on every call, so edits not yet persisted are lost.
     */
    var userCenterInfo: AccountUserInfo? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user)
        GsMangerUtils.onEvent(GsMangerUtils.BTN_MYCENTER)
        EventBus.getDefault().register(this)
        if (intent.getBooleanExtra("show", false)) {
            DialogUtils.showChangeScanCodeDialog(this)
        }
        setDownFinishSwitch(true)
        userCenterInfo = Hawk.get(USER_CENTER_INFO.toString())
        userNameLayout.setOnClickListener { startActivity(Intent(this, UserInformationActivity::class.java)) }
        userWuyingLayout.setOnClickListener {
            // On success, updateUserCenterInfo must run before refreshUserInfo; otherwise the
            // reload from Hawk would discard the new username.
            DialogUtils.showEditDialog(this, "请输入无影号", userWuying.text.toString(), { newName ->
                run {
                    DialogUtils.showLoading(this)
                    userService().setUsername(AccountSetName(newName)).compose(mainCompose()).subscribe(HTTPCallback<BaseResponseModel>({
                        DialogUtils.hideLoading()
                        userCenterInfo?.username = newName
                        updateUserCenterInfo()
                        refreshUserInfo()
                    }, {

                        DialogUtils.hideLoading()
                        ToastUtils.showTast("修改无影号失败：${it.message}")
                    }))
                }
            })
        }
        selectPic.setOnClickListener {
            DialogUtils.showSelectHeadPicDialog(
                    this
            )
        }
        showScanView.setOnClickListener {
            DialogUtils.showChangeScanCodeDialog(
                    this
            )
        }
        QrLayout.setOnClickListener {
            DialogUtils.showChangeScanCodeDialog(
                    this
            )
        }
        collectionLayout.setOnClickListener { startActivity(Intent(this, CollectionActivity::class.java)) }
        clearDataLayout.setOnClickListener { DialogUtils.showClearDataDialog(this) }
        quit.setOnClickListener { DialogUtils.showQuitDialog(this) }
        addWay.setOnClickListener { startActivity(Intent(this, UserAddSettingActivity::class.java)) }
        notifyLayout.setOnClickListener {
            startActivity(Intent(this, NotificationSettingActivity::class.java))
        }
        passwordLayout.setOnClickListener { startActivity(Intent(this, ChangePasswordActivity::class.java)) }
        parallelspaceLayout.setOnClickListener { startActivity(Intent(this, ParallelSpaceActivity::class.java)) }
        lockList.setOnClickListener { startActivity(Intent(this, BlackListActivity::class.java)) }
        messageSetting.setOnClickListener { startActivity(Intent(this, MessageSettingActivity::class.java)) }
        phoneLayout.setOnClickListener {
            startActivity(
                    Intent(
                            this,
                            ChangePhoneActivity::class.java
                    )
            )
        }
        shareLayout.setOnClickListener {
            GsMangerUtils.onEvent(GsMangerUtils.VIEW_SHAREAPP)
            startActivity(Intent(this, InviteFriendActivity::class.java))
        }
        // The same version name is sent to checkUpdate below, so the label matches what the server
        // compares.
        currentVersion.text = "当前版本" + Utils.getVersionName(this)
        updateAppLayout.setOnClickListener {
            DialogUtils.showLoading(this)
            userService()
                    .checkUpdate(CheckAppUpdateRequest(Utils.getVersionName(this)))
                    .compose(mainCompose())
                    .subscribe(HTTPCallback<CheckAppUpdateResponse>({
                        DialogUtils.hideLoading()
                        // Only a needUpdate of exactly 0 counts as up to date; any other value
                        // opens the update prompt.
                        if (it.body()?.needUpdate == 0) {
                            ToastUtils.showTast("当前已是最新版本")
                        } else {
                            AlertDialog.Builder(this@UserActivity).setTitle("检查更新")
                                    .setMessage("发现新版本${it.body()?.version}, 是否需要更新？")
                                    .setNegativeButton("取消", { di, i ->
                                        di?.dismiss()
                                    }).setPositiveButton("立即更新", { di, i ->
                                        di?.dismiss()
                                        // A plain VIEW intent hands the returned url to whatever
                                        // app handles it, normally a browser.
                                        val intent = Intent("android.intent.action.VIEW")
                                        intent.data = Uri.parse(it.body()?.url)
                                        startActivity(intent)
                                    }).show()
                        }
                    }, {
                        DialogUtils.hideLoading()
                        ToastUtils.showTast("请求失败：${it.message}")
                    }))
        }

        // Runs once per screen creation; a failure is ignored and the screen keeps showing the
        // stored values.
        userService().getUserInfo(BaseRequestModel())
                .compose(mainCompose()).subscribe(HTTPCallback<AccountUserInfo>({
            // keep the locally stored labels on the fetched info
            val tags = Hawk.get<AccountUserInfo?>(USER_CENTER_INFO.toString())?.label
            userCenterInfo = it.body()
            if (tags != null) {
                userCenterInfo?.label = tags
            }
            updateUserCenterInfo()
            refreshUserInfo()
        }, {
            // do none
        }))
        // Paints the stored values at once, without waiting for the network reply above.
        refreshUserInfo()
        // This listener only shows a toast; updateUserCenterInfo replaces it once non-null info
        // exists, so it stays only while no info has loaded.
        strangerSwitch.setOnClickListener { ToastUtils.showTast("设置陌生人") }
        changeLogoLayout.setOnClickListener {
            startActivity(Intent(this, ChangeLogoActivity::class.java))
        }
        feedbackLayout.setOnClickListener {
            startActivity(Intent(this, FeedBackActivity::class.java))
        }
        coinsLayout.setOnClickListener {
            startActivity(Intent(this, CoinsMainActivity::class.java))
        }
        lockLayout.setOnClickListener {
            startActivity(Intent(this, LockScreenSettingActivity::class.java))
        }
        contactMeLayout.setOnClickListener {
            H5Activity.startFrom(this, "http://api.app.example/introduce.html")
        }
    }

    /**
     * Does nothing while userCenterInfo is null; otherwise it persists the copy and reinstalls the
     * listeners that depend on it, replacing the placeholder from onCreate.
     */
    fun updateUserCenterInfo() {
        userCenterInfo?.let {
            Hawk.put(USER_CENTER_INFO.toString(), userCenterInfo)
            // The server is changed first. The callback updates the stored value only on success,
            // so a failure leaves it unchanged, shows a toast and sets the switches back to it.
            fun setOnOff(operation: String, onoff: Int, callback: () -> Unit) {
                userService().accountOnOff(SetAccountOnOff(operation, onoff)).compose(mainCompose()).subscribe(HTTPCallback<BaseResponseModel>({
                    run {
                        callback()
                    }
                }, {
                    ToastUtils.showTast("设置失败")
                    // The tap has already flipped the switch; show the stored value again.
                    refreshUserInfo()
                }))

            }
            // The next value is computed from the stored copy, not from the switch: stranger 1
            // gives 0, and 0 or null gives 1.
            strangerSwitch.setOnClickListener { _ ->
                val nextValue = if (userCenterInfo?.stranger == 1) 0 else 1
                setOnOff("stranger", nextValue) {
                    userCenterInfo?.stranger = nextValue
                    // Only Hawk is written here; the view already shows the new state because the
                    // tap flipped it.
                    Hawk.put(USER_CENTER_INFO.toString(), userCenterInfo)
                }
            }
            donotCallSwitch.setOnClickListener { _ ->
                val nextValue = if (userCenterInfo?.voip == 1) 0 else 1
                setOnOff("voip", nextValue) {
                    userCenterInfo?.voip = nextValue
                    Hawk.put(USER_CENTER_INFO.toString(), userCenterInfo)
                }
            }
            // Set here as well as in refreshUserInfo, so the count stays current after a fetch or
            // save.
            myBeans.text = "${UserCache.beans}"
            myBeansLayout.setOnClickListener {
                startActivity(Intent(this, CoinsMainActivity::class.java))
            }
            myToolsLayout.setOnClickListener {
                startActivity(Intent(this, MyToolsActivity::class.java))
            }
        }
    }

    /**
     * Login info is painted first as a fallback; when center info exists, its fields overwrite the
     * same views.
     */
    fun refreshUserInfo() {
        // Reloading here makes Hawk the source of truth, so changes saved by other screens appear
        // on resume.
        userCenterInfo = Hawk.get(USER_CENTER_INFO.toString())
        val loginInfo = Hawk.get<AccountLoginResponse>(USER_LOGIN_INFO.toString())
        if (loginInfo != null) {
            name.text = loginInfo.nick
            idd.text = "无影号:" + loginInfo.username
            ImageUtils.circle(this, loginInfo.headImg, avatarView)
            ImageUtils.circle(this, loginInfo.headImg, showScanView)
        }
        myBeans.text = "${UserCache.beans}"
        userCenterInfo?.let {
            name.text = it.nick
            idd.text = "无影号:" + it.username
            ImageUtils.circle(this, it.headImg, avatarView)
            ImageUtils.circle(this, it.headImg, showScanView)
            userName.text = it.nick
            userWuying.text = it.username
            phoneView.text = it.phone
            strangerSwitch.isChecked = it.stranger == 1
            donotCallSwitch.isChecked = it.voip == 1
            // Any value besides 0 and 1 falls into the last label.
            notifyDesc.text = when (it.notify) {
                0 -> "关闭"
                1 -> "开启"
                else -> {
                    "22点以前"
                }
            }
        }

        // A missing flag counts as false, so the switch starts checked until the flag is stored as
        // true.
        contactsSwitch.isChecked = Hawk.get<Boolean>(STOP_UPLOAD_CONTACTS.toString()) != true
        // Each tap flips the stored flag, treating a missing one as false (missing becomes true);
        // the listener is re-set on every refresh, and only the latest one stays.
        contactsSwitch.setOnClickListener {
            Hawk.put(
                    STOP_UPLOAD_CONTACTS.toString(),
                    !(Hawk.get<Boolean>(STOP_UPLOAD_CONTACTS.toString()) == true)
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The crop result is used only when its first part is true and its second part, the image
        // location, is present.
        val result = CropImage.onActivityResult(requestCode, resultCode, data)
        if (result?.first == true) {
            if (result.second != null) {
                DialogUtils.showLoading(this)
                FileUploader.upload(
                        UploadType.UPLOAD_PIC,
                        Uri.parse(result?.second.toString()).path
                ) { url ->
                    if (url.isNotEmpty()) {
                        userService().setHeadImg(AccountSetHeadImage(url)).compose(mainCompose()).subscribe(HTTPCallback<BaseResponseModel>({
                            DialogUtils.hideLoading()
                            // Same order as the username edit: update the copy, persist it, then
                            // repaint.
                            userCenterInfo?.headImg = url
                            updateUserCenterInfo()
                            refreshUserInfo()
                        }, {
                            // On a server failure only the spinner is hidden; the old avatar stays
                            // in the copy and in Hawk.
                            DialogUtils.hideLoading()
                        }))
                    } else {
                        DialogUtils.hideLoading()
                        ToastUtils.showTast("上传头像失败")
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Repaints on every return to the screen, picking up edits saved by the settings screens
        // it opens.
        refreshUserInfo()
    }

    override fun finish() {
        super.finish()
        // Reverse of the entry animation used in startFrom, so the screen slides back down.
        overridePendingTransition(R.anim.anim_window_fade_in, R.anim.push_bottom_out)
    }
}
