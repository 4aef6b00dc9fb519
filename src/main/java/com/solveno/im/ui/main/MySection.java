package com.solveno.im.ui.main;

import com.chad.library.adapter.base.entity.JSectionEntity;

/**
 * One row of the sectioned explore grid: a header carrying its title, or a tile carrying its
 * ExploreV6.
 */
public class MySection extends JSectionEntity {
    private final boolean isHeader;
    private final Object object;

    public MySection(boolean isHeader, Object object) {
        this.isHeader = isHeader;
        this.object = object;
    }

    @Override
    public boolean isHeader() {
        return isHeader;
    }

    public Object getObject() {
        return object;
    }
}
