/*
 * Chooses a push vendor from the device ROM and binds that vendor's token to the logged-in user on
 * the server. At startup, initPushOnApplication registers with MiPush, the HeyTap SDK or Getui;
 * EMUI gets no setup there. Later, initPushOnCreate fetches the Huawei, Xiaomi or OPPO token on a
 * background thread, saves it in Hawk under a per-vendor key and calls gotoRegisterPush on the
 * application context. gotoRegisterPush and initPushOnCreate test EMUI, then MIUI, then OPPO, so
 * the key that is read matches the key that was written.
 */
package com.solveno.im.notifiction

import android.text.TextUtils
import android.util.Log
import com.huawei.agconnect.config.AGConnectServicesConfig
import com.huawei.hms.aaid.HmsInstanceId
import com.heytap.mcssdk.callback.PushCallback
import com.heytap.mcssdk.mode.SubscribeResult
import com.solveno.im.SolvenoApplication
import com.solveno.im.RegisterPushRequest
import com.solveno.im.data.userService
import com.solveno.im.data.HTTPCallback
import com.solveno.im.data.Keys
import com.solveno.im.ui.user.UserCache
import com.solveno.im.utils.Rom
import com.solveno.im.utils.ThreadUtils
import com.igexin.sdk.PushManager
import com.orhanobut.hawk.Hawk
import com.xiaomi.mipush.sdk.MiPushClient

object PushCenter {

    /**
     * No branch handles Getui, so on other ROMs this does nothing. The Getui token is only read,
     * under PUSH_TOKEN, in gotoRegisterPush.
     */
    fun initPushOnCreate() {
        if (Rom.isEmui()) {
            sendHuaweiToken()
        } else if (Rom.isMiui()) {
            sendXiaomiToken()
        } else if (isOppo()) {
            sendOppoToken()
        }
    }

    /**
     * MIUI is tested before OPPO and EMUI here, unlike the other methods. Getui starts only when
     * the ROM is not MIUI, not a supported OPPO and not EMUI.
     */
    fun initPushOnApplication(){
        if (Rom.isMiui()) {
            initXiaomiPush()
        } else if (isOppo()) {
            initOppoPush()
        } else if(!Rom.isEmui()) {
            PushManager.getInstance().initialize(SolvenoApplication.getContext(), null)
            // Getui delivers incoming push intents to MessageReceiver.
            PushManager.getInstance().registerPushIntentService(SolvenoApplication.getContext(), MessageReceiver::class.java)
        }
    }


    fun initXiaomiPush(){
        MiPushClient.registerPush(SolvenoApplication.getContext(),"YOUR_MIPUSH_APP_ID","YOUR_MIPUSH_APP_KEY")
    }

    /**
     * Both conditions must hold, so an OPPO phone whose HeyTap SDK reports no push support is
     * treated as a Getui device everywhere in this object.
     */
    fun isOppo() = Rom.isOppo() && com.heytap.mcssdk.PushManager.isSupportPush(SolvenoApplication.getContext())

    /**
     * Each branch sets romType, so in practice only an empty cid or a logged-out user blocks the
     * bind. For example, on MIUI with no Xiaomi token saved yet, cid stays "" and the call only
     * logs.
     */
    fun gotoRegisterPush(){
        var cid = ""
        var romType = ""
        if (Rom.isEmui()) {
            cid = Hawk.get(Keys.PUSH_HUAWEI_TOKEN.toString(), "")
            romType = "HUAWEI"
        } else if (Rom.isMiui()) {
            cid = Hawk.get(Keys.PUSH_XIAOMI_TOKEN.toString(), "")
            romType = "XIAOMI"
        } else if (isOppo()){
            cid = Hawk.get(Keys.PUSH_OPPO_TOKEN.toString(), "")
            romType = "OPPO"
        }  else {
            cid = Hawk.get(Keys.PUSH_TOKEN.toString(), "")
            romType = "GETUI"
        }

        // The request runs off the calling thread. Any exception thrown while building or
        // subscribing the request is logged here rather than thrown out of the Runnable.
        ThreadUtils.runOnBackground(object : Runnable {
            override fun run() {
                try {
                    // A token saved while logged out stays in Hawk, so a later call made after
                    // login can still send it.
                    if (!TextUtils.isEmpty(cid) && (!TextUtils.isEmpty(romType)) && UserCache.isLogin()) {
                        Log.e("SolvenoPush", "start bind："+cid+","+romType)
                        // The first lambda logs that the bind succeeded. The second logs the error
                        // message and stack trace; nothing is retried.
                        userService().registerPush(RegisterPushRequest(cid, romType)).subscribe(
                            HTTPCallback({
                                Log.e("SolvenoPush", "绑定cid成功")
                            }, {
                                Log.e("SolvenoPush", "绑定cid失败："+it.message)
                                it.printStackTrace()
                            })
                        )
                    }else{
                        Log.e("SolvenoPush", "cid空或者没有登录："+cid+","+UserCache.isLogin())
                    }
                } catch (e: Exception) {
                    Log.e("SolvenoPush", "gotoRegisterPush, " + e)
                }
            }
        })
    }
    /**
     * 发送小米token
     */
    private fun sendXiaomiToken() {

        // This repeats the caller's check, so a direct call on another ROM does nothing.
        if (Rom.isMiui()) {
            ThreadUtils.runOnBackground(object : Runnable {
                override fun run() {
                    try {
                        // The id is nullable. TextUtils.isEmpty treats null and "" alike, so
                        // neither value is stored or sent.
                        var token: String? = MiPushClient.getRegId(SolvenoApplication.getContext())
                        Log.i("sendXiaomiToken", "get token:" + token)
                        if (!TextUtils.isEmpty(token)) {
                            Hawk.put(Keys.PUSH_XIAOMI_TOKEN.toString(), token)
                            SolvenoApplication.getContext().gotoRegisterPush()
                        }
                    }catch (e:Exception){
                        Log.e("sendXiaomiToken", "get token failed, " + e)
                    }
                }
            })
        }
    }

