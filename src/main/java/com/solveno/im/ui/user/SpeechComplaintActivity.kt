/*
 * Lets the user file a complaint against another user. The screen shows a passed-in name text, a
 * three-column grid of six category labels and a description box capped at 100 characters. The
 * static open() packs the target id and context strings into the Intent that onCreate reads back.
 * Tapping a label stores its position in selectIndex and rebinds the grid so only that label is
 * highlighted. The done button checks that a category and a description exist before it sends a
 * ComplaintRequest. The screen closes after a successful send, or when a CloseSpeechComplaint
 * event is posted while it is registered on the EventBus between onCreate and onDestroy.
 */
package com.solveno.im.ui.user

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.solveno.im.BaseResponseModel
import com.solveno.im.ComplaintRequest
import com.solveno.im.R
import com.solveno.im.data.CloseSpeechComplaint
import com.solveno.im.data.HTTPCallback
import com.solveno.im.data.mainCompose
import com.solveno.im.data.userService
import com.solveno.im.ui.BaseActivity
import com.solveno.im.ui.widget.DialogUtils
import com.solveno.im.utils.ToastUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SpeechComplaintActivity : BaseActivity() {

    companion object {
        fun open(
            activity: Activity,
            cid: Long,
            text: String,
            fromResource: String,
            otherKey: String
        ) {
            // The extra keys here must match the ones onCreate reads, and cid is stored as a Long
            // so that getLongExtra finds it.
            val intent = Intent(activity, SpeechComplaintActivity::class.java)
            intent.putExtra("cid", cid)
            intent.putExtra("text", text)
            intent.putExtra("fromResource", fromResource)
            intent.putExtra("otherKey", otherKey)

            activity.startActivity(intent)
        }
    }

    /**
     * The list order fixes each label's grid position, and the chosen label string itself is sent
     * as the complaint's mold.
     */
    val feedItemList = mutableListOf<String>(
        "垃圾营销",
        "涉黄信息",
        "不实信息",
        "人身攻击",
        "有害信息",
        "内容抄袭"
    )

    /**
     * Index into feedItemList of the chosen label, where -1 means nothing has been chosen yet and
     * blocks submission.
     */
    var selectIndex = -1;

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate so that events stop reaching a finished
        // activity.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread when a CloseSpeechComplaint is posted, which lets other code close
     * this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun close(event: CloseSpeechComplaint) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complaint)
        EventBus.getDefault().register(this)
        findViewById<RecyclerView>(R.id.moldList).adapter = FeedBackAdapter()
        findViewById<RecyclerView>(R.id.moldList).layoutManager = GridLayoutManager(this, 3);
        // A missing cid extra reads as -1.
        val cid = intent.getLongExtra("cid", -1)
        val text = intent.getStringExtra("text")
        val otherKey = intent.getStringExtra("otherKey")
        val fromResource = intent.getStringExtra("fromResource")
        Log.d("ddddaa","    ${cid}    ${text}    ${otherKey}   ${fromResource}")
        findViewById<TextView>(R.id.complaintUser).text = text
        findViewById<EditText>(R.id.descEdit).addTextChangedListener(object : TextWatcher {
            // Text longer than 100 characters is cut back. For example, pasting until the box
            // holds 105 characters keeps the first 100, rewrites the box, moves the cursor to the
            // end and shows a toast. The setText call fires this watcher again with length 100,
            // which then takes the first branch and sets the counter to 100/100.
            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    if (s.length <= 100) {
                        findViewById<TextView>(R.id.descCount).text = "${s!!.length}/100"
                    } else {
                        val newStr = s.toString().substring(0, 100);
                        findViewById<EditText>(R.id.descEdit).setText(newStr)
                        findViewById<TextView>(R.id.descCount).text = "${newStr.length}/100"
                        findViewById<EditText>(R.id.descEdit).setSelection(newStr.length)
                        ToastUtils.showTast("不能超过100字符")
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        findViewById<TextView>(R.id.done).setOnClickListener {
            // The checks run in order, category first and then a non-empty description, and either
            // failure shows a toast and sends nothing.
            if (selectIndex == -1) {
                ToastUtils.showTast("请选择类型")
                return@setOnClickListener
            } else {
                if (findViewById<EditText>(R.id.descEdit).text.toString().isEmpty()) {
                    ToastUtils.showTast("请输入描述")
                } else {
                    // Both callbacks hide the loading dialog, so it stays up only while the
                    // request is pending.
                    DialogUtils.showLoading(this)
                    userService().complainUser(
                        ComplaintRequest(
                            badUid = cid,
                            mold = feedItemList[selectIndex],
                            desc = findViewById<EditText>(R.id.descEdit).text.toString(),
                            fromResource = fromResource!!,
                            otherKey = otherKey!!
                        )
                    ).compose(mainCompose()).subscribe(HTTPCallback<BaseResponseModel>({
                        DialogUtils.hideLoading()
                        ToastUtils.showTast("投诉成功")
                        finish()
                    }, {
                        // On failure the screen stays open with its input intact, so the user can
                        // tap done again.
                        DialogUtils.hideLoading()
                        ToastUtils.showTast("投诉失败${it.message}")
                    }))
                }
            }
        }
    }

    inner class FeedBackViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    inner class FeedBackAdapter : RecyclerView.Adapter<FeedBackViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedBackViewHolder {
            return FeedBackViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.feed_back_item, null));
        }

        override fun getItemCount(): Int {
            return feedItemList.size
        }

        override fun onBindViewHolder(holder: FeedBackViewHolder, position: Int) {
            holder.itemView.findViewById<TextView>(R.id.text).text = feedItemList[position]
            holder.itemView.findViewById<TextView>(R.id.text).setOnClickListener {
                // notifyDataSetChanged rebinds every row, so the label that was selected before is
                // restyled as unselected in the same pass.
                selectIndex = position
                notifyDataSetChanged()
            }
            holder.itemView.apply {
                // Each bind decides the highlight from selectIndex, so recycled holders never keep
                // a stale style.
                if (position == selectIndex) {
                    findViewById<TextView>(R.id.text)
                        .setBackgroundResource(R.drawable.feedback_item_background_selected)
                    findViewById<TextView>(R.id.text).setTextColor(Color.WHITE)
                } else {
                    findViewById<TextView>(R.id.text)
                        .setBackgroundResource(R.drawable.feedback_item_background)
                    findViewById<TextView>(R.id.text).setTextColor(Color.parseColor("#282a2b"))
                }
            }
        }
    }
}
