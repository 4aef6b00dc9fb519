package com.norbevex.dropdownmenu.listener;

import android.view.View;

/**
 * The header was tapped: open (or close) the drop-down under {@code anchor}.
 */
public interface OnShowListener {
    void onShow(View anchor);
}
