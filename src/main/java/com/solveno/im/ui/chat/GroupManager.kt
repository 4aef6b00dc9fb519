/*
 * Loads group room info and lays out group avatar thumbnails. Room info is requested from the
 * server through a Retrofit/Rx call and saved with DBFlow. If the request fails, the cached row is
 * used, or a placeholder row is created and saved. The avatar methods map one to three image
 * addresses onto fixed ImageView slots and hide every other slot.
 */
package com.solveno.im.ui.chat

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.solveno.im.RoomInfoRequest
import com.solveno.im.RoomInfoResponse
import com.solveno.im.data.HTTPCallback
import com.solveno.im.data.mainCompose
import com.solveno.im.data.model.RoomInfo
import com.solveno.im.data.model.RoomInfo_Table
import com.solveno.im.data.userService
import com.solveno.im.ui.widget.ImageUtils
import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.sql.language.SQLite
import retrofit2.Response

object GroupManager {
    /**
     * Fetches the [RoomInfo] from the server and caches it; on failure falls back to the
     * cached copy, or saves and returns a placeholder if none exists.
     */
    fun updateGroupInfoFromServer(rid:Long, callback: (RoomInfo) -> Unit) {
        // The success handler saves and returns the server copy. The error handler only reads the
        // local table, so a failed request still ends in exactly one callback.
        userService().roomInfo(RoomInfoRequest(rid)).compose(mainCompose()).subscribe(
            HTTPCallback<RoomInfoResponse>(
                {
                    val roomInfoFromResponse = RoomInfo.createFromRoomInfoResponse(it.body())
                    val databaseForTable =
                        FlowManager.getWritableDatabaseForTable(RoomInfo::class.java)
                    // DBFlow's save inserts or updates the row, so repeated refreshes of the same
                    // rid keep one cached entry.
                    FlowManager.getModelAdapter(RoomInfo::class.java)
                        .save(roomInfoFromResponse, databaseForTable)
                    callback(roomInfoFromResponse)
                },{
                    val roomInfoFromResponse = SQLite.select().from(RoomInfo::class.java).where(
                        RoomInfo_Table.rid.eq(rid)
                    ).querySingle()
                    // Empty image and user lists let the avatar code see size 0 and hide all
                    // slots. Saving the placeholder lets later local lookups return it instead of
                    // nothing.
                    if(roomInfoFromResponse == null) {
                        val info = RoomInfo().apply {
                            this.rid = rid
                            this.name = "该群聊不存在"
                            this.images = RoomInfo.RoomInfoImages().apply {
                                this.images = listOf()
                            }
                            this.users = RoomInfo.RoomInfoUsers().apply {
                                this.users = listOf()
                            }
                        }
                        val databaseForTable =
                            FlowManager.getWritableDatabaseForTable(RoomInfo::class.java)
                        FlowManager.getModelAdapter(RoomInfo::class.java)
                            .save(info, databaseForTable)
                        callback(info)
                    } else {
                        callback(roomInfoFromResponse)
                    }
                }
            )
        )

    }

    /**
     * Delivers the locally cached [RoomInfo], if any, and refreshes it from the server.
     */
    fun getGroupInfo(rid: Long, callback: (RoomInfo) -> Unit) {
        val roomInfoLocal = SQLite.select().from(RoomInfo::class.java).where(
            RoomInfo_Table.rid.eq(rid)
        ).querySingle()
        // The callback can run twice: once below with the cached copy, if one exists, and once
        // from the request with the server copy or fallback.
        updateGroupInfoFromServer(rid, callback)
        roomInfoLocal?.apply {
            callback(this)
        }
    }

    /**
     * Never touches the network; if no row matches rid, the callback is simply not called.
     */
    fun getGroupInfoLocal(rid: Long, callback: (RoomInfo) -> Unit) {
        val roomInfoLocal = SQLite.select().from(RoomInfo::class.java).where(
            RoomInfo_Table.rid.eq(rid)
        ).querySingle()
        roomInfoLocal?.apply {
            callback(this)
        }
    }

    fun updateGroupChatItemAvatar(
        context: Context,
        roomInfo: RoomInfo,
        avatars: Array<ImageView>
    ) {
        // Slot layout by image count: 1 image uses slot 0, 2 images use slots 1 and 2, and 3 or
        // more use slots 3, 4 and 5. The offset turns each slot back into image index 0, 1, 2, so
        // only the first three images are shown. The 3+ case needs at least six avatars.
        val fromIndex = mutableListOf<Int>()
        var offset = 0
        if (roomInfo.images?.images?.size == 1) {
            offset = 0
            fromIndex.add(0)
        } else if (roomInfo.images?.images?.size == 2) {
            offset = 1
            fromIndex.add(1)
            fromIndex.add(2)
        } else if ((roomInfo.images?.images?.size ?: 0) >= 3) {
            offset = 3
            fromIndex.add(3)
            fromIndex.add(4)
            fromIndex.add(5)
        }
        // For example, with 2 images the offset is 1, so slot 1 gets image 0 and slot 2 gets image
        // 1.
        for (i in fromIndex) {
            ImageUtils.circleNormalBorder(
                context,
                roomInfo.images?.images!![i - offset],
                avatars[i]
            )
            avatars[i].visibility = View.VISIBLE
        }

        // Every slot not filled above is set to GONE, including all of them when there are no
        // images.
        for ((k, v) in avatars.withIndex()) {
            if (fromIndex.contains(k)) {
            } else {
                v.visibility = View.GONE
            }
        }
    }

    /**
     * Same slot layout as the RoomInfo overload, but taking the image list directly, which is
     * never null here.
     */
    fun updateGroupChatItemAvatar(
        context: Context,
        images: List<String>,
        avatars: Array<ImageView>
    ) {
        val fromIndex = mutableListOf<Int>()
        var offset = 0
        if (images.size == 1) {
            offset = 0
            fromIndex.add(0)
        } else if (images.size == 2) {
            offset = 1
            fromIndex.add(1)
            fromIndex.add(2)
        } else if (images.size >= 3) {
            offset = 3
            fromIndex.add(3)
            fromIndex.add(4)
            fromIndex.add(5)
        }
        for (i in fromIndex) {
            ImageUtils.circleNormalBorder(
                context,
                images[i - offset],
                avatars[i]
            )
            avatars[i].visibility = View.VISIBLE
        }

        for ((k, v) in avatars.withIndex()) {
            if (fromIndex.contains(k)) {
            } else {
                v.visibility = View.GONE
            }
        }
    }

    /**
     * 群头像拼图用的成员头像地址
     */
    fun getGroupAvatars(roomInfo: RoomInfo): List<String> = roomInfo.images?.images ?: listOf()
}
