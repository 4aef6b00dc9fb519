/*
 * Builds and posts chat and call notifications, and plays the incoming-call ringtone through a
 * SoundPool. showNotification routes a Message by type: type 137, which carries a callRequest,
 * goes to the ringing-call builder, and 138 goes to the missed-call builder. Every other type
 * becomes a message notification unless the sender or the chat is muted. The two call builders
 * share notification ID 88888888, videoIndex, streamId and NotificationBroadcast.videoRunnable, so
 * the end notice replaces the ringing one, stops its sound and clears its Runnable. Message
 * notifications use the incrementing id counter instead, so each gets its own entry.
 */
package com.solveno.im.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import com.solveno.im.FriendModel
import com.solveno.im.FriendModel_Table
import com.solveno.im.SolvenoApplication
import com.solveno.im.R
import com.solveno.im.data.model.Message
import com.solveno.im.data.pipeline.FriendManager
import com.solveno.im.notifiction.NotificationBroadcast
import com.solveno.im.ui.chat.MessageCenter
import com.solveno.im.ui.user.UserCache
import com.raizlabs.android.dbflow.sql.language.SQLite

object NotificationUtils {

    /**
     * Serves both as the message notification ID and as the PendingIntent request code. It is
     * incremented after each post.
     */
    var id = 0

    /**
     * Holds the long ringtone. With maxStreams set to 1, only one ringtone stream plays at a time.
     */
    var soundPool = SoundPool(1, AudioManager.STREAM_RING, 0)

    /**
     * 音频资源ID
     */
    var sampleId = -1

    /**
     * Stream returned by the latest play call, which stopLongAudio uses. It is 0 until something
     * has played.
     */
    private var streamId = 0

    /**
     * Set to 0 for a video call and 1 for a voice call, and stays -1 before any incoming call. The
     * end notice reads it when it is passed -1.
     */
    var videoIndex = -1


    var soundPoolShort = SoundPool(1, AudioManager.STREAM_RING, 0)

    /**
     * 音频资源ID
     */
    var sampleIdShort = -1

    /**
     * 收到通话请求时播放铃声，首次调用时先加载音频
     */

    fun playLongAudio() {
        // The first call loads the sample and plays it at full volume from the load-complete
        // callback, because play needs a loaded sample ID. Later calls play the cached sample at
        // half volume. sampleId is set only in the callback, so a call made before loading
        // finishes loads the sample again.
        if (sampleId == -1) {
            soundPool.setOnLoadCompleteListener { soundPool, sampleId, status ->
                this.sampleId = sampleId
                streamId = soundPool.play(this.sampleId, 1f, 1f, 1, 0, 1f)
            }
            soundPool.load(SolvenoApplication.getContext(), R.raw.spring60s, 1)
        } else {
            streamId = soundPool.play(this.sampleId, 0.5f, 0.5f, 1, 0, 1f)
        }
    }

    fun stopLongAudio() {
        // Stops only the stream recorded by the latest play.
        soundPool.stop(streamId)
    }

    fun playShortAudio() {
    }


    fun showNotification(message: Message) {
        // For an incoming call request, shows the ringing notice with the caller's nick and an
        // empty Runnable, then returns.
        if (message.messageType == 137) {
            showVideoAndAudioNotification(
                "",
                message.callRequest.nick,
                message.callRequest.isVideo(),
                Runnable {})
            return
        } else if (message.messageType == 138) {
            val model = MessageCenter.findFriendModel(message.senderUserId)
            val nick = model?.getUIName() ?: message.senderUserId.toString()
            showVideoAndAudioEndNotification(nick, if (message.callEnd.isVideo()) 0 else 1)
            return
        } else {
            val manager = SolvenoApplication.getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            val intent = Intent(SolvenoApplication.getContext(), NotificationBroadcast::class.java).apply {
                putExtra("message_id", message.chatId)
            }
            // Message notifications use their notification ID as request code, so each keeps its
            // own PendingIntent. The call builders use request code 1 with FLAG_CANCEL_CURRENT.
            val pi = PendingIntent.getBroadcast(
                SolvenoApplication.getContext(),
                id,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT
            )
            // Mute checks run in this order: the friend's disturb flag, then the chat-list item's
            // flag, then the user-wide setting. A value of 1 on either flag suppresses the
            // notification. When no friend row exists, none of these checks run and the message
            // still notifies.
            val model: FriendModel? = SQLite.select().from(FriendModel::class.java)
                .where(FriendModel_Table.id.eq(message.senderUserId))
                .querySingle()
            if (model != null) {
                if (model.disturb == 1) {
                    return
                }
                val item = FriendManager.findChatListItemByFriendId(model.id)
                if (item != null) {
                    if (item.disturb == 1) return
                }
                if (!UserCache.isCurrentNotifyOK()) return
            }
            // Uses the chat ID as the title when the sender has no friend row.
            val nick: String = model?.getUIName() ?: message.chatId.toString()
            val soundUri = Uri.parse(
                ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + SolvenoApplication.getContext().getPackageName() + "/" + R.raw.chin_up
            )
            val notfi = NotificationCompat.Builder(SolvenoApplication.getContext(), "low")
                .setContentTitle(nick)
                .setContentText(message.messageDesc)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pi)
                .setSound(soundUri)
                .setLargeIcon(
                    BitmapFactory.decodeResource(
                        SolvenoApplication.getContext().getResources(), R.mipmap.ic_launcher
                    )
                )
            // From API 26 on, the channel's sound applies rather than the builder's, so the same
            // resource URI is attached to the MESSAGE channel.
            if (Build.VERSION.SDK_INT >= 26) {
                val channel =
                    NotificationChannel("MESSAGE", "消息通知", NotificationManager.IMPORTANCE_HIGH)
                val audioAttributes = AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build()
                channel.setSound(soundUri, audioAttributes)
                manager!!.createNotificationChannel(channel)
                notfi.setChannelId("MESSAGE")
            }


            playShortAudio()

            var iconBadgeNum1 = 1
            val notification = notfi.build()
            // Also sets the sound field on the built object directly.
            notification.sound = soundUri
            // Looks up a field named extraNotification, which the standard Notification class does
            // not declare, and sets a message count of 1 on it by reflection. Where the lookup
            // fails, the exception is printed and the notification is still posted.
            try {
                val field = notification.javaClass.getDeclaredField("extraNotification")
                val extraNotification = field[notification]
                val method = extraNotification.javaClass.getDeclaredMethod(
                    "setMessageCount",
                    Int::class.javaPrimitiveType
                )
                method(extraNotification, iconBadgeNum1)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Posts under the current id and then increments it, so the first message uses 0 and
            // the next uses 1.
            manager!!.notify(id++, notification)
        }
    }

