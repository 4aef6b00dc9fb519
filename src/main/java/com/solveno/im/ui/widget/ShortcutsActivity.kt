/*
 * Builds its screen in code as a vertical column of an explanation and a button. The button's
 * click runs addShortcut, which checks that a launch intent exists and that the launcher can pin
 * shortcuts before it builds the request.
 */
package com.solveno.im.ui.widget

import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import com.solveno.im.ui.BaseActivity
import com.solveno.im.utils.ToastUtils

/**
 * Explains the home-screen shortcut and asks the launcher to pin one that opens the app.
 */
class ShortcutsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 16 dp converted to pixels, used for the column's padding.
        val padding = (16 * resources.displayMetrics.density).toInt()
        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(padding, padding, padding, padding)
        }
        root.addView(TextView(this).apply { text = "把应用添加到桌面，打开更方便" })
        root.addView(Button(this).apply {
            text = "添加到桌面"
            setOnClickListener { addShortcut() }
        })
        setContentView(root)
    }

    private fun addShortcut() {
        val launch = packageManager.getLaunchIntentForPackage(packageName)
        if (launch == null || !ShortcutManagerCompat.isRequestPinShortcutSupported(this)) {
            ToastUtils.showTast("当前桌面不支持添加快捷方式")
            return
        }
        // The id is always "main", so repeated requests describe the same shortcut; the label and
        // icon come from the app's own info.
        val info = ShortcutInfoCompat.Builder(this, "main")
            .setShortLabel(applicationInfo.loadLabel(packageManager))
            .setIcon(IconCompat.createWithResource(this, applicationInfo.icon))
            .setIntent(launch)
            .build()
        // True means the launcher took the request; it may still ask the user before pinning.
        if (ShortcutManagerCompat.requestPinShortcut(this, info, null)) {
            ToastUtils.showTast("已添加到桌面")
        } else {
            ToastUtils.showTast("添加失败")
        }
    }
}
