/*
 * Callback that, when given 1, builds and shows a full-width bottom dialog offering camera or
 * gallery, then starts the cropper with a square 1:1 aspect ratio; any other value does nothing. A
 * new dialog is created on each call, and its close, camera and gallery buttons each dismiss it.
 */
package com.solveno.im.ui.widget

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import com.solveno.im.SolvenoApplication
import com.solveno.im.R
import com.theartofdev.edmodo.cropper.CropImage

class SelectHeadPicCallback(private val context: Activity) : (Int) -> Unit {
    override fun invoke(type: Int) {
        if(type == 1) {
            val dialog = Dialog(context, R.style.dialogNormal)
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_select_pic, null)
            dialog.setContentView(view)
            // The width comes from the application's display metrics, so the dialog spans the full
            // screen width in pixels.
            dialog.window.attributes.width = SolvenoApplication.getContext().resources.displayMetrics.widthPixels
            dialog.window.setGravity(Gravity.BOTTOM)
            dialog.show()

            view.findViewById<View>(R.id.close).setOnClickListener(SelectHeadPicDismissListener(dialog))
            view.findViewById<View>(R.id.fromCamera).setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View) {
                    // The camera path passes select type 0; the gallery path below passes 1, with
                    // the same square crop.
                    CropImage.activity()
                        .setSelectType(0)
                        .setAspectRatio(1, 1)
                        .start(context)
                    dialog.dismiss()
                }
            })
            view.findViewById<View>(R.id.fromGallery).setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View) {
                    dialog.dismiss()
                    CropImage.activity()
                        .setSelectType(1)
                        .setAspectRatio(1, 1)
                        .start(context)
                }
            })
        }
    }
}
