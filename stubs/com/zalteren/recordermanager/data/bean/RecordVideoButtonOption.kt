// Stand-in for RecorderManager's (zalteren, not served) record-button options.
package com.zalteren.recordermanager.data.bean

/** Look of the record button (colour of its idle circle). */
class RecordVideoButtonOption private constructor(val idleCircleColor: Int) {
    class Builder {
        private var idleCircleColor = 0
        fun setIdleCircleColor(color: Int) = apply { idleCircleColor = color }
        fun build() = RecordVideoButtonOption(idleCircleColor)
    }
}
