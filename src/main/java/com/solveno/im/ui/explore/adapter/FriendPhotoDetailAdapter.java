/*
 * Binds ArticleVos posts to friend_photo_detail_item rows in a paged list, showing text, time,
 * like count and like icon, then the media. Video posts show their first media entry as one
 * rounded image. Other posts show every media entry in a two-column grid, and a tap on any cell
 * opens the post's detail screen.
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
import com.solveno.im.ArticleVos;
import com.solveno.im.R;
import com.solveno.im.ui.friends.FriendDetailActivityV2;
import com.solveno.im.ui.main.ContentDetailsActivity;
import com.solveno.im.utils.GsonUtils;
import com.netease.nim.uikit.common.media.imagepicker.loader.GlideImageLoader;

public class FriendPhotoDetailAdapter extends BaseQuickAdapter<ArticleVos, BaseViewHolder> implements LoadMoreModule {

    public FriendPhotoDetailAdapter() {
        super(R.layout.friend_photo_detail_item);
        // Registers the nested grid as a child click view, so a child click listener set on this
        // adapter can receive taps on it.
        addChildClickViewIds(R.id.recyclerView);

    }

    @Override
    protected void convert(BaseViewHolder helper, ArticleVos s) {
        helper.setText(R.id.content,s.getContent());
        helper.setText(R.id.time,s.getCreateTime());
        helper.setText(R.id.likeCount,s.getLikeCount()+"");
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
            // This image uses corner radius 2.
            GlideImageLoader.loadImgRound(s.getMedia().get(0), image,2);
        }else {
            // The single-image layout is hidden here and the grid is shown.
            helper.setGone(R.id.image_layout,true);
            helper.setGone(R.id.recyclerView,false);
            RecyclerView recyclerView = helper.getView(R.id.recyclerView);
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, 1));
            // A new grid adapter is created on every bind, so the grid never keeps images from the
            // row's earlier post.
            DetaildImgAdapter detaildImgAdapter = new DetaildImgAdapter();
            recyclerView.setAdapter(detaildImgAdapter);
            detaildImgAdapter.addData(s.getMedia());
            // Any cell tap records this row's layout position through FriendDetailActivityV2, then
            // opens ContentDetailsActivity with the whole post serialized by Gson under the key
            // date. The tapped cell index i is not passed on.
            detaildImgAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int i) {
                    FriendDetailActivityV2.Companion.setClick(helper.getLayoutPosition());
                    Intent intent = new Intent(getContext(),ContentDetailsActivity.class);
                    intent.putExtra("date", GsonUtils.INSTANCE.getGson().toJson(s));
                    getContext().startActivity(intent);
                }
            });
        }
    }

    /**
     * Grid cell that loads each media URL without rounding and adds no click handling of its own;
     * taps go to the listener set in convert.
     */
    public class DetaildImgAdapter extends BaseQuickAdapter<String, BaseViewHolder>{
        public DetaildImgAdapter() {
            super(R.layout.friend_photo_detail_img_item);
        }

        @Override
        protected void convert(BaseViewHolder helper, String s) {
            ImageView image = helper.getView(R.id.image);
            GlideImageLoader.loadImg(s, image);
        }
    }
}
