package com.norbevex.dropdownmenu.listener;

/**
 * A value was chosen in the drop-down content.
 */
public interface OnChooseListener<T> {
    void onChoose(T value);
}
