/*
 * Reacts to any failure of the same-city recommendation load by running the supplied no-data
 * callback.
 */
package com.solveno.im.ui.friends

/**
 * 同城推荐 异常处理逻辑
 */
class LocationPanelErrorHandler(private val showNoData: () -> Unit) : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        showNoData()
    }
}
