/*
 * Asks for location permission when the setting prompt is clicked and updates the prompt from the
 * result. When the callback gets 1, the setting view and its text are hidden and location
 * uploading starts. Any other value makes both visible again.
 */
package com.solveno.im.ui.friends

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.solveno.im.R
import com.solveno.im.utils.LocationUtils
import com.solveno.im.utils.PermissionHelper

internal class LocationSettingClickListener(
    private val activity: AddFriendsActivity
) : View.OnClickListener {
    override fun onClick(v: View?) {
        PermissionHelper.Location(activity) {
            if (it == 1) {
                activity.findViewById<TextView>(R.id.setting).visibility = View.GONE
                activity.findViewById<AppCompatTextView>(R.id.setting_text).visibility = View.GONE
                LocationUtils.startUploadLocation(activity)
            } else {
                activity.findViewById<TextView>(R.id.setting).visibility = View.VISIBLE
                activity.findViewById<AppCompatTextView>(R.id.setting_text).visibility = View.VISIBLE
            }
        }
    }
}
