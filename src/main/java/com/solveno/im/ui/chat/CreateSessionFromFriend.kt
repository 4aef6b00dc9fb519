/*
 * Handles a friend-id response by copying the returned friend settings and fid onto the local
 * friend, if there is one, and saving it. It then opens the session using the returned space mode.
 */
package com.solveno.im.ui.chat

import android.content.Context
import com.solveno.im.FriendModel
import com.solveno.im.GetFidResponse
import retrofit2.Response

internal class CreateSessionFromFriend(
        val friendFromLocal: FriendModel?,
        val context: Context,
        val friendId: Long,
        val sendContext: String
) : (Response<GetFidResponse>) -> Unit {
    override fun invoke(it: Response<GetFidResponse>) {
        // Each !! throws a NullPointerException if the body or friendVo is null, and that happens
        // before anything is saved or opened.
        friendFromLocal?.disturb = it.body()?.friendVo?.disturb!!
        friendFromLocal?.fid = it.body()?.fid
        friendFromLocal?.burnEnum = it.body()?.friendVo?.burnEnum!!
        friendFromLocal?.ship = it.body()?.friendVo?.ship
        friendFromLocal?.spaceMode = it.body()?.friendVo?.spaceMode!!
        friendFromLocal?.save()
        MessageCenter.toSeesion(context, friendId, it.body()?.friendVo?.spaceMode!!, sendContext)
    }

}
