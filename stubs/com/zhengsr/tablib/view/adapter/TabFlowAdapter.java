// Stand-in for FlowHelper/tablib (LillteZheng, not served): adapter of a TabFlowLayout's tabs.
package com.zhengsr.tablib.view.adapter;

import java.util.List;

public abstract class TabFlowAdapter<T> extends BaseFlowAdapter<T> {
    public TabFlowAdapter(int layoutId, List<T> data) {
        super(layoutId, data);
    }
}
