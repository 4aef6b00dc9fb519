/*
 * Lets the user pick one bank from a fixed list and hands the choice back to the activity that
 * started this screen. open starts the screen for a result. Tapping a row's radio button records
 * the position, sets RESULT_OK with the bank name under the extra key "bank", and finishes the
 * activity. The caller therefore reads that extra in its onActivityResult.
 */
package com.solveno.im.ui.coins

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.solveno.im.R
import com.solveno.im.ui.BaseActivity

class SelectBankActivity : BaseActivity() {

    /**
     * Pairs a display name with the drawable resource id used for its icon.
     */
    inner class BankItem(val bankName: String, val bankIcon: Int) {

    }

    val bankList = arrayOf(
        BankItem("招商银行", R.drawable.ic_bank_zhaoshang),
        BankItem("中国工商银行", R.drawable.ic_bank_gongshang),
        BankItem("中国农业银行", R.drawable.ic_bank_nongye),
        BankItem("中国银行", R.drawable.ic_bank_zhongguo),
        BankItem("中国建设银行", R.drawable.ic_bank_jianshe),
        BankItem("上海浦东发展银行", R.drawable.ic_bank_pufa),
        BankItem("交通银行", R.drawable.ic_bank_jiaotong),
        BankItem("广发银行", R.drawable.ic_bank_guangfa),
    )

    inner class RechargeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    /**
     * -1 matches no position, so every radio button starts unchecked.
     */
    var selectIndex: Int = -1

    inner class FeedBackAdapter : RecyclerView.Adapter<RechargeViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RechargeViewHolder {
            return RechargeViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.bank_list_item, null))
        }

        override fun getItemCount() = bankList.size

        override fun onBindViewHolder(holder: RechargeViewHolder, position: Int) {
            holder.itemView.findViewById<TextView>(R.id.bankName).text = bankList[position].bankName
            holder.itemView.findViewById<ImageView>(R.id.bankIcon).setImageResource(bankList[position].bankIcon)
            // Set on every bind, because a recycled holder keeps the checked state of the position
            // it showed before.
            holder.itemView.findViewById<RadioButton>(R.id.selectBank).isChecked = position == selectIndex
            holder.itemView.findViewById<RadioButton>(R.id.selectBank).setOnClickListener {
                selectIndex = position
                notifyDataSetChanged()
                // Return the chosen bank name to the caller
                val intent = Intent()
                // The caller must read this same "bank" key to get the name.
                intent.putExtra("bank", bankList[position].bankName)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_bank)
        findViewById<RecyclerView>(R.id.bankRecycler).adapter = FeedBackAdapter()
        findViewById<RecyclerView>(R.id.bankRecycler).layoutManager = LinearLayoutManager(this)
    }

    companion object {
        fun open(context: Activity) {
            // The caller has to compare the request code in onActivityResult with this same 8686
            // to recognise the bank result.
            context.startActivityForResult(Intent(context, SelectBankActivity::class.java), 8686)
        }
    }
}
