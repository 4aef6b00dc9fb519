/*
 * Title click for the coin dialog, whose effect depends on the title text.
 */
package com.solveno.im.ui.widget

import android.app.Dialog
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton

class CoinsTitleClick(private val title: TextView,
                      private val dialog: Dialog,
                      private val hs: HorizontalScrollView,
                      private val tips: AppCompatImageButton) : View.OnClickListener {
    override fun onClick(view: View) {
        // If the title equals the recharge title, the dialog closes. Any other title scrolls the
        // horizontal view fully left, hides tips and restores that title, so a second click then
        // closes the dialog.
        if (title.text == "无影豆充值") {
            dialog.dismiss()
        } else {
            hs.fullScroll(HorizontalScrollView.FOCUS_LEFT)
            tips.visibility = View.GONE
            title.text = "无影豆充值"
        }
    }
}
