/*
 * Keeps a network-provider location listener registered and renewed on a repeating schedule, and
 * stores the latest coordinates in shared fields. startUploadLocation checks both location
 * permissions, then posts work through ThreadUtils that starts the repeating Runnable only while
 * isrun is false. Each run replaces the previous listener and posts itself again, so after the
 * first start the cycle keeps going on its own. latitude and longitude always hold whatever the
 * last fix reported.
 */
package com.solveno.im.utils

import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.util.Log
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.solveno.im.SolvenoApplication
import com.solveno.im.ui.user.UserCache

object LocationUtils {
    var mlocationManager: LocationManager =
        SolvenoApplication.getContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * Set to true by the first run and not cleared anywhere here, so later startUploadLocation
     * calls do not start a second cycle.
     */
    var isrun: Boolean = false

    /**
     * -1.0 means no fix has arrived yet, and the listener compares against it.
     */
    var latitude = -1.0  // 纬度

    var longitude = -1.0  // 经度

    fun startUploadLocation(activity: Activity?) {
        if (XXPermissions.isHasPermission(
                activity,
                Permission.ACCESS_FINE_LOCATION,
                Permission.ACCESS_COARSE_LOCATION
            )
        ) {
            ThreadUtils.post(Runnable {
                if (!isrun) {
                    uploadLocationBlock.run()
                }
            })
        }
    }

    val uploadLocationBlock = object : Runnable {
        private var lastListener: LocationListener? = null


        override fun run() {
            isrun = true
            val listener = object : LocationListener {
                override fun onLocationChanged(location: Location) {
                    latitude = location.latitude
                    longitude = location.longitude
                    // Logs an error when either coordinate still equals -1.0 or no user is logged
                    // in. The coordinates are stored before this check in every case.
                    if (latitude == -1.0 || longitude == -1.0 || !UserCache.isLogin()) {
                        Log.e("LocationUtils", "获取经纬度失败：$latitude,$longitude")
                    }
                }

                override fun onProviderDisabled(provider: String) {

                }

                override fun onProviderEnabled(provider: String) {

                }

                override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {

                }
            }
            Log.e("LocationUtils", "开始上传经纬度")
            val provider = LocationManager.NETWORK_PROVIDER
            // Unregisters the listener from the previous cycle before registering the new one, so
            // only one listener stays attached to the LocationManager at a time.
            lastListener?.let { mlocationManager.removeUpdates(it) }
            lastListener = listener
            // A minimum time of zero and a minimum distance of zero ask for every update the
            // network provider produces.
            mlocationManager.requestLocationUpdates(provider, 0, 0f, listener)
            // 65 秒后再次执行
            ThreadUtils.post({ run() }, 1000 * 60 + 5000L)
        }
    }
}
