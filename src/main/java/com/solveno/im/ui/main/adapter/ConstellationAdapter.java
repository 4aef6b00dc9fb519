/*
 * Backs a grid of selectable tags in which each list position has a 0/1 flag in the check array.
 * setCheckItem flips a flag and asks the grid to redraw, and getView then reuses or inflates a
 * cell and lets fillValue style it from that flag. The array is sized once from the list, and the
 * three-argument constructor preselects tags whose id appears in select. getCheck hands out the
 * live array, so callers can read or clear selections directly.
 */
package com.solveno.im.ui.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solveno.im.R;
import com.solveno.im.Tags;

import java.util.List;

public class ConstellationAdapter extends BaseAdapter {

    private Context context;
    private List<Tags> list;
    /**
     * One flag per list position, 1 for checked and 0 for unchecked; its length is fixed at
     * construction, so the list must not grow later or indexing here throws.
     */
    private int[] check;

    public void setCheckItem(int position) {
        if (this.check[position] == 0) {
            this.check[position] = 1;
        } else {
            this.check[position] = 0;
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the array itself, so writes by the caller change what the next redraw shows.
     */
    public int[] getCheck() {
        return check;
    }

    public ConstellationAdapter(Context context, List<Tags> list) {
        this.context = context;
        this.list = list;
        this.check = new int[list.size()];
    }

    /**
     * Preselects by id using a nested loop: with list ids 3, 5, 9 and select 5, 9, flags become 0,
     * 1, 1; an empty select leaves everything unchecked, and duplicates just set the same flag
     * again.
     */
    public ConstellationAdapter(Context context, List<Tags> list, List<Integer> select) {
        this.context = context;
        this.list = list;
        this.check = new int[list.size()];
        if (select.size() > 0){
            for(int i = 0 ;i<list.size();i++){
                for (int j = 0; j<select.size();j++){
                    // Unboxing with intValue throws NullPointerException if select holds a null
                    // element.
                    if (list.get(i).getId() == select.get(j).intValue()){
                        this.check[i] = 1;
                    }
                }
            }
        }
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        // Callers get nothing from getItem and must index their own list by position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_constellation_layout, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        fillValue(i, holder);
        return convertView;
    }

    private void fillValue(int position, ViewHolder holder) {

        // The icon depends on position, not on the tag, so the first two entries of the list must
        // be the ones meant to carry these symbols.
        if (position == 0) {
            holder.img.setBackgroundResource(R.drawable.boy_symbol);
            holder.img.setVisibility(View.VISIBLE);
        } else if (position == 1) {
            holder.img.setBackgroundResource(R.drawable.girl_symbol);
            holder.img.setVisibility(View.VISIBLE);
        } else {
            holder.img.setVisibility(View.GONE);
        }

        holder.mText.setText(list.get(position).getName());
        if (check[position] == 1) {
            // Only position 1 gets the pink checked style; any other checked position, such as 0
            // or 4, gets blue.
            if (position != 1){
                holder.mText.setTextColor(context.getResources().getColor(R.color.key_word_blue));
                holder.text_ll.setBackgroundResource(R.drawable.check_bg);
            }else {
                holder.mText.setTextColor(context.getResources().getColor(R.color.key_word_pink));
                holder.text_ll.setBackgroundResource(R.drawable.check_pink_bg);
            }
        } else {
            holder.mText.setTextColor(context.getResources().getColor(R.color.chat_dark));
            holder.text_ll.setBackgroundResource(R.drawable.uncheck_bg);
        }

    }


    static class ViewHolder {
        TextView mText;
        ImageView img;
        LinearLayout text_ll;

        ViewHolder(View view) {
            mText = view.findViewById(R.id.text);
            text_ll = view.findViewById(R.id.text_ll);
            img = view.findViewById(R.id.img);

        }
    }
}
