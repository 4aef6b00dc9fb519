package com.solveno.im.ui.explore.adapter;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.solveno.im.Items;
import com.solveno.im.R;

/**
 * Recharge packages of the coins sheet: beans and price per row, and a "选中" mark (R.id.select)
 * shown for the selected package. The whole row is the child-click target.
 */
public class CoinsAdapter extends BaseQuickAdapter<Items, BaseViewHolder> {

    private final int rowId = View.generateViewId();
    private final int beansId = View.generateViewId();
    private final int priceId = View.generateViewId();

    public CoinsAdapter() {
        super(0);
        addChildClickViewIds(rowId);
    }

    @NonNull
    @Override
    protected BaseViewHolder onCreateDefViewHolder(@NonNull ViewGroup parent, int viewType) {
        int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setId(rowId);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, padding, padding, padding);
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView beans = new TextView(parent.getContext());
        beans.setId(beansId);
        row.addView(beans, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        TextView price = new TextView(parent.getContext());
        price.setId(priceId);
        row.addView(price);
        TextView select = new TextView(parent.getContext());
        select.setId(R.id.select);
        select.setText(" 选中");
        select.setTextColor(Color.parseColor("#34AFD7"));
        row.addView(select);
        return createBaseViewHolder(row);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, Items item) {
        holder.setText(beansId, item.getDouNum() + "无影豆");
        holder.setText(priceId, "￥" + item.getPrice());
        holder.setGone(R.id.select, !item.getSelected());
    }
}