    //音视频
    fun showVideoAndAudioNotification(
        message: String,
        senderName: String,
        isVideo: Boolean,
        runnable: Runnable
    ) {
        val manager = SolvenoApplication.getContext()
            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?

        videoIndex = if (isVideo) 0 else 1

        val intent = Intent(SolvenoApplication.getContext(), NotificationBroadcast::class.java)
        // With request code 1 and FLAG_CANCEL_CURRENT, any earlier call PendingIntent for the same
        // intent is cancelled before the new one is made. Both call builders share this slot.
        val pi = PendingIntent.getBroadcast(
            SolvenoApplication.getContext(),
            1,
            intent,
            PendingIntent.FLAG_CANCEL_CURRENT
        )

        val title = if (isVideo) "视频通话" else "语音通话"

        val text = if (isVideo) "您收到一个视频聊天请求" else "您收到一个语言聊天请求"

        val soundUri =
            Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + SolvenoApplication.getContext().getPackageName() + "/" + R.raw.spring60s)
        val notfi = NotificationCompat.Builder(SolvenoApplication.getContext(), "low")
            .setContentTitle(title)
            .setContentText(text)
            .setWhen(System.currentTimeMillis())
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentIntent(pi)
            .setLargeIcon(
                BitmapFactory.decodeResource(
                    SolvenoApplication.getContext().getResources(), R.mipmap.ic_launcher
                )
            )
        if (Build.VERSION.SDK_INT >= 26) {
            val channel = NotificationChannel(
                "MESSAGE", senderName, NotificationManager.IMPORTANCE_HIGH
            )
            // Reuses the MESSAGE channel ID. Once a channel exists, Android keeps its sound and
            // importance and updates only the name, so this call renames the channel to the
            // caller's name.
            manager!!.createNotificationChannel(channel)
            notfi.setChannelId("MESSAGE")
        }
        // The end notice sets this static field back to null.
        NotificationBroadcast.videoRunnable = runnable
        playLongAudio()
        // The end notice uses the same fixed ID, so the missed-call notice replaces this one.
        manager!!.notify(88888888, notfi.build())
    }

    fun showVideoAndAudioEndNotification(senderName: String, isVideo: Int) {
        // Stops the ringtone first so it does not keep playing under the missed-call notice.
        stopLongAudio()

        val manager = SolvenoApplication.getContext()
            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        val intent = Intent(SolvenoApplication.getContext(), NotificationBroadcast::class.java)
        val pi = PendingIntent.getBroadcast(
            SolvenoApplication.getContext(), 1, intent, PendingIntent.FLAG_CANCEL_CURRENT
        )

        var isVideo_ = isVideo
        // -1 means use the type recorded by the last incoming call. For example, after a video
        // call videoIndex is 0, which gives the video title.
        if (isVideo_ == -1) {
            isVideo_ = videoIndex
        }

        val title = if (isVideo_ == 0) "视频通话" else "语音通话"
        val text = "您有一个未接通话"
        val soundUri = Uri.parse(
            ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + SolvenoApplication.getContext()
                .getPackageName() + "/" + R.raw.chin_up
        )
        val notfi = NotificationCompat.Builder(SolvenoApplication.getContext(), "low")
            .setContentTitle(title)
            .setContentText(text)
            .setWhen(System.currentTimeMillis())
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentIntent(pi)
            .setSound(soundUri)
            .setLargeIcon(
                BitmapFactory.decodeResource(
                    SolvenoApplication.getContext().getResources(), R.mipmap.ic_launcher
                )
            )
        if (Build.VERSION.SDK_INT >= 26) {
            val channel = NotificationChannel(
                "MESSAGE", senderName, NotificationManager.IMPORTANCE_HIGH
            )
            val audioAttributes = AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build()
            channel.setSound(soundUri, audioAttributes)
            manager!!.createNotificationChannel(channel)
            notfi.setChannelId("MESSAGE")
        }


        playShortAudio()
        // Clears the Runnable stored by the ringing notice.
        NotificationBroadcast.videoRunnable = null
        manager!!.notify(88888888, notfi.build())
    }

}
