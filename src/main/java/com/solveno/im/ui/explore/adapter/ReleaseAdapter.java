/*
 * Binds the image grid of a release form, where each non-empty string is a chosen image with a
 * visible delete badge and an empty string is the add tile. Cells are sized from the Activity
 * screen width for a grid with one more column than the row argument; taps on the image and the
 * delete badge go to the host's child-click listener.
 */
package com.solveno.im.ui.explore.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.solveno.im.R;
import com.lcw.library.imagepicker.view.SquareImageView;
import com.netease.nim.uikit.common.media.imagepicker.loader.GlideImageLoader;
import com.netease.nim.uikit.common.media.imagepicker.loader.ToolView;

public class ReleaseAdapter extends BaseQuickAdapter<String, BaseViewHolder> implements LoadMoreModule {
    Activity context;

    public ReleaseAdapter(Activity context) {
        super(R.layout.release_item);
        this.context = context;
        // Both views are click targets, so the host decides what an add tile or a chosen image
        // does on tap.
        addChildClickViewIds(R.id.delete, R.id.img);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, String s) {
        SquareImageView img = helper.getView(R.id.img);
        ImageView delete = helper.getView(R.id.delete);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) img.getLayoutParams();
        // getwidth(3) subtracts ToolView.dp2px(context, 3 * 9 + 30), that is 57dp, from the screen
        // width and divides by 4; with 171px for 57dp on a 1080px screen, each side is (1080 -
        // 171) / 4 = 227px. The same value is computed twice, once for height and once for width.
        layoutParams.height = getwidth(3);
        layoutParams.width = getwidth(3);
        img.setLayoutParams(layoutParams);
        // An empty string is the add tile, so its delete badge is hidden and only the add image
        // can be tapped.
        if (!TextUtils.isEmpty(s)) {
            GlideImageLoader.loadImg(s, img);
            delete.setVisibility(View.VISIBLE);
        } else {
            GlideImageLoader.loadImg(R.drawable.img_add, img);
            delete.setVisibility(View.GONE);
        }
    }

    private int getwidth(int row) {

        return (context.getWindowManager().getDefaultDisplay().getWidth() - ToolView.dp2px(context, row * 9 + 30)) / (row + 1);
    }

}
