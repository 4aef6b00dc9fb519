// Stand-in for the NIM uikit view helper: dp to px conversion.
package com.netease.nim.uikit.common.media.imagepicker.loader;

import android.content.Context;

public class ToolView {
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
