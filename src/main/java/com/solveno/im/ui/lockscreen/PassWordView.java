/*
 * Four-digit PIN pad that inflates a layout with ten digit keys, four indicator cells, a delete
 * key and a cancel key. A digit tap writes that key's label into the next cell and advances
 * currentIndex. Delete clears the current cell and steps back. Both then call change() to repaint
 * the cells. setOnFinishInput must be called to wire completion and cancel. Filling the fourth
 * cell joins all four cells into strPassword, which getStrPassword returns, and then calls
 * inputFinish.
 */
package com.solveno.im.ui.lockscreen;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solveno.im.SolvenoApplication;
import com.solveno.im.R;

public class PassWordView extends RelativeLayout {

    private TextView tvList[];
    private TextView inputList[];

    private LinearLayout delete;
    private TextView cancel;
    private TextView title;
    private TextView tips;
    /**
     * 存放密码的容器
     */
    private String strPassword;
    /**
     * 当前输入框的位置，从-1开始计算，-1即没输入
     */
    public int currentIndex = -1;

    Context context;

    public PassWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View view = View.inflate(context, R.layout.activity_lock_password, null);

        // Indices 0 to 9 follow the ids text0 to text9, but a tap writes the key's visible label,
        // not its index.
        tvList = new TextView[10];
        inputList = new TextView[4];

        cancel = view.findViewById(R.id.cancel);
        delete = view.findViewById(R.id.delete);

        tvList[0] = view.findViewById(R.id.text0);
        tvList[1] = view.findViewById(R.id.text1);
        tvList[2] = view.findViewById(R.id.text2);
        tvList[3] = view.findViewById(R.id.text3);
        tvList[4] = view.findViewById(R.id.text4);
        tvList[5] = view.findViewById(R.id.text5);
        tvList[6] = view.findViewById(R.id.text6);
        tvList[7] = view.findViewById(R.id.text7);
        tvList[8] = view.findViewById(R.id.text8);
        tvList[9] = view.findViewById(R.id.text9);

        inputList[0] = view.findViewById(R.id.tv1);
        inputList[1] = view.findViewById(R.id.tv2);
        inputList[2] = view.findViewById(R.id.tv3);
        inputList[3] = view.findViewById(R.id.tv4);

        title = view.findViewById(R.id.title);
        tips = view.findViewById(R.id.tips);

        for (int i = 0; i < tvList.length; i++) {
            final int position = i;
            tvList[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SolvenoApplication.getContext().vibrate();
                    // The guard caps ++currentIndex at 3. For example, at 1 a tap writes cell 2
                    // and leaves the index at 2. At 3 a tap writes nothing, but the device still
                    // vibrates and change() still runs.
                    if (currentIndex >= -1 && currentIndex < 3) {
                        inputList[++currentIndex].setText(tvList[position].getText().toString());

                    }
                    change();

                }
            });
        }

        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SolvenoApplication.getContext().vibrate();
                // Same as currentIndex >= 0. The cell at the current index is cleared before the
                // post-decrement. For example, 2 clears cell 2 and leaves 1. At -1 nothing is
                // cleared.
                if (currentIndex - 1 >= -1) {
                    inputList[currentIndex--].setText("");
                }
                change();
            }
        });

        // The inflated tree only appears once it is attached as a child of this RelativeLayout.
        addView(view);
    }

    /**
     * 完成密码输入的接口
     */
    public void setOnFinishInput(final OnPasswordInputFinish pass) {
        // Only the last cell is watched, so completion fires when it turns non-empty. Clearing it
        // with delete leaves length 0 and does not fire. Each call adds another watcher, so
        // calling this twice fires inputFinish twice.
        inputList[3].addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().length() == 1) {
                    // Without this reset, every completion after the first would append four more
                    // digits to the old value.
                    strPassword = "";//每次触发都要先清空strPassword
                    for (int i = 0; i < 4; i++) {
                        strPassword += inputList[i].getText().toString().trim();
                    }
                    pass.inputFinish();
                }
            }
        });
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SolvenoApplication.getContext().vibrate();
                pass.outfo();
            }
        });
    }

    public PassWordView(Context context) {
        this(context, null);
    }

    /**
     * Stays null until the fourth cell has been filled at least once.
     */
    public String getStrPassword() {
        return strPassword;
    }

    public void setTitle(String strTitle) {
        title.setText(strTitle);
    }

    public void setTips(String strTips) {
        tips.setText(strTips);
    }

    public void setCancelText(String strCancel) {
        cancel.setText(strCancel);
    }

    /**
     * Cells at or below currentIndex get the filled drawable. For example, currentIndex 1 marks
     * cells 0 and 1 filled and cells 2 and 3 empty; -1 marks all four empty.
     */
    public void change() {
        for (int i = 0; i < inputList.length; i++) {
            if (currentIndex < i) {
                inputList[i].setBackgroundResource(R.drawable.uninput_point_bright);
            } else {
                inputList[i].setBackgroundResource(R.drawable.input_point_bright);
            }
        }
    }


}
