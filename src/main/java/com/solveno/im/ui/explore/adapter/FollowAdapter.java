/*
 * Binds feed posts (ArticleVosR) to follow_item rows in a paged list. Each row gets the author,
 * text, counters and like state, and then the post's media. Video posts and single-image posts use
 * one ImageView, sized from height/width values carried in the first media URL. Posts with several
 * images go to a nested square-cell grid built by the inner DetaildImgAdapter. Tapping media opens
 * PhotoViewer over the hosting MainActivity, tapping the avatar opens the author's profile, and
 * tapping the like area flips the like locally before sending it. The constructor's Activity is
 * shared by every handler and by the inner grid's size math.
 */
package com.solveno.im.ui.explore.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.solveno.im.ArticleVosR;
import com.solveno.im.BaseRequestModel;
import com.solveno.im.FriendModel;
import com.solveno.im.SolvenoApplication;
import com.solveno.im.R;
import com.solveno.im.data.APIKt;
import com.solveno.im.data.HTTPCallback;
import com.solveno.im.data.NetworkKt;
import com.solveno.im.data.pipeline.FriendManager;
import com.solveno.im.data.pipeline.UserManager;
import com.solveno.im.setArticleLikeModel;
import com.solveno.im.ui.friends.FriendDetailActivityV2;
import com.solveno.im.ui.main.MainActivity;
import com.solveno.im.ui.user.UserCache;
import com.solveno.im.ui.widget.ImageUtils;
import com.solveno.im.utils.DownVideo;
import com.solveno.im.utils.Utils;
import com.netease.nim.uikit.common.media.imagepicker.loader.GlideImageLoader;
import com.netease.nim.uikit.common.media.imagepicker.loader.ToolView;
import com.wanglu.photoviewerlibrary.MediaContent;
import com.wanglu.photoviewerlibrary.PhotoViewer;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import retrofit2.Response;

public class FollowAdapter extends BaseQuickAdapter<ArticleVosR, BaseViewHolder> implements LoadMoreModule{

    /**
     * Host screen used to launch the profile page and PhotoViewer and to read the screen width in
     * the inner grid. The PhotoViewer calls cast it to MainActivity, so it must be one.
     */
    private Activity activity;

    public FollowAdapter(Activity activity) {
        // Every outer row inflates follow_item; the nested grid cells use their own layout.
        super(R.layout.follow_item);
        this.activity = activity;
    }

