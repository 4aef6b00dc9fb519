// Stand-in for the "Alert" bottom-sheet library (com.release.alert, not served): a dialog at the bottom of
// the screen listing the added items and a cancel row; a tap reports the item's index.
package com.release.alert;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class Alert {

    public enum Type {
        BOTTOM, CENTER
    }

    public interface OnAlertItemClickListener {
        void onItemClick(View itemView, int position);
    }

    private final Activity activity;
    private final List<String> items = new ArrayList<>();
    private Type type = Type.BOTTOM;
    private OnAlertItemClickListener listener;

    public Alert(Activity activity) {
        this.activity = activity;
    }

    public Alert builder(Type type) {
        this.type = type;
        return this;
    }

    public Alert addItem(String item) {
        items.add(item);
        return this;
    }

    public Alert setOnItemClickListener(OnAlertItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public Dialog show() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            TextView row = row(items.get(i));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onItemClick(v, position);
                    }
                }
            });
            list.addView(row);
        }
        TextView cancel = row("取消");
        cancel.setTextColor(Color.GRAY);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        list.addView(cancel);
        dialog.setContentView(list);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(type == Type.BOTTOM ? Gravity.BOTTOM : Gravity.CENTER);
        }
        dialog.show();
        return dialog;
    }

    private TextView row(String text) {
        TextView row = new TextView(activity);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setGravity(Gravity.CENTER);
        row.setTextSize(16);
        row.setTextColor(Color.BLACK);
        row.setText(text);
        return row;
    }
}
