// Stand-in for RecorderManager's (zalteren, not served) record request options.
package com.zalteren.recordermanager.data.bean

/** One record request: longest clip in seconds (0 = no limit) and the recorder's options. */
class RecordVideoRequestOption private constructor(val maxDuration: Int, val recordVideoOption: RecordVideoOption?) {
    class Builder {
        private var maxDuration = 0
        private var recordVideoOption: RecordVideoOption? = null
        fun setMaxDuration(seconds: Int) = apply { maxDuration = seconds }
        fun setRecordVideoOption(option: RecordVideoOption) = apply { recordVideoOption = option }
        fun build() = RecordVideoRequestOption(maxDuration, recordVideoOption)
    }
}
