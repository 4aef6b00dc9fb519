/*
 * Starts a coin recharge for the option picked in a list: it asks the server for a recharge order,
 * hands the returned params to the Alipay SDK, and checks the payment result. check.element is the
 * index into items and is read both when the request is built and again after payment, so it has
 * to stay in range until the payment ends. The blocking pay call runs through
 * ThreadUtils.runOnBackground, and the result check, toasts and balance update are handed to
 * ThreadUtils.post.
 */
package com.solveno.im.ui.widget

import android.app.Activity
import android.app.Dialog
import android.text.TextUtils
import android.view.View
import com.alipay.sdk.app.PayTask
import com.solveno.im.Items
import com.solveno.im.RechargeRequest
import com.solveno.im.data.HTTPCallback
import com.solveno.im.data.mainCompose
import com.solveno.im.data.userService
import com.solveno.im.ui.user.UserCache
import com.solveno.im.utils.LogUtils
import com.solveno.im.utils.ThreadUtils
import com.solveno.im.utils.ToastUtils
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class CoinsRechargeClick(private val context: Activity,
                         private val items: List<Items>,
                         private val check: Ref.IntRef,
                         private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View) {
        DialogUtils.showLoading(context)
        // The request carries the constant 2 with the selected item's douNumStr and nowPriceStr.
        // Errors go to CoinsRechargeErrorCallback, which also hides the loading dialog.
        userService()
                .recharge(
                        RechargeRequest(
                                2,
                                items[check.element].douNumStr,
                                items[check.element].nowPriceStr
                        )
                )
                .compose(mainCompose())
                .subscribe(HTTPCallback({
                    ThreadUtils.runOnBackground(Runnable {
                        val payTask = PayTask(context)
                        // payV2 blocks until the Alipay flow returns and gives back a status map.
                        // The true flag asks the SDK to show its own loading UI. The order params
                        // are taken from a response body assumed non-null.
                        val result: MutableMap<String, String> = payTask.payV2(it.body()!!.params, true)
                        LogUtils.e("充值结果$result")
                        // For example, resultStatus "9000" with code "10000" counts as success.
                        // "9000" with any other code, or any other status, counts as failure.
                        ThreadUtils.post {
                            // success needs both the SDK status and the trade response code
                            if (TextUtils.equals(result["resultStatus"], "9000") && TextUtils.equals(JSONObject(result["result"]).optJSONObject("alipay_trade_app_pay_response").optString("code"), "10000")) {
                                ToastUtils.showTast("充值成功")
                                UserCache.updateBeans(UserCache.getBeans() + items[check.element].nowPriceStr)
                                dialog.dismiss()
                            } else {
                                // On failure the dialog stays open and the toast shows the whole
                                // result map.
                                ToastUtils.showTast("充值失败$result")
                            }
                        }
                    })
                    // Runs right after the pay task is handed to ThreadUtils, not when payment
                    // completes; the outcome is reported by toast instead.
                    DialogUtils.hideLoading()

                }, CoinsRechargeErrorCallback))
    }
}
