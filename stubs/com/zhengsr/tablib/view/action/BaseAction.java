// Stand-in for FlowHelper/tablib (LillteZheng, not served): the indicator drawn under the selected tab of a
// TabFlowLayout (default: a bar 20dp wide, 3dp high); subclasses may place and draw it differently.
package com.zhengsr.tablib.view.action;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.zhengsr.tablib.bean.TabValue;
import com.zhengsr.tablib.view.flow.TabFlowLayout;

public class BaseAction {

    protected float mTabWidth;
    protected float mTabHeight;
    protected float mMarginBottom;
    protected RectF mTabRect = new RectF();
    protected Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BaseAction() {
        mPaint.setColor(Color.parseColor("#FF4081"));
    }

    /** Called once the tabs are laid out: places the indicator under the first tab. */
    public void config(TabFlowLayout parent) {
        float density = parent.getResources().getDisplayMetrics().density;
        if (mTabWidth == 0) {
            mTabWidth = 20 * density;
        }
        if (mTabHeight == 0) {
            mTabHeight = 3 * density;
        }
        View first = parent.getChildAt(0);
        if (first != null) {
            float left = first.getLeft() + (first.getWidth() - mTabWidth) / 2;
            float bottom = first.getBottom() - mMarginBottom;
            mTabRect.set(left, bottom - mTabHeight, left + mTabWidth, bottom);
        }
    }

    /** The indicator moved (tab click or pager swipe). */
    protected void valueChange(TabValue value) {
        mTabRect.left = value.left;
        mTabRect.right = value.right;
    }

    /** Moves the indicator between tab {@code position} and the next one, {@code offset} 0..1 of the way. */
    public void onMoved(TabFlowLayout parent, int position, float offset) {
        View from = parent.getChildAt(position);
        if (from == null) {
            return;
        }
        View to = parent.getChildAt(Math.min(position + 1, parent.getChildCount() - 1));
        float fromLeft = from.getLeft() + (from.getWidth() - mTabWidth) / 2;
        float toLeft = to.getLeft() + (to.getWidth() - mTabWidth) / 2;
        TabValue value = new TabValue();
        value.left = fromLeft + (toLeft - fromLeft) * offset;
        value.right = value.left + mTabWidth;
        value.top = mTabRect.top;
        value.bottom = mTabRect.bottom;
        valueChange(value);
        parent.invalidate();
    }

    public void draw(Canvas canvas) {
        canvas.drawRect(mTabRect, mPaint);
    }
}
