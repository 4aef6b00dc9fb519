package com.solveno.im.ui.explore.adapter;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

/**
 * Cards of the "发现" page with load-more paging. FindFragment fills it with empty strings for
 * now, so each card is an empty grey tile; a non-empty entry is shown as its text.
 */
public class FindAdapter extends BaseQuickAdapter<String, BaseViewHolder> implements LoadMoreModule {

    public FindAdapter() {
        super(0);
    }

    @NonNull
    @Override
    protected BaseViewHolder onCreateDefViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView card = new TextView(parent.getContext());
        card.setBackgroundColor(Color.parseColor("#EEEEEE"));
        card.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (160 * parent.getResources().getDisplayMetrics().density)));
        return createBaseViewHolder(card);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, String item) {
        ((TextView) holder.itemView).setText(item);
    }
}
