/*
 * Enum with four upload kinds; ordinals follow declaration order, starting at zero.
 */
package com.solveno.im.data

enum class UploadType {
    UPLOAD_PIC,
    UPLOAD_VOICE,
    UPLOAD_VIDEO,
    UPLOAD_PHOTO
}
