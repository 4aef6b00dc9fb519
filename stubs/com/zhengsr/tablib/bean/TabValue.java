// Stand-in for FlowHelper/tablib (LillteZheng, not served): where the tab indicator should be.
package com.zhengsr.tablib.bean;

public class TabValue {
    public float left;
    public float top;
    public float right;
    public float bottom;
}
