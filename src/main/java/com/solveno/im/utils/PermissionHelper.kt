/*
 * Requests either camera and microphone or fine and coarse location through XXPermissions, and
 * calls back with 1 once all requested permissions are held. Each method calls back at once when
 * the permissions are already granted. Otherwise it requests them and calls back only if every one
 * is granted. On denial it shows a toast and never calls back, opening the app's permission
 * settings when the denial is permanent.
 */
package com.solveno.im.utils

import android.app.Activity
import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions

object PermissionHelper {
    fun picture(activity: Activity, callback: (Int) -> Unit) {
        if (!XXPermissions.isHasPermission(
                activity, Permission.RECORD_AUDIO, Permission.CAMERA
            )
        ) {
            XXPermissions.with(activity).permission(Permission.RECORD_AUDIO, Permission.CAMERA)
                .request(object : OnPermission {
                    override fun hasPermission(granted: List<String>, all: Boolean) {
                        // all is false when only some of the requested permissions were granted,
                        // and in that case there is no callback.
                        if (all) {
                            callback(1)
                        }
                    }

                    override fun noPermission(denied: List<String>, never: Boolean) {
                        // never is true when the user chose not to be asked again, so the settings
                        // screen is the only way left to grant the permission.
                        if (never) {
                            ToastUtils.showLongTast("被永久拒绝授权，请手动授予相机和录音权限")
                            XXPermissions.gotoPermissionSettings(activity)
                        } else {
                            ToastUtils.showLongTast("您禁止了相机和录音权限，无法获取设备相关标识")
                        }
                    }
                })
        }else{
            callback(1)
        }
    }

    /**
     * Same flow as picture, applied to fine and coarse location, and the callback value is
     * likewise always 1.
     */
    fun Location(activity: Activity, callback: (Int) -> Unit){
        if (!XXPermissions.isHasPermission(
                activity, Permission.ACCESS_FINE_LOCATION, Permission.ACCESS_COARSE_LOCATION
            )
        ) {
            XXPermissions.with(activity).permission(Permission.ACCESS_FINE_LOCATION,Permission.ACCESS_COARSE_LOCATION)
                .request(object : OnPermission {
                    override fun hasPermission(granted: List<String>, all: Boolean) {
                        if (all) {
                            callback(1)
                        }
                    }

                    override fun noPermission(denied: List<String>, never: Boolean) {
                        if (never) {
                            ToastUtils.showLongTast("被永久拒绝授权，请手动授予定位权限")
                            XXPermissions.gotoPermissionSettings(activity)
                        } else {
                            ToastUtils.showLongTast("您禁止了定位权限，无法获取设备相关标识")
                        }
                    }
                })
        } else{
            callback(1)
        }
    }
}
