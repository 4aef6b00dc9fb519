/*
 * Opens TipActivity from the given activity on click; no dialog is touched.
 */
package com.solveno.im.ui.widget

import android.app.Activity
import android.view.View
import com.solveno.im.ui.login.TipActivity

class CoinsRechargeTipClick(private val context: Activity) : View.OnClickListener{
    override fun onClick(view: View) {
        TipActivity.startFrom(context)
    }
}
