/*
 * Shows the stored invitation code and a QR code, and lets the user copy the code or save the card
 * as an image. Account data is read from Hawk, and the screen closes at once if it is absent. The
 * QR code is built asynchronously: Glide loads the launcher icon, and QRCodeUtils encodes
 * qrCodeUrl with that bitmap. Only when QRCodeUtils returns a file path are the image views filled
 * and the save button wired.
 */
package com.solveno.im.ui.user

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.drawToBitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.solveno.im.AccountUserInfo
import com.solveno.im.R
import com.solveno.im.data.Keys
import com.solveno.im.ui.BaseActivity
import com.solveno.im.ui.qrcode.QRCodeUtils
import com.solveno.im.ui.widget.ImageUtils
import com.solveno.im.utils.ToastUtils
import com.orhanobut.hawk.Hawk

class InviteFriendActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_friend)

        val userLoginInfo = Hawk.get<AccountUserInfo>(Keys.USER_CENTER_INFO.toString())
        // With no stored account info there is nothing to bind, so the activity finishes and
        // returns before any view is set.
        if(userLoginInfo == null){
            ToastUtils.showTast("个人中心数据为空！")
            finish()
            return
        }

        findViewById<AppCompatTextView>(R.id.inviteCode).setText(userLoginInfo.invitation)

        findViewById<AppCompatTextView>(R.id.inviteCode2).setText(userLoginInfo.invitation)

        findViewById<TextView>(R.id.copy).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                val clipboard = getSystemService(Context.CLIPBOARD_SERVICE)
                            as ClipboardManager
                // Only the invitation text is pasted; the label is just the clip's description.
                val clip = ClipData.newPlainText("Label", userLoginInfo.invitation)
                clipboard.setPrimaryClip(clip)
                ToastUtils.showTast("已复制至剪切板")
            }
        })

        // Build the download QR code with the launcher icon as its logo
        Glide.with(this).asBitmap().load(
            R.mipmap.ic_launcher
        ).centerInside().listener(object :RequestListener<Bitmap>{
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Bitmap>?,
                isFirstResource: Boolean
            ): Boolean {

                // Returning false keeps Glide's normal failure handling; no QR code is generated,
                // so the image views stay empty and save gets no handler.
                return false
            }

            override fun onResourceReady(
                resource: Bitmap?,
                model: Any?,
                target: Target<Bitmap>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                    QRCodeUtils.getQRCode(qrCodeUrl ,resource,object : QRCodeUtils.QRCodeCallback {
                        override fun onFindQRCode(content: String, qrCodeFilePath: String) {
                            ImageUtils.normal(this@InviteFriendActivity, "file://"+qrCodeFilePath, findViewById(R.id.downloadScan))
                            ImageUtils.normal(this@InviteFriendActivity, "file://"+qrCodeFilePath, findViewById(R.id.downloadScan2))

                            // The save handler is attached only after the QR code is generated, so
                            // this code does nothing on earlier taps.
                            findViewById<TextView>(R.id.saveScanCode).setOnClickListener(object :View.OnClickListener{
                                override fun onClick(v: View?) {
                                    val scrollPanel = findViewById<ScrollView>(R.id.shadow);

                                    // The ScrollView with id shadow is drawn as currently laid out
                                    // into a new bitmap, which is then passed to
                                    // saveImageToGallery.
                                    val bitmap = scrollPanel.drawToBitmap()

                                    if(bitmap!=null){
                                        ImageUtils.saveImageToGallery(this@InviteFriendActivity,bitmap)
                                    }
                                }

                            })
                        }
                    })

                return false
            }

        }).submit()
    }

    /**
     * Content encoded into the QR code; it is set when the instance is created, before onCreate
     * runs.
     */
    val qrCodeUrl:String = "https://api.app.example/download.html"
}
