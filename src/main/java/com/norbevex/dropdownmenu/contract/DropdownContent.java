package com.norbevex.dropdownmenu.contract;

import android.view.View;

import com.norbevex.dropdownmenu.listener.OnChooseListener;

/**
 * The part that drops down; it reports the user's choice to {@code controller}.
 */
public interface DropdownContent<T> {
    View onCreateDropdownView(OnChooseListener<T> controller);
}
