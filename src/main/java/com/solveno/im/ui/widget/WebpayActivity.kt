/*
 * payInvokeStatic leaves the callback in a static field and starts the page; onCreate takes it
 * over and clears the field, so each callback belongs to one page. onCreate then chains three
 * steps: it loads the item list, requests an order for the chosen item, and pays that order on a
 * background thread. Every failure ends in fail. Every way out, whether payment, failure or back
 * press, finishes the page, and onDestroy then reports the final state and drops the callback.
 */
package com.solveno.im.ui.widget

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.alipay.sdk.app.PayTask
import com.solveno.im.RechargeRequest
import com.solveno.im.data.HTTPCallback
import com.solveno.im.data.mainCompose
import com.solveno.im.data.userService
import com.solveno.im.getPayItemLstModel
import com.solveno.im.ui.BaseActivity
import com.solveno.im.ui.user.UserCache
import com.solveno.im.utils.ThreadUtils
import com.solveno.im.utils.ToastUtils
import org.json.JSONObject

/**
 * Payment page for one recharge item: looks the item up, asks the server for the order
 * (rechargeType = the type given to payInvokeStatic) and pays it with the payment SDK. The
 * result goes to the Callback: onSuccess (beans added) / onError / onCancel (back pressed), and
 * onDismiss(state) when the page closes (1 paid, 0 not).
 */
class WebpayActivity : BaseActivity() {

    interface Callback {
        fun onSuccess()
        fun onError(e: String)
        fun onCancel()
        fun onDismiss(state: Int)
    }

    companion object {
        private const val EXTRA_ITEM_ID = "itemId"
        private const val EXTRA_TYPE = "type"
        /**
         * Holds the callback only between payInvokeStatic and the next page's onCreate.
         */
        private var pendingCallback: Callback? = null

        fun payInvokeStatic(context: Activity, itemId: Int, callback: Callback, onStart: () -> Unit, type: Int) {
            pendingCallback = callback
            onStart()
            context.startActivity(Intent(context, WebpayActivity::class.java)
                    .putExtra(EXTRA_ITEM_ID, itemId)
                    .putExtra(EXTRA_TYPE, type))
        }
    }

    private var callback: Callback? = null
    /**
     * Set to 1 only after a confirmed payment; onDismiss reports it.
     */
    private var state = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        callback = pendingCallback
        pendingCallback = null
        val itemId = intent.getIntExtra(EXTRA_ITEM_ID, 0)
        // A missing type falls back to 1, and a missing item id falls back to 0, which must then
        // match an item's id.
        val type = intent.getIntExtra(EXTRA_TYPE, 1)
        DialogUtils.showLoading(this)
        userService().getPayItemLst(getPayItemLstModel()).compose(mainCompose()).subscribe(HTTPCallback({ res ->
            val item = res.body()?.items?.firstOrNull { it.id == itemId }
            if (item == null) {
                fail("充值项目不存在")
                return@HTTPCallback
            }
            // The order uses the item's bean count and current price, as strings taken from the
            // item list.
            userService().recharge(RechargeRequest(type, item.douNumStr, item.nowPriceStr)).compose(mainCompose())
                    .subscribe(HTTPCallback({ order ->
                        val params = order.body()?.params
                        if (params == null) {
                            fail("下单失败")
                            return@HTTPCallback
                        }
                        // payV2 blocks until the payment finishes, so it runs off the main thread;
                        // its result is handled through ThreadUtils.post.
                        ThreadUtils.runOnBackground(Runnable {
                            val result: Map<String, String> = PayTask(this).payV2(params, true)
                            ThreadUtils.post {
                                if (isPaid(result)) {
                                    UserCache.updateBeans(UserCache.getBeans() + item.douNumStr)
                                    // Set before finish, so the onDismiss from onDestroy reports
                                    // 1.
                                    state = 1
                                    DialogUtils.hideLoading()
                                    ToastUtils.showTast("充值成功")
                                    callback?.onSuccess()
                                    finish()
                                } else {
                                    fail("充值失败$result")
                                }
                            }
                        })
                    }, { fail("下单失败：${it.message}") }))
        }, { fail("获取充值项目失败：${it.message}") }))
    }

    /**
     * Counts as paid only when both resultStatus and the code inside the nested response JSON
     * match. A missing result parses as an empty object and counts as not paid.
     */
    private fun isPaid(result: Map<String, String>): Boolean =
            TextUtils.equals(result["resultStatus"], "9000") && TextUtils.equals(
                    JSONObject(result["result"] ?: "{}").optJSONObject("alipay_trade_app_pay_response")?.optString("code"), "10000")

    private fun fail(message: String) {
        DialogUtils.hideLoading()
        ToastUtils.showTast(message)
        // finish leads to onDestroy, so after onError the callback also gets onDismiss(0).
        callback?.onError(message)
        finish()
    }

    override fun onBackPressed() {
        // A back press reports onCancel; the page then closes, and onDismiss follows with the
        // current state.
        callback?.onCancel()
        super.onBackPressed()
    }

    override fun onDestroy() {
        DialogUtils.hideLoading()
        callback?.onDismiss(state)
        // Cleared, so a late result can no longer reach the caller.
        callback = null
        super.onDestroy()
    }
}
