/*
 * Binds the user's own posts: text, time, like and answer counts, and a like icon chosen by the
 * haveLiked flag. A post of media type 2 shows its first media entry as one image. Other types lay
 * out all media in a nested two-column staggered grid, and tapping an image there opens
 * ContentDetailsActivityV2 with the post serialized to JSON. The delete button asks for
 * confirmation, sends delArticle, and on success removes the row and calls change() on the hosting
 * MyDetailActivity; a failure shows the error message as a toast.
 */
package com.solveno.im.ui.explore.adapter;

import com.solveno.im.BaseResponseModel;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.solveno.im.ArticleVosR;
import com.solveno.im.BaseRequestModel;
import com.solveno.im.R;
import com.solveno.im.data.APIKt;
import com.solveno.im.data.HTTPCallback;
import com.solveno.im.data.NetworkKt;
import com.solveno.im.delArticleModel;
import com.solveno.im.ui.friends.MyDetailActivity;
import com.solveno.im.ui.main.ContentDetailsActivityV2;
import com.solveno.im.utils.GsonUtils;
import com.solveno.im.utils.ToastUtils;
import com.netease.nim.uikit.common.media.imagepicker.loader.GlideImageLoader;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import retrofit2.Response;

public class MyPhotoDetailAdapter extends BaseQuickAdapter<ArticleVosR, BaseViewHolder> implements LoadMoreModule {

    public MyPhotoDetailAdapter() {
        super(R.layout.my_photo_detail_item);
        // Registers the nested grid as a child click target, so the outer adapter's child-click
        // listener can react to it.
        addChildClickViewIds(R.id.recycler);
    }

    @Override
    protected void convert(BaseViewHolder helper, ArticleVosR s) {
        // With this library's setGone, false means visible, so each row shows the photo section
        // and hides the danmaku section.
        helper.setGone(R.id.photoview, false);
        helper.setGone(R.id.danmuview, true);

        ImageButton delete = helper.getView(R.id.delete2);
        helper.setText(R.id.content, s.getContent());
        helper.setText(R.id.time, s.getCreateTime());
        helper.setText(R.id.likeCount, s.getLikeCount() + "");
        helper.setText(R.id.answerCount, s.getAnswerCount() + "");

        if (s.getHaveLiked() == 1) {
            helper.setBackgroundResource(R.id.like, R.drawable.icon_like);
        } else {
            helper.setBackgroundResource(R.id.like, R.drawable.icon_unlike);
        }

        // Type 2 uses the single-image layout and reads media index 0, so such a post needs a
        // non-empty media list or get(0) throws.
        if (s.getMediaType() == 2) {
            helper.setGone(R.id.image_layout, false);
            helper.setGone(R.id.recycler, true);
            ImageView img = helper.getView(R.id.image);

            GlideImageLoader.loadImgRound(s.getMedia().get(0), img, 8);
        } else {
            helper.setGone(R.id.image_layout, true);
            helper.setGone(R.id.recycler, false);
            RecyclerView recycler = helper.getView(R.id.recycler);
            // A new layout manager and inner adapter are made on every bind, so a recycled row
            // never shows images from the post it held before.
            recycler.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            DetaildImgAdapter adapter = new DetaildImgAdapter();
            recycler.setAdapter(adapter);
            adapter.addData(s.getMedia());
            // Freezing stops layout and scroll updates on the nested grid after its data is added.
            recycler.setLayoutFrozen(true);

            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int i) {
                    // Records the post's position in the outer list, without header rows, in a
                    // MyDetailActivity companion field before the detail screen starts. Inner
                    // index i is not used, so every tapped image opens the same post.
                    MyDetailActivity.Companion.setClick(helper.getLayoutPosition() - getHeaderLayoutCount());
                    Intent intent = new Intent(getContext(), ContentDetailsActivityV2.class);
                    // The whole post goes as a JSON string under the "date" extra, so the
                    // receiving activity must parse that key.
                    intent.putExtra("date", GsonUtils.INSTANCE.getGson().toJson(s));
                    getContext().startActivity(intent);
                }
            });
        }

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(getContext())
                        .setMessage("确定删除此条动态？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // s.getId() is captured at bind time, so the request names the
                                // post shown when the button was pressed.
                                APIKt.userService().delArticle(new delArticleModel(s.getId()))
                                        .compose(NetworkKt.mainCompose())
                                        .subscribe(new HTTPCallback<BaseResponseModel>(new Function1<Response<BaseResponseModel>, Unit>() {
                                            @Override
                                            public Unit invoke(Response<BaseResponseModel> baseRequestModelResponse) {
                                                // Looks the item up in the data list, so the removed
                                                // index matches the deleted post.
                                                int index = getData().indexOf(s);
                                                // A negative index means the post is no longer in
                                                // the list, so nothing is removed, but change()
                                                // still runs.
                                                if (index >= 0) {
                                                    remove(index);
                                                }
                                                ((MyDetailActivity) getContext()).change();
                                                return null;
                                            }
                                        }, new Function1<Throwable, Unit>() {
                                            @Override
                                            public Unit invoke(Throwable throwable) {
                                                // The throwable's message is shown as is, so a null
                                                // message gives an empty or default toast, depending
                                                // on ToastUtils.
                                                ToastUtils.showLongTast(throwable.getMessage());
                                                return null;
                                            }
                                        }));
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                        .show();
            }
        });
    }

    /**
     * Inner grid adapter; each string is one media source, loaded as a rounded image into the
     * cell's image view.
     */
    public class DetaildImgAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public DetaildImgAdapter() {
            super(R.layout.friend_photo_detail_img_item);
        }

        @Override
        protected void convert(BaseViewHolder helper, String s) {
            ImageView img = helper.getView(R.id.image);
            GlideImageLoader.loadImgRound(s, img, 8);
        }
    }
}
