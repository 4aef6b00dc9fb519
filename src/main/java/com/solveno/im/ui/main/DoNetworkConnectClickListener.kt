/*
 * Gives instant feedback when the network notice is tapped, then restores the unavailable message.
 */
package com.solveno.im.ui.main

import android.view.View
import android.widget.TextView

import com.solveno.im.utils.ThreadUtils

/**
 * 点击网络连接提示：先显示正在连接，3秒后显示网络不可用
 */
internal class DoNetworkConnectClickListener(
        private val doNetworkConnect: TextView
) : View.OnClickListener {
    override fun onClick(p0: View?) {
        doNetworkConnect.text = "正在连接中..."
        // Each tap queues its own reset 3000 ms later.
        ThreadUtils.post({
            doNetworkConnect.text = "当前网络不可用"
        }, 3000)
    }
}
