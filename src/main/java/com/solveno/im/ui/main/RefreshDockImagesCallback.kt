/*
 * Appends one DockImages per room info to a caller-owned list; a null info or image list throws
 * NullPointerException.
 */
package com.solveno.im.ui.main

import com.solveno.im.data.model.RoomInfo
import com.solveno.im.ui.dock.DockLayoutV2

internal class RefreshDockImagesCallback(private val element: MutableList<DockLayoutV2.DockImages>): (RoomInfo?) -> Unit {
    override fun invoke(info: RoomInfo?) {
        element.add(DockLayoutV2.DockImages(info?.images?.images ?: throw NullPointerException()))
    }
}
