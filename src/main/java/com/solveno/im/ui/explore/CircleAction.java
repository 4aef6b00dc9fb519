/*
 * Draws a TabFlowLayout's tab indicator as a filled rounded rectangle that config places under the
 * first tab and valueChange shifts sideways.
 */
package com.solveno.im.ui.explore;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;

import com.zhengsr.tablib.bean.TabValue;
import com.zhengsr.tablib.view.action.BaseAction;
import com.zhengsr.tablib.view.flow.TabFlowLayout;

public class CircleAction extends BaseAction {

    private Context context;
    public CircleAction(Context mContext) {
        super();
        this.context = mContext;
    }

    @Override
    public void config(TabFlowLayout tabFlowLayout) {
        super.config(tabFlowLayout);
        //左边距+中间tab
        View view = tabFlowLayout.getChildAt(0);
        if (view != null) {
            // Centres an mTabWidth-wide rect on the first child: a 100 px child, mTabWidth 40 and
            // no padding give left 30 and right 70.
            float left = tabFlowLayout.getPaddingLeft() + view.getMeasuredWidth() / 2
                    - mTabWidth / 2;
            // The top sits half a tab height above the child's bottom less mMarginBottom, lowered
            // by 8.5dp, and the bottom is the child's height less mMarginBottom.
            float top = tabFlowLayout.getPaddingTop()+ view.getMeasuredHeight()
                    - mTabHeight / 2 - mMarginBottom+
                    dp2px(context, Float.valueOf("8.5"));
            float right = mTabWidth + left;
            float bottom = (view.getMeasuredHeight() - mMarginBottom);
            mTabRect.set(left,top, right,bottom);

        }

    }

    @Override
    protected void valueChange(TabValue modelValue) {
        super.valueChange(modelValue);
            // After the base update, only the left edge is taken from the new value.
            mTabRect.left = modelValue.left;
    }

    @Override
    public void draw(Canvas canvas) {
        //绘制背景
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        // Stretches the rect 3dp below its bottom and rounds it with a fixed 20 px radius.
        RectF rectF1 = new RectF(mTabRect.left,mTabRect.top,mTabRect.right,mTabRect.bottom+dp2px(context, 3));
        canvas.drawRoundRect(rectF1,20,20,mPaint);
    }

    public static int dp2px(Context context, final float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }
}
