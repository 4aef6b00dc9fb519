package com.solveno.im.ui.widget

import android.app.Activity
import android.app.Dialog
import android.view.View
import com.solveno.im.FriendModel
import com.solveno.im.SetNoteNickRequest
import com.solveno.im.data.HTTPCallback
import com.solveno.im.data.mainCompose
import com.solveno.im.data.userService

/**
 * Confirm action of the remark-name editor: sends the new name for the friend; success and
 * failure go to NoteNickSuccessCallback / NoteNickFailureCallback, which read the friend, the
 * menu view and its dialog from owner.
 */
internal class NoteNickConfirmListener(val owner: Owner) : (String) -> Unit {

    class Owner(val context: Activity, val friendModel: FriendModel, val view: View, val dialog: Dialog)

    override fun invoke(name: String) {
        DialogUtils.showLoading(owner.context)
        userService().setNoteNick(SetNoteNickRequest(owner.friendModel.id, name))
            .compose(mainCompose())
            .subscribe(HTTPCallback(NoteNickSuccessCallback(this, name), NoteNickFailureCallback))
    }
}
