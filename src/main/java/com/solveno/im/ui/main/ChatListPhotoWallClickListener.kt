/*
 * Shared stateless click handler; the tab switch does nothing unless a MainActivity instance is
 * current.
 */
package com.solveno.im.ui.main

import android.view.View

import com.solveno.im.SolvenoApplication

internal object ChatListPhotoWallClickListener : View.OnClickListener {

    override fun onClick(v: View?) {
        // Vibrates as feedback before running MainActivity.showPhotoWallTab().
        SolvenoApplication.getContext().vibrate()
        MainActivity.showPhotoWallTab()
    }
}
