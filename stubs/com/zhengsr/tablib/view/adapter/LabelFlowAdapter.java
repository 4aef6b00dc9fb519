// Stand-in for FlowHelper/tablib (LillteZheng, not served): adapter of a LabelFlowLayout's labels.
package com.zhengsr.tablib.view.adapter;

import java.util.List;

public abstract class LabelFlowAdapter<T> extends BaseFlowAdapter<T> {
    public LabelFlowAdapter(int layoutId, List<T> data) {
        super(layoutId, data);
    }
}
