/*
 * Shows a scrolling stream of short user messages, each with a circular avatar, over an image
 * banner, and lets the user open a sender's card or post a message of their own. getdate fetches a
 * batch from the server into the synchronized queue list and schedules AsyncAddTask every 3000 ms;
 * each run moves up to five queued items into the danmaku view. When the queue falls below 20, a
 * run calls getdate again, so fetching and draining alternate. Every pausing path (dialogs, tab
 * change, onPause, hidden fragment) cancels timer and task and nulls timer. Every resuming path
 * calls getdate, which schedules a fresh timer, with isPause and isShowDialog gating the refill.
 */
package com.solveno.im.ui.main;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.solveno.im.AccountUserInfo;
import com.solveno.im.BaseRequestModel;
import com.solveno.im.BaseResponseModel;
import com.solveno.im.FriendModel;
import com.solveno.im.SolvenoApplication;
import com.solveno.im.R;
import com.solveno.im.RainBroadCastInfo;
import com.solveno.im.RainBroadCastResponse;
import com.solveno.im.RainBroadcastInfosBean;
import com.solveno.im.addDanmaInfo;
import com.solveno.im.clickitemModel;
import com.solveno.im.data.APIKt;
import com.solveno.im.data.ChangeDanmu;
import com.solveno.im.data.HTTPCallback;
import com.solveno.im.data.Keys;
import com.solveno.im.data.NetworkKt;
import com.solveno.im.data.pipeline.FriendManager;
import com.solveno.im.ui.chat.MessageCenter;
import com.solveno.im.ui.friends.AddFriendsActivity;
import com.solveno.im.ui.friends.FriendDetailActivityV2;
import com.solveno.im.ui.main.adapter.DataBean;
import com.solveno.im.ui.main.adapter.MultipleTypesAdapter;
import com.solveno.im.ui.user.ComplaintActivity;
import com.solveno.im.ui.user.UserActivity;
import com.solveno.im.ui.user.UserCache;
import com.solveno.im.ui.widget.BiliDanmukuParser;
import com.solveno.im.ui.widget.DialogUtils;
import com.solveno.im.ui.widget.ImageUtils;
import com.solveno.im.ui.widget.MyCircleImageView;
import com.solveno.im.utils.GsMangerUtils;
import com.solveno.im.utils.ToastUtils;
import com.solveno.im.utils.Utils;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.orhanobut.hawk.Hawk;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.util.BannerUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.AndroidDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.android.ViewCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.IDataSource;
import master.flame.danmaku.danmaku.util.SystemClock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

/**
 * Fragment for the explore tab; its lifecycle, EventBus page events and dialog dismissals all
 * start or stop one shared Timer that feeds the danmaku view.
 */
public class ExploreFragmentV3 extends Fragment {
    private LinearLayout add;
    private TextView explore;
    private TextView near;
    private TextView refresh;
    /**
     * The danmaku view is prepared once in initDanmakuView; addDanmaku schedules items on its
     * current clock.
     */
    private IDanmakuView mDanmakuView;
    /**
     * Set to 30 dp in pixels in initViews; nothing in this class reads it afterwards.
     */
    private int mIconWidth;
    private DanmakuContext mContext;
    private BaseDanmakuParser mParser;
    private Banner banner;
    /**
     * Starts as a Timer with nothing scheduled; null means feeding is stopped, and getdate
     * replaces it with a new Timer before each schedule, since a cancelled Timer cannot be reused.
     */
    Timer timer = new Timer();
    /**
     * Task on the current timer; cancelled together with the timer wherever feeding stops.
     */
    AsyncAddTask task;
    /**
     * Used twice: as the scroll-line limit handed to the danmaku context, and as the bound of
     * AsyncAddTask's loop, which adds showline - 1 items per run, five at the default of 6.
     */
    private int showline = 6;
    private ImageButton personal;

