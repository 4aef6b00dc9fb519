package com.solveno.im.ui.main

import android.view.View

import com.solveno.im.SolvenoApplication

internal object ChatListTestClickListener : View.OnClickListener {

    override fun onClick(v: View?) {
        // Vibrates as feedback before running MainActivity.test().
        SolvenoApplication.getContext().vibrate()
        MainActivity.test()
    }
}
