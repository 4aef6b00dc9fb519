/*
 * Lets a header open and close a pop-up built from its content. The constructor registers one show
 * listener on the header, and it toggles: it dismisses a showing pop-up, or else calls open. open
 * asks the content for a new view on every opening and puts it above a dimmed filler in a
 * full-screen PopupWindow anchored under the header. A choice closes the window, updates the
 * header and then reaches the outside listener. Every way the window closes tells the header
 * through onChange(false).
 */
package com.norbevex.dropdownmenu;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.norbevex.dropdownmenu.contract.DropdownContent;
import com.norbevex.dropdownmenu.contract.DropdownHeader;
import com.norbevex.dropdownmenu.listener.OnChooseListener;
import com.norbevex.dropdownmenu.listener.OnShowListener;

/**
 * A header that opens its content in a pop-up below it, over a dimmed rest of the screen. A choice
 * in the content closes the pop-up, is shown by the header and then goes to the OnChooseListener.
 */
public class DropdownMenu<T> {

    private final DropdownHeader<T> header;
    private final DropdownContent<T> content;
    private OnChooseListener<T> onChooseListener;
    private PopupWindow popup;

    private DropdownMenu(DropdownHeader<T> header, DropdownContent<T> content) {
        this.header = header;
        this.content = content;
        // Registered while the object is built, so the header can open the menu as soon as build
        // returns.
        header.setupShowListener(new OnShowListener() {
            @Override
            public void onShow(View anchor) {
                // popup keeps the last window built. A dismissed window stays referenced but is no
                // longer showing, so the next tap builds a new one.
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                } else {
                    open(anchor);
                }
            }
        });
    }

    public void setOnChooseListener(OnChooseListener<T> listener) {
        onChooseListener = listener;
    }

    private void open(View anchor) {
        // The content gets this controller, so its choice runs the steps below in order: close the
        // window, let the header show the value, then call the outside listener if one is set.
        View dropdown = content.onCreateDropdownView(new OnChooseListener<T>() {
            @Override
            public void onChoose(T value) {
                if (popup != null) {
                    popup.dismiss();
                }
                header.onChoose(value);
                if (onChooseListener != null) {
                    onChooseListener.onChoose(value);
                }
            }
        });
        LinearLayout frame = new LinearLayout(anchor.getContext());
        frame.setOrientation(LinearLayout.VERTICAL);
        frame.addView(dropdown, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        View dim = new View(anchor.getContext());
        dim.setBackgroundColor(Color.argb(100, 0, 0, 0));
        dim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        // Height 0 with weight 1 makes the dim view fill all height left under the content, so a
        // tap anywhere below the list lands on it and closes the window.
        frame.addView(dim, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        // Full-screen and focusable, so the window takes input over the whole area below the
        // anchor.
        popup = new PopupWindow(frame, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        // Each way of closing (a choice, a tap on the dim view, a header tap, an outside touch)
        // passes through here, so the header's open state is reset in one place.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                header.onChange(false);
            }
        });
        popup.showAsDropDown(anchor);
        header.onChange(true);
    }

    public static class Builder<T> {
        private DropdownHeader<T> header;
        private DropdownContent<T> content;

        public Builder<T> header(DropdownHeader<T> header) {
            this.header = header;
            return this;
        }

        public Builder<T> content(DropdownContent<T> content) {
            this.content = content;
            return this;
        }

        public DropdownMenu<T> build() {
            // Both parts are required because the constructor calls the header at once and open
            // calls the content.
            if (header == null || content == null) {
                throw new IllegalStateException("a drop-down menu needs a header and a content");
            }
            return new DropdownMenu<>(header, content);
        }
    }
}
