/*
 * Robolectric test of AppUtils.showToast. It checks that a string resource id is resolved to its
 * text and that passing true gives a long toast. It then looks up the dropdown library's R ids in
 * the app's merged resources and expects them to resolve to the named drawable and layout.
 */
package com.solveno.im.utils

import com.solveno.im.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import android.widget.Toast

@RunWith(RobolectricTestRunner::class)
class AppUtilsTest {

    @Test
    fun toastFromResourceShowsTheResolvedTextForTheChosenLength() {
        val context = RuntimeEnvironment.getApplication()
        AppUtils.showToast(context, R.string.app_name, true)
        assertEquals("聊无影", ShadowToast.getTextOfLatestToast())
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().duration)
        // the checked-in dropdown R keeps its numbers: they must name the same resources
        assertEquals("ddm_ic_arrow_down",
            context.resources.getResourceEntryName(com.norbevex.dropdownmenu.R.drawable.ddm_ic_arrow_down))
        assertEquals("ddm_item_drop_list",
            context.resources.getResourceEntryName(com.norbevex.dropdownmenu.R.layout.ddm_item_drop_list))
    }
}
