package com.norbevex.dropdownmenu.contract;

import com.norbevex.dropdownmenu.listener.OnShowListener;

/**
 * The always-visible part of a drop-down menu.
 */
public interface DropdownHeader<T> {
    /** Shows the chosen value. */
    void onChoose(T value);

    /** The drop-down opened ({@code true}) or closed. */
    void onChange(boolean isOpen);

    /** The header calls {@code listener} when it is tapped. */
    void setupShowListener(OnShowListener listener);
}
