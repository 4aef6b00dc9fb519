/*
 * Shows a withdrawal form that turns an entered coin amount into a cash-out request, sent either
 * to an Alipay account or to a bank account depending on a boolean launch extra. startFrom passes
 * prefilled Alipay details. onCreate reads them, lays out the form through changeUi, and wires the
 * submit button, which validates fields before building a CashRequest for userService. The balance
 * label is re-read from UserCache whenever a RefreshUserInfoMessage arrives, which relies on the
 * EventBus registration made in onCreate and dropped in onDestroy. The bank name comes back
 * through onActivityResult.
 */
package com.solveno.im.ui.coins

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.solveno.im.CashRequest
import com.solveno.im.CashResponse
import com.solveno.im.R
import com.solveno.im.data.HTTPCallback
import com.solveno.im.data.RefreshUserInfoMessage
import com.solveno.im.data.mainCompose
import com.solveno.im.data.pipeline.UserManager
import com.solveno.im.data.userService
import com.solveno.im.ui.BaseActivity
import com.solveno.im.ui.user.UserCache
import com.solveno.im.ui.widget.DialogUtils
import com.solveno.im.utils.GsMangerUtils
import com.solveno.im.utils.ToastUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WithDrawActivity: BaseActivity() {
    /**
     * Sent as the request type: 2 for Alipay and 0 for bank. Each submit resets it to 2 before the
     * bank checks run.
     */
    var cashType = 0
    /**
     * Stays empty until onActivityResult supplies a bank, and bank submits are refused while it is
     * empty. It is also sent unchanged in Alipay requests.
     */
    var bankName = ""
    var aliAccount = ""
    var aliUserName = ""
    /**
     * Replaced in onCreate by the "showAlipay" extra, which is false when the extra is absent. It
     * decides both the layout in changeUi and which checks the submit button runs.
     */
    var isAlipay = true

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_with_draw)
        GsMangerUtils.onEvent(GsMangerUtils.BTN_DOU_WITHDRAW)
        EventBus.getDefault().register(this)
        aliAccount = intent.getStringExtra("aliAccount")
        aliUserName = intent.getStringExtra("aliUserName")
        isAlipay = intent.getBooleanExtra("showAlipay", false)
        val coinsNumber = findViewById<AppCompatTextView>(R.id.coinsNumber)
        coinsNumber.text = UserCache.beans.toString()

        // Must run after the extras are read, because it uses isAlipay and prefills the fields
        // from aliUserName and aliAccount.
        changeUi()

        UserManager.fetchUserInfo()

        findViewById<TextView>(R.id.bank).setOnClickListener {
            SelectBankActivity.open(this)
        }

        findViewById<LinearLayout>(R.id.nameLayout).setOnClickListener {
            findViewById<EditText>(R.id.name).requestFocus()
        }
        findViewById<LinearLayout>(R.id.accountLayout).setOnClickListener {
            findViewById<EditText>(R.id.account).requestFocus()
        }
        findViewById<LinearLayout>(R.id.bankBranchLayout).setOnClickListener {
            findViewById<EditText>(R.id.bankBranch).requestFocus()
        }
        findViewById<EditText>(R.id.withdrawMoney).addTextChangedListener(object :TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val str = s.toString()
                findViewById<TextView>(R.id.toMatchMoney).visibility = if(str.isEmpty()) View.GONE else View.VISIBLE
                if(s?.isEmpty() != true){
                    // Ten coins make one yuan, using integer division, so 25 shows 2元 and 9 shows
                    // 0元.
                    findViewById<TextView>(R.id.toMatchMoney).text = "折合人民币${str.toLong() / 10}元"
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        findViewById<TextView>(R.id.doRecharge).setOnClickListener {
            val name = findViewById<EditText>(R.id.name).text.toString()
            if(name.isEmpty()) {
                ToastUtils.showTast("请输入姓名")
                return@setOnClickListener
            }

            val account = findViewById<EditText>(R.id.account).text.toString()
            if(account.isEmpty()) {
                ToastUtils.showTast("请输入账号")
                return@setOnClickListener
            }


            // Alipay is the default. The type switches to 0 only once the bank name and branch
            // checks have passed.
            cashType = 2
            val subBranch = findViewById<EditText>(R.id.bankBranch).text.toString()
            if(!isAlipay) {
                if (bankName.isEmpty()) {
                    ToastUtils.showTast("请选择银行")
                    return@setOnClickListener
                }

                if (subBranch.isEmpty()) {
                    ToastUtils.showTast("请输入支行")
                    return@setOnClickListener
                }
                cashType = 0
            }

            // toIntOrNull gives null for empty text and for values outside the Int range, and both
            // cases get the same prompt.
            val amount = findViewById<EditText>(R.id.withdrawMoney).text.toString().toIntOrNull()
            if(amount == null) {
                ToastUtils.showTast("请输入提现金额")
                return@setOnClickListener
            }

            // Both callbacks hide this dialog, but only success closes the screen. After a failure
            // the form stays filled so it can be resubmitted.
            DialogUtils.showLoading(this)

            userService().withDraw(CashRequest(cashType, amount,
                 name, account, bankName, subBranch)
            ).compose(mainCompose())
                .subscribe(
                    HTTPCallback<CashResponse>(onSuccess = {
                        ToastUtils.showTast("提交提现成功")
                        DialogUtils.hideLoading()
                       finish()
                    }, onError = {
                        ToastUtils.showTast("提交提现失败${it.message}")
                        DialogUtils.hideLoading()
                    })
                )
        }
    }

    /**
     * In Alipay mode this hides the bank rows and overwrites the name and account fields with the
     * launch values. Bank mode shows the rows and leaves the fields as they are.
     */
    fun changeUi() {
        if(isAlipay) {
            findViewById<TextView>(R.id.name_text).text = "收款人姓名"
            findViewById<TextView>(R.id.account_text).text = "支付宝账号"
            findViewById<LinearLayout>(R.id.bankLayout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.bankBranchLayout).visibility = View.GONE
            findViewById<EditText>(R.id.name).setText(aliUserName)
            findViewById<EditText>(R.id.account).setText(aliAccount)
        } else {
            findViewById<TextView>(R.id.name_text).text = "收款人姓名"
            findViewById<TextView>(R.id.account_text).text = "账号"
            findViewById<LinearLayout>(R.id.bankLayout).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.bankBranchLayout).visibility = View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        // Fetching again on every resume lets the balance catch up after returning from another
        // screen.
        UserManager.fetchUserInfo()
    }

    /**
     * MAIN delivery lets this handler update the view directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun update(event: RefreshUserInfoMessage) {
        findViewById<AppCompatTextView>(R.id.coinsNumber).text = UserCache.beans.toString()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is not checked. Any result with request code 8686 and a non-null "bank"
        // extra replaces bankName and the bank label.
        if(requestCode == 8686) {
            if(data != null) {
                val bank = data.getStringExtra("bank")
                bank?.let {
                    this.bankName = bank
                    findViewById<TextView>(R.id.bank).text = this.bankName
                }
            }
        }
    }
    companion object {
        /**
         * Does nothing when context is null. The three extras are the ones onCreate reads back.
         */
        fun startFrom(context: Context?, aliAccount: String, aliUserName: String, showAlipay: Boolean) {
           context?.let {
               it.startActivity(Intent(it, WithDrawActivity::class.java).apply {
                   putExtra("aliAccount", aliAccount)
                   putExtra("aliUserName", aliUserName)
                   putExtra("showAlipay", showAlipay)
               })
           }
        }
    }
}
