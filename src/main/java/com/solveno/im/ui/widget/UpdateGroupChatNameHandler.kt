/*
 * A function object that writes a RoomInfo's name into the R.id.name TextView found under
 * rootView.
 */
package com.solveno.im.ui.widget

import android.view.View
import android.widget.TextView
import com.solveno.im.data.model.RoomInfo
import com.netease.nim.demo.R

internal class UpdateGroupChatNameHandler(private val rootView: View) : (RoomInfo) -> Unit {
    override fun invoke(roomInfoInner: RoomInfo) {
        rootView.findViewById<TextView>(R.id.name).text = roomInfoInner.name
    }
}
