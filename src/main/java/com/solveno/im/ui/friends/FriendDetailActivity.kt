/*
 * Shows one contact's profile page. The caller hands in a FriendModel through startFrom, and
 * onCreate swaps it for MessageCenter's cached copy when there is one. It then either keeps local
 * data (fid set and ship 2) or asks the server for fid and relation fields and saves them, before
 * updateFriendUI binds the views and click handlers. The activity is registered on EventBus from
 * onCreate until onDestroy: an AddFriendFinishEvent rebinds the page and a DeleteFriendFinishEvent
 * closes it.
 */
package com.solveno.im.ui.friends

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageButton
import com.bumptech.glide.Glide
import com.solveno.im.SolvenoApplication
import com.solveno.im.R
import com.solveno.im.data.HTTPCallback
import com.solveno.im.data.db.ChatListItem
import com.solveno.im.data.pipeline.FriendManager
import com.solveno.im.ui.BaseActivity
import com.solveno.im.ui.chat.MessageListActivity
import com.solveno.im.ui.widget.DialogUtils
import com.solveno.im.utils.DownVideo
import com.solveno.im.utils.ToastUtils
import com.wanglu.photoviewerlibrary.MediaContent
import com.wanglu.photoviewerlibrary.PhotoViewer
import org.greenrobot.eventbus.EventBus

class FriendDetailActivity: BaseActivity() {

    companion object{
        /**
         * Returns without doing anything for the two static chat ids, so those entries never open
         * a profile. A null context is also ignored. The extra keys "friend" and "needAdd" must
         * match what onCreate reads.
         */
        public fun startFrom(context: android.app.Activity?, friendModel: com.solveno.im.FriendModel, needAdd:Boolean){
            if(friendModel.fid==ChatListItem.STATIC_CID
                || friendModel.fid==ChatListItem.STATIC_CID_SYSTEM){
                return
            }
            if(context!=null){
                val intent = Intent(context,FriendDetailActivity::class.java)
                intent.putExtra("friend", friendModel)
                intent.putExtra("needAdd", needAdd)
                context.startActivity(intent)
            }

        }
    }

    /**
     * Replaced several times during setup. Most later uses dereference id with !!, so a record
     * without an id cannot be shown.
     */
    var friendModel: com.solveno.im.FriendModel? = null

