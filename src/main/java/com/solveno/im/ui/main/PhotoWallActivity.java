/*
 * Shows a paged, two-column staggered wall of public articles and lets the user like or unlike
 * each one. RefreshData requests 20 articles after the cursor preId. It sizes each card from the
 * width and height in the first media URL, then either replaces or extends the adapter's list.
 * Card taps and like taps record the row index in click. The EventBus subscribers use that index
 * to update or remove the row when a LikeChangedEvent or PhotoChangedEvent arrives, including
 * events this screen posts itself.
 */
package com.solveno.im.ui.main;

import com.solveno.im.BaseResponseModel;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;

import com.atech.staggedrv.StaggedAdapter;
import com.atech.staggedrv.StaggerdRecyclerView;
import com.atech.staggedrv.callbacks.LoadMoreAndRefresh;
import com.atech.staggedrv.model.StaggedModel;
import com.solveno.im.ArticleVosR;
import com.solveno.im.BaseRequestModel;
import com.solveno.im.SolvenoApplication;
import com.solveno.im.R;
import com.solveno.im.data.APIKt;
import com.solveno.im.data.HTTPCallback;
import com.solveno.im.data.LikeChangedEvent;
import com.solveno.im.data.NetworkKt;
import com.solveno.im.data.PhotoChangedEvent;
import com.solveno.im.getPublicArticleListModel;
import com.solveno.im.getPublicArticleListResponse;
import com.solveno.im.setArticleLikeModel;
import com.solveno.im.ui.BaseActivity;
import com.solveno.im.ui.explore.ReleaseDynamicActivity;
import com.solveno.im.ui.widget.ImageUtils;
import com.solveno.im.ui.widget.SpacesItemDecoration;
import com.solveno.im.ui.widget.StringUtils;
import com.solveno.im.ui.widget.UserDefinedCircleImageView;
import com.solveno.im.utils.GsMangerUtils;
import com.solveno.im.utils.GsonUtils;
import com.solveno.im.utils.ToastUtils;
import com.solveno.im.utils.Utils;
import com.netease.nim.uikit.common.media.imagepicker.loader.GlideImageLoader;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

public class PhotoWallActivity extends BaseActivity {

