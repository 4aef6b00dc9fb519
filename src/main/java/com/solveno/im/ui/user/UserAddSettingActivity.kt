/*
 * Shows four switches mirroring the addmePhone, addmeNick, addmeId and addmeTwobarcodes flags of
 * the AccountUserInfo cached in Hawk, and closes at once if nothing is cached. Each click sends
 * the inverted flag through setOnOff. Only on success is the flag written into the cached object
 * and saved back to Hawk. On failure, all switches are reset from that object.
 */
package com.solveno.im.ui.user

import android.os.Bundle
import androidx.appcompat.widget.SwitchCompat
import com.solveno.im.AccountUserInfo
import com.solveno.im.R
import com.solveno.im.SetAccountOnOff
import com.solveno.im.data.HTTPCallback
import com.solveno.im.data.Keys
import com.solveno.im.data.mainCompose
import com.solveno.im.data.userService
import com.solveno.im.ui.BaseActivity
import com.solveno.im.utils.ToastUtils
import com.orhanobut.hawk.Hawk

class UserAddSettingActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_add_setting)
        // userCenterInfo and element below refer to the same object, so success callbacks that
        // change fields through userCenterInfo are also seen through element on later clicks.
        var userCenterInfo: AccountUserInfo? = Hawk.get(Keys.USER_CENTER_INFO.toString())
        // 如果获取为空，则直接返回
        val element = userCenterInfo ?: run {
            finish()
            return
        }

        val phoneSwitch = findViewById<SwitchCompat>(R.id.phoneSwitch)
        // A flag of 1 shows the switch on; any other value, including 0, shows it off.
        phoneSwitch.isChecked = element.addmePhone == 1

        val nickNameSwitch = findViewById<SwitchCompat>(R.id.nickNameSwitch)
        nickNameSwitch.isChecked = element.addmeNick == 1

        val idSwitch = findViewById<SwitchCompat>(R.id.idSwitch)
        idSwitch.isChecked = element.addmeId == 1

        val scanCodeSwitch = findViewById<SwitchCompat>(R.id.scanCodeSwitch)
        scanCodeSwitch.isChecked = element.addmeTwobarcodes == 1

        // Sends the named flag and its new 0/1 value. Success runs only if the request succeeds;
        // on failure the stored value stays unchanged, a toast shows and the switches show it again.
        val setOnOff: (String, Int, () -> Unit) -> Unit = { onOff: String, isCheckedInt: Int, success: () -> Unit ->
            userService().accountOnOff(SetAccountOnOff(onOff, isCheckedInt))
                .compose(mainCompose())
                .subscribe(
                    HTTPCallback(
                        {
                            success()
                        },
                        {
                            ToastUtils.showTast("设置失败")
                            // Resetting from element undoes the toggle the click already made on
                            // the tapped switch, because its stored flag was left unchanged.
                            phoneSwitch.isChecked = element.addmePhone == 1
                            nickNameSwitch.isChecked = element.addmeNick == 1
                            idSwitch.isChecked = element.addmeId == 1
                            scanCodeSwitch.isChecked = element.addmeTwobarcodes == 1
                        }
                    )
                )
        }


        findViewById<SwitchCompat>(R.id.phoneSwitch).setOnClickListener {
            // The new value inverts the stored flag, not the switch's checked state: addmePhone 1
            // sends 0, and after success the flag is 0, so the next click sends 1.
            val isCheckedInt = if (element.addmePhone == 1) 0 else 1
            setOnOff("addmePhone", isCheckedInt) {
                userCenterInfo?.addmePhone = isCheckedInt
                // Saves the whole changed object under the same key, so the new flag is read again
                // the next time this screen opens.
                Hawk.put(Keys.USER_CENTER_INFO.toString(), userCenterInfo)
            }
        }

        findViewById<SwitchCompat>(R.id.nickNameSwitch).setOnClickListener {
            val isCheckedInt = if (element.addmeNick == 1) 0 else 1
            setOnOff("addmeNick", isCheckedInt) {
                userCenterInfo?.addmeNick = isCheckedInt
                Hawk.put(Keys.USER_CENTER_INFO.toString(), userCenterInfo)
            }
        }

        findViewById<SwitchCompat>(R.id.idSwitch).setOnClickListener {
            val isCheckedInt = if (element.addmeId == 1) 0 else 1
            setOnOff("addmeId", isCheckedInt) {
                userCenterInfo?.addmeId = isCheckedInt
                Hawk.put(Keys.USER_CENTER_INFO.toString(), userCenterInfo)
            }
        }

        findViewById<SwitchCompat>(R.id.scanCodeSwitch).setOnClickListener {
            val isCheckedInt = if (element.addmeTwobarcodes == 1) 0 else 1
            // The name sent in SetAccountOnOff matches the field that the success callback
            // updates.
            setOnOff("addmeTwobarcodes", isCheckedInt) {
                userCenterInfo?.addmeTwobarcodes = isCheckedInt
                Hawk.put(Keys.USER_CENTER_INFO.toString(), userCenterInfo)
            }
        }
    }
}