    /**
     * Runs on every bind, including rebinds of recycled rows, so each view state and listener is
     * set again here. The listeners capture this row's item s and holder helper.
     */
    @Override
    protected void convert(BaseViewHolder helper, ArticleVosR s) {
        ImageView img = helper.getView(R.id.image);

        ImageView view = helper.getView(R.id.head);
        // A value of 0 marks a named post, which shows the author's avatar and nickname. Any other
        // value hides the author behind the default head drawable and a fixed placeholder name.
        // Posts by the current user show a fixed self label in both cases.
        if (s.getIsAnony() == 0){
            ImageUtils.INSTANCE.circle(s.getHeadImg(),view);
            if (UserCache.INSTANCE.isMe(s.getUid())) {
                helper.setText(com.netease.nim.demo.R.id.name, "我");
            } else {
                helper.setText(com.netease.nim.demo.R.id.name, s.getNick());
            }
        }else {
            if (UserCache.INSTANCE.isMe(s.getUid())) {
                helper.setText(com.netease.nim.demo.R.id.name, "我");
            } else {
                helper.setText(com.netease.nim.demo.R.id.name, "隐身无影者");
            }
            ImageUtils.INSTANCE.circle(R.drawable.ic_head,view);
        }

       helper.setText(R.id.content,s.getContent());
        helper.setText(R.id.likeCount,s.getLikeCount()+"");
        helper.setText(R.id.answerCount,s.getAnswerCount()+"");
        helper.setText(R.id.createTime,s.getCreateTime());
        // Only 1 counts as liked; any other value shows the unliked icon.
        if (s.getHaveLiked() == 1) {
            helper.setBackgroundResource(R.id.like, R.drawable.icon_like);
        } else {
            helper.setBackgroundResource(R.id.like, R.drawable.icon_unlike);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Avatar taps do nothing on the user's own posts or on anonymous ones. Otherwise
                // the locally cached friend record is used when present. Only on a cache miss is
                // the profile fetched from the server, stored with save() and then opened; a
                // failed fetch is dropped without effect.
                if (!UserCache.INSTANCE.isMe(s.getUid())) {
                    if (s.getIsAnony() == 0){
                        FriendModel friend = FriendManager.INSTANCE.getFriendFromLocal(s.getUid());
                        if (friend != null){
                            FriendDetailActivityV2.Companion.startFrom(activity,friend,true);
                        }else {
                            FriendManager.INSTANCE.getUserInfoFromServer(s.getUid(), new Function1<FriendModel, Unit>() {
                                @Override
                                public Unit invoke(FriendModel serverFriend) {
                                    serverFriend.save();
                                    FriendDetailActivityV2.Companion.startFrom(activity,serverFriend,true);
                                    return null;
                                }
                            }, new Function1<Throwable, Unit>() {
                                @Override
                                public Unit invoke(Throwable throwable) {
                                    return null;
                                }
                            });
                        }
                    }
                }
            }
        });




        // Sizing applies to video posts and to posts with exactly one image, the cases that draw
        // into the single ImageView. It needs a first media URL with a query such as
        // height=600&width=800: splitting at height= and then at &width= yields 600 and 800. URLs
        // without height= keep the layout's own size.
        if (s.getMediaType() == 2 || s.getMedia().size() == 1){
            if(s.getMedia().get(0).contains("height=")){
                String[]  strings = s.getMedia().get(0).split("height=")[1].split("&width=");
                Double height = Double.valueOf(strings[0]);
                Double width=Double.valueOf(strings[1]);
                // Landscape or square media take the full available width allW and derive the
                // height, capped at a 1.33 aspect. With allW = 900, 800x600 (ratio 1.333 > 1.33)
                // gives a height of 900/1.33 = 676, while 600x500 (ratio 1.2) gives 900*500/600 =
                // 750.
                if (width>=height){
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)img.getLayoutParams();
                    int w  = ((Activity) getContext()).getWindowManager().getDefaultDisplay().getWidth();
                    // The available width is the screen width minus a side margin: 140dp for video
                    // and 170dp for an image.
                    int allW =w-(s.getMediaType() == 2?Utils.dp2px(140f):Utils.dp2px(170f));
                    layoutParams.width = allW;
                    double ratio = width/height;
                    if (ratio>1.33){
                        layoutParams.height= (int) (allW/1.33);
                    }else {
                        layoutParams.height = (int) (allW*height/width);
                    }

                    img.setLayoutParams(layoutParams);
                }else {
                    // Portrait media take allW as the height and derive the width, which never
                    // drops below 0.75 of it. With allW = 900, 300x600 (ratio 0.5 < 0.75) gives a
                    // width of 675, while 400x500 (ratio 0.8) gives 900*400/500 = 720.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)img.getLayoutParams();
                    int w  = ((Activity) getContext()).getWindowManager().getDefaultDisplay().getWidth();
                    int allW =w-(s.getMediaType() == 2?Utils.dp2px(140f):Utils.dp2px(170f));
                    layoutParams.height = allW;
                    double ratio = width/height;
                    if (ratio<0.75){
                        layoutParams.width = (int) (allW*0.75);
                    }else {
                        layoutParams.width = (int) (allW*width/height);
                    }

                    img.setLayoutParams(layoutParams);




                }
            }
        }

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Video posts open the viewer with one video item built from the second media
                // entry and then the first. The first entry is the image drawn in this row, so
                // such posts need at least two entries.
                if (s.getMediaType() == 2) {
                    MediaContent mediaContent = new MediaContent(MediaContent.TYPE_VIDEO, s.getMedia().get(1),s.getMedia().get(0));
                    PhotoViewer.INSTANCE.setClickSingleImg(mediaContent, img).
                            setFrom(PhotoViewer.FROM_NETWORK).
                            setCurrentPage(0)
                            .setDownInterface(new PhotoViewer.DownViewInterface() {
                                @Override
                                public void down(String path, int type) {
                                    // The viewer reports which item to save, and images and videos
                                    // go through separate download helpers.
                                    if (type==MediaContent.TYPE_IMAGE){
                                        DownVideo.downLoadImage(getContext(),path);
                                    }else {
                                        DownVideo.downLoadVideo(getContext(),path);
                                    }
                                }
                            }).setShowImageViewInterface(new PhotoViewer.ShowImageViewInterface() {
                                @Override
                                public void show(ImageView img, Bitmap bitmap) {

                                    // The viewer delegates its own drawing to Glide, for both
                                    // decoded bitmaps and URLs.
                                    Glide.with(img.getContext()).
                                            load(bitmap).
                                            into(img);
                                }
                                @Override
                                public void show(ImageView img, String url) {
                                    Glide.with(img.getContext()).
                                            load(url).
                                            into(img);
                                }
                            }).
                    start((MainActivity) activity);
                }else {
                    // Image posts hand every media URL to the viewer as one gallery, opened on the
                    // first image.
                    ArrayList<MediaContent> mediaContentArrayList = new ArrayList<>();
                    for (int i = 0; i <s.getMedia().size() ; i++) {
                        MediaContent mediaContent = new MediaContent(MediaContent.TYPE_IMAGE, s.getMedia().get(i));
                        mediaContentArrayList.add(mediaContent);
                    }
                    PhotoViewer.INSTANCE.setClickSingleImg(mediaContentArrayList.get(0), img).
                            setData(mediaContentArrayList).
                            setFrom(PhotoViewer.FROM_NETWORK).
                                    setCurrentPage(0)
                            .setDownInterface(new PhotoViewer.DownViewInterface() {
                                @Override
                                public void down(String path, int type) {
                                    if (type==MediaContent.TYPE_IMAGE){
                                        DownVideo.downLoadImage(getContext(),path);
                                    }else {
                                        DownVideo.downLoadVideo(getContext(),path);
                                    }
                                }
                            }).setShowImageViewInterface(new PhotoViewer.ShowImageViewInterface() {
                                @Override
                                public void show(ImageView img, Bitmap bitmap) {

                                    Glide.with(img.getContext()).
                                            load(bitmap).
                                            into(img);
                                }
                                @Override
                                public void show(ImageView img, String url) {
                                    Glide.with(img.getContext()).
                                            load(url).
                                            into(img);
                                }
                            })
                            .setCollectionViewInterface(new PhotoViewer.CollectionViewInterface() {
                                @Override
                                public void collection(MediaContent mediaContent) {
                                    UserManager.INSTANCE.addStoreContent(mediaContent);
                                }
                            })
                            .start((MainActivity) activity);

                }
            }
        });

        // setGone(id, true) hides a view. Video posts show the single image and the bt view, hide
        // the grid, and load the first media entry with corner radius 8.
        if (s.getMediaType() == 2){
            helper.setGone(R.id.image_layout,false);
            helper.setGone(R.id.bt,false);
            helper.setGone(R.id.recyclerView,true);
            GlideImageLoader.loadImgRound(s.getMedia().get(0), img,8);
        }else {
            // With several images, the single image and bt are hidden and the grid is shown. The
            // grid has three columns for exactly three images and two otherwise; the second
            // argument, 1, is vertical orientation.
            if (s.getMedia().size()>1) {
                helper.setGone(R.id.image_layout, true);
                helper.setGone(R.id.bt, true);
                helper.setGone(R.id.recyclerView,false);
                RecyclerView recyclerView = helper.getView(R.id.recyclerView);
                if (s.getMedia().size()==3) {
                    recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, 1));
                }else {
                    recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, 1));
                }
                // A fresh grid adapter is built on every bind, so no images carry over from
                // whatever post the recycled row showed before.
                DetaildImgAdapter detaildImgAdapter = new DetaildImgAdapter();
                recyclerView.setAdapter(detaildImgAdapter);
                detaildImgAdapter.addData(s.getMedia());
                // Freezing keeps the nested grid from scrolling or re-laying itself out inside the
                // feed row.
                recyclerView.setLayoutFrozen(true);
            }else {
                // With exactly one image, it is drawn in the sized ImageView while bt and the grid
                // are hidden.
                helper.setGone(R.id.image_layout, false);
                helper.setGone(R.id.bt, true);
                helper.setGone(R.id.recyclerView,true);
                GlideImageLoader.loadImgRound(s.getMedia().get(0), img,8);
            }
        }

        LinearLayout layout = helper.getView(R.id.likeLayout);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Vibrates for feedback, then updates the model, icon and counter at once, so the
                // row changes before any reply. Unliking subtracts one and liking adds one, and
                // the new state is sent as 0 or 1.
                SolvenoApplication.getContext().vibrate();
                if (s.getHaveLiked() == 1) {
                    s.setHaveLiked(0);
                    helper.setBackgroundResource(R.id.like, R.drawable.icon_unlike);
                    s.setLikeCount(s.getLikeCount()-1);
                    helper.setText(R.id.likeCount,s.getLikeCount()+"" );
                    setArticleLike(0,s);
                } else {
                    helper.setBackgroundResource(R.id.like, R.drawable.icon_like);
                    s.setHaveLiked(1);
                    s.setLikeCount(s.getLikeCount()+1);
                    helper.setText(R.id.likeCount,s.getLikeCount()+"" );
                    setArticleLike(1,s);
                }
            }
        });
    }

    /**
     * Sends the post id and the new like state (1 liked, 0 not) to the server with mainCompose
     * applied. Both callbacks are empty, so the row keeps its locally toggled state whatever the
     * reply.
     */
    private void setArticleLike(int like,ArticleVosR s){
        APIKt.userService().setArticleLike(new setArticleLikeModel(s.getId(),like)).compose(NetworkKt.mainCompose())
                .subscribe(new HTTPCallback(new Function1<Response<BaseRequestModel>, Unit>() {
                   @Override
                   public Unit invoke(Response<BaseRequestModel> response) {

                       return null;
                   }
               }, new Function1<Throwable, Unit>() {
                   @Override
                   public Unit invoke(Throwable throwable) {
                       return null;
                   }
               }
                ));

    }


    /**
     * Square thumbnail grid for multi-image posts. As an inner class it reads the outer activity
     * for the screen width and for launching the viewer.
     */
    public class DetaildImgAdapter extends BaseQuickAdapter<String, BaseViewHolder>{
        public DetaildImgAdapter() {
            super(R.layout.follow_img_item);
        }

        @Override
        protected void convert(BaseViewHolder helper, String s) {
            ImageView image = helper.getView(R.id.image);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
            // Width and height both come from getwidth with the grid's item count, so every cell
            // is square.
            layoutParams.width = getwidth(getData().size());
            layoutParams.height = getwidth(getData().size());
            image.setLayoutParams(layoutParams);
            GlideImageLoader.loadImgRound(s, image,8);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap opens all of this post's images as one gallery. The tapped cell's
                    // layout position picks both the clicked item and the start page.
                    ArrayList<MediaContent> mediaContentArrayList = new ArrayList<>();
                    for (int i = 0; i <getData().size() ; i++) {
                        MediaContent mediaContent = new MediaContent(MediaContent.TYPE_IMAGE, getData().get(i));
                        mediaContentArrayList.add(mediaContent);
                    }
                    PhotoViewer.INSTANCE.setClickSingleImg(mediaContentArrayList.get(helper.getLayoutPosition()), image).
                            setData(mediaContentArrayList).setFrom(PhotoViewer.FROM_NETWORK).
                                    setCurrentPage(helper.getLayoutPosition())
                            .setDownInterface(new PhotoViewer.DownViewInterface() {
                                @Override
                                public void down(String path, int type) {
                                    if (type==MediaContent.TYPE_IMAGE){
                                        DownVideo.downLoadImage(getContext(),path);
                                    }else {
                                        DownVideo.downLoadVideo(getContext(),path);
                                    }
                                }
                            }).setShowImageViewInterface(new PhotoViewer.ShowImageViewInterface() {
                                @Override
                                public void show(ImageView img, Bitmap bitmap) {

                                    Glide.with(img.getContext()).
                                            load(bitmap).
                                            into(img);
                                }
                                @Override
                                public void show(ImageView img, String url) {
                                    Glide.with(img.getContext()).
                                            load(url).
                                            into(img);
                                }
                            })
                            .setCollectionViewInterface(new PhotoViewer.CollectionViewInterface() {
                                @Override
                                public void collection(MediaContent mediaContent) {
                                           UserManager.INSTANCE.addStoreContent(mediaContent);
                                }
                            })
                            .start((MainActivity) activity);
                }
            });

        }
        /**
         * The cell side is a third of the screen width after subtracting a margin: 110dp when
         * there are three images, 85dp otherwise. On a 1080px-wide screen where 110dp is 330px,
         * each of three cells is (1080-330)/3 = 250px.
         */
        private int getwidth(int size){
                int w  = activity.getWindowManager().getDefaultDisplay().getWidth();
                if (size == 3){
                        return (w- ToolView.dp2px(activity,110f))/3;
                }else {
                        return (w- ToolView.dp2px(activity,85f))/3;
                }
        }
    }
}
