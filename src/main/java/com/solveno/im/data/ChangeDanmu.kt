package com.solveno.im.data

/**
 * Posted when the home pager shows page index; the danmaku page is index 2.
 */
class ChangeDanmu(val index: Int)
