package com.solveno.im.ui.main

/**
 * Reply of the wallpaper API read by TypeSettingActivity: code 0 is success, res.vertical holds
 * the pictures.
 */
data class ImageResponse(val code: Int, val res: Res) {
    data class Res(val vertical: List<Vertical>)
    data class Vertical(val img: String)
}