    /**
     * 发送huawei token
     */
    private fun sendHuaweiToken() {
        if (Rom.isEmui()) {
            ThreadUtils.runOnBackground(object : Runnable {
                override fun run() {
                    try {
                        // The app id comes from the AGConnect config key client/app_id. The token
                        // is then requested with that id and the "HCM" scope.
                        val appId = AGConnectServicesConfig.fromContext(SolvenoApplication.getContext()).getString("client/app_id")
                        val token = HmsInstanceId.getInstance(SolvenoApplication.getContext()).getToken(appId, "HCM")
                        Log.i("HuaweiToken", "get token:" + token)
                        if (!TextUtils.isEmpty(token)) {
                            Hawk.put(Keys.PUSH_HUAWEI_TOKEN.toString(), token)
                            SolvenoApplication.getContext().gotoRegisterPush()
                        }
                    } catch (e: Exception) {
                        Log.e("HuaweiToken", "get token failed, " + e)
                    }
                }
            })
        }
    }

    private fun sendOppoToken(){
        // This is the same test as isOppo, done inline.
        if (Rom.isOppo() && com.heytap.mcssdk.PushManager.isSupportPush(SolvenoApplication.getContext())) {
            ThreadUtils.runOnBackground(object : Runnable {
                override fun run() {
                    try {
                        val mcsPushManager: com.heytap.mcssdk.PushManager = com.heytap.mcssdk.PushManager.getInstance()
                        // If HeyTap registration has not finished, the id is empty and nothing
                        // happens here. The onRegister callback in initOppoPush saves the id once
                        // it arrives.
                        val token = mcsPushManager.getRegisterID()
                        Log.i("Push-OPPO", "get token:" + token)
                        if (!TextUtils.isEmpty(token)) {
                            Hawk.put(Keys.PUSH_OPPO_TOKEN.toString(), token)
                            SolvenoApplication.getContext().gotoRegisterPush()
                        }
                    } catch (e: Exception) {
                        Log.e("Push-OPPO", "get token failed, " + e)
                    }
                }
            })
        }
    }

    /**
     * This registers with the app key and secret. The callback receives the register id
     * asynchronously.
     */
    fun initOppoPush(){
        com.heytap.mcssdk.PushManager.getInstance().register(SolvenoApplication.getContext(), "YOUR_OPPO_APP_KEY",
            "YOUR_OPPO_APP_SECRET", object : PushCallback {
                override fun onGetPushStatus(p0: Int, p1: Int) {
                    TODO("not implemented")
                }

                override fun onSetPushTime(p0: Int, p1: String?) {
                    TODO("not implemented")
                }

                override fun onGetNotificationStatus(p0: Int, p1: Int) {
                    TODO("not implemented")
                }

                override fun onSetAliases(p0: Int, p1: MutableList<SubscribeResult>?) {
                    TODO("not implemented")
                }

                override fun onUnsetAliases(p0: Int, p1: MutableList<SubscribeResult>?) {
                    TODO("not implemented")
                }

                override fun onUnsetUserAccounts(p0: Int, p1: MutableList<SubscribeResult>?) {
                    TODO("not implemented")
                }

                override fun onGetAliases(p0: Int, p1: MutableList<SubscribeResult>?) {
                    TODO("not implemented")
                }

                override fun onUnsetTags(p0: Int, p1: MutableList<SubscribeResult>?) {
                    TODO("not implemented")
                }

                override fun onSetUserAccounts(p0: Int, p1: MutableList<SubscribeResult>?) {
                    TODO("not implemented")
                }

                override fun onSetTags(p0: Int, p1: MutableList<SubscribeResult>?) {
                    TODO("not implemented")
                }

                override fun onGetUserAccounts(p0: Int, p1: MutableList<SubscribeResult>?) {
                    TODO("not implemented")
                }

                override fun onGetTags(p0: Int, p1: MutableList<SubscribeResult>?) {
                    TODO("not implemented")
                }

                override fun onUnRegister(p0: Int) {
                    TODO("not implemented")
                }

                // A result of 0 counts as success. This uses the same save-then-bind path as
                // sendOppoToken, so whichever of the two sees the id first triggers the bind. The
                // other may send the same id again.
                override fun onRegister(result: Int, regId: String?) {
                    if(result == 0){
                        Log.e("Push-OPPO", "get token success, " + regId)
                        if (!TextUtils.isEmpty(regId)) {
                            Hawk.put(Keys.PUSH_OPPO_TOKEN.toString(), regId)
                            SolvenoApplication.getContext().gotoRegisterPush()
                        }
                    }else{
                        // On failure only the result code is logged. No token is saved, so
                        // gotoRegisterPush finds an empty cid and skips the bind.
                        Log.e("Push-OPPO", "get token failed, " + result)
                    }

                }
            })
        // The notification permission is requested right after register is called, without waiting
        // for onRegister.
        com.heytap.mcssdk.PushManager.getInstance().requestNotificationPermission()
    }
}
