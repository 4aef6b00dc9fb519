package com.solveno.im.ui.widget

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Bottom sheet of photo actions: "删除" answers 2, "取消" answers 0; the callback gets the choice.
 */
class ChooseAvatarDialog(context: Activity, private val callback: (Int) -> Unit) : Dialog(context) {

    init {
        val density = context.resources.displayMetrics.density
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
        }
        listOf("删除" to DELETE, "取消" to CANCEL).forEach { (label, choice) ->
            root.addView(TextView(context).apply {
                text = label
                textSize = 16f
                gravity = Gravity.CENTER
                setTextColor(if (choice == DELETE) Color.parseColor("#E64340") else Color.parseColor("#333333"))
                setOnClickListener {
                    dismiss()
                    callback(choice)
                }
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (50 * density).toInt()))
        }
        setContentView(root)
        window?.let {
            it.setGravity(Gravity.BOTTOM)
            it.setLayout(context.resources.displayMetrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    companion object {
        const val CANCEL = 0
        const val DELETE = 2
    }
}
