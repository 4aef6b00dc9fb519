// Stand-in for RecorderManager's (zalteren, not served) recorder options.
package com.zalteren.recordermanager.data.bean

import com.zalteren.recordermanager.data.constants.RecorderManagerConstants

/** How the recorder records: longest clip in seconds (0 = no limit), button look, camera. */
class RecordVideoOption private constructor(
    val maxDuration: Int,
    val recordVideoButtonOption: RecordVideoButtonOption?,
    val cameraType: RecorderManagerConstants.CameraType
) {
    class Builder {
        private var maxDuration = 0
        private var buttonOption: RecordVideoButtonOption? = null
        private var cameraType = RecorderManagerConstants.CameraType.CAMERA_NOT_SET
        fun setMaxDuration(seconds: Int) = apply { maxDuration = seconds }
        fun setRecordVideoButtonOption(option: RecordVideoButtonOption) = apply { buttonOption = option }
        fun setCameraType(type: RecorderManagerConstants.CameraType) = apply { cameraType = type }
        fun build() = RecordVideoOption(maxDuration, buttonOption, cameraType)
    }
}
