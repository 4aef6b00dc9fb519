/*
 * Follows the same flow as SelectHeadPicCallback, but starts the cropper without a fixed aspect
 * ratio. For 1 it shows a full-width bottom dialog whose close, camera and gallery buttons each
 * dismiss it; other values are ignored.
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

class SelectPicCallback(private val context: Activity) : (Int) -> Unit {
    override fun invoke(type: Int) {
        if(type == 1) {
            val dialog = Dialog(context, R.style.dialogNormal)
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_select_pic, null)
            dialog.setContentView(view)
            // The window width is set to the screen width from the application resources, and the
            // gravity pins the dialog to the bottom.
            dialog.window.attributes.width = SolvenoApplication.getContext().resources.displayMetrics.widthPixels
            dialog.window.setGravity(Gravity.BOTTOM)
            dialog.show()

            view.findViewById<View>(R.id.close).setOnClickListener(SelectPicDismissListener(dialog))
            view.findViewById<View>(R.id.fromCamera).setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View) {
                    // The camera uses select type 0 and the gallery uses 1; unlike the head
                    // picture flow, no aspect ratio is set.
                    CropImage.activity()
                        .setSelectType(0)
                        .start(context)
                    dialog.dismiss()
                }
            })
            view.findViewById<View>(R.id.fromGallery).setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View) {
                    // The gallery handler dismisses before starting the cropper, the reverse of
                    // the camera handler's order.
                    dialog.dismiss()
                    CropImage.activity()
                        .setSelectType(1)
                        .start(context)
                }
            })
        }
    }
}
