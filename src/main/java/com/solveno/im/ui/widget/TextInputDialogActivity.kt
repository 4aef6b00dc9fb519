/*
 * Shows a text input layout anchored to the bottom of its window, with the input field focused at
 * start so it is ready for typing.
 */
package com.solveno.im.ui.widget

import android.os.Bundle
import android.view.Gravity
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.solveno.im.R

class TextInputDialogActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text_input_dialog)
        findViewById<EditText>(R.id.input).requestFocus()
        findViewById<EditText>(R.id.input).requestFocusFromTouch()
        window.setGravity(Gravity.BOTTOM)
    }
}
