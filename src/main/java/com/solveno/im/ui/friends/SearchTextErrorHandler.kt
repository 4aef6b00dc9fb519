/*
 * When a search from the input box fails, hides the search loading bar and shows a toast with the
 * exception message. The current list and its views stay as they were.
 */
package com.solveno.im.ui.friends

import android.text.Editable
import android.view.View
import android.widget.ProgressBar
import com.solveno.im.R
import com.solveno.im.utils.ToastUtils

/**
 * 搜索栏输入失败处理逻辑
 */
class SearchTextErrorHandler(private val watcher: SearchTextWatcher,
                             private val editable: Editable) : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        watcher.activity.findViewById<ProgressBar>(R.id.loadingFromSearch).visibility = View.GONE
        ToastUtils.showTast("搜索失败：${it.message}")
    }
}
