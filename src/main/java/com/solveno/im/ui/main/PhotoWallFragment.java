/*
 * Shows a two-column staggered wall of public articles loaded 20 at a time, with header shortcuts
 * to the profile, friend search and a popup menu of actions. RefreshData asks for the page after
 * the cursor preId and works out each item's image and cell heights from the size written into its
 * first media string. It then replaces or extends the adapter's list and moves preId to the last
 * item's id. The adapter binds those heights and lets the user flip a like on screen before
 * sending it to the server. The fragment listens on the default EventBus, and the click field
 * records which row was last opened or liked, so like and photo events update or remove that row.
 */
package com.solveno.im.ui.main;

import com.solveno.im.BaseResponseModel;
import android.content.Context;
import android.content.Intent;
import com.solveno.im.ui.explore.ReleaseDynamicActivity;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.Fragment;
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
import com.solveno.im.ui.friends.AddFriendsActivity;
import com.solveno.im.ui.friends.SelectFriendsActivity;
import com.solveno.im.ui.qrcode.DecoderActivity;
import com.solveno.im.ui.user.FeedBackActivity;
import com.solveno.im.ui.user.UserActivity;
import com.solveno.im.ui.user.UserCache;
import com.solveno.im.ui.widget.ImageUtils;
import com.solveno.im.ui.widget.SpacesItemDecoration;
import com.solveno.im.ui.widget.StringUtils;
import com.solveno.im.ui.widget.UserDefinedCircleImageView;
import com.solveno.im.utils.GsMangerUtils;
import com.solveno.im.utils.GsonUtils;
import com.solveno.im.utils.ToastUtils;
import com.solveno.im.utils.Utils;
import com.netease.nim.uikit.common.media.imagepicker.loader.GlideImageLoader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhotoWallFragment extends Fragment {
    private ImageView          chatAvatar;
    private TextView         searchFriendMask;
    private ImageView addFriend;
    private StaggerdRecyclerView recyclerView;
    private MyAdapter<ArticleVosR> staggedAdapter;
    private AppCompatImageButton release;
    private TextView textView;
    /**
     * Adapter position of the row last opened or liked. The two EventBus handlers use it as the
     * index to update or remove, so it must be set before any event for that row comes in.
     */
    private int click=0;
    /**
     * Paging cursor: 0 means "first page", and any other value is the id of the last article
     * already shown. RefreshData both reads it and advances it.
     */
    private int preId=0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_wall, container, false);
        // onCreateView can run again while the fragment lives on (view recreated), so registering
        // is guarded to avoid a second registration. The matching unregister is in onDestroy, not
        // onDestroyView.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        GsMangerUtils.onEvent(GsMangerUtils.VIEW_JINGXUANDONGTAI);
        chatAvatar =      view.findViewById(R.id.chatAvatar);
        searchFriendMask =   view.findViewById(R.id.searchFriendMask);
        addFriend =   view.findViewById(R.id.addFriend);
        recyclerView=view.findViewById(R.id.friendList);
        textView=view.findViewById(R.id.textView);
        release=view.findViewById(R.id.release);
        release.setOnClickListener(v -> startActivity(new Intent(getActivity(), ReleaseDynamicActivity.class)));
        staggedAdapter=new MyAdapter<>(getActivity());
        // The 2 here is the column count. RefreshData's height maths halves the screen width for
        // the same reason, so the two must change together.
        recyclerView.link(staggedAdapter,2);
        SpacesItemDecoration decoration=new SpacesItemDecoration(getActivity(), 5);
        recyclerView.addDecoration(decoration);
        recyclerView.addCallbackListener(new LoadMoreAndRefresh() {
            @Override
            public void onLoadMore() {
               RefreshData();
            }


            @Override
            public void onRefresh() {
                // Resetting the cursor makes RefreshData take its "replace the list" branch.
                // onLoadMore leaves preId as is, so it appends the next page.
                preId=0;
                RefreshData();
            }
        });

        // First page load. preId is still 0 here, so the adapter list is replaced.
        RefreshData();
        chatAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(getActivity(), UserActivity.class));
            }
        });

        searchFriendMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddFriendsActivity.Companion.startFrom(getActivity());
            }


        });
        //点击显示上拉菜单
        addFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is 115dp by 200dp. Focusable plus outside-touchable lets a tap outside
                // dismiss it. Each item's listener starts its screen and then dismisses the
                // window.
                final PopupWindow window = new PopupWindow(LayoutInflater.from(getActivity()).inflate(R.layout.action_popup_window, null), Utils.dp2px(115), Utils.dp2px(200));
                window.setOutsideTouchable(true);
                window.setFocusable(true);
                window.getContentView().findViewById(R.id.group_chat_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SelectFriendsActivity.Companion.startFrom(getActivity(), -1L, -1L);
                        window.dismiss();
                    }
                });
                window.getContentView().findViewById(R.id.scan_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), DecoderActivity.class));
                        window.dismiss();
                    }
                });
                // From API 24 the window is placed by hand in window coordinates: 75dp left of the
                // button's left edge, with its top at the button's bottom. Older versions use the
                // plain drop-down under the anchor.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //7.0以上
                    int[] location = new int[2];
                    //获取在窗口内的坐标
                    addFriend.getLocationInWindow(location);
                    //显示在anchorView下方
                    window.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY, location[0] - Utils.dp2px(75), location[1] + addFriend.getHeight());
                } else {
                    window.showAsDropDown(addFriend);
                }
                // These listeners are attached after the popup is shown. They still work because
                // they are in place before the user can tap an item.
                window.getContentView().findViewById(R.id.qr_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserActivity.Companion.startFrom(getActivity(), true);
                        window.dismiss();
                    }
                });

                window.getContentView().findViewById(R.id.add_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AddFriendsActivity.Companion.startFrom(getActivity());
                        window.dismiss();
                    }
                });
                window.getContentView().findViewById(R.id.freeback_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), FeedBackActivity.class));
                        window.dismiss();

                    }
                });
            }
        });
    }

    private void RefreshData() {
        // Asks for up to 20 articles after preId. mainCompose is applied before subscribe, and the
        // HTTPCallback lambdas must return a value, hence the return null statements.
        APIKt.userService().getPublicArticleList(new getPublicArticleListModel(preId, 20)).compose(NetworkKt.mainCompose()).subscribe(new HTTPCallback<getPublicArticleListResponse>(model->{
            // The reply can arrive after the fragment has left its activity. The height maths
            // needs getActivity() for the display width, so the page is dropped then.
            if (getActivity() == null) {
                return null;
            }
            // An empty page changes nothing: the list and preId stay as they were, so a later
            // load-more repeats the same request.
            if (model.body().getArticleVos().size()>0) {
                for (int i = 0; i < model.body().getArticleVos().size(); i++) {
                    // The first media string must contain "height=H&width=W". The text after
                    // "height=" is split on "&width=", and both parts go to Double.valueOf, so
                    // each must be a bare number.
                    String[] bb= model.body().getArticleVos().get(i).getMedia().get(0).split("height=");
                    String[] media=bb[1].split("&width=");
                    Double height= Double.valueOf(media[0]);
                    Double width= Double.valueOf(media[1]);
                    // height*3 > width*4 means the picture is taller than 4:3. Example:
                    // height=1200, width=600 gives 3600 > 2400. The image height is then capped at
                    // 4/3 of the column width. If dp2px(15) were 45 on a 1080px screen, the column
                    // is (1080-45)/2 = 517 and the image height is 517*4/3 = 689.
                    if (height*3>width*4) {

                        //单列宽度
                        int value1 = (getActivity().getWindowManager().getDefaultDisplay().getWidth()- Utils.dp2px(15))/2;
                        //设置图片的高度
                        model.body().getArticleVos().get(i).setImgeHight(value1*4/3);
                        // If the content is longer than the count StringUtils.getLineMaxNumber
                        // gives for textView's paint and width, the cell gets 87dp below the image
                        // instead of 70dp, making room for a longer caption.
                        if (model.body().getArticleVos().get(i).getContent().length()>StringUtils.getLineMaxNumber(model.body().getArticleVos().get(i).getContent(), textView.getPaint(), textView.getWidth())) {
                            //设置整体的高度
                            model.body().getArticleVos().get(i).setHight(value1 * 4 / 3+ Utils.dp2px(87));
                        }else{
                            model.body().getArticleVos().get(i).setHight(value1 * 4 / 3+ Utils.dp2px(70));
                        }
                    }else{
                        //单列宽度
                        int value1 = (getActivity().getWindowManager().getDefaultDisplay().getWidth()-Utils.dp2px(15))/2;
                        //设置图片的高度
                        double value2 = (width/value1);
                        double value3 = (height/value2);
                        model.body().getArticleVos().get(i).setImgeHight((int) value3);
                        if (model.body().getArticleVos().get(i).getContent().length()>StringUtils.getLineMaxNumber(model.body().getArticleVos().get(i).getContent(), textView.getPaint(), textView.getWidth())) {
                            //                    设置整体的高度
                            model.body().getArticleVos().get(i).setHight((int) value3+ Utils.dp2px(87));
                        }else{
                            //                    设置整体的高度
                            model.body().getArticleVos().get(i).setHight((int) value3+ Utils.dp2px(70));
                        }
                    }
                }
                // A page fetched with preId 0 replaces the adapter's list with the reply's own
                // list. Any other page is appended to the current list.
                if(preId==0) {
                    staggedAdapter.datas.clear();
                    staggedAdapter.datas=model.body().getArticleVos();
                    staggedAdapter.notifyDataSetChanged();
                }else {
                    // Insert notification for the new range, starting at the current end of the
                    // list and as long as the new page.
                    staggedAdapter.notifyItemRangeInserted(staggedAdapter.datas.size(), model.body().getArticleVos().size());
                    staggedAdapter.datas.addAll(model.body().getArticleVos());
                }
                // The last item's id becomes the cursor, so the next onLoadMore asks for the
                // articles after it.
                preId=model.body().getArticleVos().get(model.body().getArticleVos().size()-1).getId();
            }
            return null;
        }, e-> {
            // A failed request only shows the error message. The list and cursor stay as they
            // were.
            ToastUtils.showLongTast(e.getMessage());
            return null;
        }));
    }

    /**
     * Staggered adapter for the article cells. It reads the heights that RefreshData stored on
     * each item, so every cell's size is set before its image loads.
     */
    class MyAdapter<T extends StaggedModel> extends StaggedAdapter<T> {
        MyAdapter(Context mContext) {
            super(mContext);
        }

        @Override
        public RecyclerView.ViewHolder addViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.fruit_item,parent,false);
            return new MyHolder(view);
        }

        @Override
        public void bindView(RecyclerView.ViewHolder holder, final int position) {
            MyHolder holder1 = (MyHolder) holder;
            final ArticleVosR it =(ArticleVosR) datas.get(position);
            //给底部内容的ll基布局添加高度
            ViewGroup.LayoutParams ll_lay = holder1.ll.getLayoutParams();
            // The item's getHeight value sets the height of the ll block; the image's own height
            // is set separately below.
            ll_lay.height=datas.get(position).getHeight();
            holder1.ll.setLayoutParams(ll_lay);
            //用来设置view的类型的
            holder1.img.setType(1, 3, 5);
            //用来设置圆角的大小
            holder1.img.setBorderRadius(8);
            //设置图片的高度
            ViewGroup.LayoutParams layoutParams = holder1.img.getLayoutParams();
            // Uses the image height worked out in RefreshData, so the cell size does not depend on
            // when the image arrives.
            layoutParams.height =((ArticleVosR) datas.get(position)).getImgeHight();
            holder1.img.setLayoutParams(layoutParams);
            //图片宽度自适应
            ImageUtils.INSTANCE.loadPicsFitWidth(holder1.img.getContext(),it.getMedia().get(0),holder1.img);
            GlideImageLoader.loadImg(it.getMedia().get(0), holder1.img);
            ImageUtils.INSTANCE.circle(holder1.head.getContext(), it.getHeadImg(), holder1.head);
            holder1.tv.setText(it.getContent());
            if(it.getMediaType()==2){
                holder1.bt.setVisibility(View.VISIBLE);
            }else{
                holder1.bt.setVisibility(View.GONE);
            }
            holder1.integral.setText(it.getNick());
            holder1.tv.setText(it.getContent());
            // String concatenation turns the int count into text for setText.
            holder1.limit_num.setText(""+it.getLikeCount());
            if(it.getHaveLiked()==1){
                holder1.like.setBackgroundResource(R.drawable.icon_like);
            }else{
                holder1.like.setBackgroundResource(R.drawable.icon_unlike);
            }

            holder1.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records this row so that a later PhotoChangedEvent or LikeChangedEvent acts
                    // on it. The item goes to ContentDetailsActivity as JSON made by Gson under
                    // the extra key "date".
                    click=holder1.getAdapterPosition();
                    Intent intent = new Intent(getActivity(), ContentDetailsActivity.class);
                    intent.putExtra("date", GsonUtils.INSTANCE.getGson().toJson(it));
                    startActivity(intent);
                }
            });
            holder1.likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //震动
                    SolvenoApplication.getContext().vibrate();
                    // The like is toggled on screen at once: flag, icon and count change together.
                    // A LikeChangedEvent is posted, and the fragment's own subscriber writes the
                    // same values back into row click. Then the server call is sent, with 0 for
                    // unlike and 1 for like.
                    click=holder1.getAdapterPosition();
                    if (it.getHaveLiked()==1) {
                        it.setHaveLiked(0);
                        holder1.like.setBackgroundResource(R.drawable.icon_unlike);
                        it.setLikeCount(it.getLikeCount()-1);
                        holder1.limit_num.setText(""+ it.getLikeCount());
                        EventBus.getDefault().post(new LikeChangedEvent(0, it.getLikeCount()));
                        setArticleLike(0, it, holder1.like,holder1.limit_num);
                    }else{
                        holder1.like.setBackgroundResource(R.drawable.icon_like);
                        it.setHaveLiked(1);
                        it.setLikeCount(it.getLikeCount()+1);
                        holder1.limit_num.setText(""+ it.getLikeCount());
                        EventBus.getDefault().post(new LikeChangedEvent(1, it.getLikeCount()));
                        setArticleLike(1, it, holder1.like,holder1.limit_num);
                    }
                }
            });

        }

    }
    /**
     * Holds the views of one fruit_item cell. They are looked up once per holder, so bindView only
     * sets values.
     */
    class MyHolder extends RecyclerView.ViewHolder{
        LinearLayout ll;
        TextView     tv;
        ImageView    bt;
        UserDefinedCircleImageView img;
        ImageView head;
        TextView  integral;
        TextView limit_num;
        LinearLayout likeLayout;
        ImageView like;
        public MyHolder(View view){
            super(view);
            img = view.findViewById(R.id.image);
            head=view.findViewById(R.id.head);
            ll = view.findViewById(R.id.ll);
            tv = view.findViewById(R.id.tv);
            bt= view.findViewById(R.id.bt);
            integral=view.findViewById(R.id.integral);
            limit_num=view.findViewById(R.id.limit_num);
            like=view.findViewById(R.id.like);
            likeLayout=view.findViewById(R.id.likeLayout);

        }

    }

    private void setArticleLike(int i,ArticleVosR item,ImageView bt,TextView like) {
        // Sends the like state for the item's id. Both callbacks do nothing and only return null,
        // so the change already made on screen stays whatever the server replies.
        APIKt.userService().setArticleLike(new setArticleLikeModel(item.getId(), i)).compose(NetworkKt.mainCompose()).subscribe(new HTTPCallback<BaseResponseModel>(model -> {

            return null;

        }, e -> {

            return null;
        }));
    }

    /**
     * Receives every LikeChangedEvent posted on the default bus, including those from this
     * adapter's like button. It writes the flag and count into the row at click and redraws only
     * that row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void LikeChangedEvent(LikeChangedEvent event) {
        staggedAdapter.datas.get(click).setHaveLiked(event.getLike());
        staggedAdapter.datas.get(click).setLikeCount(event.getCount());
        staggedAdapter.notifyItemChanged(click);
    }

    /**
     * A PhotoChangedEvent removes the row at click from the list and animates its removal.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void LikeChangedEvent(PhotoChangedEvent event) {
        staggedAdapter.datas.remove(click);
        staggedAdapter.notifyItemRemoved(click);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters in onDestroy, matching the guarded register in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the cached avatar each time the fragment resumes, so a change made on another
        // screen shows when the user comes back.
        ImageUtils.INSTANCE.circle(getActivity(), UserCache.INSTANCE.getUserAvatar(), chatAvatar);
    }

}
