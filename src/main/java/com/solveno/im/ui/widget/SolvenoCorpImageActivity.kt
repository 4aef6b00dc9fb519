/*
 * Reuses the library's crop screen but swaps in its own layout. Its own buttons rotate, crop or
 * cancel.
 */
package com.solveno.im.ui.widget

import android.os.Bundle
import android.view.Menu
import android.view.View

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView

import com.solveno.im.R
import com.theartofdev.edmodo.cropper.CropImageActivity

class SolvenoCorpImageActivity : CropImageActivity() {
    override fun setContentView(layoutResID: Int) {
        // Ignores the requested id and always inflates this layout, whatever layout the superclass
        // asks for.
        super.setContentView(R.layout.activity_solveno_corp_image_layout)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<AppCompatImageView>(R.id.rotateImageView).setOnClickListener {
            // Each tap turns the image 90 degrees.
            rotateImage(90)
        }

        findViewById<AppCompatButton>(R.id.doneView).setOnClickListener {
            cropImage()
        }

        findViewById<AppCompatButton>(R.id.cancelView).setOnClickListener {
            setResultCancel()
        }

        // The back view may be missing from the layout, hence the safe call; the three ids above
        // must exist.
        findViewById<View>(R.id.back)?.setOnClickListener { setResultCancel() }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returning false keeps the options menu from being shown.
        return false
    }
}
