/*
 * Validates input fields and formats chat timestamps. The field checks toast the failing message
 * and stop at the first failure. editCheckAndToast pairs each field with an error string, meaning
 * an emptiness check, or a check code for a format rule. editCheckEmpty reports, on each edit,
 * whether all fields are filled.
 */
package com.solveno.im.utils

import android.graphics.RectF
import android.view.View
import android.widget.EditText

import com.solveno.im.ui.widget.InputEditText
import com.stfalcon.chatkit.utils.DateFormatter

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object ViewUtils {
    /**
     * The CHECK_FOR codes are compared with an Int second element in editCheckAndToast; 0 matches
     * no branch, so it checks nothing.
     */
    val CHECK_FOR_JUST_EMPTY = 0
    var CHECK_FOR_PASSWORD = 1
        private set
    var CHECK_FOR_MOBILE = 2
        private set

    /**
     * An empty field toasts and returns false; a null field returns false with no toast.
     */
    fun editCheck(editText: EditText?, errorStr: String): Boolean {
        if (editText != null && editText.text?.length == 0) {
            ToastUtils.showTast(errorStr)
            return false
        }
        return editText != null && editText.text?.isEmpty() == false
    }

    private fun getNormalRect(view: View): RectF {
        return RectF(view.x, view.y, view.x + view.width, view.y + view.height)
    }

    /**
     * 判断两个view是否重叠
     */
    fun isTwoViewClose(src: View, target: View): Boolean {
        val rect1 = getNormalRect(src)
        val rect2 = getNormalRect(target)
        // Touching edges do not count as overlap, because intersect compares strictly; intersect
        // also overwrites rect1, which is only a local.
        return rect1.intersect(rect2)
    }

    fun editCheck(editText: InputEditText?, errorStr: String): Boolean {
        if (editText != null && editText.text?.length == 0) {
            ToastUtils.showTast(errorStr)
            return false
        }
        return editText != null && editText.text?.isEmpty() == false
    }

    /**
     * Pairs with another first type, or a second element that is neither String nor Int, are
     * skipped. For example (phoneEdit, CHECK_FOR_MOBILE) with a bad number returns false before
     * later pairs are checked.
     */
    fun editCheckAndToast(vararg editTextPairs: Pair<*, *>): Boolean {
        editTextPairs.forEach {
            if (it.first is InputEditText) {
                val emotext = (it.first as InputEditText).text
                if (it.second is String) {
                    if (!editCheck(it.first as InputEditText, it.second as String)) {
                        return false
                    }
                } else if (it.second is Int) {
                    if (it.second == CHECK_FOR_MOBILE) {//手机号码
                        if (!FormatUtils.isMobileNum(emotext)) {
                            ToastUtils.showTast("请输入正确的手机号码")
                            return false
                        }
                    } else if (it.second == CHECK_FOR_PASSWORD) {
                        if (!FormatUtils.isPasswordOk(emotext)) {
                            ToastUtils.showTast("密码必须大于8位")
                            return false
                        }
                    }
                }
            }
        }
        return true
    }

    fun editCheckEmpty(checkResult: (Boolean) -> Unit, vararg edits: InputEditText) {
        edits.forEach {
            it.setTextWatcher {
                // Every watcher rescans all fields, so editing any one field reports false while
                // any other field is still empty.
                val empty = edits.firstOrNull { ed ->
                    ed.text?.length == 0
                }
                checkResult(empty == null)
            }
        }
    }

    /**
     * 获取聊天记录的时间
     */
    fun getChatTimeStr(time: Long): String {
        // A timestamp of zero or less gives an empty string. Otherwise it shows today as a time,
        // yesterday with that prefix, and anything else as a full date.
        if (time <= 0)
            return ""
        if (DateFormatter.isSameDay(Date(), Date(time))) {
            return SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(time))
        } else if (DateFormatter.isYesterday(Date(time))) {
            return SimpleDateFormat("昨天 HH:mm", Locale.getDefault()).format(Date(time))
        }
        // The day field d is not zero-padded, so the fifth prints as 5.
        return SimpleDateFormat("yyyy年MM月d号", Locale.getDefault()).format(Date(time))
    }

    /**
     * 获取聊天记录的时间
     */
    fun getChatTimeStrDate(time: Long): String {
        if (time <= 0)
            return ""
        // The branches run in order, so today is tested before yesterday and the day before;
        // everything else falls to the last bucket.
        when {
            DateFormatter.isSameDay(Date(), Date(time)) -> {
                return "今天的消息";
            }
            DateFormatter.isYesterday(Date(time)) -> {
                return "昨天的消息";
            }
            DateFormatter.isBeforeYesterday(Date(time)) -> {
                return "前天的消息";
            }
            else -> {
                return "更早的消息"
            }
        }
    }
}