    private fun updateFriendUI(){
        // Reloads by id from the local store, so the page shows the saved record rather than the
        // copy passed in the intent, and keeps that copy when no record is saved.
        friendModel= FriendManager.getFriendFromLocal(friendModel!!.id!!) ?: friendModel
        // The avatar view is also the button that opens the full-screen viewer further down.
        com.solveno.im.ui.widget.ImageUtils.circle(this, friendModel?.headImg, findViewById(R.id.showScanView))
        findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.idView).text = "无影号:" + friendModel?.username
        findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.nameView).text = friendModel?.uiName

        // The source label appears only when isInPhones is exactly 1. Any other value, including
        // null, hides it.
        findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.fromView).visibility =
            if(friendModel!=null && friendModel!!.isInPhones==1) View.VISIBLE else View.GONE

        findViewById<androidx.appcompat.widget.AppCompatImageButton>(R.id.gotoChat).setOnClickListener {
            SolvenoApplication.getContext().vibrate()
            com.solveno.im.ui.chat.MessageCenter.createSession(this, friendModel!!.id!!)
        }

        findViewById<ImageButton>(R.id.showScanView).setOnClickListener {
            // Opens a single-image viewer for the avatar URL. Its download callback picks image or
            // video download by the media type, and its show callbacks load either a URL or a
            // bitmap with Glide.
            val mediaContent = MediaContent(MediaContent.TYPE_IMAGE, friendModel?.headImg)
            PhotoViewer.setClickSingleImg(mediaContent, findViewById(R.id.showScanView))
                .setDownInterface(object : PhotoViewer.DownViewInterface{
                    override fun down(url: String, type: Int) {
                        if (type == MediaContent.TYPE_IMAGE) {
                            DownVideo.downLoadImage(this@FriendDetailActivity, url)
                        } else {
                            DownVideo.downLoadVideo(this@FriendDetailActivity, url)
                        }
                    }

                })
                .setShowImageViewInterface(object:PhotoViewer.ShowImageViewInterface{
                    override fun show(iv: ImageView, url: String) {
                        Glide.with(iv.context).load(url).into(iv)
                    }
                    override fun show(iv: ImageView, bitMap: Bitmap) {
                        Glide.with(iv.context).load(bitMap).into(iv)
                    }

                })
                .start(this)
        }

        findViewById<androidx.appcompat.widget.AppCompatImageButton>(R.id.gotoAdd).setOnClickListener {
            SolvenoApplication.getContext().vibrate()
            DialogUtils.showLoading(this)
            // Both the success and failure paths hide the loading dialog. On success the posted
            // AddFriendFinishEvent also reaches this activity's own subscriber, which rebinds the
            // page.
            com.solveno.im.data.userService().addFriends(com.solveno.im.AddFriend(friendModel!!.id!!,
                2)).compose(com.solveno.im.data.mainCompose()).subscribe(
                HTTPCallback({
                    DialogUtils.hideLoading()
                    ToastUtils.showTast("发送好友请求成功")
                    EventBus.getDefault().post(com.solveno.im.data.AddFriendFinishEvent())

                },{
                    DialogUtils.hideLoading()
                    ToastUtils.showTast("发送好友请求失败：${it.message}")
                }))

        }

        // Friend status from FriendManager decides the rows. For a friend, the audio and video
        // call rows show and the add row hides; otherwise it is the reverse.
        var isMyFriend = FriendManager.isMyAllFriend(friendModel!!.id!!)
        findViewById<LinearLayout>(R.id.callAudioLayout).visibility = if (isMyFriend) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.callVideoLayout).visibility = if (isMyFriend) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.addFriendLayout).visibility = if (isMyFriend) View.GONE else View.VISIBLE

        findViewById<AppCompatImageButton>(R.id.more).setOnClickListener {
            // Looked up at click time, so it reflects the current chat list. A null fid is passed
            // as 0.
            val chatListItem = FriendManager.findChatListItemByFriendId(friendModel!!.id!!)
            DialogUtils.showFriendDetailDialog(this@FriendDetailActivity,
                friendModel!!,
                chatListItem,
                friendModel?.fid ?: 0)
        }
    }

    /**
     * Each AddFriendFinishEvent re-reads the local record and reattaches every listener set in
     * updateFriendUI.
     */
    @org.greenrobot.eventbus.Subscribe
    public fun updateFriendModel(addFriendFinishEvent: com.solveno.im.data.AddFriendFinishEvent){
        updateFriendUI()
    }

    @org.greenrobot.eventbus.Subscribe
    public fun deleteFriendModel(deleteFriendFinishEvent: com.solveno.im.data.DeleteFriendFinishEvent){
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Posted before unregistering, so other subscribers can refresh chat list state when this
        // page closes.
        EventBus.getDefault().post(com.solveno.im.data.RefreshChatListItemState())
        EventBus.getDefault().unregister(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_friend_detail)
        // Reads the key that startFrom writes; a missing extra leaves this null.
        friendModel = intent.getSerializableExtra("friend") as com.solveno.im.FriendModel?

        if(com.solveno.im.ui.chat.MessageCenter.findFriendModel(friendModel?.id!!)!=null) {
            friendModel = com.solveno.im.ui.chat.MessageCenter.findFriendModel(friendModel?.id!!)
        }

        intent.getBooleanExtra("needAdd", false)

        // A missing profile closes the page before any views are bound.
        if(friendModel==null){
            finish()
            return
        }

        findViewById<LinearLayout>(R.id.addFriendLayout).visibility = View.GONE

        val isMyFriend = FriendManager.isMyAllFriend(friendModel!!.id)
        findViewById<LinearLayout>(R.id.addFriendLayout).visibility = if (isMyFriend) View.GONE else View.VISIBLE

        // The call buttons are wired once here, unlike the other buttons, which updateFriendUI
        // rewires on every rebind.
        findViewById<AppCompatImageButton>(R.id.gotoCallAudio).setOnClickListener {
            SolvenoApplication.getContext().vibrate()
            gotoNim(false)
        }
        findViewById<AppCompatImageButton>(R.id.gotoCallVideo).setOnClickListener {
            SolvenoApplication.getContext().vibrate()
            gotoNim(true)
        }

        // fid already known and ship is 2: use the local record instead of asking the server
        if(friendModel?.fid!=null){
            if(friendModel?.ship!=null && friendModel?.ship==2){
                friendModel = FriendManager.getFriendFromLocal(friendModel!!.id!!) ?: friendModel
                updateFriendUI()
                return
            }
        }

        // Copies disturb, fid, burnEnum, ship and spaceMode from the response into the model and
        // saves it. The error callback is empty, so on failure the page keeps the data it already
        // had.
        com.solveno.im.data.userService().getFid(com.solveno.im.GetFidRequest(
            friendModel!!.id!!)).compose(
            com.solveno.im.data.mainCompose()).subscribe(HTTPCallback({
            friendModel?.disturb = it.body()?.friendVo?.disturb!!
            friendModel?.fid = it.body()?.fid
            friendModel?.burnEnum = it.body()?.friendVo?.burnEnum!!
            friendModel?.ship = it.body()?.friendVo?.ship
            friendModel?.spaceMode = it.body()?.friendVo?.spaceMode!!
            friendModel?.save()

        },{
        }))

        // Binds the page with the data known at this point. The server callback saves fields but
        // does not itself call updateFriendUI.
        updateFriendUI()
    }

    /**
     * Finds or creates the chat list entry for this friend and starts the audio or video call with
     * that entry's cid. If the callback receives null, nothing happens.
     */
    private fun gotoNim(isVideo: Boolean) {
        if(friendModel==null){
            return
        }
        FriendManager.findChatListItemByFriendIdOrCreate(friendModel!!.id,{
            if(it!=null){
                val cid = it.cid
                MessageListActivity.startNimGlobal(this, isVideo, friendModel, cid)
            }
        })
    }
}
