/*
 * Shows one posted question with its text, media and like state, above a paged thread of comments,
 * and lets the user reply, like, delete or report. The post arrives as JSON in the intent.
 * initViews parses it, builds a header with the post and its media, and wires a comment list whose
 * load-more calls getdate, which pages 20 at a time from the cursor preId. The reply box shares
 * the fields selete_name, quoteId and quoteUid, which a tap on a comment sets and which are
 * cleared after sending, or when the keyboard hides with the box empty. Replies posted here are
 * appended locally and counted in addAnswerCount, so getdate can strip them before the next page
 * arrives; deleteComment keeps that count in step.
 */
package com.solveno.im.ui.main;

import com.solveno.im.BaseResponseModel;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.solveno.im.AccountUserInfo;
import com.solveno.im.ArticleVos;
import com.solveno.im.BaseRequestModel;
import com.solveno.im.CommentVos;
import com.solveno.im.FriendModel;
import com.solveno.im.SolvenoApplication;
import com.solveno.im.R;
import com.solveno.im.addCommentRequest;
import com.solveno.im.addCommentResponseModel;
import com.solveno.im.data.APIKt;
import com.solveno.im.data.HTTPCallback;
import com.solveno.im.data.Keys;
import com.solveno.im.data.LikeChangedEvent;
import com.solveno.im.data.NetworkKt;
import com.solveno.im.data.PhotoChangedEvent;
import com.solveno.im.data.pipeline.FriendManager;
import com.solveno.im.data.pipeline.UserManager;
import com.solveno.im.delArticleModel;
import com.solveno.im.delCommentRequest;
import com.solveno.im.getCommentListRequest;
import com.solveno.im.getCommentListResponse;
import com.solveno.im.setArticleLikeModel;
import com.solveno.im.ui.BaseActivity;
import com.solveno.im.ui.chat.MessageCenter;
import com.solveno.im.ui.friends.FriendDetailActivityV2;
import com.solveno.im.ui.user.ComplaintActivity;
import com.solveno.im.ui.user.SpeechComplaintActivity;
import com.solveno.im.ui.user.UserCache;
import com.solveno.im.ui.widget.DialogUtils;
import com.solveno.im.ui.widget.ImageUtils;
import com.solveno.im.ui.widget.SoftKeyBoardListener;
import com.solveno.im.ui.widget.SpacesItemDecoration;
import com.solveno.im.utils.DownVideo;
import com.solveno.im.utils.GsonUtils;
import com.solveno.im.utils.ToastUtils;
import com.solveno.im.utils.Utils;
import com.netease.nim.uikit.common.media.imagepicker.loader.GlideImageLoader;
import com.orhanobut.hawk.Hawk;
import com.wanglu.photoviewerlibrary.MediaContent;
import com.wanglu.photoviewerlibrary.PhotoViewer;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;

/**
 * des   :圈问详情
 */
public class ContentDetailsActivity extends BaseActivity {

    /**
     * The post, parsed from the intent's "date" extra. The header, both adapters and every request
     * read it, and the like toggle changes it in place.
     */
    private ArticleVos date;

    private RecyclerView recycler;

    /**
     * Lists the post's media strings inside the header. adapter2 below holds the comment rows,
     * under that header and above an optional footer.
     */
    private ContentDetailsHeadAdapter adapter;
    private ContentDetailsAdapter adapter2;
    /**
     * Set in getHeadView when the current user wrote the post, then passed to the post's options
     * dialog.
     */
    boolean isme = false;
    private AppCompatImageButton      emotion_send;
    private EditText                  edit_text;