    /**
     * Region lists returned by the last successful fetch; sent back with the next request and
     * replaced, not merged, when a response arrives.
     */
    private List<List<Integer>> regionLst = new ArrayList<>();
    /**
     * Queue of items waiting to be shown; the network callbacks and sendDanmu append to it and the
     * timer thread removes from its head under its own lock.
     */
    private List<RainBroadcastInfosBean> list = Collections.synchronizedList(new ArrayList<RainBroadcastInfosBean>());
    /**
     * Starts true, so no timer run can trigger a refill until onResume on the explore tab clears
     * it.
     */
    private boolean isPause = true;
    /**
     * True while a compose or sender dialog is open; blocks refills from the timer task and stops
     * onResume from restarting the stream.
     */
    private boolean isShowDialog = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the layout and wires all views before registering for EventBus, so
        // onPageChanged never sees unset fields.
        View view = inflater.inflate(R.layout.fragment_chat_explore_layout3, container, false);
        initViews(view);
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters in onDestroyView to match the register in onCreateView, so a recreated view
        // registers this instance only once.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sets up the image cache, finds views, fills the banner, configures the danmaku view and
     * attaches every click handler; called once per created view.
     */
    private void initViews(View view) {
        // Configures the global image loader with a 2 MiB LRU memory cache before any image work
        // in this fragment.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .build();
        ImageLoader.getInstance().init(config);
        refresh = view.findViewById(R.id.refresh);
        add = view.findViewById(R.id.add);
        near = view.findViewById(R.id.near);
        explore = view.findViewById(R.id.explore);
        mDanmakuView = view.findViewById(R.id.sv_danmaku);
        banner = view.findViewById(R.id.banner);

        personal = view.findViewById(R.id.personal);
        // Loads the signed-in user's avatar as a circle into the personal button.
        ImageUtils.INSTANCE.circle(getActivity(), UserCache.INSTANCE.getUserAvatar(), personal);

        mContext = DanmakuContext.create();

        mIconWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
        //banner
        banner.setAdapter(new MultipleTypesAdapter(getActivity(), DataBean.getTestData()));
        //indicator
        banner.setIndicator(new CircleIndicator(getActivity()));
        // Spacing and indicator width use 4 dp converted to pixels; radius 0 squares the indicator
        // dots.
        banner.setIndicatorSpace((int) BannerUtils.dp2px(4));
        banner.setIndicatorWidth((int) BannerUtils.dp2px(4), (int) BannerUtils.dp2px(4));
        banner.setIndicatorRadius(0);

        initDanmakuView();

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled until getdate's success or failure callback re-enables
                // it.
                refresh.setEnabled(false);
                // Empties the screen, the queue and the region list, so the next request is sent
                // with an empty region list.
                mDanmakuView.removeAllDanmakus(true);
                list.clear();
                regionLst.clear();
                mDanmakuView.show();
                mDanmakuView.resume();
                // Fetches only when no timer exists; if one is still scheduled, its next run sees
                // the empty queue (size 0 < 20) and calls getdate itself, provided the tab is
                // visible, not paused and no dialog is open.
                if (timer == null) {
                    getdate(regionLst);
                }
            }
        });
        personal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        near.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddFriendsActivity.Companion.startFrom(getActivity());
            }
        });
        explore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ExploreActivity.class));
            }
        });
        // Opens the compose flow; the stream is paused and feeding stopped first so nothing is
        // added behind the dialog.
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDanmakuView.pause();
                isShowDialog = true;
                if (timer != null) {
                    if (task != null) {
                        task.cancel();
                    }
                    timer.cancel();
                    timer = null;
                }
                // Reads the stored account from Hawk; a user with an empty head image is sent
                // through the avatar prompt instead of the compose dialog.
                if (TextUtils.isEmpty(((AccountUserInfo) Hawk.get(Keys.USER_CENTER_INFO.toString())).getHeadImg())) {
                    DialogUtils.INSTANCE.showHeadDialog(getActivity(), new Function1<Integer, Unit>() {
                        @Override
                        public Unit invoke(Integer integer) {
                            // Result 1 only resumes the stream; any other result resumes it and
                            // also opens the user screen. Both paths clear isShowDialog before
                            // calling getdate so the timer task can refill.
                            if (integer == 1) {
                                if (mDanmakuView != null) {
                                    isShowDialog = false;
                                    if (mDanmakuView.isPaused()) {
                                        mDanmakuView.resume();
                                    }
                                    getdate(regionLst);
                                }
                            } else {
                                if (mDanmakuView != null) {
                                    isShowDialog = false;
                                    if (mDanmakuView.isPaused()) {
                                        mDanmakuView.resume();
                                    }
                                    getdate(regionLst);
                                }
                                startActivity(new Intent(getActivity(), UserActivity.class));
                            }
                            return null;
                        }
                    });
                } else {
                    showEditDialog(getActivity());
                }

            }
        });
    }

    /**
     * Builds a full-width input dialog pinned to the bottom; sending, and resuming the stream on
     * dismissal, both happen from its listeners.
     */
    private void showEditDialog(Context context) {
        Dialog dialog = new Dialog(context, R.style.dialogInput);

        View content = LayoutInflater.from(context).inflate(R.layout.activity_danmu_text_input_dialog, null);
        dialog.setContentView(content);
        // Width is set to the screen width in pixels through the window attributes object before
        // show.
        dialog.getWindow().getAttributes().width = getActivity().getResources().getDisplayMetrics().widthPixels;
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();

        EditText input = content.findViewById(R.id.input);
        input.setHint("最少5个字符，最多15个字符");

        input.requestFocus();
        input.requestFocusFromTouch();
        content.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Length is checked on the trimmed text, from 5 to 15 characters inclusive; for
                // example "  hello  " trims to 5 and passes. The untrimmed text is what gets sent.
                if (input.getText().toString().trim().length() >= 5 && input.getText().toString().trim().length() <= 15) {
                    sendDanmu(input.getText().toString(), dialog);
                } else {
                    ToastUtils.showLongTast("发送内容不符合要求，最少5个字符，最多15个字符");
                }
            }
        });
        // Fires both after a successful send, because sendDanmu dismisses the dialog, and on a
        // user cancel; either way the stream resumes and feeding restarts.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                //这种隐藏输入法的方式 是根据输入法当前的状态 来改变成关闭或者打开
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard's current state rather than forcing it
                // closed.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                if (mDanmakuView != null) {
                    isShowDialog = false;
                    if (mDanmakuView.isPaused()) {
                        mDanmakuView.resume();
                    }
                    getdate(regionLst);
                }
            }
        });
    }

    /**
     * Turns one queued item into a right-to-left scrolling danmaku; the avatar loads
     * asynchronously, so the item is added only when Glide delivers the image, and a failed load
     * adds nothing.
     */
    private void addDanmaku(RainBroadcastInfosBean danmubean, int i) {
        BaseDanmaku danmaku = mContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if (danmaku == null || mDanmakuView == null) {
            return;
        }

        // Glide is bound to this fragment, so a request still pending when the fragment goes away
        // is not delivered.
        Glide.with(this)
                .load(danmubean.getHeadImg())
                .apply(new RequestOptions().circleCrop())
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        if (resource == null) {
                            return;
                        }
                        // The avatar is drawn 38 dp square; CenterAlignImageSpan reads the bounds'
                        // bottom to center it.
                        resource.setBounds(0, 0, Utils.dp2px(38), Utils.dp2px(38));
                        SpannableStringBuilder spannable = createSpannable(resource, danmubean.getSendContent());
                        danmaku.text = spannable;
                        danmaku.priority = 0;  // 可能会被各种过滤器过滤并隐藏显示
                        danmaku.isLive = true;
                        danmaku.tag = danmubean;
                        // Staggers items within one batch by 300 ms each: index i from 0 to 4
                        // gives offsets 0, 300, 600, 900 and 1200 ms after the view's current
                        // time.
                        danmaku.setTime(mDanmakuView.getCurrentTime() + i * 300);

                        danmaku.textSize = Utils.dp2px(15);
                        danmaku.textColor = getResources().getColor(R.color.color_black_ff333333);
                        danmaku.textShadowColor = Color.WHITE;

                        mDanmakuView.addDanmaku(danmaku);
                    }
                });
    }

    /**
     * Builds "b  " plus the message and replaces the first character with the image span, leaving
     * two spaces between the avatar and the text.
     */
    private SpannableStringBuilder createSpannable(Drawable drawable, String s) {
        String text = "b  ";
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        spannableStringBuilder.append(s);
        ImageSpan span = new CenterAlignImageSpan(drawable);
        // The span covers only index 0 to 1, the placeholder character.
        spannableStringBuilder.setSpan(span, 0, 1, 1);
        return spannableStringBuilder;
    }


    /**
     * Configures the shared danmaku context (line limit, overlap rules, style, speed, view-based
     * rendering), then prepares the view with a parser for the bundled comments resource; playback
     * starts from the prepared callback.
     */
    private void initDanmakuView() {
        // 设置最大显示行数
        HashMap<Integer, Integer> maxLinesPair = new HashMap<>();
        // Caps right-to-left scrolling items at showline rows.
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, showline); // 滚动弹幕最大显示 line 行
        // 设置是否禁止重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<>();
        // Overlap setting is applied to scrolling and top-fixed types.
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);
        mContext.setDanmakuBold(true);
        // Stroke style width 3, no merging of duplicate text, scroll speed factor 2 and text scale
        // 1.2 apply to every item drawn.
        mContext
                .setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 3)
                .setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(2)
                .setScaleTextSize(1.2f)
                .setCacheStuffer(new ViewCacheStuffer<MyViewHolder>() {
                    @Override
                    public MyViewHolder onCreateViewHolder(int viewType) {
                        Log.e("DFM", "onCreateViewHolder:" + viewType);
                        return new ExploreFragmentV3.MyViewHolder(View.inflate(getActivity().getApplicationContext(), R.layout.barrage, null));
                    }

                    @Override
                    public void onBindViewHolder(int viewType, MyViewHolder viewHolder, BaseDanmaku danmaku, AndroidDisplayer.DisplayerConfig displayerConfig, TextPaint textPaint) {
                        if (textPaint != null) {
                            viewHolder.mText.getPaint().set(textPaint);
                        }
                        viewHolder.mText.setText(danmaku.text);
                        viewHolder.mText.setTextColor(getContext().getResources().getColor(R.color.follow_text_black));
                        viewHolder.mText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                        RainBroadcastInfosBean danmubean = (RainBroadcastInfosBean) danmaku.tag;

                        // The count row shows only for a positive view count, for example 12 gives
                        // "12", and it is hidden but keeps its space when the count is 0.
                        if (danmubean.getViewCount() > 0) {
                            viewHolder.count.setText(danmubean.getViewCount() + "");
                            viewHolder.hot_ll.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.hot_ll.setVisibility(View.INVISIBLE);
                        }
                        // Heat level picks the fire icon and count color; a level other than 0 to
                        // 3 leaves both as the reused view last had them.
                        if (danmubean.isHot() == 0) {
                            viewHolder.fire.setBackgroundResource(R.drawable.ic_gray_fire);
                            viewHolder.count.setTextColor(Color.parseColor("#BBBBBB"));
                        } else if (danmubean.isHot() == 1) {
                            viewHolder.fire.setVisibility(View.VISIBLE);
                            viewHolder.fire.setBackgroundResource(R.drawable.ic_yellow_fire);
                            viewHolder.count.setTextColor(Color.parseColor("#FED82B"));
                        } else if (danmubean.isHot() == 2) {
                            viewHolder.fire.setVisibility(View.VISIBLE);
                            viewHolder.fire.setBackgroundResource(R.drawable.ic_orange_fire);
                            viewHolder.count.setTextColor(Color.parseColor("#F8A43F"));
                        } else if (danmubean.isHot() == 3) {
                            viewHolder.fire.setVisibility(View.VISIBLE);
                            viewHolder.fire.setBackgroundResource(R.drawable.ic_red_fire);
                            viewHolder.count.setTextColor(Color.parseColor("#F74C66"));
                        }

                    }

                    @Override
                    public void releaseResource(BaseDanmaku danmaku) {
                        // Frees the cached rendering of an item when the library releases it.
                        this.clearCache(danmaku);
                    }

                    @Override
                    public void prepare(BaseDanmaku danmaku, boolean fromWorkerThread) {

                    }
                }, null).setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair);
        if (mDanmakuView != null) {
            // The parser reads the bundled raw comments file through createParser; live items are
            // added separately by addDanmaku.
            mParser = createParser(this.getResources().openRawResource(R.raw.comments));
            mDanmakuView.setCallback(new DrawHandler.Callback() {
                @Override
                public void updateTimer(DanmakuTimer timer) {
                }

                @Override
                public void drawingFinished() {

                }

                @Override
                public void danmakuShown(BaseDanmaku danmaku) {

                }

                @Override
                public void prepared() {
                    // Playback starts only once the view reports it is prepared, which follows the
                    // prepare call below.
                    mDanmakuView.start();
                }
            });
            mDanmakuView.setOnDanmakuClickListener(new IDanmakuView.OnDanmakuClickListener() {
                @Override
                public boolean onDanmakuClick(IDanmakus danmakus) {
                    // With several items under the touch point, the last one in the set is used.
                    BaseDanmaku latest = danmakus.last();
                    if (null != latest) {
                        //弹送点击详情
                        RainBroadcastInfosBean danmubean = (RainBroadcastInfosBean) latest.tag;
                        AccountUserInfo infoBean = Hawk.get(Keys.USER_CENTER_INFO.toString());
                        // Tapping one's own item is consumed without opening a dialog.
                        if (danmubean.getAccountId() == infoBean.getId()) {
                            return true;
                        }
                        // Marks a dialog as open and stops feeding before DanmaDialog builds the
                        // card.
                        isShowDialog = true;
                        if (timer != null) {
                            if (task != null) {
                                task.cancel();
                            }
                            timer.cancel();
                            timer = null;
                        }
                        DanmaDialog(getActivity(), danmubean.getSendContent(), danmubean.getNick(),
                                danmubean.getHeadImg(), danmubean.getSex(), danmubean.getAccountId(), danmubean.getId(), danmubean);

                        return true;
                    }

                    return false;
                }

                @Override
                public boolean onViewClick(IDanmakuView view) {
                    // A tap on empty space toggles the stream: resuming also restarts feeding
                    // through getdate, pausing stops the timer. Returning false leaves the event
                    // to other handlers.
                    if (view.isPaused()) {
                        view.resume();
                        getdate(regionLst);
                    } else {
                        view.pause();
                        if (timer != null) {
                            if (task != null) {
                                task.cancel();
                            }
                            timer.cancel();
                            timer = null;
                        }
                    }

                    return false;
                }

                @Override
                public boolean onDanmakuLongClick(IDanmakus danmakus) {
                    return false;
                }
            });
            // Prepare is asynchronous and completes through the prepared callback above; drawing
            // cache is enabled right after.
            mDanmakuView.prepare(mParser, mContext);
            mDanmakuView.enableDanmakuDrawingCache(true);
        }
    }

    /**
     * Only one sender card may be open; DanmaDialog returns early while this one is showing.
     */
    private Dialog dialog;

    /**
     * Shows the sender card for a tapped item: pauses the stream, binds the item's text, heat and
     * avatar, wires report, chat and profile actions, and reports the click to the server.
     * Dismissing resumes feeding.
     */
    public void DanmaDialog(Context context, String sendContent, String name, String headImg, int sex, int accountId, int id, RainBroadcastInfosBean danmubean) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        if (mDanmakuView != null) {
            mDanmakuView.pause();
        }
        if (timer != null) {
            if (task != null) {
                task.cancel();
            }
            timer.cancel();
            timer = null;
        }

        dialog = new Dialog(context, R.style.dialogNormal);
        View body = LayoutInflater.from(context).inflate(R.layout.dialog_danma, null);
        dialog.setContentView(body);
        // Card width is fixed at 297 dp converted to pixels.
        dialog.getWindow().getAttributes().width = Utils.dp2px(297);
        dialog.show();
        GsMangerUtils.onEvent(GsMangerUtils.BTN_DANMU_CLICK_ITEM);

        TextView sendContentTxt = body.findViewById(R.id.sendContent);
        TextView nameTxt = body.findViewById(com.netease.nim.demo.R.id.name);
        TextView countTxt = body.findViewById(R.id.count);
        ImageView imgFire = body.findViewById(R.id.fire);
        ImageView imgHead = body.findViewById(R.id.img_head);
        ImageView imgGender = body.findViewById(R.id.img_gender);
        LinearLayout hot_ll = body.findViewById(R.id.hot_ll);
        sendContentTxt.setText(sendContent);
        nameTxt.setText(name);
        // Same heat rules as the stream view, but the count carries a text suffix; levels outside
        // 0 to 3 keep the layout's own icon and color.
        if (danmubean.getViewCount() > 0) {
            countTxt.setText(danmubean.getViewCount() + "热度");
            hot_ll.setVisibility(View.VISIBLE);
        } else {
            hot_ll.setVisibility(View.INVISIBLE);
        }
        if (danmubean.isHot() == 0) {
            imgFire.setBackgroundResource(R.drawable.ic_gray_fire);
            countTxt.setTextColor(android.graphics.Color.parseColor("#BBBBBB"));
        } else if (danmubean.isHot() == 1) {
            imgFire.setVisibility(View.VISIBLE);
            imgFire.setBackgroundResource(R.drawable.ic_yellow_fire);
            countTxt.setTextColor(android.graphics.Color.parseColor("#FED82B"));
        } else if (danmubean.isHot() == 2) {
            imgFire.setVisibility(View.VISIBLE);
            imgFire.setBackgroundResource(R.drawable.ic_orange_fire);
            countTxt.setTextColor(android.graphics.Color.parseColor("#F8A43F"));
        } else if (danmubean.isHot() == 3) {
            imgFire.setVisibility(View.VISIBLE);
            imgFire.setBackgroundResource(R.drawable.ic_red_fire);
            countTxt.setTextColor(android.graphics.Color.parseColor("#F74C66"));
        }
        ImageUtils.INSTANCE.circle(headImg, imgHead);
        // Sex value 2 shows the girl symbol; every other value shows the boy symbol.
        if (sex == 2) {
            imgGender.setBackgroundResource(R.drawable.girl_symbol);
        } else {
            imgGender.setBackgroundResource(R.drawable.boy_symbol);
        }
        body.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        body.findViewById(R.id.jb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the complaint screen for the sender with their account id and nick.
                ComplaintActivity.Companion.open(getActivity(), accountId, name);
            }
        });
        body.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a chat with the sender, seeding it with the tapped message in quotes
                // followed by a full-stop character.
                MessageCenter.INSTANCE.createSession(getActivity(), accountId, "\"" + sendContent + "\"。");
                GsMangerUtils.onEvent(GsMangerUtils.BTN_DANMU_CLICK_CHAT);
            }
        });
        imgHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the locally stored friend if present; otherwise fetches from the server,
                // saves the result, then opens the detail screen. Fetch errors are ignored.
                FriendModel model = FriendManager.INSTANCE.getFriendFromLocal(accountId);
                if (model != null) {
                    FriendDetailActivityV2.Companion.startFrom(getActivity(), model, true);
                } else {
                    FriendManager.INSTANCE.getUserInfoFromServer(accountId, new Function1<FriendModel, Unit>() {
                        @Override
                        public Unit invoke(FriendModel friendModel) {
                            friendModel.save();
                            FriendDetailActivityV2.Companion.startFrom(getActivity(), friendModel, true);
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
        // Clears isShowDialog, resumes playback and restarts feeding, whichever button closed the
        // card.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mDanmakuView != null) {
                    isShowDialog = false;
                    if (mDanmakuView.isPaused()) {
                        mDanmakuView.resume();
                    }
                    getdate(regionLst);
                }
            }
        });
        // Reports the click after the card is already shown, so the card does not wait on the
        // network.
        clickDanmu(id);

    }

    /**
     * Sends the click for item id to the server; both success and failure callbacks discard the
     * result.
     */
    private void clickDanmu(int id) {
        APIKt.userService().clickitem(new clickitemModel(id)).compose(NetworkKt.mainCompose()).subscribe(new HTTPCallback<BaseResponseModel>(new Function1<Response<BaseResponseModel>, Unit>() {
            @Override
            public Unit invoke(Response<BaseResponseModel> listResponse) {
                return null;
            }

        }, new Function1<Throwable, Unit>() {
            @Override
            public Unit invoke(Throwable throwable) {
                return null;
            }
        }));
    }

    /**
     * Returns a parser for the danmaku view; a null stream gives a parser that yields an empty
     * Danmakus, so the view can still prepare.
     */
    private BaseDanmakuParser createParser(InputStream stream) {

        if (stream == null) {
            return new BaseDanmakuParser() {

                @Override
                protected Danmakus parse() {
                    return new Danmakus();
                }
            };
        }

        ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI);

        try {
            // Malformed data only logs the IllegalDataException; the parser is still built from
            // whatever the loader holds.
            loader.load(stream);
        } catch (IllegalDataException e) {
            e.printStackTrace();
        }
        BaseDanmakuParser parser = new BiliDanmukuParser();
        IDataSource<?> dataSource = loader.getDataSource();
        parser.load(dataSource);
        return parser;

    }

    /**
     * Either restarts feeding from the queue or fetches more items first. Any running timer is
     * stopped before a new one is scheduled.
     */
    private void getdate(List<List<Integer>> regionLst) {
        // More than 20 queued items skips the network and only reschedules the task. For example,
        // 25 queued items start feeding at once, while exactly 20 triggers a new fetch.
        if (list.size() > 20) {
            cancelTimer();
            timer = new Timer();
            task = new AsyncAddTask();
            timer.schedule(task, 0, 3000);
            return;
        }
        // Requests 60 items, passing the region lists from the previous response so the server can
        // continue from there.
        APIKt.userService().rainBroadCast(new RainBroadCastInfo(60, regionLst)).compose(NetworkKt.mainCompose()).subscribe(new HTTPCallback<RainBroadCastResponse>(new Function1<Response<RainBroadCastResponse>, Unit>() {
            @Override
            public Unit invoke(Response<RainBroadCastResponse> listResponse) {
                refresh.setEnabled(true);
                // Regions are replaced and items appended, so items still queued stay ahead of the
                // new batch.
                ExploreFragmentV3.this.regionLst.clear();
                ExploreFragmentV3.this.regionLst.addAll(listResponse.body().getRainBroadcastInfosVo().getLstRegion());
                ExploreFragmentV3.this.list.addAll(listResponse.body().getRainBroadcastInfosVo().getRainBroadcastInfos());
                // Cancels any timer started meanwhile before scheduling, so only one task feeds
                // the view; the first run is immediate, then every 3000 ms.
                cancelTimer();
                timer = new Timer();
                task = new AsyncAddTask();
                timer.schedule(task, 0, 3000);
                return null;

            }


        }, new Function1<Throwable, Unit>() {
            @Override
            public Unit invoke(Throwable throwable) {
                // On failure only the refresh button comes back; no timer is scheduled, so feeding
                // stays stopped until a later call to getdate.
                refresh.setEnabled(true);
                return null;
            }
        }));
    }

    /**
     * Stops feeding: cancels the task and the timer and nulls timer, which the task and other
     * handlers read as stopped. Does nothing when timer is already null.
     */
    private void cancelTimer() {
        if (timer != null) {
            if (task != null) {
                task.cancel();
            }
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Runs on the Timer's background thread. Each run takes up to showline - 1 items from the head
     * of the queue, sleeping 400 ms between them; five items take about 2000 ms, inside the 3000
     * ms period.
     */
    class AsyncAddTask extends TimerTask {
        @Override
        public void run() {
            // A run can still start after timer was nulled elsewhere; it cancels itself and adds
            // nothing.
            if (timer == null) {
                cancel();
                return;
            }
            for (int i = 0; i < showline - 1; i++) {
                // When the fragment is visible, not paused, has no dialog open and the queue is
                // below 20, the run stops feeding and fetches instead; getdate schedules the next
                // timer once the response arrives.
                if (getUserVisibleHint() && !isPause && !isShowDialog && list.size() < 20) {
                    if (timer != null) {
                        task.cancel();
                        timer.cancel();
                        timer = null;
                    }
                    getdate(regionLst);
                    return;
                }
                try {
                    // Reading and removing the head happen under the list's lock so they stay
                    // paired against concurrent appends; an empty queue makes get(0) throw, which
                    // is logged, and the loop goes on to the next pass.
                    synchronized (list) {
                        addDanmaku(list.get(0), i);
                        list.remove(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Spaces out additions within one run; this sleep blocks the timer thread, not the
                // UI.
                SystemClock.sleep(400);
            }
        }
    }

    /**
     * Posts the user's message; on success it gives feedback and appends a local item built from
     * the stored account to the queue, so the sender sees it without waiting for a fetch.
     */
    private void sendDanmu(String mess, Dialog dialog) {
        APIKt.userService().addDanma(new addDanmaInfo(mess)).compose(NetworkKt.mainCompose()).subscribe(new HTTPCallback<BaseResponseModel>(new Function1<Response<BaseResponseModel>, Unit>() {
            @Override
            public Unit invoke(Response<BaseResponseModel> listResponse) {
                GsMangerUtils.onEvent(GsMangerUtils.BTN_DANMU_SEND);
                SolvenoApplication.getContext().vibrate();
                // The player releases itself when playback completes.
                MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.chime1);
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        player.release();
                    }
                });
                mp.start();
                AccountUserInfo infoBean = Hawk.get(Keys.USER_CENTER_INFO.toString());
                // The new item uses 0 for the fields passed as zero and copies sex, head image,
                // nick and username from the stored account; its id is cast from the account id.
                RainBroadcastInfosBean bean = new RainBroadcastInfosBean(0,
                        (int) infoBean.getId(),
                        infoBean.getSex(),
                        mess,
                        infoBean.getHeadImg(),
                        infoBean.getNick(),
                        infoBean.getUsername(),
                        0,
                        0
                );
                list.add(bean);
                ToastUtils.showLongTast("发送成功");
                // Dismissing triggers the dialog's dismiss listener, which resumes the stream and
                // calls getdate.
                dialog.dismiss();
                return null;
            }
        }, new Function1<Throwable, Unit>() {
            @Override
            public Unit invoke(Throwable throwable) {
                // Shows the error's message; the dialog stays open so the user can retry.
                ToastUtils.showLongTast(throwable.getMessage());
                return null;
            }
        }));
    }

    /**
     * Holds the views of one inflated barrage item, for the cache stuffer's onBindViewHolder to
     * fill.
     */
    public class MyViewHolder extends ViewCacheStuffer.ViewHolder {
        private final MyCircleImageView mIcon;
        private final TextView mText;
        private final TextView count;
        private final RelativeLayout ll;
        private final LinearLayout hot_ll;
        private final ImageView fire;

        public MyViewHolder(View rootView) {
            super(rootView);
            mIcon = (MyCircleImageView) rootView.findViewById(R.id.icon);
            mText = (TextView) rootView.findViewById(R.id.text);
            count = (TextView) rootView.findViewById(R.id.count);
            ll = (RelativeLayout) rootView.findViewById(R.id.ll);
            hot_ll = (LinearLayout) rootView.findViewById(R.id.hot_ll);
            fire = (ImageView) rootView.findViewById(R.id.fire);
        }
    }

    /**
     * Called with visibility changes from an enclosing pager; it does nothing before the view
     * exists, because it uses fields that initViews sets.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getView() == null) {
            return;
        }
        // Becoming visible resumes the stream and banner and restarts feeding; becoming hidden
        // pauses both and stops the timer.
        if (getUserVisibleHint()) {
            if (mDanmakuView != null && mDanmakuView.isPaused()) {
                mDanmakuView.resume();
            }
            if (banner != null) {
                banner.start();
            }
            getdate(regionLst);
        } else {
            if (mDanmakuView != null) {
                mDanmakuView.pause();
            }
            if (timer != null) {
                if (task != null) {
                    task.cancel();
                }
                timer.cancel();
                timer = null;
            }
            if (banner != null) {
                banner.stop();
            }

        }
    }

    /**
     * Image span that draws its drawable vertically centered on the text line rather than on the
     * baseline.
     */
    public class CenterAlignImageSpan extends ImageSpan {

        public CenterAlignImageSpan(Bitmap b) {
            super(b);
        }

        public CenterAlignImageSpan(Drawable d) {
            super(d);
        }

        @Override
        public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
            Drawable drawable = getDrawable();
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            // Equals y + (ascent + descent) / 2, the middle of the text box. For example, ascent
            // -28, descent 7 and baseline y 100 give (7 + 100 + 100 - 28) / 2 = 89.
            int fontHeight = (fmPaint.descent + y + y + fmPaint.ascent) / 2;
            // Half the drawable height, taken from bounds.bottom and so relying on bounds that
            // start at 0, as addDanmaku sets them. A bottom of 114 gives 57, and with the 89 above
            // transY is 32.
            int drHeight = drawable.getBounds().bottom / 2;
            int transY = fontHeight - drHeight;

            // Save and restore keep the translation from affecting later drawing on the same
            // canvas.
            canvas.save();
            canvas.translate(x, transY);
            drawable.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * EventBus page events on the main thread: index 2 runs the same restart path as onResume, and
     * any other index pauses the stream, stops feeding and stops the banner.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPageChanged(ChangeDanmu changeDanmu) {
        int index = changeDanmu.getIndex();
        if (index == 2) {
            onResume();
        } else {
            isPause = true;
            if (mDanmakuView != null) {
                mDanmakuView.pause();
            }
            if (timer != null) {
                if (task != null) {
                    task.cancel();
                }
                timer.cancel();
                timer = null;
            }
            if (banner != null) {
                banner.stop();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Resuming does nothing unless MainActivity reports the explore tab as current, so the
        // stream stays stopped while another tab is shown.
        if (MainActivity.Companion.getIndex() != MainActivity.TAB_EXPLORE) {
            return;
        }
        isPause = false;

        // With a dialog open, only isPause is cleared; the dismiss listener does the actual resume
        // later.
        if (mDanmakuView != null && !isShowDialog) {
            mDanmakuView.resume();

            if (banner != null) {
                // Auto-loop is switched on before start so the banner scrolls by itself again.
                banner.isAutoLoop(true);
                banner.start();
            }
            getdate(regionLst);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sets isPause first, so a task run still in progress cannot trigger a refill, then pauses
        // the stream, stops the timer and stops the banner.
        isPause = true;
        if (mDanmakuView != null) {
            mDanmakuView.pause();
        }
        if (timer != null) {
            if (task != null) {
                task.cancel();
            }
            timer.cancel();
            timer = null;
        }
        if (banner != null) {
            banner.stop();
        }
    }
}
