// Stand-in for FlowHelper/tablib (LillteZheng, not served): a row of tabs made by a TabFlowAdapter, with an
// indicator (BaseAction) under the selected one; follows a bound ViewPager and colours the selected tab's text.
package com.zhengsr.tablib.view.flow;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zhengsr.tablib.view.action.BaseAction;
import com.zhengsr.tablib.view.adapter.TabFlowAdapter;

public class TabFlowLayout extends LinearLayout {

    private BaseAction action = new BaseAction();
    private boolean configured;
    private ViewPager viewPager;
    private int textId = View.NO_ID;
    private Integer selectedColor;
    private Integer unSelectedColor;
    private int selected;

    public TabFlowLayout(Context context) {
        this(context, null);
    }

    public TabFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setCusAction(BaseAction action) {
        this.action = action;
        configured = false;
        requestLayout();
    }

    public TabFlowLayout setViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                action.onMoved(TabFlowLayout.this, position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        return this;
    }

    public TabFlowLayout setTextId(int textId) {
        this.textId = textId;
        return this;
    }

    public TabFlowLayout setSelectedColor(int color) {
        selectedColor = color;
        colourTabs();
        return this;
    }

    public TabFlowLayout setUnSelectedColor(int color) {
        unSelectedColor = color;
        colourTabs();
        return this;
    }

    public <T> void setAdapter(final TabFlowAdapter<T> adapter) {
        removeAllViews();
        configured = false;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < adapter.getItemCount(); i++) {
            final int position = i;
            final View tab = inflater.inflate(adapter.getLayoutId(), this, false);
            adapter.bindView(tab, adapter.getItem(i), i);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager == null) {
                        select(position);
                        action.onMoved(TabFlowLayout.this, position, 0f);
                    }
                    adapter.onItemClick(tab, adapter.getItem(position), position);
                }
            });
            addView(tab);
        }
        selected = viewPager != null ? viewPager.getCurrentItem() : 0;
        colourTabs();
    }

    private void select(int position) {
        selected = position;
        colourTabs();
    }

    private void colourTabs() {
        if (textId == View.NO_ID) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            TextView text = getChildAt(i).findViewById(textId);
            Integer color = i == selected ? selectedColor : unSelectedColor;
            if (text != null && color != null) {
                text.setTextColor(color);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getChildCount() > 0 && (!configured || changed)) {
            configured = true;
            action.config(this);
            if (selected != 0) {
                action.onMoved(this, selected, 0f);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (configured) {
            action.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }
}
