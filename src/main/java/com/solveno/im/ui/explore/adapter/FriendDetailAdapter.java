/*
 * Binds rainList items to friend_detail_item rows in a paged list, showing the creation time and
 * sent text plus a heat counter whose icon and text color follow the item's isHot level.
 */
package com.solveno.im.ui.explore.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.solveno.im.R;
import com.solveno.im.rainList;

public class FriendDetailAdapter extends BaseQuickAdapter<rainList, BaseViewHolder> implements LoadMoreModule {

    public FriendDetailAdapter() {
        super(R.layout.friend_detail_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, rainList s) {
        helper.setText(R.id.createTime,s.getCreateTime());
        helper.setText(R.id.sendContent,s.getSendContent());

        TextView count = helper.getView(R.id.count);
        ImageView fire = helper.getView(R.id.fire);
        LinearLayout hot_ll = helper.getView(R.id.hot_ll);
        // The counter row appears only for a positive view count, with a fixed suffix after the
        // number; zero or less hides the whole row.
        if (s.getViewCount() >0){
            helper.setText(R.id.count,s.getViewCount()+"热度");
            hot_ll.setVisibility(View.VISIBLE);
        }else {
            hot_ll.setVisibility(View.GONE);
        }
        // Levels 0 to 3 pick gray, yellow, orange and red fire icons with matching text colors,
        // and levels 1 to 3 also make the icon visible. Any other value leaves the icon and color
        // as the row's previous bind left them.
        if (s.isHot() ==0){
            fire.setBackgroundResource(R.drawable.ic_gray_fire);
            count.setTextColor(Color.parseColor("#BBBBBB"));

        } else if (s.isHot() ==1){
            fire.setVisibility(View.VISIBLE);
            fire.setBackgroundResource(R.drawable.ic_yellow_fire);
            count.setTextColor(Color.parseColor("#FED82B"));
        }else if (s.isHot() ==2){
            fire.setVisibility(View.VISIBLE);
            fire.setBackgroundResource(R.drawable.ic_orange_fire);
            count.setTextColor(Color.parseColor("#F8A43F"));

        }else if (s.isHot() ==3){
            fire.setVisibility(View.VISIBLE);
            fire.setBackgroundResource(R.drawable.ic_red_fire);
            count.setTextColor(Color.parseColor("#F74C66"));
        }

    }
}