    /**
     * Paging cursor holding the comment id of the last row loaded. At 0, getdate replaces the
     * whole list instead of appending to it.
     */
    private int preId = 0;
    /**
     * Comes from the intent and is sent with every page request. When it is above 0 a footer is
     * shown, and tapping that footer resets this field to 0 to load the full thread.
     */
    private int relationUid = 0;
    /**
     * quoteId, quoteUid and selete_name are the reply target: the comment id, author id and shown
     * name of the comment being answered. All zero or empty means the reply goes to the post
     * itself.
     */
    private int quoteId = 0;
    private int quoteUid = 0;
    private String selete_name = "";
    /**
     * Tracks whether the soft keyboard is visible, as reported by SoftKeyBoardListener. It decides
     * whether taps open or close the keyboard.
     */
    private Boolean keyboardState = false;
    /**
     * Number of comments appended locally by combination, all sitting at the end of adapter2's
     * data and not yet part of any server page.
     */
    private int addAnswerCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews, which looks up views inside it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_details);
        initViews();

    }


    private void initViews() {
        // Parsed first because getHeadView and getdate both read date, which must exist before the
        // header is built.
        date = GsonUtils.INSTANCE.getGson().fromJson(getIntent().getStringExtra("date"), ArticleVos.class);
        relationUid = getIntent().getIntExtra("relationUid",0);
        recycler = findViewById(R.id.friendList);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter2 = new ContentDetailsAdapter();
        recycler.setAdapter(adapter2);
        // The header is filled straight from the intent data, so the post shows before any
        // comments load.
        adapter2.addHeaderView(getHeadView());
        // The footer appears only for a filtered thread. getFootView's click later clears the
        // filter and reloads.
        if(relationUid > 0)
            adapter2.addFooterView(getFootView());
        // The load-more listener is registered before the first request, so the paging state set
        // by getdate has a listener behind it.
        initLoadMore();

        // First page. preId is still 0 here, so the response replaces the list.
        getdate();

        emotion_send = findViewById(R.id.emotion_send);
        edit_text = findViewById(R.id.edit_text);
        emotion_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The trimmed text is both checked and sent. Input made only of whitespace shows a
                // toast and sends nothing.
                if (TextUtils.isEmpty(edit_text.getText().toString().trim())){
                    ToastUtils.showTast("回答问题不能为空");
                    return;
                }
                addComment(edit_text.getText().toString().trim());
            }
        });

        // Hides the keyboard when the user starts dragging the list, but only while the keyboard
        // is reported as shown.
        recycler.setOnScrollListener(new RecyclerView.OnScrollListener(){
 
           @Override
           public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                  //用户手指正在拖动的时候，隐藏软键盘
                   if (newState == RecyclerView.SCROLL_STATE_DRAGGING && keyboardState) {
                       hideKeyboard(edit_text.getWindowToken(), edit_text, ContentDetailsActivity.this);
                   }

               }
        });
        //监听虚拟键盘
        SoftKeyBoardListener.setListener(ContentDetailsActivity.this,new SoftKeyBoardListener.OnSoftKeyBoardChangeListener(){

            @Override
            public void keyBoardShow(int height) {
                // The hint names the reply target if one is set; otherwise it says the reply goes
                // to the poster.
                keyboardState = true;
                if (!TextUtils.isEmpty(selete_name)){
                    edit_text.setHint("回复:"+selete_name);
                }else{
                    edit_text.setHint("回复楼主:");
                }
            }

            @Override
            public void keyBoardHide(int height) {
                keyboardState = false;
                // With an empty box the reply target is dropped, so the next send answers the
                // post. When a draft remains, the target is kept so the draft still goes to the
                // same comment.
                if (TextUtils.isEmpty(edit_text.getText().toString())) {
                    selete_name = "";
                    quoteId = 0;
                    quoteUid = 0;
                    edit_text.setHint("回复楼主:");
                }else if (TextUtils.isEmpty(selete_name)){
                    edit_text.setHint("回复楼主:");
                }else{
                    edit_text.setHint("回复:"+selete_name);
                }
            }

        });

        // Child clicks come from two views registered in ContentDetailsAdapter: the row body (ALL)
        // picks a reply target, and the avatar (AImage) opens a profile.
        adapter2.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                // position is used as an index into the adapter's data list, the same list getdate
                // and combination fill.
                final CommentVos vos = (CommentVos) adapter.getData().get(position);
                //@功能
                if (view.getId() == R.id.ALL){
                    // The target is replaced only while the box is empty, so a half-typed reply is
                    // not moved to another comment. For example, tapping comment B while a draft
                    // for A exists keeps A as the target.
                    if (TextUtils.isEmpty(edit_text.getText().toString())) {
                        selete_name = ((TextView) view.findViewById(com.netease.nim.demo.R.id.name)).getText().toString();
                        quoteId = vos.getCommentId();
                        quoteUid = vos.getCurUid();
                    }
                    // If the keyboard is hidden, the box is focused and the keyboard is requested
                    // 200 ms later on a Timer thread that cancels itself after one run.
                    // keyBoardShow then sets the hint. If the keyboard is already up no show event
                    // will come, so the hint is set here directly.
                    if (!keyboardState){
                        edit_text.setFocusable(true);
                        edit_text.setFocusableInTouchMode(true);
                        edit_text.requestFocus();
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            public void run() {
                                InputMethodManager inputManager = (InputMethodManager) edit_text.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.showSoftInput(edit_text, 0);
                                timer.cancel();
                            }
                        }, 200);
                    }else if (!TextUtils.isEmpty(selete_name)){
                        edit_text.setHint("回复:"+selete_name);
                    }else{
                        edit_text.setHint("回复楼主:");
                    }


                }
                //跳转
                else {

                    // Avatar taps on the user's own comments do nothing.
                    if (view.getId() == R.id.AImage && !UserCache.INSTANCE.isMe(vos.getCurUid())) {
                        // On an anonymous post, tapping the avatar on the author's own comments
                        // does nothing, so the author's profile is not opened.
                        if (date.isAnony() == 1){
                            if (vos.getCurUid() == date.getUid()){
                                return;
                            }
                        }
                        // Tries the local friend cache first. Otherwise it fetches the user from
                        // the server, saves the model and then opens the profile. A failed fetch
                        // is ignored.
                        FriendModel friendFromLocal = FriendManager.INSTANCE.getFriendFromLocal(vos.getCurUid());
                        if (friendFromLocal != null) {
                            FriendDetailActivityV2.Companion.startFrom(ContentDetailsActivity.this, friendFromLocal, true);
                        } else {
                            FriendManager.INSTANCE.getUserInfoFromServer(vos.getCurUid(),
                                    new Function1<FriendModel, Unit>() {
                                        @Override
                                        public Unit invoke(FriendModel model) {
                                            model.save();
                                            FriendDetailActivityV2.Companion.startFrom(ContentDetailsActivity.this, model, true);
                                            return null;
                                        }
                                    },
                                    new Function1<Throwable, Unit>() {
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

        adapter2.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                final CommentVos it = (CommentVos) adapter.getData().get(position);
                final View v = view;
                // Popup of 76 by 106 dp holding a delete-or-report action and a copy action,
                // dismissed by an outside touch.
                final PopupWindow window = new PopupWindow(
                        LayoutInflater.from(ContentDetailsActivity.this).inflate(R.layout.comment_popup_window, null),
                        Utils.dp2px(76), Utils.dp2px(106));
                // 设置外部可点击
                window.setOutsideTouchable(true);
                //设置焦点
                window.setFocusable(true);
                // The label follows ownership, and the click handler below repeats the same isMe
                // check to pick the action.
                if (UserCache.INSTANCE.isMe(it.getCurUid())){
                    ((TextView)window.getContentView().findViewById(R.id.text)).setText("删除");
                }else{
                    ((TextView)window.getContentView().findViewById(R.id.text)).setText("举报");
                }

                window.getContentView().findViewById(R.id.group_chat_layout).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (UserCache.INSTANCE.isMe(it.getCurUid())) {
                            // Passes the data position, and deleteComment removes the row at that
                            // index once the server confirms.
                            deleteComment(it.getCommentId(),position);
                        }else{
                            // Opens the report screen with the author id as a long, the name shown
                            // in the row, the type "comment" and the comment id as a string.
                            SpeechComplaintActivity.Companion.open(ContentDetailsActivity.this, Long.parseLong("" + it.getCurUid()), ((TextView) v.findViewById(com.netease.nim.demo.R.id.name)).getText().toString(), "comment", "" + it.getCommentId());
                        }
                        window.dismiss();

                    }
                });

                window.getContentView().findViewById(R.id.copy_chat_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // Copies the comment's raw content, not the formatted reply text shown in
                        // the row.
                        ClipData clip = ClipData.newPlainText("Label", it.getContent());
                        clipboard.setPrimaryClip(clip);
                        ToastUtils.showTast("已复制至剪切板");

                        window.dismiss();
                    }
                });
                // On API 24 and up the popup is centred horizontally just below the row. Its x is
                // half the screen width minus 38 dp, which is half the popup's 76 dp width. For
                // example, a 1080 px screen at 3x density gives 540 − 114 = 426. Older versions
                // drop the popup down from the row instead.
                if (Build.VERSION.SDK_INT >= 24) {
                    //获取当前控件的位置
                    int[] location = new int[2];
                    view.getLocationInWindow(location);
                    Display d = ContentDetailsActivity.this.getWindowManager().getDefaultDisplay();
                    int screenWidth = d.getWidth();
                    int width = screenWidth/2 - Utils.dp2px(38);
                    window.showAtLocation(ContentDetailsActivity.this.getWindow().getDecorView(), Gravity.NO_GRAVITY, width, location[1] + view.getHeight());
                } else {
                    window.showAsDropDown(view);
                }

                // Returns false, so the long click is not reported as consumed.
                return false;
            }

        });

    }

    private void initLoadMore() {
        // When the list end is reached the next page is requested from the current preId. Auto
        // load is turned back on here because addComment switches it off.
        adapter2.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                adapter2.getLoadMoreModule().setAutoLoadMore(true);
                getdate();
            }
        });

        adapter2.getLoadMoreModule().setAutoLoadMore(true);//自动上拉加载更多
        // Lets load-more fire even when the first page does not fill the screen.
        adapter2.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(true);
    }

    /**
     * Builds the footer of a filtered thread. Its tap clears both the cursor and the relation
     * filter and reloads. Because preId is then 0, getdate replaces the list and removes this
     * footer.
     */
    private View getFootView(){
        View headView = getLayoutInflater().inflate(R.layout.footer_content_details_view2, recycler, false);
        View all = headView.findViewById(R.id.all);
        all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preId = 0;
                relationUid = 0;
                getdate();
            }
        });

        return headView;
    }

    /**
     * Builds the header: author, time, options menu, message button, like toggle, text and a
     * nested media list. The listeners it sets capture these views and read or change date.
     */
    private View getHeadView() {
        View headView = getLayoutInflater().inflate(R.layout.head_content_details_view2, recycler, false);
        ImageView head =headView.findViewById(R.id.head);
        TextView integral =headView.findViewById(R.id.integral);
        TextView time =headView.findViewById(R.id.time);
        TextView ite =headView.findViewById(R.id.ite);
        TextView sendMessage =headView.findViewById(R.id.sendMessage);
        // An anonymous post shows the default avatar and a placeholder name, or "我" when the
        // current user wrote it.
        if (date.isAnony() == 0){
            ImageUtils.INSTANCE.circle(ContentDetailsActivity.this, date.getHeadImg(), head);
            integral.setText(date.getNick());
        }else{
            ImageUtils.INSTANCE.circle(ContentDetailsActivity.this, R.drawable.ic_head, head);
            if (UserCache.INSTANCE.isMe(date.getUid())){
                integral.setText("我");
            }else{
                integral.setText("隐身无影者");
            }

        }
        time.setText(date.getCreateTime());
        if (UserCache.INSTANCE.isMe(date.getUid())){
            isme = true;
        }
        // The direct-message button is hidden for the user's own posts and for anonymous ones.
        if (isme || date.isAnony() == 1) {
            sendMessage.setVisibility(View.GONE);
        }
        // The author's avatar opens a profile only on another user's non-anonymous post. The
        // comparison parses the stored user id as an int.
        if (date.getUid()!= Integer.parseInt(UserCache.INSTANCE.getUserId())&& date.isAnony() == 0) {
            head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FriendModel friendFromLocal = FriendManager.INSTANCE.getFriendFromLocal(date.getUid());
                    if (friendFromLocal != null) {
                        FriendDetailActivityV2.Companion.startFrom(ContentDetailsActivity.this, friendFromLocal, true);
                    } else {
                        FriendManager.INSTANCE.getUserInfoFromServer(date.getUid(),
                                new Function1<FriendModel, Unit>() {
                                    @Override
                                    public Unit invoke(FriendModel model) {
                                        model.save();
                                        FriendDetailActivityV2.Companion.startFrom(ContentDetailsActivity.this, model, true);
                                        return null;
                                    }
                                },
                                new Function1<Throwable, Unit>() {
                                    @Override
                                    public Unit invoke(Throwable throwable) {

                                        return null;
                                    }
                                });
                    }
                }
            });

        }
        sendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a chat session with the post's author.
                MessageCenter.INSTANCE.createSession(ContentDetailsActivity.this, date.getUid());
            }
        });
        ite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog gets isme. A callback value of 1 opens a complaint against the author
                // with the name shown in the header, and any other value deletes the post.
                DialogUtils.INSTANCE.showPhotoDetailDialog(ContentDetailsActivity.this, isme, new Function1<Integer, Unit>() {


                    @Override
                    public Unit invoke(Integer integer) {

                        if (integer == 1) {
                            ComplaintActivity.Companion.open(ContentDetailsActivity.this, date.getUid(),integral.getText().toString());
                        }else{
                            delArticle();
                        }
                        return null;
                    }
                });
            }
        });

        TextView limit_num =headView.findViewById(R.id.limit_num);
        TextView content =headView.findViewById(R.id.content);
        TextView counter_num =headView.findViewById(R.id.answerCount);
        ImageView like = headView.findViewById(R.id.like);
        LinearLayout likeLayout = headView.findViewById(R.id.likeLayout);
        // limit_num shows the like count and counter_num the answer count, both as delivered in
        // the intent. Replies posted here do not change the answer count.
        limit_num.setText(""+date.getLikeCount());
        counter_num.setText(""+date.getAnswerCount());

        content.setText(date.getContent());

        // The icon starts from haveLiked, where 1 means liked.
        if (date.getHaveLiked() == 1) {
            like.setBackgroundResource(R.drawable.icon_like);
        }else
            like.setBackgroundResource(R.drawable.icon_unlike);

        likeLayout.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                // Optimistic toggle: it flips date's state, icon and count, posts a
                // LikeChangedEvent with the new state and count, and then tells the server. For
                // example, liked with 5 likes becomes 0 and 4. The server's reply does not roll
                // anything back.
                SolvenoApplication.getContext().vibrate();
                if (date.getHaveLiked() == 1){
                    date.setHaveLiked(0);
                    like.setBackgroundResource(R.drawable.icon_unlike);
                    date.setLikeCount(date.getLikeCount()-1);
                    limit_num.setText(""+date.getLikeCount());
                    EventBus.getDefault().post(new LikeChangedEvent(0,date.getLikeCount()));
                    setArticleLike(0,like,limit_num);
                }else{
                    like.setBackgroundResource(R.drawable.icon_like);
                    date.setHaveLiked(1);
                    date.setLikeCount(date.getLikeCount()+1);
                    limit_num.setText(""+date.getLikeCount());
                    EventBus.getDefault().post(new LikeChangedEvent(1,date.getLikeCount()));
                    setArticleLike(1,like,limit_num);
                }




            }
        });

        // Nested list of the post's media, spaced by SpacesItemDecoration.
        RecyclerView friendList = headView.findViewById(R.id.friendList);
        friendList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ContentDetailsHeadAdapter();
        friendList.setAdapter(adapter);
        friendList.addItemDecoration(new SpacesItemDecoration(this,0,0,10));

        // For media type 2 only element 0 is listed. Other types list every entry.
        if (date.getMediaType() == 2){
            adapter.addData(date.getMedia().get(0));
        }else
            adapter.addData(date.getMedia());

        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
        // Type 2 opens the viewer on one video item built from media element 1, with element 0 as
        // its second argument. The download hook picks an image or video download by the item's
        // type.
        if (date.getMediaType() == 2){
            MediaContent mc = new MediaContent(MediaContent.TYPE_VIDEO, date.getMedia().get(1), date.getMedia().get(0));
            PhotoViewer photoViewerInstance = PhotoViewer.INSTANCE.setClickSingleImg(mc, view);
            photoViewerInstance.setFrom(PhotoViewer.FROM_NETWORK).setDownInterface(new PhotoViewer.DownViewInterface() {
                @Override
                public void down(String url, int type) {
                    if (type == MediaContent.TYPE_IMAGE)
                        DownVideo.downLoadImage(ContentDetailsActivity.this, url);
                    else
                        DownVideo.downLoadVideo(ContentDetailsActivity.this, url);
                }
            }).setShowImageViewInterface(new PhotoViewer.ShowImageViewInterface() {
                @Override
                public void show(ImageView imageView, Bitmap bmp) {
                    Glide.with(imageView.getContext())
                            .load(bmp)
                            .into(imageView);
                }

                @Override
                public void show(ImageView imageView, String url) {
                    Glide.with(imageView.getContext())
                            .load(url)
                            .into(imageView);
                }
            }).start(ContentDetailsActivity.this);
        }else {
            // For other types every media string becomes an image item, and the viewer opens at
            // the tapped position with paging across all of them.
            List<MediaContent> mediaList = new ArrayList();
            for (int i = 0; i < date.getMedia().size(); i++) {
                mediaList.add(new MediaContent(MediaContent.TYPE_IMAGE, date.getMedia().get(i)));
            }

            PhotoViewer photoViewerInstance = PhotoViewer.INSTANCE.setClickSingleImg(mediaList.get(position), view);
            photoViewerInstance
                    .setData(mediaList)
                    .setFrom(PhotoViewer.FROM_NETWORK)
                    .setCurrentPage(position)
                    .setDownInterface(new PhotoViewer.DownViewInterface() {
                        @Override
                        public void down(String url, int type) {
                            if (type == MediaContent.TYPE_IMAGE)
                                DownVideo.downLoadImage(ContentDetailsActivity.this, url);
                            else
                                DownVideo.downLoadVideo(ContentDetailsActivity.this, url);

                        }
                    })
                    .setShowImageViewInterface(new PhotoViewer.ShowImageViewInterface() {
                        @Override
                        public void show(ImageView imageView, Bitmap bmp) {
                            Glide.with(imageView.getContext())
                                    .load(bmp)
                                    .into(imageView);
                        }

                        @Override
                        public void show(ImageView imageView, String url) {
                            Glide.with(imageView.getContext())
                                    .load(url)
                                    .into(imageView);
                        }
                    })
                    .setCollectionViewInterface(new PhotoViewer.CollectionViewInterface() {
                        @Override
                        public void collection(MediaContent media) {
                            // Collecting an item hands it to UserManager's stored content.
                            UserManager.INSTANCE.addStoreContent(media);
                        }
                    })
                    .start(ContentDetailsActivity.this);
        }
            }
        });

        return headView;
    }


    /**
     * Locally added replies are removed from the end first, since they would otherwise sit between
     * pages or repeat rows the server now returns. For example, with two replies posted, the last
     * two rows are removed and the count resets to 0.
     */
    private void getdate() {

        if (addAnswerCount>0){
            for(int i=0;i<addAnswerCount;i++){
                adapter2.removeAt(adapter2.getData().size()-1);
            }
            addAnswerCount = 0;
        }

        // The request carries the post id, the cursor, the relation filter and a page size of 20.
        APIKt.userService().getCommentList(new getCommentListRequest(date.getId(), preId,relationUid, 20))
                .compose(NetworkKt.mainCompose())
                .subscribe(new HTTPCallback<getCommentListResponse>(response -> {
                    // Fewer than 20 rows means the last page, so load-more ends and is disabled. A
                    // full page of 20 keeps it enabled. For example, 13 rows ends paging.
                    if (response.body().getCommentVos().size() < 20){
                        adapter2.getLoadMoreModule().loadMoreEnd();
                        adapter2.getLoadMoreModule().setEnableLoadMore(false);//禁用加载更多
                    }else{
                        adapter2.getLoadMoreModule().loadMoreComplete();
                        adapter2.getLoadMoreModule().setEnableLoadMore(true);
                    }


                    // An empty page leaves both the list and the cursor untouched.
                    if (response.body().getCommentVos().size() > 0) {
                        if (preId == 0) {
                            // With cursor 0, the first page or a reload from the footer replaces
                            // the whole list.
                            adapter2.setList(response.body().getCommentVos());

                            // After a full reload with no relation filter, the footer is removed.
                            // A footer position above 0 means one is present.
                            if (adapter2.getFooterViewPosition()>0 && relationUid==0)
                                adapter2.removeAllFooterView();
                        }else {
                            adapter2.addData(response.body().getCommentVos());
                        }
                        // Moves the cursor to the id of the last row received, for the next page.
                        preId = response.body().getCommentVos().get(response.body().getCommentVos().size()-1).getCommentId();
                    }


                    return null;
                }, throwable -> {
                    ToastUtils.showLongTast(throwable.getMessage());
                    // Puts load-more in its failed state, so the user can retry from the same
                    // cursor.
                    adapter2.getLoadMoreModule().loadMoreFail();
                    return null;
                }));
    }

    //话题回复 start
    private void addComment(String text) {

        // Sends the reply with the current target. While the request is running the target fields
        // can still change, and the success handler reads their values at that later time.
        APIKt.userService().addComment(new addCommentRequest(date.getId(), text, quoteId,quoteUid))
                .compose(NetworkKt.mainCompose())
                .subscribe(new HTTPCallback<addCommentResponseModel>(response -> {
                    // Auto load is switched off so the row appended at the end does not trigger a
                    // page load right away. The load-more listener switches it back on.
                    adapter2.getLoadMoreModule().setAutoLoadMore(false);
                    // The reply is appended using the target fields before the lines below clear
                    // them.
                    combination(response.body().getCommentId(),text,quoteId,quoteUid,selete_name);

                    edit_text.setText("");
                    selete_name = "";
                    quoteId = 0;
                    quoteUid = 0;
                    edit_text.setHint("回复楼主:");

                    // Closes the keyboard when it is showing, by toggling the input method.
                    if (keyboardState){
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }
                    return null;
                }, throwable -> {
                    // On failure the text and target stay in place, so the same reply can be sent
                    // again.
                    ToastUtils.showLongTast(throwable.getMessage());

                    return null;
                }));
    }

    /**
     * Builds a local row for the new reply from the id the server returned, the text, the target
     * and the profile cached in Hawk, with a fixed time label. It counts the row in
     * addAnswerCount, appends it and scrolls to the end.
     */
    private void combination(int id,String content,int quoteId,int quoteUid,String selete_name){
        List<CommentVos> dlist = new ArrayList<>();

        AccountUserInfo accountUserInfo = Hawk.get(Keys.USER_CENTER_INFO.toString());
        // The author id is converted to int by formatting it as a string and parsing that string
        // back.
        dlist.add(new CommentVos(id,content,"刚刚",quoteId,quoteUid,selete_name,"","","",Integer.parseInt(""+accountUserInfo.getId()),accountUserInfo.getNick(),accountUserInfo.getHeadImg(),accountUserInfo.getSex(),""));
        addAnswerCount ++;
        adapter2.addData(dlist);

        // getItemCount includes the header and any footer, so this scrolls to the adapter's last
        // position.
        recycler.scrollToPosition(adapter2.getItemCount() -1);
    }
    //end 话题回复

    /**
     * @param value 0,1
     */
    private void setArticleLike(int value,ImageView like,TextView limit_num) {
        // Sends the new like state. Both success and failure are ignored, because the header was
        // already updated in place.
        APIKt.userService().setArticleLike(new setArticleLikeModel(date.getId(), value))
                .compose(NetworkKt.mainCompose())
                .subscribe(new HTTPCallback<BaseResponseModel>(response -> {


                    return null;
                }, throwable -> {

                    return null;
                }));
    }

    /**
     * 删除圈问贴
     */
    private void delArticle() {
        // Deletes the post. On success it posts a PhotoChangedEvent and closes the screen; on
        // failure it shows the error and stays.
        APIKt.userService().delArticle(new delArticleModel(date.getId()))
                .compose(NetworkKt.mainCompose())
                .subscribe(new HTTPCallback<BaseResponseModel>(response -> {
                    EventBus.getDefault().post(new PhotoChangedEvent());
                    finish();
                    return null;
                }, throwable -> {
                    ToastUtils.showLongTast(throwable.getMessage());
                    return null;
                }));
    }

    /**
     * 删除自己的回复
     *
     */
    private void deleteComment(int commentId,int poType) {

        // The row is removed only after the server confirms the deletion.
        APIKt.userService().delComment(new delCommentRequest(commentId))
                .compose(NetworkKt.mainCompose())
                .subscribe(new HTTPCallback<addCommentResponseModel>(response -> {
                    // The last addAnswerCount data rows are the local replies. For example, with
                    // 25 rows and a count of 2, indexes 23 and 24 are local, and deleting 24
                    // lowers the count to 1, so getdate does not strip a server row.
                    if (addAnswerCount > 0 && poType >= adapter2.getData().size() - addAnswerCount) {
                        addAnswerCount--;
                    }
                    adapter2.removeAt(poType);
                    return null;
                }, throwable -> {
                    ToastUtils.showLongTast(throwable.getMessage());
                    return null;
                }));
    }


    /**
     * Rows are media strings from the post. Taps on the image child go to the listener set in
     * getHeadView.
     */
    public class ContentDetailsHeadAdapter extends BaseQuickAdapter<String, BaseViewHolder> implements LoadMoreModule {

        public ContentDetailsHeadAdapter() {
            super(R.layout.content_details_item);
            addChildClickViewIds(R.id.image);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            ImageView image = helper.getView(R.id.image);
            ImageView bt = helper.getView(R.id.bt);
            // A string containing "height=" and "&width=" sizes its image. It takes the text after
            // "height=" and splits it on "&width=", so "...height=600&width=800" gives 600 and
            // 800.
            if (item.contains("height=")){
                String meidaArr = item.split("height=")[1];
                String[] splitArr = meidaArr.split("&width=");

                Double height = Double.valueOf(splitArr[0]);
                Double width = Double.valueOf(splitArr[1]);


                // The image width is the display width minus 30 dp. Media taller than 4:3 (h·3 >
                // w·4) is capped at width·4/3. Other media keeps its ratio: with 600 by 800 and a
                // width of 1000 the height is 600/(800/1000) = 750, while 2000 by 1000 is capped
                // at 1333.
                if(height*3>width*4){
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image.getLayoutParams();

                    params.height = (((Activity)getContext()).getWindowManager().getDefaultDisplay().getWidth()-Utils.dp2px(30))*4/3;
                    image.setLayoutParams(params);
                }else {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image.getLayoutParams();
                    int imageWidth = ((Activity)getContext()).getWindowManager().getDefaultDisplay().getWidth()-Utils.dp2px(30);
                    int band = (int) (height/(width/imageWidth));
                    params.height = band;
                    image.setLayoutParams(params);
                }
            }
            // Loaded with a corner radius of 8.
            GlideImageLoader.loadImgRound(item,image, 8);
            // The bt overlay shows only on media type 2 posts.
            if (date.getMediaType()== 2){
                bt.setVisibility(View.VISIBLE);
            }else{
                bt.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Comment rows. Both child views are registered so the activity's listener receives the
     * reply-target and profile taps.
     */
    public class ContentDetailsAdapter extends BaseQuickAdapter<CommentVos, BaseViewHolder> implements LoadMoreModule {

        public ContentDetailsAdapter() {
            super(R.layout.content_details_comment_item);
            addChildClickViewIds(R.id.ALL,R.id.AImage);
        }

        @Override
        protected void convert(BaseViewHolder helper, CommentVos item) {
            // On rows by the post's author, an anonymous post shows the default avatar. The name
            // is always "我" or "楼主" instead of the nick.
            if (item.getCurUid() == date.getUid()){
                if (date.isAnony() == 0) {
                    ImageUtils.INSTANCE.circle(item.getCurHeadImg(), helper.getView(R.id.AImage));
                }else{
                    ImageUtils.INSTANCE.circle(R.drawable.ic_head, helper.getView(R.id.AImage));
                }
                if (UserCache.INSTANCE.isMe(date.getUid())) {
                    helper.setText(com.netease.nim.demo.R.id.name, "我");
                }
                else {
                    helper.setText(com.netease.nim.demo.R.id.name, "楼主");
                }
            }else {
                ImageUtils.INSTANCE.circle(item.getCurHeadImg(), helper.getView(R.id.AImage));
                helper.setText(com.netease.nim.demo.R.id.name, item.getCurNick());
            }

            String parentNick ="";
            // The replied-to name follows the same rule: the author becomes "我" or "楼主", and
            // anyone else keeps their nick.
            if (item.getParentUid() == date.getUid()){
                if (UserCache.INSTANCE.isMe(date.getUid())) {
                    parentNick = "我";
                }else {
                    parentNick = "楼主";
                }
            }else {
                parentNick = item.getParentNick();
            }

            helper.setText(R.id.time,item.getCreateTime());
            TextView QContent = helper.getView(R.id.QContent);
            // A reply (parent id above 0) is shown in reply format, with the nick and content
            // HTML-escaped inside it. A top-level comment shows its plain content.
            if (item.getParentCommentId()>0){
                // 用户文本先转义，避免被当作 HTML 标签解析
                QContent.setText(Html.fromHtml("<font color='#03081A'>回复</font><font color='#61D2D6'>:"+TextUtils.htmlEncode(String.valueOf(parentNick))+"</font><font color='#03081A'>:"+TextUtils.htmlEncode(String.valueOf(item.getContent()))+"</font>"));
            }else {
                helper.setText(R.id.QContent,item.getContent());
            }

        }

    }
    /**
     * Acts only when a window token exists. It focuses the view, then asks the input method to
     * hide with HIDE_NOT_ALWAYS.
     */
    public static void hideKeyboard(IBinder token, View v, Context mcontext) {
        if (token != null) {
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            // 获取焦点
            v.requestFocus();
            InputMethodManager im = (InputMethodManager) mcontext.getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    @Override
    public void finish() {
        super.finish();
        //隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Also hides the keyboard on the way out, using the reply box's window token.
        imm.hideSoftInputFromWindow(edit_text.getWindowToken(), 0);
    }
}
