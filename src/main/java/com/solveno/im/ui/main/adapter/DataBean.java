/*
 * Holds one banner entry's title; the constructor leaves imageRes null. getTestData builds four
 * fixed entries, and their order decides which screen each opens on click.
 */
package com.solveno.im.ui.main.adapter;

import java.util.ArrayList;
import java.util.List;

public class DataBean {

    public String title;

    public Integer imageRes;

    public DataBean(String title) {
        this.title = title;
    }

    public static List<DataBean> getTestData() {
        List<DataBean> list = new ArrayList<>();
        list.add(new DataBean("快来试一试新功能：平行空间！两组密码，进入两组聊天列表。" ));
        list.add(new DataBean("快来试一试新功能：图标更换！随时随地，更换APP图标。"));
        list.add(new DataBean("快来试一试新功能：壁纸锁屏！每天一张绝美的锁屏壁纸。"));
        list.add(new DataBean("Hi，欢迎来到聊无影的世界！看看聊无影的介绍和贴士吧"));
        return list;
    }

}
