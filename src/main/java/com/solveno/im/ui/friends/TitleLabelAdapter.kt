package com.solveno.im.ui.friends

import android.view.View
import android.widget.TextView
import com.solveno.im.R
import com.zhengsr.tablib.view.adapter.LabelFlowAdapter

/**
 * Tag labels of a user's page; labels that are also in selected are shown selected.
 */
class TitleLabelAdapter(data: List<String>, layoutId: Int, private val selected: List<String>) :
    LabelFlowAdapter<String>(layoutId, data) {

    override fun bindView(view: View, data: String, position: Int) {
        val label = view.findViewById<TextView>(R.id.item_text) ?: view as? TextView
        label?.text = data
        view.isSelected = selected.contains(data)
    }
}
