/*
 * Click listener whose onClick ignores the click and returns Unit.
 */
package com.solveno.im.ui.friends

import android.view.View

internal object ChatVHNoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) = Unit
}
