/*
 * Collects a feedback report. The user picks one type from a three-column grid, writes a
 * description capped at 100 characters, and can add up to four photos and a phone number before
 * submitting. The grid adapter writes the chosen position into selectIndex. Picked images come
 * back through onActivityResult, which uploads the file and appends the returned URL to
 * feedImageList. updateAddImageLayout redraws the four thumbnail slots from that list after every
 * add or remove. On submit, the type label, description, four URL slots and phone go out in one
 * request, and success closes the screen.
 */
package com.solveno.im.ui.user

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.solveno.im.FeedBackRequest
import com.solveno.im.R
import com.solveno.im.data.FileUploader
import com.solveno.im.data.HTTPCallback
import com.solveno.im.data.UploadType
import com.solveno.im.data.mainCompose
import com.solveno.im.data.userService
import com.solveno.im.ui.BaseActivity
import com.solveno.im.ui.widget.DialogUtils
import com.solveno.im.ui.widget.ImageUtils
import com.solveno.im.utils.FormatUtils
import com.solveno.im.utils.ToastUtils
import com.theartofdev.edmodo.cropper.CropImage
import com.wanglu.photoviewerlibrary.Utils

class FeedBackActivity: BaseActivity() {

    /**
     * Fixed labels for the type grid; the request carries the selected label string itself, not
     * its index.
     */
    val feedItemList = mutableListOf<String>().apply {
        add("闪退")
        add("卡顿")
        add("黑屏/白屏")
        add("死机")
        add("界面显示正常")
        add("其它")
    }

    /**
     * Index into feedItemList of the chosen type; -1 means none yet, and submit rejects any value
     * outside 0 to size - 1.
     */
    var selectIndex = -1

