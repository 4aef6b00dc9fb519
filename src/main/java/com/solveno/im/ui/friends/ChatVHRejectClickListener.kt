/*
 * Click handler that runs the agree block with 0, which counts as reject.
 */
package com.solveno.im.ui.friends

import android.view.View

internal class ChatVHRejectClickListener(
    private val agreeBlock: (Int) -> Unit
) : View.OnClickListener {
    override fun onClick(v: View?) {
        agreeBlock(0)
    }
}
