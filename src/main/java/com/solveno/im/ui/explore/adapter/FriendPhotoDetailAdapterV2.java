/*
 * Binds ArticleVosR posts to friend_photo_detail_item rows in a paged list, showing text, time,
 * like and answer counts and like state, then the media. Video posts show their first media entry
 * as one rounded image. Other posts show a frozen two-column grid, and a tap on any cell opens
 * ContentDetailsActivityV2 for that post.
 */
package com.solveno.im.ui.explore.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.solveno.im.ArticleVosR;
import com.solveno.im.R;
import com.solveno.im.ui.friends.MyDetailActivity;
import com.solveno.im.ui.main.ContentDetailsActivityV2;
import com.solveno.im.utils.GsonUtils;
import com.netease.nim.uikit.common.media.imagepicker.loader.GlideImageLoader;

public class FriendPhotoDetailAdapterV2 extends BaseQuickAdapter<ArticleVosR, BaseViewHolder> implements LoadMoreModule {

    public FriendPhotoDetailAdapterV2() {
        super(R.layout.friend_photo_detail_item);
        // Registers the nested grid as a child click view, so a child click listener set on this
        // adapter can receive taps on it.
        addChildClickViewIds(R.id.recyclerView);

    }

    @Override
    protected void convert(BaseViewHolder helper, ArticleVosR s) {
        // setGone(false) shows photoview and setGone(true) hides danmuview, so every row of this
        // adapter uses the photo layout.
        helper.setGone(R.id.photoview,false);
        helper.setGone(R.id.danmuview,true);
        helper.setText(R.id.content,s.getContent());
        helper.setText(R.id.time,s.getCreateTime());
        helper.setText(R.id.likeCount,s.getLikeCount()+"");
        helper.setText(R.id.answerCount,s.getAnswerCount()+"");
        // Only a value of 1 shows the liked icon.
        if (s.getHaveLiked() == 1) {
            helper.setBackgroundResource(R.id.like, R.drawable.icon_like);
        } else {
            helper.setBackgroundResource(R.id.like, R.drawable.icon_unlike);
        }


        if (s.getMediaType() == 2){
            helper.setGone(R.id.image_layout,false);
            helper.setGone(R.id.recyclerView,true);
            ImageView image = helper.getView(R.id.image);
            // Video posts draw their first media entry with corner radius 8 and hide the grid.
            GlideImageLoader.loadImgRound(s.getMedia().get(0), image,8);
        }else {
            helper.setGone(R.id.image_layout,true);
            helper.setGone(R.id.recyclerView,false);
            RecyclerView recyclerView = helper.getView(R.id.recyclerView);
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, 1));
            DetaildImgAdapter detaildImgAdapter = new DetaildImgAdapter();
            recyclerView.setAdapter(detaildImgAdapter);
            detaildImgAdapter.addData(s.getMedia());
            // Freezing keeps the nested grid from scrolling or re-laying itself out inside the
            // row; a fresh grid adapter is set on every bind.
            recyclerView.setLayoutFrozen(true);
            detaildImgAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int i) {
                    // Subtracting the header count turns the row's layout position into the post's
                    // index in the data list. That index is recorded through MyDetailActivity
                    // before the detail screen opens with the post serialized by Gson under the
                    // key date.
                    MyDetailActivity.Companion.setClick(helper.getLayoutPosition()-getHeaderLayoutCount());
                    Intent intent = new Intent(getContext(), ContentDetailsActivityV2.class);
                    intent.putExtra("date", GsonUtils.INSTANCE.getGson().toJson(s));
                    getContext().startActivity(intent);
                }
            });
        }
    }

    /**
     * Grid cell that loads each media URL with corner radius 8; taps are handled by the listener
     * set in convert.
     */
    public class DetaildImgAdapter extends BaseQuickAdapter<String, BaseViewHolder>{
        public DetaildImgAdapter() {
            super(R.layout.friend_photo_detail_img_item);
        }

        @Override
        protected void convert(BaseViewHolder helper, String s) {
            ImageView image = helper.getView(R.id.image);
            GlideImageLoader.loadImgRound(s, image,8);
        }
    }
}
