/*
 * Copies friend settings from a fid response onto the local friend record and saves it, then opens
 * the session with the server's spaceMode.
 */
package com.solveno.im.ui.chat

import android.content.Context
import com.solveno.im.FriendModel
import com.solveno.im.GetFidResponse
import retrofit2.Response

internal class CreateSessionFromServerHandler(
    private val friendFromLocal: FriendModel?,
    private val context: Context,
    private val friendId: Long
) : (Response<GetFidResponse>) -> Unit {

    override fun invoke(respone: Response<GetFidResponse>) {

        // A null disturb, burnEnum or spaceMode throws NullPointerException, while fid and ship
        // may stay null. If friendFromLocal is null, Kotlin skips these right-hand sides, so only
        // the toSeesion argument can throw.
        friendFromLocal?.disturb =
            respone.body()?.friendVo?.disturb ?: throw NullPointerException()

        friendFromLocal?.fid = respone.body()?.fid
        friendFromLocal?.burnEnum =
            respone.body()?.friendVo?.burnEnum ?: throw NullPointerException()
        friendFromLocal?.ship = respone.body()?.friendVo?.ship
        friendFromLocal?.spaceMode =
            respone.body()?.friendVo?.spaceMode ?: throw NullPointerException()
        friendFromLocal?.save()
        MessageCenter.toSeesion(
            context,
            friendId,
            respone.body()?.friendVo?.spaceMode ?: throw NullPointerException()
        )
    }
}
