/*
 * Uses a TextView as the dropdown menu's header: a chosen item is written into it as text, clicks
 * call the menu's show listener, and every open or close change clears its compound drawables.
 */
package com.solveno.im.ui.main.adapter;

import android.widget.TextView;

import com.norbevex.dropdownmenu.contract.DropdownHeader;
import com.norbevex.dropdownmenu.listener.OnShowListener;

public class MyTextViewHeader implements DropdownHeader<String> {
    private final TextView mTextView;

    public MyTextViewHeader(TextView textView) {
        mTextView = textView;
    }

    @Override
    public void onChoose(String item) {
        mTextView.setText(item);
    }

    @Override
    public void onChange(boolean isOpen) {
        mTextView.getContext();
        mTextView.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                null,
                null
        );
    }

    @Override
    public void setupShowListener(final OnShowListener onShowClick) {
        // The method reference passes the clicked view straight to onShow.
        mTextView.setOnClickListener(onShowClick::onShow);
    }
}