    /**
     * Adapter index of the card the user last tapped or liked; the EventBus handlers read it to
     * decide which row to update or remove.
     */
    private int click = 0;
    /**
     * Paging cursor: 0 requests the first page and makes the result replace the list, any other
     * value is the id of the last loaded article and makes the result append.
     */
    private int preId = 0;
    private StaggerdRecyclerView staggedRecyclerView;
    private MyAdapter<ArticleVosR> staggedAdapter;
    private TextView textView;
    private AppCompatImageButton  release;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_wall);
        // Registered here and unregistered in onDestroy, so the subscriber methods receive events
        // only while this activity exists.
        EventBus.getDefault().register(this);
        initViews();
    }

    private void initViews(){
        GsMangerUtils.onEvent(GsMangerUtils.VIEW_JINGXUANDONGTAI);
        staggedRecyclerView = (StaggerdRecyclerView)findViewById(R.id.friendList);
        // Not bound to any article; its paint and current width are used only to measure how much
        // text fits on one line when card heights are computed.
        textView=(TextView)findViewById(R.id.textView);
        release = (AppCompatImageButton)findViewById(R.id.release);
        release.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent friendListIntent = new Intent(PhotoWallActivity.this, ReleaseDynamicActivity.class);
                startActivity(friendListIntent);
            }
        });
        staggedAdapter = new MyAdapter<ArticleVosR>(this);
        // Links the adapter with a span count of 2, giving the two-column layout that the per-card
        // width calculation in RefreshData assumes.
        staggedRecyclerView.link(staggedAdapter,2);
        SpacesItemDecoration decoration=new SpacesItemDecoration(this,5);
        staggedRecyclerView.addDecoration(decoration);
        staggedRecyclerView.addCallbackListener(new LoadMoreAndRefresh() {
            @Override
            public void onRefresh() {
                // Resetting the cursor makes the next response replace the whole list instead of
                // appending to it.
                preId = 0;

                RefreshData();
            }

            @Override
            public void onLoadMore() {
                RefreshData();
            }
        });

        RefreshData();
    }

    /**
     * Each successful response is turned into cards: every article's image and card heights are
     * computed first, then the list is updated according to preId. An empty page changes nothing,
     * including the cursor. Failures only show the throwable's message in a toast.
     */
    private void RefreshData() {
        APIKt.userService().getPublicArticleList(new getPublicArticleListModel(preId, 20))
                .compose(NetworkKt.mainCompose())
                .subscribe(new HTTPCallback<getPublicArticleListResponse>(
                        new Function1<Response<getPublicArticleListResponse>, Unit>() {
                            @Override
                            public Unit invoke(Response<getPublicArticleListResponse> response) {
                                if (response.body().getArticleVos().size()>0){
                                    for (int i=0;i<response.body().getArticleVos().size();i++){
                                        // the first media URL carries the image size as "height=...&width=..."
                                        String[] imgSize = response.body().getArticleVos().get(i).getMedia().get(0).split("height=");
                                        String[] iSize = imgSize[1].split("&width=");
                                        Double hig = Double.valueOf(iSize[0]);
                                        Double wid = Double.valueOf(iSize[1]);

                                        // True when the image is taller than 4:3 (height/width
                                        // above 4/3). Such images are capped at a 4:3 frame. Wider
                                        // ones keep their own aspect ratio. For example, 1200 by
                                        // 800 gives 3600 > 3200 and is capped.
                                        if (hig * 3 > wid * 4) {
                                            // Column width in pixels: half of the display width
                                            // after subtracting 15dp. Example: if the display
                                            // width minus 15dp is 1040 px, screenWidth is 520 and
                                            // the capped image height is 520*4/3 = 693 with
                                            // integer division.
                                            int screenWidth = (getWindowManager().getDefaultDisplay().getWidth()- Utils.dp2px(15)) / 2;
                                            // Cards whose content is longer than the count
                                            // StringUtils.getLineMaxNumber returns for this paint
                                            // and width get 87dp added below the image, others
                                            // 70dp.
                                            if (response.body().getArticleVos().get(i).getContent().length()>StringUtils.getLineMaxNumber(response.body().getArticleVos().get(i).getContent(),textView.getPaint(),textView.getWidth())){
                                                response.body().getArticleVos().get(i).setImgeHight(screenWidth * 4 / 3);
                                                response.body().getArticleVos().get(i).setHight(screenWidth * 4 / 3 + Utils.dp2px(87));
                                            }else{
                                                response.body().getArticleVos().get(i).setImgeHight(screenWidth * 4 / 3);
                                                response.body().getArticleVos().get(i).setHight(screenWidth * 4 / 3 + Utils.dp2px(70));
                                            }

                                        } else {
                                            int screenWidth = (getWindowManager().getDefaultDisplay().getWidth()- Utils.dp2px(15)) / 2;
                                            if (response.body().getArticleVos().get(i).getContent().length()>StringUtils.getLineMaxNumber(response.body().getArticleVos().get(i).getContent(),textView.getPaint(),textView.getWidth())){
                                                // Scales the image to the column width with its own
                                                // ratio. Example: 600 by 800 with screenWidth 520
                                                // gives 600 / (800/520) = 390 px.
                                                response.body().getArticleVos().get(i).setImgeHight((int) (hig / (wid / screenWidth)));
                                                response.body().getArticleVos().get(i).setHight((int) (hig / (wid / screenWidth)) + Utils.dp2px(87));

                                            }else{
                                                response.body().getArticleVos().get(i).setImgeHight((int) (hig / (wid / screenWidth)));
                                                response.body().getArticleVos().get(i).setHight((int) (hig / (wid / screenWidth)) + Utils.dp2px(70));

                                            }
                                        }



                                    }
                                    // A zero cursor means a refresh or the first load, so the
                                    // adapter's list is replaced by the response list and fully
                                    // redrawn.
                                    if(preId == 0){
                                        staggedAdapter.datas.clear();
                                        staggedAdapter.datas = response.body().getArticleVos();
                                        staggedAdapter.notifyDataSetChanged();

                                    }else{
                                        staggedAdapter.notifyItemRangeInserted(staggedAdapter.datas.size(),response.body().getArticleVos().size());
                                        staggedAdapter.datas.addAll(response.body().getArticleVos());
                                    }
                                    // Advances the cursor to the id of the last article in this
                                    // page, so the next load-more asks for the articles after it.
                                    preId = response.body().getArticleVos().get(response.body().getArticleVos().size() - 1).getId();

                                }

                                return null;
                            }
                        }
                        , new Function1<Throwable, Unit>() {
                    @Override
                    public Unit invoke(Throwable throwable) {
                        ToastUtils.showLongTast(throwable.getMessage());
                        return null;
                    }
                }));

    }
    /**
     * Sends the new like state (1 liked, 0 not liked) for the article to the server. The bound
     * card has already been updated by the caller, and both callbacks return without acting on the
     * result. The image and text view parameters are not used here.
     */
    private void setArticleLike(int isLike , ArticleVosR article, ImageView likeImage, TextView CountText ) {
        APIKt.userService().setArticleLike(new setArticleLikeModel(article.getId(), isLike))
                .compose(NetworkKt.mainCompose())
                .subscribe(new HTTPCallback<BaseResponseModel>(
                        new Function1<Response<BaseResponseModel>, Unit>() {
                            @Override
                            public Unit invoke(Response<BaseResponseModel> response) {
                                return null;
                            }
                        }
                        , new Function1<Throwable, Unit>() {
                    @Override
                    public Unit invoke(Throwable throwable) {
                        return null;
                    }
                }));


    }
    /**
     * Binds ArticleVosR items from the inherited datas list to fruit_item cards. It sizes each
     * card from the heights stored by RefreshData and wires each card's detail and like taps.
     */
    class MyAdapter<T extends StaggedModel> extends StaggedAdapter<T> {

        MyAdapter(Context context) {
            super(context);
        }

        @Override
        public RecyclerView.ViewHolder addViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(PhotoWallActivity.this).inflate(R.layout.fruit_item, parent, false);
            return new MyHolder(view);
        }

        @Override
        public void bindView(RecyclerView.ViewHolder holder, final int position) {
            final MyHolder myHolder = (MyHolder) holder;
            final ArticleVosR article = (ArticleVosR) datas.get(position);
            // The outer container takes the total card height from getHeight(), and the image
            // takes getImgeHight(). Both were computed in RefreshData, so cards have their final
            // size before the image loads.
            ViewGroup.LayoutParams layoutParams = myHolder.ll.getLayoutParams();
            layoutParams.height = datas.get(position).getHeight();
            myHolder.ll.setLayoutParams(layoutParams);
            myHolder.img.setType(1, 3,5);
            myHolder.img.setBorderRadius(8);
            ViewGroup.LayoutParams layoutParams1 = myHolder.img.getLayoutParams();
            layoutParams1.height = ((ArticleVosR) datas.get(position)).getImgeHight();
            myHolder.img.setLayoutParams(layoutParams1);
            // Both loaders are given the first media URL for the same image view, the same URL
            // RefreshData parsed for the size.
            ImageUtils.INSTANCE.loadPicsFitWidth(myHolder.img.getContext(), article.getMedia().get(0), myHolder.img);
            GlideImageLoader.loadImg(article.getMedia().get(0), myHolder.img);
            ImageUtils.INSTANCE.circle(myHolder.head.getContext(),article.getHeadImg(), myHolder.head);
            myHolder.tv.setText(article.getContent());
            // The bt view is visible only for media type 2 and hidden for every other type, so
            // recycled holders never keep a stale overlay.
            if (article.getMediaType()==2){
                myHolder.bt.setVisibility(View.VISIBLE);
            }else {
                myHolder.bt.setVisibility(View.GONE);
            }
            myHolder.integral.setText(article.getNick());
            myHolder.tv.setText(article.getContent());
            myHolder.limit_num.setText("" + article.getLikeCount());


            if (article.getHaveLiked()==1){
                myHolder.like.setBackgroundResource(R.drawable.icon_like);
            }else {
                myHolder.like.setBackgroundResource(R.drawable.icon_unlike);
            }
            myHolder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the row so that events coming back from the detail screen update or
                    // remove this item.
                    click = datas.indexOf(article);
                    Intent intent = new Intent(PhotoWallActivity.this, ContentDetailsActivity.class);
                    // The article travels to the detail screen as a JSON string under the key
                    // "date".
                    intent.putExtra("date", GsonUtils.INSTANCE.getGson().toJson(article));
                    startActivity(intent);
                }
            });
            myHolder.likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SolvenoApplication.getContext().vibrate();
                    // Records the row before posting the event, because this activity is itself
                    // subscribed and the handler uses click to pick the row.
                    click = datas.indexOf(article);
                    // Toggles the like state locally first: flips the flag, changes the count by
                    // one, redraws icon and count, broadcasts the new state, and then sends the
                    // request. Example: liked with count 5 becomes unliked with count 4.
                    if (article.getHaveLiked()==1){
                        article.setHaveLiked(0);
                        myHolder.like.setBackgroundResource(R.drawable.icon_unlike);
                        article.setLikeCount(article.getLikeCount() - 1);
                        myHolder.limit_num.setText("" + article.getLikeCount());
                        EventBus.getDefault().post(new LikeChangedEvent(0,article.getLikeCount()));
                        setArticleLike(0,article,myHolder.like,myHolder.limit_num);
                    } else {
                        myHolder.like.setBackgroundResource(R.drawable.icon_like);
                        article.setHaveLiked(1);
                        article.setLikeCount(article.getLikeCount() + 1);
                        myHolder.limit_num.setText("" + article.getLikeCount());
                        EventBus.getDefault().post(new LikeChangedEvent(1,article.getLikeCount()));
                        setArticleLike(1,article,myHolder.like,myHolder.limit_num);
                    }

                }
            });
        }
    }

    /**
     * Caches the card's child views, so bindView does not look them up on every bind.
     */
    class MyHolder extends RecyclerView.ViewHolder {
        UserDefinedCircleImageView img;
        ImageView head,bt;
        LinearLayout ll;
        TextView tv;
        TextView integral,limit_num;
        ImageView like;
        LinearLayout likeLayout;
        public MyHolder(View view) {
            super(view);
            img =  view.findViewById(R.id.image);
            head = view.findViewById(R.id.head);
            ll = view.findViewById(R.id.ll);
            tv =  view.findViewById(R.id.tv);
            bt =  view.findViewById(R.id.bt);
            integral =  view.findViewById(R.id.integral);
            limit_num =  view.findViewById(R.id.limit_num);
            like =  view.findViewById(R.id.like);
            likeLayout =  view.findViewById(R.id.likeLayout);
        }
    }

    /**
     * Applies a like state and count from any sender to the row at click and redraws that row.
     * When the event came from this screen's own like tap, it writes the values the tap already
     * set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void LikeChangedEvent(LikeChangedEvent event) {
        staggedAdapter.datas.get(click).setHaveLiked(event.getLike());
        staggedAdapter.datas.get(click).setLikeCount(event.getCount());
        staggedAdapter.notifyItemChanged(click);
    }

    /**
     * Removes the row at click, which is the card last tapped or liked on this screen, and
     * animates its removal.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void LikeChangedEvent(PhotoChangedEvent event) {
        staggedAdapter.datas.remove(click);
        staggedAdapter.notifyItemRemoved(click);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters after super.onDestroy, matching the register call in onCreate, so the bus
        // stops holding this activity.
        EventBus.getDefault().unregister(this);
    }
}
