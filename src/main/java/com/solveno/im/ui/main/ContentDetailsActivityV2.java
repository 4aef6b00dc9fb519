/*
 * Shows one post, parsed from the "date" intent extra, as a header above a paged comment list with
 * a reply box at the bottom. initViews must parse the post before it builds the header and starts
 * the first comment fetch, because nearly every handler and both inner adapters read that object.
 * Comments arrive in pages keyed by the last comment ID seen (preId). A comment posted here is
 * appended locally and counted in addAnswerCount, so the next page load can strip it before the
 * server's copy arrives. The reply target (quoteId, quoteUid, selete_name) is set by row clicks,
 * read by addComment, and cleared by the keyboard-hide listener or after a successful send.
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
import com.solveno.im.ArticleVosR;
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
import org.jetbrains.annotations.NotNull;

import retrofit2.Response;

/**
 * 贴内容详情
 */
public class ContentDetailsActivityV2 extends BaseActivity {
    private RecyclerView recycler;
    /**
     * Backs the media list inside the header view; it holds media URL strings, not comments.
     */
    private ContentDetailsHeadAdapter adapter;
    /**
     * Backs the main list of CommentVos rows; the header view sits outside its data list.
     */
    private ContentDetailsAdapter adapter2;
 /**
  * Set once in initViews; the like handler mutates its like state and count in place so later taps
  * see the new values.
  */
 private ArticleVosR date;//贴内容详情
    /**
     * Set true in getHeadView when the post's uid is the current user; the "more" dialog receives
     * it.
     */
    boolean isme = false;//是否是自己
    /**
     * Pagination cursor: 0 means the next fetch is the first page and replaces the list. After
     * each non-empty page it becomes that page's last comment ID.
     */
    private int preId = 0;//上一页最后一个ID
    private EditText edit_text;
    private AppCompatImageButton emotion_send;
    /**
     * With quoteUid and selete_name this forms the reply target; zero IDs and an empty name mean
     * the reply goes to the post itself.
     */
    private int quoteId = 0;//引用评论ID
    private int quoteUid = 0;//引用评论UID
    private String selete_name = "";//引用评论昵称
    /**
     * Tracks the soft keyboard as reported by SoftKeyBoardListener; the scroll, item-click and
     * send paths branch on it.
     */
    private Boolean keyboardState = false;//键盘状态
    /**
     * Count of locally built comments at the tail of adapter2's data. getdate removes exactly this
     * many tail rows before fetching, and deleteComment lowers it when one of them is deleted.
     */
    private int addAnswerCount = 0;// 本地新增的评论数


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_details);

        initViews();
    }

    /**
     * Parses the post first because addHeaderView(getHeadView()) and getdate both read it. Then
     * wires pagination, the send button, keyboard tracking, and the row click and long-click
     * handlers.
     */
    private void initViews() {
        // 得到一些文章的详情属性
        date = GsonUtils.INSTANCE.getGson().fromJson(getIntent().getStringExtra("date"),
                ArticleVosR.class);

        recycler = findViewById(R.id.friendList);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter2 = new ContentDetailsAdapter();
        recycler.setAdapter(adapter2);
        // Adding the header before the first fetch keeps the post at the top; item listeners below
        // index adapter.getData(), which holds comments only.
        adapter2.addHeaderView(getHeadView());
        initLoadMore();
        // preId is still 0 here, so this first fetch replaces the list with page one.
        getdate();
        emotion_send = (AppCompatImageButton) findViewById(R.id.emotion_send);
        edit_text = (EditText) findViewById(R.id.edit_text);


        emotion_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //回答问题
                if (TextUtils.isEmpty(edit_text.getText().toString().trim())) {
                    ToastUtils.showTast("回答问题不能为空");
                    return;
                }
                // Sends the trimmed text together with whatever reply target the fields hold at
                // this moment.
                addComment(edit_text.getText().toString().trim());
            }
        });

        recycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Only a drag hides the keyboard, and only when it is open; hideKeyboard also
                // returns early if the field has no window token.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {//拖动列表时收起键盘
                    if (keyboardState) {
                        hideKeyboard(edit_text.getWindowToken(), edit_text, ContentDetailsActivityV2.this);
                    }
                }
            }
        });

        //这个Activity监听键盘
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            //键盘弹出的时候
            @Override
            public void keyBoardShow(int height) {
                keyboardState = true;
                // The hint names the chosen comment's author when a target is set; otherwise it
                // shows the reply-to-poster hint.
                if (!TextUtils.isEmpty(selete_name)) {
                    edit_text.setHint("回复:" + selete_name);
                } else {
                    edit_text.setHint("回复楼主:");
                }
            }

            //键盘收起的时候
            @Override
            public void keyBoardHide(int height) {
                keyboardState = false;
                // With an empty box, closing the keyboard drops the reply target, so the next
                // message goes to the poster. With a draft present, the target is kept so the
                // draft still goes to the comment it was started for.
                if (TextUtils.isEmpty(edit_text.getText().toString())) {
                    selete_name = "";
                    quoteId = 0;
                    quoteUid = 0;
                    edit_text.setHint("回复楼主:");
                } else {
                    if (TextUtils.isEmpty(selete_name)) {
                        edit_text.setHint("回复楼主:");
                    } else {
                        edit_text.setHint("回复:" + selete_name);
                    }
                }
            }
        });

        adapter2.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // The cast holds because this adapter's data is CommentVos; position indexes that
                // data list.
                CommentVos commentVos = (CommentVos) adapter.getData().get(position);
                switch (view.getId()) {

                    case R.id.ALL://回复楼

                        // The target is replaced only while the box is empty, so tapping another
                        // row does not redirect a reply already being typed.
                        if (TextUtils.isEmpty(edit_text.getText().toString())) {
                            // The name comes from the row's displayed name view, so for the poster
                            // it carries the label that convert set there, not the real nick.
                            selete_name = ((TextView) view.findViewById(com.netease.nim.demo.R.id.name)).getText().toString();
                            quoteId = commentVos.getCommentId();
                            quoteUid = commentVos.getCurUid();
                        }

                        // When the keyboard is closed, the field is focused and a one-shot Timer
                        // shows the soft input 200 ms later; the task cancels its own timer after
                        // running. When the keyboard is already open, keyBoardShow will not fire
                        // again, so the hint is refreshed here.
                        if (!keyboardState) {//键盘是否开启
                            edit_text.setFocusable(true);
                            edit_text.setFocusableInTouchMode(true);
                            edit_text.requestFocus();

                            Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    InputMethodManager inputManager = (InputMethodManager) edit_text.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    inputManager.showSoftInput(edit_text, 0);
                                    timer.cancel();
                                }
                            }, 200);

                        } else {
                            if (!TextUtils.isEmpty(selete_name)) {
                                edit_text.setHint("回复:" + selete_name);
                            } else {
                                edit_text.setHint("回复楼主:");
                            }
                        }

                        break;
                    case R.id.AImage: // 头像 进入联系人详情页面 如果点击的是我自己或者匿名贴的楼主就不管
                        // No profile opens for the current user's own comments, or for the
                        // poster's comments on an anonymous post, so the anonymous poster's
                        // profile stays unreachable from the list.
                        if (UserCache.INSTANCE.isMe(commentVos.getCurUid())
                                || (date.getIsAnony().intValue() == 1 && commentVos.getCurUid() == date.getUid().intValue())
                        ) {
                            // 自己或匿名楼主不处理
                        } else { //准备进入联系人详情
                            // Uses the locally cached friend when one exists. Otherwise it fetches
                            // from the server, saves the result, and then opens the detail page; a
                            // failed fetch is silently ignored.
                            FriendModel model = FriendManager.INSTANCE.getFriendFromLocal(commentVos.getCurUid());//获取这条评论的作者信息
                            if (model != null) {//本地有他的信息，直接进入联系人详情
                                FriendDetailActivityV2.Companion.startFrom(ContentDetailsActivityV2.this, model, true);
                            } else {
                                //本地没有，从服务器获取
                                FriendManager.INSTANCE.getUserInfoFromServer(commentVos.getCurUid(), new Function1<FriendModel, Unit>() {
                                    @Override
                                    public Unit invoke(FriendModel friendModel) {
                                        // Saving the fetched model means the next tap on this user
                                        // hits the local cache path.
                                        friendModel.save();
                                        FriendDetailActivityV2.Companion.startFrom(ContentDetailsActivityV2.this, friendModel, true);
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
                        break;
                }
            }
        });

        adapter2.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                CommentVos commentVos = (CommentVos) adapter.getData().get(position);
                // The popup is a fixed 76 x 106 dp; the 38 dp offset used further down is half of
                // this width.
                PopupWindow window = new PopupWindow(LayoutInflater.from(ContentDetailsActivityV2.this).inflate(R.layout.comment_popup_window, null), Utils.dp2px(76f), Utils.dp2px(106f));
                window.setOutsideTouchable(true);
                window.setFocusable(true);
                // The same first action is labelled delete for the user's own comment and report
                // for anyone else's; the click handler repeats the same isMe test to decide what
                // to do.
                if (UserCache.INSTANCE.isMe(commentVos.getCurUid())) {
                    ((TextView) window.getContentView().findViewById(R.id.text)).setText("删除");
                } else {
                    ((TextView) window.getContentView().findViewById(R.id.text)).setText("举报");
                }

                window.getContentView().findViewById(R.id.group_chat_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (UserCache.INSTANCE.isMe(commentVos.getCurUid())) {
                            // The position is the one captured at long-press time and is passed on
                            // so the row can be removed once the server confirms.
                            deleteComment(commentVos.getCommentId(), position);
                        } else {
                            // The commenter uid is turned into a long through a string, the
                            // displayed row name is passed as the name, and the target is typed
                            // "comment" with the comment ID as a string.
                            SpeechComplaintActivity.Companion.open(ContentDetailsActivityV2.this, Long.parseLong("" + commentVos.getCurUid()), ((TextView) view.findViewById(com.netease.nim.demo.R.id.name)).getText().toString(), "comment", "" + commentVos.getCommentId());
                        }
                        window.dismiss();
                    }
                });
                window.getContentView().findViewById(R.id.private_chat_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // Copies the raw comment content, not the formatted reply text that
                        // convert shows for quoted replies.
                        ClipData mClipData = ClipData.newPlainText("Label", commentVos.getContent());
                        cmb.setPrimaryClip(mClipData);
                        ToastUtils.showTast("已复制至剪切板");
                        window.dismiss();
                    }
                });
                //在条目下方水平居中显示弹窗
                if (Build.VERSION.SDK_INT >= 24) {
                    // On API 24 and above the popup is placed by hand. x is half the screen width
                    // minus 38 dp, and y is the row's top in the window plus its height, so the
                    // popup sits centred just below the row. Example: a 1080 px screen at density
                    // 3 gives x = 540 - 114 = 426.
                    int[] a = new int[2];
                    view.getLocationInWindow(a);
                    int paiWidth = getWindowManager().getDefaultDisplay().getWidth();
                    window.showAtLocation(ContentDetailsActivityV2.this.getWindow().getDecorView(), Gravity.NO_GRAVITY, paiWidth / 2 - Utils.dp2px(38f), a[1] + view.getHeight());
                } else {
                    // Below API 24 the popup is anchored with showAsDropDown on the row view
                    // instead.
                    window.showAsDropDown(view);
                }
                return false;
            }
        });

    }

    // 分页
    private void initLoadMore() {
        // The listener turns auto-load back on before fetching, because a successful send switches
        // it off.
        adapter2.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                adapter2.getLoadMoreModule().setAutoLoadMore(true);
                getdate();
            }
        });
        adapter2.getLoadMoreModule().setAutoLoadMore(true); //is the default value
        // A comment list shorter than the screen does not trigger further page loads by itself.
        adapter2.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false); //setting the value to true means you want to loadMore although data is not full
    }

    // 得到头信息的view
    private View getHeadView() {
        // The header is inflated against the recycler for layout params but not attached;
        // addHeaderView attaches it.
        View headView = getLayoutInflater().inflate(R.layout.head_content_details_view2, recycler, false);//绑定
        ImageView head = headView.findViewById(R.id.head);//头像
        TextView titme = headView.findViewById(R.id.integral);//昵称
        TextView time = headView.findViewById(R.id.time);//时间
        TextView more = headView.findViewById(R.id.more); //更多
        TextView chat = headView.findViewById(R.id.chat); //聊一聊

        // Non-anonymous posts show the real avatar and nick. Anonymous posts get the placeholder
        // drawable and a name that depends on who is viewing.
        if (date.getIsAnony().intValue() == 0) {//不是匿名贴  // 昵称 头像
            ImageUtils.INSTANCE.circle(ContentDetailsActivityV2.this, date.getHeadImg(),head);
            titme.setText(date.getNick());
        } else { //匿名贴
            ImageUtils.INSTANCE.circle(ContentDetailsActivityV2.this, R.drawable.ic_head,head);//加载头像
            // On an anonymous post only the poster sees "me"; everyone else sees the fixed
            // anonymous name.
            if (UserCache.INSTANCE.isMe(date.getUid().intValue()))//昵称是“我”
            titme.setText("我");
            else
                titme.setText("隐身无影者"); //昵称是“隐身无影者”
        }
        time.setText(date.getCreateTime());  //发布时间
        if (UserCache.INSTANCE.isMe(date.getUid().intValue())) {//是我贴
            isme = true;
        }
        // The chat button is hidden for the user's own posts and for anonymous posts, so a session
        // is never offered to self or to a hidden poster.
        if (isme || (date.getIsAnony().intValue() == 1)) {//是我贴或者匿名 //不显示“聊一聊”
            chat.setVisibility(View.GONE);//不显示“聊一聊”
        }
        //头像设置点击事件
        if (date.getUid().intValue() != Integer.parseInt(UserCache.INSTANCE.getUserId()) && date.getIsAnony().intValue() == 0) { //不是自己贴且不是匿名贴：点击头像
            head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same cache-then-server lookup as the comment avatar, keyed by the poster's
                    // uid.
                    FriendModel model = FriendManager.INSTANCE.getFriendFromLocal(date.getUid().intValue());
                    if (model != null) {
                        FriendDetailActivityV2.Companion.startFrom(ContentDetailsActivityV2.this, model, true);
                    } else {
                        FriendManager.INSTANCE.getUserInfoFromServer(date.getUid().intValue(), new Function1<FriendModel, Unit>() {
                            @Override
                            public Unit invoke(FriendModel friendModel) {
                                friendModel.save();
                                FriendDetailActivityV2.Companion.startFrom(ContentDetailsActivityV2.this, friendModel, true);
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
            });
        }
        // 聊一聊
        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a chat session with the poster's uid; this button is reachable only when
                // it was left visible above.
                MessageCenter.INSTANCE.createSession(ContentDetailsActivityV2.this, date.getUid().intValue());
            }
        });
        //更多
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog reports a choice as an Integer: 1 opens the complaint screen with the
                // poster's uid and the displayed name, and any other value deletes the post.
                DialogUtils.INSTANCE.showPhotoDetailDialog(ContentDetailsActivityV2.this, isme, new Function1<Integer, Unit>() {
                    @Override
                    public Unit invoke(Integer integer) {
                        if (integer == 1) {
                            // The displayed name is passed on, so for an anonymous post it is the
                            // placeholder label, not a real nick.
                            ComplaintActivity.Companion.open(ContentDetailsActivityV2.this, date.getUid().intValue(), titme.getText().toString());
                        } else {
                            delArticle();
                        }
                        return null;
                    }
                });
            }
        });

        TextView limit_num = headView.findViewById(R.id.limit_num); //赞数量
        TextView content = headView.findViewById(R.id.content); //问题
        TextView answerCount = headView.findViewById(R.id.answerCount); //回答 多少
        ImageView like = headView.findViewById(R.id.like); //赞
        LinearLayout likeLayout = headView.findViewById(R.id.likeLayout); //赞整个布局

        //赋值
        limit_num.setText(date.getLikeCount() + "");
        // The answer count is shown as loaded from the post and is not changed here when comments
        // are added or deleted.
        answerCount.setText(date.getAnswerCount()+ "");
        content.setText(date.getContent());

        // The initial icon reflects the server's haveLiked flag, where 1 means liked.
        if (date.getHaveLiked().intValue() == 1)
            like.setBackgroundResource(R.drawable.icon_like); //赞过 变红心
        else {
            like.setBackgroundResource(R.drawable.icon_unlike); //没赞过 变空心
        }

        // The like is optimistic: the flag, count and icon change at once and a LikeChangedEvent
        // carries the new state to other screens, all before the request is sent. setArticleLike
        // ignores both outcomes, so the UI keeps the new state whatever the server replies.
        // Example: a liked post with 5 likes becomes unliked with 4, and the event carries (0, 4).
        likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Vibrates on every tap, before the state flip.
                SolvenoApplication.getContext().vibrate();//调用抖动方式
                if (date.getHaveLiked().intValue() == 1) { // 原来喜欢了点赞，现在就把他取消了
                    date.setHaveLiked(0);
                    like.setBackgroundResource(R.drawable.icon_unlike);
                    date.setLikeCount(date.getLikeCount() - 1);
                    limit_num.setText(date.getLikeCount() + "");
                    EventBus.getDefault().post(new LikeChangedEvent(0, date.getLikeCount()));
                    setArticleLike(0, like, limit_num);

                } else { //原来没有喜欢，现在就把他喜欢了
                    like.setBackgroundResource(R.drawable.icon_like);
                    date.setHaveLiked(1);
                    date.setLikeCount(date.getLikeCount() + 1);
                    limit_num.setText(date.getLikeCount() + "");
                    EventBus.getDefault().post(new LikeChangedEvent(1, date.getLikeCount()));
                    setArticleLike(1, like, limit_num);
                }
            }
        });

        RecyclerView recycle = headView.findViewById(R.id.friendList); //贴的图片或视频
        recycle.setLayoutManager(new LinearLayoutManager(ContentDetailsActivityV2.this));
        adapter = new ContentDetailsHeadAdapter();
        recycle.setAdapter(adapter);
        recycle.addItemDecoration(new SpacesItemDecoration(this, 0, 0, 10));//每行图片设置边距
        // A video post (media type 2) shows only the first media entry, which convert marks with
        // the play overlay. An image post lists every entry, so item positions line up with media
        // indexes.
        if (date.getMediaType().intValue() == 2) {//视频：只显示第一项
            adapter.addData(date.getMedia().get(0));
        } else { //图片数组：一个一个显示
            adapter.addData(date.getMedia());
        }
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // On a video post, index 1 and index 0 of the media list are both passed to the
                // video MediaContent, so such posts need at least two entries.
                if (date.getMediaType() == 2) {//视频：进入播放页面
                    MediaContent mediaContent = new MediaContent(MediaContent.TYPE_VIDEO, date.getMedia().get(1), date.getMedia().get(0));
                    PhotoViewer.INSTANCE.setClickSingleImg(mediaContent, view).setFrom(PhotoViewer.FROM_NETWORK).setDownInterface(new PhotoViewer.DownViewInterface() {
                        @Override
                        public void down(@NotNull String url, int i) {
                            // The viewer's download callback branches on the content type it
                            // reports: images go to downLoadImage and anything else to
                            // downLoadVideo.
                            if (i == MediaContent.TYPE_IMAGE) {//图片
                                DownVideo.downLoadImage(ContentDetailsActivityV2.this, url);
                            } else {//视频
                                DownVideo.downLoadVideo(ContentDetailsActivityV2.this, url);

                            }
                        }
                    }).setShowImageViewInterface(new PhotoViewer.ShowImageViewInterface() {
                        @Override
                        public void show(@NotNull ImageView iv, @NotNull Bitmap bitmap) {
                            Glide.with(iv.getContext()).load(bitmap).into(iv);
                        }

                        @Override
                        public void show(@NotNull ImageView iv, @NotNull String url) {
                            Glide.with(iv.getContext()).load(url).into(iv);
                        }
                    }).start(ContentDetailsActivityV2.this);
                } else { //图片数组：一个个放进去
                    // Rebuilds the full image list on each tap. The tapped position serves as both
                    // the clicked item and the starting page, which works because the header
                    // adapter holds every media entry for image posts.
                    List<MediaContent> list = new ArrayList<MediaContent>();
                    for (int i = 0; i < date.getMedia().size(); i++) { //加入图片地址
                        MediaContent mediaContent = new MediaContent(MediaContent.TYPE_IMAGE, date.getMedia().get(i));
                        list.add(mediaContent);
                    }
                    PhotoViewer.INSTANCE.setClickSingleImg(list.get(position), view).setData(list).setFrom(PhotoViewer.FROM_NETWORK).setCurrentPage(position).setDownInterface(new PhotoViewer.DownViewInterface() {
                        @Override
                        public void down(@NotNull String url, int i) {
                            if (i == MediaContent.TYPE_IMAGE) {//图片
                                DownVideo.downLoadImage(ContentDetailsActivityV2.this, url);
                            } else {//视频
                                DownVideo.downLoadVideo(ContentDetailsActivityV2.this, url);
                            }
                        }
                    }).setShowImageViewInterface(new PhotoViewer.ShowImageViewInterface() {
                        @Override
                        public void show(@NotNull ImageView iv, @NotNull Bitmap bitmap) {
                            Glide.with(iv.getContext()).load(bitmap).into(iv);
                        }

                        @Override
                        public void show(@NotNull ImageView iv, @NotNull String url) {
                            Glide.with(iv.getContext()).load(url).into(iv);
                        }

                    }).setCollectionViewInterface(new PhotoViewer.CollectionViewInterface() {
                        @Override
                        public void collection(@NotNull MediaContent content) {
                            // The image viewer's collect action stores the chosen MediaContent
                            // through UserManager; the video viewer path sets no collect action.
                            UserManager.INSTANCE.addStoreContent(content);
                        }
                    }).start(ContentDetailsActivityV2.this);
                }
            }
        });
        return headView;
    }

    //获取评论数据
    private void getdate() {
        // Example: with 22 comments of which 2 were built locally, the last index is removed twice
        // (21, then 20), leaving the 20 server rows before the next page is requested.
        if (addAnswerCount > 0) { //先清除本地新增的评论，避免重复
            for (int i = 0; i < addAnswerCount; i++) {
                adapter2.removeAt(adapter2.getData().size() - 1);
            }
            addAnswerCount = 0;
        }
        // Requests the page after preId for this post. Results come back on the main thread
        // through mainCompose, so the adapter is updated directly in the callbacks.
        APIKt.userService().getCommentList(new getCommentListRequest(date.getId(), preId, 0, 20)).compose(NetworkKt.mainCompose()).subscribe(new HTTPCallback<getCommentListResponse>(new Function1<Response<getCommentListResponse>, Unit>() {
            @Override
            public Unit invoke(Response<getCommentListResponse> getCommentListModelResult) {
                //判断分页
                if (getCommentListModelResult.body().getCommentVos().size() > 0) {
                    adapter2.getLoadMoreModule().loadMoreComplete();
                    adapter2.getLoadMoreModule().setEnableLoadMore(true);
                } else {
                    adapter2.getLoadMoreModule().loadMoreEnd();
                    adapter2.getLoadMoreModule().setEnableLoadMore(false);
                }
                //处理加载完成后的数据
                if (getCommentListModelResult.body().getCommentVos().size() > 0) {
                    // preId is 0 only before the first non-empty page, so only that response
                    // replaces the list (which also clears any rows left from before); later pages
                    // append.
                    if (preId == 0) { //第一页刷新设置为主数据
                        adapter2.setList(getCommentListModelResult.body().getCommentVos());
                    } else { //加载更多数据 添加数据
                        adapter2.addData(getCommentListModelResult.body().getCommentVos());
                    }
                    // Advances the cursor to the last comment's ID. Example: a page ending with
                    // comment 87 makes the next request use preId 87.
                    preId = getCommentListModelResult.body().getCommentVos().get(getCommentListModelResult.body().getCommentVos().size() - 1).getCommentId();
                }
                return null;
            }
        }, new Function1<Throwable, Unit>() {
            @Override
            public Unit invoke(Throwable throwable) {
                ToastUtils.showLongTast(throwable.getMessage());
                // Marks the pending load as failed after showing the error message in a toast.
                adapter2.getLoadMoreModule().loadMoreFail();
                return null;
            }
        }));
    }

    //添加回复
    private void addComment(final String Content) {
        // Builds the request from the post ID, the text and the current quote fields, which still
        // hold the target chosen when the reply was started.
        APIKt.userService().addComment(new addCommentRequest(date.getId(), Content, quoteId, quoteUid)).compose(NetworkKt.mainCompose()).subscribe(new HTTPCallback<addCommentResponseModel>(new Function1<Response<addCommentResponseModel>, Unit>() {
            @Override
            public Unit invoke(Response<addCommentResponseModel> addCommentResponseModelResult) {
                // Turns auto-load off so that scrolling to the appended comment does not fetch the
                // next page at once; the load-more listener turns it back on when a load is
                // requested.
                adapter2.getLoadMoreModule().setAutoLoadMore(false);
                //根据ID组合成自定义评论
                combination(addCommentResponseModelResult.body().getCommentId(), Content, quoteId, quoteUid, selete_name);
                // The box and reply target are cleared only after combination has used the quote
                // fields; reversing the order would record every new comment as a reply to the
                // post.
                edit_text.setText("");
                selete_name = "";
                quoteId = 0;
                quoteUid = 0;
                edit_text.setHint("回复楼主:");
                //键盘开启时收起键盘
                if (keyboardState) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // toggleSoftInput is reached only while the keyboard is tracked as open, so
                    // here it closes it.
                    imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
                }

                return null;
            }
        }, new Function1<Throwable, Unit>() {
            @Override
            public Unit invoke(Throwable throwable) {
                ToastUtils.showLongTast(throwable.getMessage());
                return null;
            }
        }));
    }

    //用新评论的ID和当前用户信息组合成自定义评论，用于展示最新添加的数据
    private void combination(int CommentId, String Content, int QuoteId, int QuoteUId, String QuoteName) {
        // Builds the new row on the client from the returned comment ID and the account stored in
        // Hawk, with a fixed "just now" time string. No refetch is needed; addAnswerCount records
        // the extra tail row.
        List<CommentVos> list = new ArrayList<>();
        AccountUserInfo user = Hawk.get(Keys.USER_CENTER_INFO.toString());
        // The user id is converted to int through a string; the blank string arguments fill fields
        // this local row does not use.
        CommentVos commentDate = new CommentVos(CommentId, Content, "刚刚", QuoteId, QuoteUId, QuoteName, "", "", "", Integer.parseInt("" + user.getId()), user.getNick(), user.getHeadImg(), user.getSex(), "");
        list.add(commentDate);
        addAnswerCount++;
        adapter2.addData(list);
        // getItemCount includes the header, so the last index points at the new tail row. Example:
        // a header plus 5 comments gives a count of 6 and scrolls to index 5.
        recycler.scrollToPosition(adapter2.getItemCount() - 1);//将列表定位到最后一个item上
    }

    //赞
    private void setArticleLike(int like, ImageView img, TextView num) {
        // Sends the new like state for this post; both callbacks do nothing, so the optimistic UI
        // change in the header stands either way.
        APIKt.userService().setArticleLike(new setArticleLikeModel(date.getId().intValue(), like)).compose(NetworkKt.mainCompose()).subscribe(new HTTPCallback<BaseResponseModel>(new Function1<Response<BaseResponseModel>, Unit>() {
            @Override
            public Unit invoke(Response<BaseResponseModel> baseRequestModelResult) {
                return null;
            }
        }, new Function1<Throwable, Unit>() {
            @Override
            public Unit invoke(Throwable throwable) {
                return null;
            }
        }));
    }

    //删除贴
    private void delArticle() {
        // On success, a PhotoChangedEvent is posted so other screens can react, and the activity
        // closes; on failure only a toast is shown.
        APIKt.userService().delArticle(new delArticleModel(date.getId())).compose(NetworkKt.mainCompose()).subscribe(new HTTPCallback<BaseResponseModel>(new Function1<Response<BaseResponseModel>, Unit>() {
            @Override
            public Unit invoke(Response<BaseResponseModel> pageBaseResponseResult) {
                EventBus.getDefault().post(new PhotoChangedEvent());
                finish();
                return null;
            }
        }, new Function1<Throwable, Unit>() {
            @Override
            public Unit invoke(Throwable throwable) {
                ToastUtils.showLongTast(throwable.getMessage());
                return null;
            }
        }));
    }



    //删除评论
    private void deleteComment(int Id, final int position) {

        // The row is removed only after the server confirms; a failure shows a toast and leaves
        // the list as it was.
        APIKt.userService().delComment(new delCommentRequest(Id)).compose(NetworkKt.mainCompose()).subscribe(new HTTPCallback<addCommentResponseModel>(new Function1<Response<addCommentResponseModel>, Unit>() {
            @Override
            public Unit invoke(Response<addCommentResponseModel> baseResponseResult) {
                // The tail check uses the list size before removal, so it must run before
                // removeAt. Example: 22 rows with 2 local, deleting position 21 gives 21 >= 20, so
                // the count drops to 1.
                if (addAnswerCount > 0 && position >= adapter2.getData().size() - addAnswerCount) {
                    addAnswerCount--;
                }
                adapter2.removeAt(position);
                return null;
            }
        }, new Function1<Throwable, Unit>() {
            @Override
            public Unit invoke(Throwable throwable) {
                ToastUtils.showLongTast(throwable.getMessage());
                return null;
            }
        }));


    }

  // 收起键盘的动作
    public static void hideKeyboard(IBinder token, View view, Context context) {
        // With a null token nothing happens; otherwise the field takes focus and the keyboard is
        // asked to hide from that window.
        if (token != null) {
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // 关闭页面时收起键盘
    @Override
    public void finish() {
        // Hides the keyboard using the input field's window token after the superclass finish;
        // every close through finish, including after a delete, goes through here.
        super.finish();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit_text.getWindowToken(), 0);
    }

    /**
     * 评论Adapter
     */
    public class ContentDetailsAdapter extends BaseQuickAdapter<CommentVos, BaseViewHolder> implements LoadMoreModule {


        public ContentDetailsAdapter() {
            super(R.layout.content_details_comment_item);
            // These IDs must match the cases in the item child click handler: ALL sets the reply
            // target and AImage opens the profile.
            addChildClickViewIds(
                    R.id.ALL,
                    R.id.AImage
            );

        }

        //绑定数据
        @Override
        protected void convert(@NonNull BaseViewHolder helper, CommentVos item) {
            // For the poster's rows the avatar follows the post's anonymity, and the name is "me"
            // for the poster and "楼主" for everyone else. Other rows show their own avatar and
            // nick.
            String people = "我";
            if (item.getCurUid() == date.getUid()) { //评论者是发帖人
                if (date.getIsAnony() == 0) {
                    ImageUtils.INSTANCE.circle(item.getCurHeadImg(), helper.getView(R.id.AImage));
                } else {
                    ImageUtils.INSTANCE.circle(Integer.valueOf(R.drawable.ic_head), helper.getView(R.id.AImage));
                }
                if (UserCache.INSTANCE.isMe(date.getUid().intValue())) {
                    helper.setText(com.netease.nim.demo.R.id.name, "我");
                } else {
                    helper.setText(com.netease.nim.demo.R.id.name, "楼主");
                }

            } else {
                ImageUtils.INSTANCE.circle(item.getCurHeadImg(), helper.getView(R.id.AImage));
                helper.setText(com.netease.nim.demo.R.id.name, item.getCurNick());
            }

            // The quoted person's label follows the same rule: a reply to the poster shows "楼主" or
            // "me", anyone else shows the parent nick.
            if (item.getParentUid() == date.getUid()) {
                // 得到昵称
                if (!UserCache.INSTANCE.isMe(date.getUid().intValue())) {//不是我的贴
                    people = "楼主";
                } else
                    people = "我";
            } else {
                people = item.getParentNick();
            }
            helper.setText(R.id.time, item.getCreateTime());
            TextView textView = helper.getView(R.id.QContent);
            // Only replies (parent comment ID above 0) get the coloured reply line. Both the name
            // and the content pass through htmlEncode, so characters such as < in user text
            // display as text, not markup.
            if (item.getParentCommentId() > 0) {
                String text = "<font color='#03081A'>回复</font><font color='#61D2D6'>:" + TextUtils.htmlEncode(String.valueOf(people)) + "</font>" + "<font color='#03081A'>:" + TextUtils.htmlEncode(String.valueOf(item.getContent())) + "</font>";
                textView.setText(Html.fromHtml(text));
            } else {
                helper.setText(R.id.QContent, item.getContent());
            }
        }
    }

    /**
     * 动态图片 adapter
     */
    public class ContentDetailsHeadAdapter extends BaseQuickAdapter<String, BaseViewHolder> implements LoadMoreModule {

        public ContentDetailsHeadAdapter() {
            super(R.layout.content_details_item);
            addChildClickViewIds(
                    R.id.image
            );

        }

        // 绑定数据
        @Override
        protected void convert(@NonNull BaseViewHolder helper, String item) {
            ImageView imageView = helper.getView(R.id.image);
            ImageView imageView2 = helper.getView(R.id.bt);
            // The display height is sized only when the URL carries "height=" followed by
            // "&width=", with the width as the last value. Example: "...height=600&width=1200"
            // splits into "600" and "1200".
            if (item.contains("height=")) {
                String[] splits = item.split("height=")[1].split("&width=");     //地址中带有 height=...&width=... 的长宽
                Double height = Double.valueOf(splits[0]);
                Double width = Double.valueOf(splits[1]);
                // Images taller than 4:3 (height times 3 above width times 4) are capped at a 4:3
                // box. Example: 2000 x 1000 on a 1080 px screen at density 3 gives (1080 - 90) x 4
                // / 3 = 1320 px.
                if (height * 3 > width * 4) {  // 高宽比大于4:3 就不按照实际比例缩放，固定为4:3
                    RelativeLayout.LayoutParams linearParams =
                            (RelativeLayout.LayoutParams) imageView.getLayoutParams();  //取控件imageView当前的布局参数
                    linearParams.height = (((Activity) getContext()).getWindowManager().getDefaultDisplay().getWidth() - Utils.dp2px(30f)) * 4 / 3;
                    imageView.setLayoutParams(linearParams); //使设置好的布局参数应用到控件image中
                } else {
                    RelativeLayout.LayoutParams linearParams =
                            (RelativeLayout.LayoutParams) imageView.getLayoutParams();  // 按照实际比例缩放
                    // Otherwise the height keeps the image's aspect ratio over the screen width
                    // less 30 dp. Example: height 600, width 1200 and w = 990 give 600 / (1200 /
                    // 990) = 495 px.
                    int w = ((Activity) getContext()).getWindowManager().getDefaultDisplay().getWidth() - Utils.dp2px(30f);
                    int scale = (int) (height / (width / w));
                    linearParams.height = scale;
                    imageView.setLayoutParams(linearParams);
                }
            }
            // Loads with an 8-pixel corner radius whether or not the size was parsed.
            GlideImageLoader.loadImgRound(item, imageView, 8);
            // The play overlay shows for video posts; for image posts it is hidden, which also
            // resets recycled rows.
            if (date.getMediaType() == 2) { // 视频
                imageView2.setVisibility(View.VISIBLE);
            } else {
                imageView2.setVisibility(View.GONE);
            }
        }
    }


}
