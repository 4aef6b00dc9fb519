// Stand-in for RecorderManager's (zalteren, not served) record result.
package com.zalteren.recordermanager.data.bean

/** A finished recording: length in ms, the video file, and the photo file (empty when none was taken). */
class RecordVideoResultInfo(val duration: Long, val filePath: String, val imageFilePath: String)
