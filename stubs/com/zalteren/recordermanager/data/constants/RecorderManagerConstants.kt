// Stand-in for RecorderManager's (zalteren, not served) constants.
package com.zalteren.recordermanager.data.constants

object RecorderManagerConstants {
    /** Which camera records; CAMERA_NOT_SET leaves the choice to the camera app. */
    enum class CameraType {
        CAMERA_NOT_SET
    }
}
