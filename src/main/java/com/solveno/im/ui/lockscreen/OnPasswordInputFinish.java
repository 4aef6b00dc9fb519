/*
 * Callbacks a PIN view fires when its fourth digit is filled, or when cancel is tapped.
 */
package com.solveno.im.ui.lockscreen;

public interface OnPasswordInputFinish {
    /**
     * 输入完成
     */
    void inputFinish();
    void outfo();
}
