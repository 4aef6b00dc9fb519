/*
 * Shows a grid of coin recharge amounts and two payment radio buttons, and keeps the displayed
 * bean balance current. onCreate first shows the cached UserCache.beans value and then calls
 * UserManager.fetchUserInfo. It also registers with EventBus, so that each RefreshUserInfoMessage
 * calls update, which re-reads the cache; onDestroy unregisters. The adapter and the pay-way
 * listeners share two activity fields: selectIndex holds the chosen amount and selectPayWay holds
 * the chosen method. The doRecharge button reads both fields.
 */
package com.solveno.im.ui.coins

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.solveno.im.R
import com.solveno.im.data.RefreshUserInfoMessage
import com.solveno.im.data.pipeline.UserManager
import com.solveno.im.ui.BaseActivity
import com.solveno.im.ui.user.UserCache
import com.solveno.im.ui.widget.DialogUtils
import com.solveno.im.utils.GsMangerUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CoinsRechargeActivity : BaseActivity() {

    /**
     * Position in rechargeDataList of the highlighted amount; it starts at 0, so the first amount
     * is selected when the screen opens.
     */
    var selectIndex: Int = 0

    /**
     * Each amount is shown as-is in coinsMoney and multiplied by 10 for coinsCount.
     */
    val rechargeDataList = mutableListOf(
        10,
        20,
        30,
        40,
        50,
        100,

    )

    inner class RechargeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {}

    /**
     * Stays -1 until a payment button is tapped; the listeners in onCreate set 1 for
     * rechargeWechat and 2 for rechargeAlipay.
     */
    var selectPayWay = -1

    inner class FeedBackAdapter : RecyclerView.Adapter<RechargeViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RechargeViewHolder {
            return RechargeViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.recharge_item, null))
        }

        override fun getItemCount() = rechargeDataList.size

        override fun onBindViewHolder(holder: RechargeViewHolder, position: Int) {
            // Ten coins per unit, so the entry 30 shows 300 coins above a price of 30.
            holder.itemView.findViewById<TextView>(R.id.coinsCount).text = "${rechargeDataList[position] * 10}"
            holder.itemView.findViewById<TextView>(R.id.coinsMoney).text = "${rechargeDataList[position]}"
            holder.itemView.findViewById<View>(R.id.itemBg).setOnClickListener {
                // Rebinding every item lets the old selection lose its selected background and
                // flag while the new one gains them.
                selectIndex = position
                notifyDataSetChanged()
            }
            // Both branches set the background and the flag, because a recycled holder keeps
            // whatever state its previous position left.
            if (position == selectIndex) {
                holder.itemView.findViewById<View>(R.id.itemBg).setBackgroundResource(R.drawable.recharge_desc_background_selected)
                holder.itemView.findViewById<View>(R.id.selected_flag).visibility = View.VISIBLE
            } else {
                holder.itemView.findViewById<View>(R.id.itemBg).setBackgroundResource(R.drawable.recharge_desc_background)
                holder.itemView.findViewById<View>(R.id.selected_flag).visibility = View.GONE
            }
        }

    }

    fun updateBean() {
        findViewById<AppCompatTextView>(R.id.coinsNumber).text = "${UserCache.beans}"
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coins_recharge)
        GsMangerUtils.onEvent(GsMangerUtils.BTN_DOU_PAY)
        updateBean()
        // The fetched data reaches the screen later through update, once a RefreshUserInfoMessage
        // is posted.
        UserManager.fetchUserInfo()
        EventBus.getDefault().register(this)
        findViewById<RecyclerView>(R.id.rechargeList).adapter = FeedBackAdapter()
        // Three columns lay the six amounts out in two rows.
        findViewById<RecyclerView>(R.id.rechargeList).layoutManager = GridLayoutManager(this, 3)

        // Sets both radio buttons explicitly so that only the tapped one stays checked; while
        // selectPayWay is still -1, neither branch runs.
        val updatePayWay = {
            if (selectPayWay == 1) {
                findViewById<AppCompatRadioButton>(R.id.rechargeWechat).isChecked = true
                findViewById<AppCompatRadioButton>(R.id.rechargeAlipay).isChecked = false
            } else if (selectPayWay == 2) {
                findViewById<AppCompatRadioButton>(R.id.rechargeWechat).isChecked = false
                findViewById<AppCompatRadioButton>(R.id.rechargeAlipay).isChecked = true
            }
        }
        findViewById<AppCompatRadioButton>(R.id.rechargeWechat).setOnClickListener {
            selectPayWay = 1
            updatePayWay()
        }

        findViewById<AppCompatRadioButton>(R.id.rechargeAlipay).setOnClickListener {
            selectPayWay = 2
            updatePayWay()
        }
        findViewById<TextView>(R.id.doRecharge).setOnClickListener {
            // The loading dialog appears only after a payment way has been picked.
            if (selectPayWay != -1 && selectIndex != -1) {
                DialogUtils.showLoading(this)
            }
        }

    }

    /**
     * Delivery on the main thread is needed because updateBean writes to a view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun update(event: RefreshUserInfoMessage) {
        updateBean()
    }

}
