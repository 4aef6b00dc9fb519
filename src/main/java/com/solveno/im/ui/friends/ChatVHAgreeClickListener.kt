/*
 * Click handler that runs the agree block with 1, the accept value.
 */
package com.solveno.im.ui.friends

import android.view.View

internal class ChatVHAgreeClickListener(
    private val agreeBlock: (Int) -> Unit
) : View.OnClickListener {
    override fun onClick(v: View?) {
        agreeBlock(1)
    }
}