    /**
     * Remote URLs of uploaded photos in display order; entry i is shown in thumbnail slot i, so
     * the list has to stay at four or fewer.
     */
    val feedImageList = mutableListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feed_back)

        findViewById<RecyclerView>(R.id.moldList).adapter = FeedBackAdapter()
        findViewById<RecyclerView>(R.id.moldList).layoutManager = GridLayoutManager(this, 3)

        //计算每个ImageView的大小
        val width = (resources.displayMetrics.widthPixels - Utils.dp2px(this, 84 / 2) - 1) / 5

        val imageIds = arrayOf(
            findViewById<ImageView>(R.id.image1),
            findViewById<ImageView>(R.id.image2),
            findViewById<ImageView>(R.id.image3),
            findViewById<ImageView>(R.id.image4)
        )

        // Each slot is a width-by-width square. For example, on a 1080 px screen where dp2px
        // returns 126, the width is (1080 - 126 - 1) / 5 = 190 px; the divisor 5 covers four
        // thumbnails plus the add button.
        for (i in 0..3) {
            //设置大小
            imageIds[i].layoutParams.height = width
            imageIds[i].layoutParams.width = width
            imageIds[i].setOnClickListener {
                // Tapping thumbnail i removes the i-th URL, so later photos shift down one slot
                // when updateAddImageLayout redraws.
                feedImageList.removeAt(i)
                updateAddImageLayout()
            }
        }

        findViewById<ImageView>(R.id.addImage).layoutParams.height = width
        findViewById<ImageView>(R.id.addImage).layoutParams.width = width

        // Requests a new layout pass so the sizes set on the add button and thumbnails take
        // effect.
        findViewById<LinearLayout>(R.id.addImageLayout).requestLayout()

        findViewById<ImageView>(R.id.addImage).setOnClickListener {

            // Stops a fifth photo before the picker dialog opens, keeping feedImageList within the
            // four slots.
            if (feedImageList.size >= 4) {
                ToastUtils.showTast("最多上传四张照片")
                return@setOnClickListener
            }

            DialogUtils.showSelectPicDialog(this)
        }

        findViewById<EditText>(R.id.descEdit).addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    if (s.length <= 100) {
                        findViewById<TextView>(R.id.descCount).text = "${s.length}/100"
                    } else {
                        // Over 100 characters, for example a 120-character paste, the text is cut
                        // to its first 100 and the cursor moved to the end. setText fires this
                        // watcher again, and that pass takes the branch above and only refreshes
                        // the counter.
                        val tmp = s.toString().substring(0, 100)
                        findViewById<EditText>(R.id.descEdit).setText(tmp)
                        findViewById<TextView>(R.id.descCount).text = "${tmp.length}/100"
                        findViewById<EditText>(R.id.descEdit).setSelection(tmp.length)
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

            // Rejects submit until a grid cell has been tapped, since selectIndex is still -1
            // until then.
            if (selectIndex < 0 || selectIndex > feedItemList.size - 1) {

                ToastUtils.showTast("请选择反馈类型")
                return@setOnClickListener
            }

            if (findViewById<EditText>(R.id.descEdit).text.isNullOrEmpty()) {

                ToastUtils.showTast("请选择反馈描述")
                return@setOnClickListener
            }

            // The phone is optional: an empty field passes, and only non-empty text must satisfy
            // FormatUtils.isMobileNum.
            if (findViewById<EditText>(R.id.feedBackPhone).text.isNullOrEmpty() == false &&
                FormatUtils.isMobileNum(findViewById<EditText>(R.id.feedBackPhone).text.toString())  == false) {

                ToastUtils.showTast("请输入正确的手机号码")
                return@setOnClickListener
            }

            DialogUtils.showLoading(this)
            // Missing photos are sent as empty strings, so with two uploads the third and fourth
            // slots go out empty. The loading dialog shown above is hidden on both success and
            // failure.
            userService()
                .feedBack(
                    FeedBackRequest(
                        feedItemList[selectIndex],
                        findViewById<EditText>(R.id.descEdit).text.toString(),
                        let { if (feedImageList.size > 0) feedImageList[0] else "" },
                        let { if (feedImageList.size > 1) feedImageList[1] else "" },
                        let { if (feedImageList.size > 2) feedImageList[2] else "" },
                        let { if (feedImageList.size > 3) feedImageList[3] else "" },
                        findViewById<EditText>(R.id.feedBackPhone).text.toString()
                    )
                )
                .compose(mainCompose())
                .subscribe(HTTPCallback({
                    DialogUtils.hideLoading()
                    ToastUtils.showTast("提交反馈成功")
                    finish()
                }, {
                    DialogUtils.hideLoading()
                    ToastUtils.showTast("提交反馈失败${it.message}")
                }))
        }
    }

    inner class FeedBackViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    inner class FeedBackAdapter: RecyclerView.Adapter<FeedBackViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedBackViewHolder {
            return FeedBackViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.feed_back_item, null))
        }

        override fun getItemCount(): Int {
            return feedItemList.size
        }

        /**
         * A tap stores this bound position in selectIndex, and notifyDataSetChanged rebinds every
         * cell so the previous choice loses its highlight.
         */
        override fun onBindViewHolder(holder: FeedBackViewHolder, position: Int) {
            holder.itemView.findViewById<TextView>(R.id.text).text = feedItemList[position]

            holder.itemView.findViewById<TextView>(R.id.text).setOnClickListener {
                selectIndex = position
                notifyDataSetChanged()
            }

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
     * Rebuilds the photo area from feedImageList. The hint shows only when the list is empty, all
     * four slots are hidden, and then the first size slots are made visible and load their URL
     * through ImageUtils.normal.
     */
    private fun updateAddImageLayout() {

        val imageIds = arrayOf(
            findViewById<ImageView>(R.id.image1),
            findViewById<ImageView>(R.id.image2),
            findViewById<ImageView>(R.id.image3),
            findViewById<ImageView>(R.id.image4)
        )

        if (feedImageList.size == 0) {
            findViewById<TextView>(R.id.addImageHint).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.addImageHint).visibility = View.GONE
        }

        for (i in 0..3) {
            // INVISIBLE rather than GONE keeps each empty slot's space in the layout.
            imageIds[i].visibility = View.INVISIBLE
        }

        for (i in feedImageList.withIndex()) {
            imageIds[i.index].visibility = View.VISIBLE
            ImageUtils.normal(this, i.value, imageIds[i.index])
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        val result = CropImage.onActivityResult(requestCode, resultCode, data)

        result?.let {

            // Proceeds only when the result's first flag is true and second is non-null; the
            // string form of second is parsed as a Uri and its path passed to FileUploader.upload.
            if (it.first && it.second != null) {

                DialogUtils.showLoading(this)

                //上传图片到服务器
                FileUploader.upload(UploadType.UPLOAD_PHOTO, Uri.parse(it.second.toString()).path) { remoteUrl ->
                    if (remoteUrl.isNullOrEmpty() == false) {
                        //上传成功，更新图片列表
                        DialogUtils.hideLoading()
                        // A non-empty remote URL is appended and the slots redrawn; a null or
                        // empty one only shows the failure toast and leaves the list unchanged.
                        feedImageList.add(remoteUrl)
                        updateAddImageLayout()
                    } else {
                        DialogUtils.hideLoading()
                        ToastUtils.showTast("上传图片失败")
                    }
                }
            }
        }
    }
}
