/*
 * Binds a horizontal row of square thumbnails from a list of strings, where a non-empty string is
 * an image source, the marker "d" shows the default avatar drawable, and an empty string shows an
 * add-image tile. Each bind sizes the cell from the screen width, so seven cells and their gaps
 * fit one row. The first row gets a left margin and shows the second image view.
 */
package com.solveno.im.ui.explore.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.solveno.im.R;
import com.solveno.im.utils.Utils;
import com.netease.nim.uikit.common.media.imagepicker.loader.GlideImageLoader;

public class FriendPhotoDetailTopAdapter extends BaseQuickAdapter<String, BaseViewHolder> implements LoadMoreModule {

    public FriendPhotoDetailTopAdapter() {
        super(R.layout.friend_photo_detail_top_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, String s) {
        ImageView img = helper.getView(R.id.img);
        ImageView img2 = helper.getView(R.id.img2);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) img.getLayoutParams();
        // The Activity screen width, minus a 20dp lead-in and six 5dp gaps, is split into seven
        // equal sides; if dp2px gives 60 and 15 on a 1080px screen, (1080 - 60 - 90) / 7 = 132px.
        // The host context must be an Activity or the cast throws. img2 then reuses this same
        // params object, so both views share one size and margin.
        layoutParams.height = layoutParams.width = (((Activity) (getContext())).getWindowManager().getDefaultDisplay().getWidth() -
                Utils.dp2px(20) - Utils.dp2px(5) * 6) / 7;
        if (helper.getLayoutPosition() == 0) {
            layoutParams.leftMargin = Utils.dp2px(20);
        } else {
            layoutParams.leftMargin = 0;
        }
        img.setLayoutParams(layoutParams);
        img2.setLayoutParams(layoutParams);

        if (helper.getLayoutPosition() == 0) {
            img2.setVisibility(View.VISIBLE);
        } else {
            img2.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(s)) {
            if (s.equals("d")) {
                GlideImageLoader.loadImgRound(R.drawable.default_head_img, img, 8);
            } else {
                // Clears the add-image background a recycled view may still carry from an empty
                // entry.
                img.setBackgroundResource(0);
                GlideImageLoader.loadImgRound(s, img, 8);
            }
        } else {
            // The drawable is cleared so an image loaded earlier into a recycled view does not
            // cover the add tile.
            img.setImageDrawable(null);
            img.setBackgroundResource(R.drawable.top_add_image);
        }
    }
}
