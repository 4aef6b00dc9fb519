package com.solveno.im.ui.login

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.solveno.im.AccountSetUserInfo
import com.solveno.im.BaseResponseModel
import com.solveno.im.R
import com.solveno.im.data.FileUploader
import com.solveno.im.data.HTTPCallback
import com.solveno.im.data.Keys
import com.solveno.im.data.UploadType
import com.solveno.im.data.mainCompose
import com.solveno.im.data.userService
import com.solveno.im.ui.BaseActivity
import com.solveno.im.ui.main.MainActivity
import com.solveno.im.ui.widget.DialogUtils
import com.solveno.im.ui.widget.ImageUtils
import com.solveno.im.ui.widget.InputEditText
import com.solveno.im.utils.FormatUtils
import com.solveno.im.utils.ToastUtils
import com.orhanobut.hawk.Hawk
import com.theartofdev.edmodo.cropper.CropImage

/**
 * 新用户短信登录后完善资料: 头像, 昵称, 性别, 生日, 登录密码, 邀请码
 */
class GotoFillUserDataActivity : BaseActivity() {

    var headImg = ""
    var sex = 0
    var birthday = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goto_fill_user_data)

        findViewById<ImageView>(R.id.avatar).setOnClickListener {
            DialogUtils.showSelectHeadPicDialog(this)
        }
        val sexView = findViewById<TextView>(R.id.userSex)
        sexView.setOnClickListener {
            DialogUtils.showSelectSexDialog(this, sexView) { newType ->
                sex = newType + 1
            }
        }
        val birthView = findViewById<TextView>(R.id.userBirth)
        birthView.setOnClickListener {
            DialogUtils.showSelectDateDialog(this, birthView) { date ->
                birthday = date
                birthView.text = date
            }
        }

        findViewById<AppCompatButton>(R.id.doneBtn).setOnClickListener {
            val nick = findViewById<InputEditText>(R.id.editNick).text.trim()
            val pwd = findViewById<InputEditText>(R.id.editPass).text
            if (nick.isEmpty()) {
                ToastUtils.showTast("请输入昵称")
            } else if (!FormatUtils.isPasswordOk(pwd)) {
                ToastUtils.showTast("密码必须大于8位")
            } else {
                DialogUtils.showLoading(this)
                userService().settUserInfo(
                    AccountSetUserInfo(pwd, nick, sex, birthday, headImg, findViewById<InputEditText>(R.id.editInvitation).text.trim())
                ).compose(mainCompose()).subscribe(HTTPCallback<BaseResponseModel>({
                    DialogUtils.hideLoading()
                    // Only a completed profile lets later starts skip this screen.
                    Hawk.put(Keys.USER_INFO_FILL.toString(), true)
                    MainActivity.startFrom(this, true)
                    finish()
                }, {
                    DialogUtils.hideLoading()
                    ToastUtils.showTast("保存资料失败：${it.message}")
                }))
            }
        }
    }

    /**
     * The cropped avatar is uploaded at once; its url goes out with the profile.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val result = CropImage.onActivityResult(requestCode, resultCode, data)
        val path = if (result?.first == true && result.second != null) Uri.parse(result.second.toString()).path else null
        if (path != null) {
            DialogUtils.showLoading(this)
            FileUploader.upload(UploadType.UPLOAD_PIC, path) { url ->
                runOnUiThread {
                    DialogUtils.hideLoading()
                    if (url.isNotEmpty()) {
                        headImg = url
                        ImageUtils.circle(this, url, findViewById(R.id.avatar))
                    } else {
                        ToastUtils.showTast("上传头像失败")
                    }
                }
            }
        }
    }
}
