/*
 * Lets the user file a complaint against a target given by an id and a display text, both passed
 * in through open. The screen shows the text, a three-column grid of fixed category labels, and a
 * description field capped at 100 characters. Tapping a label stores its position in selectIndex
 * and redraws the grid so that only that label is highlighted. The done button needs a category
 * and a non-empty description. It then shows a loading dialog and sends a ComplaintRequest through
 * userService with mainCompose; success closes the screen, and an error shows the message.
 */
package com.solveno.im.ui.user

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.solveno.im.ComplaintRequest
import com.solveno.im.R
import com.solveno.im.data.HTTPCallback
import com.solveno.im.data.mainCompose
import com.solveno.im.data.userService
import com.solveno.im.ui.BaseActivity
import com.solveno.im.ui.widget.DialogUtils
import com.solveno.im.utils.ToastUtils

class ComplaintActivity: BaseActivity() {
    /**
     * The order matters: the grid renders labels by position, and submit sends
     * feedItemList[selectIndex], so each index maps straight to the label sent.
     */
    val feedItemList = mutableListOf("垃圾营销", "涉黄信息", "不实信息", "人身攻击", "有害信息", "内容抄袭")
    /**
     * -1 means no category is chosen; submit refuses while it holds, and no grid position matches
     * it, so nothing starts highlighted.
     */
    var selectIndex = -1
    companion object {
        /**
         * Writes the extras under the keys "cid" and "text", which onCreate reads back, so the
         * keys must stay in step.
         */
        fun open(activity: Activity, cid: Long, text: String) {
            val openURL = Intent(activity, ComplaintActivity::class.java)
            openURL.putExtra("cid", cid)
            openURL.putExtra("text", text)
            activity.startActivity(openURL)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complaint)
        findViewById<RecyclerView>(R.id.moldList).adapter = FeedBackAdapter()
        findViewById<RecyclerView>(R.id.moldList).layoutManager = GridLayoutManager(this, 3)
        // With no "cid" extra this falls back to -1, and that value reaches the request unchanged.
        val cid = intent.getLongExtra("cid", -1)
        val text = intent.getStringExtra("text")
        findViewById<TextView>(R.id.complaintUser).text = text
        findViewById<EditText>(R.id.descEdit).addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // When the text goes over 100 characters, setText runs this watcher again with the cut
            // text, which then takes the first branch. For example, pasting 120 characters leaves
            // the first 100, shows "100/100" and moves the cursor to position 100.
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    if (it.length <= 100) {
                        findViewById<TextView>(R.id.descCount).text = "${it.length}/100"
                    } else {
                        // Cut the description back to 100 characters
                        val handle = it.toString().substring(0, 100)
                        findViewById<EditText>(R.id.descEdit).setText(handle)
                        findViewById<TextView>(R.id.descCount).text = "${handle.length}/100"
                        findViewById<EditText>(R.id.descEdit).setSelection(handle.length)
                        ToastUtils.showTast("不能超过100字符")
                    }
                }
            }
        })
        findViewById<TextView>(R.id.done).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Both checks return before the loading dialog opens, so an early exit never
                // leaves it showing.
                if (selectIndex == -1) {
                    ToastUtils.showTast("请选择类型")
                    return
                }
                val text = findViewById<EditText>(R.id.descEdit).text.toString()
                if (text.isEmpty()) {
                    ToastUtils.showTast("请输入描述")
                    return
                }
                // Each outcome hides the dialog first, and only success finishes the screen, so
                // after an error the user can submit again.
                DialogUtils.showLoading(this@ComplaintActivity)
                userService().complainUser(ComplaintRequest(cid, feedItemList[selectIndex], findViewById<EditText>(R.id.descEdit).text.toString()))
                    .compose(mainCompose())
                    .subscribe(HTTPCallback(onSuccess = {
                        DialogUtils.hideLoading()
                        ToastUtils.showTast("投诉成功")
                        finish()
                    }, onError = {
                        DialogUtils.hideLoading()
                        ToastUtils.showTast("投诉失败${it.message}")
                    }))
            }

        })
    }

    inner class FeedBackAdapter: RecyclerView.Adapter<FeedBackViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedBackViewHolder {
            // Inflating with a null parent drops the item root's layout_ attributes.
            return FeedBackViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.feed_back_item, null))
        }

        override fun getItemCount(): Int {
            return feedItemList.size
        }

        override fun onBindViewHolder(holder: FeedBackViewHolder, position: Int) {
            holder.itemView.findViewById<TextView>(R.id.text).text = feedItemList[position]
            holder.itemView.findViewById<TextView>(R.id.text).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The position is captured at bind time, and notifyDataSetChanged rebinds all
                    // six items, so the previously selected one loses its highlight.
                    selectIndex = position
                    notifyDataSetChanged()
                }
            })
            // Both branches set the background and the colour because holders are reused; without
            // the else branch, a recycled holder would keep the selected style.
            if (position == selectIndex) {
                holder.itemView.findViewById<TextView>(R.id.text).setBackgroundResource(R.drawable.feedback_item_background_selected)
                holder.itemView.findViewById<TextView>(R.id.text).setTextColor(Color.WHITE)
            } else {
                holder.itemView.findViewById<TextView>(R.id.text).setBackgroundResource(R.drawable.feedback_item_background)
                holder.itemView.findViewById<TextView>(R.id.text).setTextColor(Color.parseColor("#282a2b"))
            }
        }

    }

    /**
     * A bare holder: each bind looks its views up by id again.
     */
    inner class FeedBackViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)
}
