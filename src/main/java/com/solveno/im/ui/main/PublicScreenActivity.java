/*
 * Runs a screen of scrolling bullet comments built from broadcasts fetched from the server, and
 * lets the user post one or open a detail card for one. getdate requests a batch, appends it to
 * the shared queue `list`, keeps `regionLst` for the next request, then schedules AsyncAddTask on
 * a Timer every 3000 ms. Each run moves up to six queued entries into the view through addDanmaku,
 * which adds an item only once Glide has loaded its head image. The timer and the view are stopped
 * when a dialog opens or the screen pauses, and closing a dialog, onResume or a resuming tap
 * restarts them through getdate. The flags isPause and isShowDialog, read on the timer thread,
 * decide whether a run keeps draining the queue or stops to fetch more.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.solveno.im.data.HTTPCallback;
import com.solveno.im.data.Keys;
import com.solveno.im.data.NetworkKt;
import com.solveno.im.data.pipeline.FriendManager;
import com.solveno.im.ui.BaseActivity;
import com.solveno.im.ui.chat.MessageCenter;
import com.solveno.im.ui.friends.FriendDetailActivityV2;
import com.solveno.im.ui.user.ComplaintActivity;
import com.solveno.im.ui.user.UserActivity;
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

import retrofit2.Response;

public class PublicScreenActivity extends BaseActivity {
    /**
     * Danmaku configuration shared by the view and its factory; created in initViews before
     * initDanmakuView fills it in and addDanmaku uses its factory.
     */
    private DanmakuContext mContext;
    private BaseDanmakuParser mParser;
    private IDanmakuView mDanmakuView;
    /**
     * Starts as an unscheduled Timer, so refresh's null check fails until some stop path cancels
     * it and sets it to null. A cancelled Timer cannot schedule again, which is why getdate always
     * builds a new one.
     */
    Timer timer = new Timer();
    /**
     * Used twice: as the maximum number of scrolling lines in the danmaku context, and as the
     * per-run limit in AsyncAddTask, which adds showline - 1 = 6 items.
     */
    private int showline = 7;//最多几行弹幕
    private TextView refresh;
    private LinearLayout add;
    /**
     * Region list returned by the last broadcast response and sent back with the next request;
     * refresh clears it so the next request starts with an empty one.
     */
    private List<List<Integer>> regionLst = new ArrayList<>();
    /**
     * Queue of broadcasts not yet shown. It is synchronized because the timer thread removes from
     * the head while main-thread network callbacks append to the tail.
     */
    private List<RainBroadcastInfosBean> list = Collections.synchronizedList(new ArrayList<RainBroadcastInfosBean>());
    /**
     * True until the first onResume and again after onPause; while set, a timer run keeps draining
     * the queue instead of fetching.
     */
    private boolean isPause = true;
    /**
     * Set while the post editor, head-image prompt or detail card is up; it stops onResume from
     * restarting scrolling and, like isPause, makes timer runs drain rather than fetch.
     */
    private boolean isShowDialog = false;
    /**
     * Detail card from DanmaDialog, kept so a second tap cannot open another card while one is
     * showing.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_screen);
        initViews();
    }

    private void initViews() {
        // Sets up the universal image loader singleton with a 2 MB LRU memory cache before any
        // view is bound.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .build();
        ImageLoader.getInstance().init(configuration);
        refresh = findViewById(R.id.refresh);
        add = findViewById(R.id.add);
        mDanmakuView = (IDanmakuView) findViewById(R.id.sv_danmaku);
        mContext = DanmakuContext.create();
        initDanmakuView();
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the queue, the regions and every on-screen item so the next batch starts
                // fresh. The button stays disabled until either getdate callback enables it again.
                if (mDanmakuView.isPaused()) {
                    mDanmakuView.resume();
                }
                refresh.setEnabled(false);
                mDanmakuView.removeAllDanmakus(true);
                list.clear();
                regionLst.clear();
                mDanmakuView.show();
                mDanmakuView.resume();
                // Fetches directly only when no timer exists. With a timer running, its next run
                // sees the emptied queue below 20 items and calls getdate itself.
                if (timer == null) {
                    getdate(regionLst);
                }
            }
        });

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Stops scrolling and the timer before any dialog appears, and sets isShowDialog
                // so onResume does not restart them while the dialog is open.
                mDanmakuView.pause();
                isShowDialog = true;
                if (timer != null) {
                    if (task != null) {
                        task.cancel();
                    }
                    timer.cancel();
                    timer = null;
                }

                // A user with no head image gets the head-image prompt instead of the editor.
                // Either answer restarts scrolling through getdate; any answer other than 1 also
                // opens UserActivity.
                if (TextUtils.isEmpty(((AccountUserInfo) Hawk.get(Keys.USER_CENTER_INFO.toString())).getHeadImg())) {
                    DialogUtils.INSTANCE.showHeadDialog(PublicScreenActivity.this, new Function1<Integer, Unit>() {
                        @Override
                        public Unit invoke(Integer saveOrNot) {
                            if (saveOrNot == 1) {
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
                                startActivity(new Intent(PublicScreenActivity.this, UserActivity.class));
                            }
                            return null;
                        }
                    });
                    return;
                }
                showEditDialog(PublicScreenActivity.this);
            }
        });
    }

    /**
     * Shows a full-width input dialog at the bottom of the screen. Closing it for any reason
     * restarts scrolling.
     */
    private void showEditDialog(Context mcontext) {
        final Dialog dialog = new Dialog(mcontext, R.style.dialogInput);
        View contentView = LayoutInflater.from(mcontext).inflate(R.layout.activity_danmu_text_input_dialog, null);
        //将布局设置给Dialog
        dialog.setContentView(contentView);
        Window dialogWindow = dialog.getWindow();
        //宽度铺满屏幕
        dialogWindow.getAttributes().width = getResources().getDisplayMetrics().widthPixels;
        //设置Dialog从窗体底部弹出
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialog.show();
        final EditText input = contentView.findViewById(R.id.input);
        input.setHint("最少5个字符，最多15个字符");
        input.requestFocus();
        input.requestFocusFromTouch();
        contentView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The length check uses trimmed text and allows 5 to 15 characters inclusive. For
                // example, "  abcd  " trims to 4 characters and is rejected with a toast, leaving
                // the dialog open.
                if (input.getText().toString().trim().length() < 5 || input.getText().toString().trim().length() > 15) {
                    ToastUtils.showLongTast("发送内容不符合要求，最少5个字符，最多15个字符");
                    return;
                }
                // The text is sent as typed, untrimmed; the dialog is dismissed only from
                // sendDanmu's success callback.
                sendDanmu(input.getText().toString(), dialog);
            }
        });
        // Any dismissal, including the one after a successful send, clears the dialog flag,
        // resumes the view and fetches or reschedules via getdate.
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
    }

    /**
     * Builds one right-to-left scrolling item from a queued broadcast. `index` is its position
     * within the current timer run and staggers its start time.
     */
    private void addDanmaku(final RainBroadcastInfosBean danma, final int index) {
        final BaseDanmaku danmaku = mContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        // Returns without adding anything if the factory gives no item or the view is missing; the
        // entry has already been taken from the queue by the caller.
        if (danmaku == null || mDanmakuView == null) {
            return;
        }
        // The item is filled in and added only in the image-ready callback, so a broadcast whose
        // head image never loads is never shown.
        Glide.with(this).load(danma.getHeadImg()).apply(RequestOptions.circleCropTransform()).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                if (resource == null) return;
                // Bounds start at 0, so CenterAlignImageSpan's bottom / 2 is exactly half the 37
                // dp image height.
                resource.setBounds(0, 0, Utils.dp2px(37), Utils.dp2px(37));
                SpannableStringBuilder spannable = createSpannable(resource, danma.getSendContent());
                danmaku.text = spannable;
                danmaku.priority = 0;  // 可能会被各种过滤器过滤并隐藏显示
                danmaku.isLive = true;

                // The tag carries the whole broadcast; the view binder and the click listener both
                // cast it back to read the heat level, account and content.
                danmaku.tag=danma;
                // Start time is offset by 300 ms per position. Indexes 0 to 5 start at 0, 300, …,
                // 1500 ms after the view's current time, on top of the 400 ms sleep between adds.
                danmaku.setTime(mDanmakuView.getCurrentTime() + index * 300);
                //弹幕字体大小
                danmaku.textSize = Utils.dp2px(15);
                danmaku.textColor = getResources().getColor(R.color.color_black_ff333333);
                danmaku.textShadowColor = Color.WHITE;//白色描边
                mDanmakuView.addDanmaku(danmaku);
            }
        });
    }

    /**
     * Prefixes a placeholder character and two spaces, then puts the image span over the
     * placeholder so the head image is drawn in its place, followed by a gap and the text.
     */
    private SpannableStringBuilder createSpannable(Drawable drawable, String text) {
        String content = "b  ";//开头添加的字符
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(content);
        spannableStringBuilder.append(text);
        CenterAlignImageSpan span = new CenterAlignImageSpan(drawable);
        // The span covers only index 0, the placeholder character; the spaces and the message keep
        // normal text rendering.
        spannableStringBuilder.setSpan(span, 0, 1, 1);
        return spannableStringBuilder;
    }

    /**
     * Image span that centres its drawable on the text line instead of sitting on the baseline.
     */
    public class CenterAlignImageSpan extends ImageSpan {
        public CenterAlignImageSpan(Drawable b) {
            super(b);
        }

        public CenterAlignImageSpan(Bitmap b) {
            super(b);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            Drawable b = getDrawable();
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            // Centre of the text line is the midpoint of y + ascent and y + descent, then half the
            // image height is subtracted. For example, y = 100, ascent = -40, descent = 10 gives
            // (110 + 60) / 2 = 85; an image 110 px tall gives 85 - 55 = 30.
            int transY = (y + fm.descent + y + fm.ascent) / 2 - b.getBounds().bottom / 2;
            canvas.save();
            canvas.translate(x, transY);
            b.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Configures the shared context, then prepares the view with a parser and installs playback
     * and click callbacks. It must run after mContext is created.
     */
    private void initDanmakuView() {
        // 设置最大显示行数
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, showline);//滚动弹幕最大显示showline行
        // 设置是否禁止重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        // Both scrolling and top-fixed types are put in the map passed to preventOverlapping.
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);
        mContext.setDanmakuBold(true);//字体加粗
        // Stroked, bold text with stroke width 3, no merging of duplicate items, and scroll speed
        // factor 2. Items are drawn through the barrage layout via the view cache stuffer below.
        mContext.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 3)//设置描边样式
                .setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(2f)//数字越大速度越慢
                .setScaleTextSize(1.2f)//文字大小
                .setCacheStuffer(new ViewCacheStuffer<MyViewHolder>() {
                    @Override
                    public MyViewHolder onCreateViewHolder(int viewType) {
                        Log.e("DFM", "onCreateViewHolder:" + viewType);
                        // Each holder inflates the barrage layout with the application context.
                        return new MyViewHolder(View.inflate(getApplicationContext(), R.layout.barrage, null));
                    }

                    @Override
                    public void onBindViewHolder(int viewType, MyViewHolder holder, BaseDanmaku danmaku, AndroidDisplayer.DisplayerConfig displayerConfig, TextPaint paint) {
                        // Copies the danmaku paint into the text view so its size and stroke
                        // settings carry over.
                        if (paint != null) {
                            holder.mText.getPaint().set(paint);
                        }
                        holder.mText.setText(danmaku.text);
                        holder.mText.setTextColor(getResources().getColor(R.color.follow_text_black));
                        holder.mText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                        // Relies on the tag set in addDanmaku to read the heat count and level for
                        // this item.
                        RainBroadcastInfosBean info = (RainBroadcastInfosBean) danmaku.tag;
                        if (info.getViewCount() > 0) {
                            holder.count.setText(info.getViewCount() + "");
                            holder.hot_ll.setVisibility(View.VISIBLE);
                        } else {
                            holder.hot_ll.setVisibility(View.INVISIBLE);
                        }
                        // Heat levels 0 to 3 choose the fire icon and count colour. Only levels 1
                        // to 3 set the icon visible explicitly, and holders are reused between
                        // items, so other values keep the previous item's appearance.
                        if (info.isHot() == 0) {
                            holder.fire.setBackgroundResource(R.drawable.ic_gray_fire);
                            holder.count.setTextColor(Color.parseColor("#BBBBBB"));
                        } else if (info.isHot() == 1) {
                            holder.fire.setVisibility(View.VISIBLE);
                            holder.fire.setBackgroundResource(R.drawable.ic_yellow_fire);
                            holder.count.setTextColor(Color.parseColor("#FED82B"));
                        } else if (info.isHot() == 2) {
                            holder.fire.setVisibility(View.VISIBLE);
                            holder.fire.setBackgroundResource(R.drawable.ic_orange_fire);
                            holder.count.setTextColor(Color.parseColor("#F8A43F"));
                        } else if (info.isHot() == 3) {
                            holder.fire.setVisibility(View.VISIBLE);
                            holder.fire.setBackgroundResource(R.drawable.ic_red_fire);
                            holder.count.setTextColor(Color.parseColor("#F74C66"));
                        }
                    }

                    @Override
                    public void prepare(BaseDanmaku danmaku, boolean fromWorkerThread) {
                    }

                    @Override
                    public void releaseResource(BaseDanmaku danmaku) {
                        // 重要:清理含有ImageSpan的text中的一些占用内存的资源 例如drawable
                        clearCache(danmaku);
                    }
                }, null)
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair);
        if (mDanmakuView != null) {
            // Parses the bundled raw comments resource as the view's initial source. Broadcasts
            // are added later one by one with addDanmaku.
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
                    // Playback begins only once the view reports it is prepared, which follows the
                    // prepare call further down.
                    mDanmakuView.start();
                }
            });
            //设置弹幕点击事件
            mDanmakuView.setOnDanmakuClickListener(new IDanmakuView.OnDanmakuClickListener() {
                @Override
                public boolean onDanmakuClick(IDanmakus danmakuList) {
                    // Only the last of the items under the tap is used.
                    BaseDanmaku latest = danmakuList.last();
                    if(latest!=null){
                        RainBroadcastInfosBean info= (RainBroadcastInfosBean) latest.tag;
                        AccountUserInfo info1= (AccountUserInfo) Hawk.get(Keys.USER_CENTER_INFO.toString());
                        // A tap on the user's own broadcast is consumed but opens nothing. The
                        // comparison is between the broadcast's account id and the stored
                        // account's id.
                        if(info.getAccountId()==(info1.getId())){//用户点自己的广播
                            return true;
                        }
                        // Sets the dialog flag and stops the timer before the card opens so the
                        // queue is not drained behind it.
                        isShowDialog = true;
                        if (timer != null) {
                            task.cancel();
                            timer.cancel();
                            timer = null;
                        }
                     DanmaDialog(PublicScreenActivity.this,info.getSendContent(),info.getNick(),info.getHeadImg(),info.getSex(),info.getAccountId(),info.getId(),info);
                            return true;
                    }

                    return false;
                }


                @Override
                public boolean onViewClick(IDanmakuView view) {
                    // A tap on an empty area toggles playback. Resuming calls getdate to fetch or
                    // reschedule; pausing cancels the task and timer.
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
            // Starts preparation with the parser and context; the prepared callback above then
            // starts playback.
            mDanmakuView.prepare(mParser, mContext);
            mDanmakuView.enableDanmakuDrawingCache(true);
        }
    }

    /**
     * Shows a 297 dp-wide card for a tapped broadcast with its text, nick, heat, head image and
     * gender, plus actions to report, chat, view the profile or close. It also reports the tap to
     * the server.
     */
    public void DanmaDialog(Context mcontext, final String content, String nick, String headImg, int sex, final int accountId, final int itemId, RainBroadcastInfosBean info) {
        // Returns early while a card is already showing, so fast repeated taps open one card.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        //弹幕被点击暂停弹幕
        if (mDanmakuView != null) {
            mDanmakuView.pause();
        }
        if (timer != null) {
            task.cancel();
            timer.cancel();
            timer = null;
        }
        dialog = new Dialog(mcontext, R.style.dialogNormal);
        View contentView = LayoutInflater.from(mcontext).inflate(R.layout.dialog_danma, null);
        dialog.setContentView(contentView);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getAttributes().width = (int) Utils.dp2px(297);
        dialog.show();
        GsMangerUtils.onEvent(GsMangerUtils.BTN_DANMU_CLICK_ITEM);
        TextView sendContent = contentView.findViewById(R.id.sendContent);
        TextView name = contentView.findViewById(com.netease.nim.demo.R.id.name);
        TextView count = contentView.findViewById(R.id.count);
        ImageView fire = contentView.findViewById(R.id.fire);
        ImageView img_head = contentView.findViewById(R.id.img_head);
        ImageView img_gender = contentView.findViewById(R.id.img_gender);
        LinearLayout hot_ll = contentView.findViewById(R.id.hot_ll);
        sendContent.setText(content);
        name.setText(nick);
        if (info.getViewCount() > 0) {
            count.setText(info.getViewCount() + "热度");
            hot_ll.setVisibility(View.VISIBLE);
        } else {
            hot_ll.setVisibility(View.INVISIBLE);
        }
        if (info.isHot() == 0) {
            fire.setBackgroundResource(R.drawable.ic_gray_fire);
            count.setTextColor(Color.parseColor("#BBBBBB"));
        } else if (info.isHot() == 1) {
            fire.setVisibility(View.VISIBLE);
            fire.setBackgroundResource(R.drawable.ic_yellow_fire);
            count.setTextColor(Color.parseColor("#FED82B"));
        } else if (info.isHot() == 2) {
            fire.setVisibility(View.VISIBLE);
            fire.setBackgroundResource(R.drawable.ic_orange_fire);
            count.setTextColor(Color.parseColor("#F8A43F"));
        } else if (info.isHot() == 3) {
            fire.setVisibility(View.VISIBLE);
            fire.setBackgroundResource(R.drawable.ic_red_fire);
            count.setTextColor(Color.parseColor("#F74C66"));
        }
        ImageUtils.INSTANCE.circle(headImg, img_head);
        // Sex value 2 selects the girl symbol; every other value shows the boy symbol.
        if (sex == 2) {
            img_gender.setBackgroundResource(R.drawable.girl_symbol);
        } else {
            img_gender.setBackgroundResource(R.drawable.boy_symbol);
        }

        contentView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.jb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ComplaintActivity.Companion.open(PublicScreenActivity.this, accountId, nick);
            }
        });
        contentView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a chat with the sender, seeded with the broadcast quoted and followed by
                // "。". For example, content hello becomes "hello"。.
                MessageCenter.INSTANCE.createSession(PublicScreenActivity.this, accountId, "\"" + content + "\"" + "。");
                GsMangerUtils.onEvent(GsMangerUtils.BTN_DANMU_CLICK_CHAT);
            }
        });
        img_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the locally stored friend if there is one; otherwise it fetches the user
                // from the server, saves it and then opens the profile. Fetch errors are ignored,
                // so the tap does nothing in that case.
                FriendModel friendModel = FriendManager.INSTANCE.getFriendFromLocal(accountId);
                if (friendModel != null) {
                    FriendDetailActivityV2.Companion.startFrom(PublicScreenActivity.this, friendModel, true);
                } else {
                    FriendManager.INSTANCE.getUserInfoFromServer(accountId, new Function1<FriendModel, Unit>() {
                        @Override
                        public Unit invoke(FriendModel friendModel) {
                            friendModel.save();
                            FriendDetailActivityV2.Companion.startFrom(PublicScreenActivity.this, friendModel, true);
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
        // Closing the card clears the dialog flag, resumes the view and restarts the timer through
        // getdate.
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
        // Runs after the card is shown, so the server is told about each card that is actually
        // opened.
        clickDanmu(itemId);
    }
    /**
     * Reports the tapped broadcast id to the server; both the result and any error are ignored.
     */
    private void clickDanmu(int itemId) {
        APIKt.userService().clickitem(new clickitemModel(itemId)).compose(NetworkKt.mainCompose()).subscribe(new HTTPCallback<BaseResponseModel>(new Function1<Response<BaseResponseModel>, Unit>() {
            @Override
            public Unit invoke(Response<BaseResponseModel> body) {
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
     * A null stream gives a parser with no items. Otherwise the Bilibili-format loader reads the
     * stream and BiliDanmukuParser parses its data source.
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
        // Load errors are only printed; the parser is still built from whatever data source the
        // loader holds.
        ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI);
        try {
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
     * Holds the views of one barrage layout for the cache stuffer; onBindViewHolder fills the
     * text, count, heat row and fire icon.
     */
    public class MyViewHolder extends ViewCacheStuffer.ViewHolder {
        private final MyCircleImageView mIcon;//头像
        private final TextView mText;//弹幕内容
        private final TextView count;//热度
        private final RelativeLayout ll;
        private final LinearLayout hot_ll;
        private final ImageView fire;

        public MyViewHolder(View view) {
            super(view);
            mIcon = view.findViewById(R.id.icon);
            mText = view.findViewById(R.id.text);
            count = view.findViewById(R.id.count);
            ll = view.findViewById(R.id.ll);
            hot_ll = view.findViewById(R.id.hot_ll);
            fire = view.findViewById(R.id.fire);
        }
    }

    /**
     * Keeps the display fed. With more than 20 queued entries it skips the network and just
     * schedules a new timer; otherwise it requests a batch and schedules the timer from the
     * callback.
     */
    private void getdate(final List<List<Integer>> lstRegion) {
        // A queue of exactly 20 still triggers a request here, while AsyncAddTask keeps draining
        // at 20 or more.
        if (list.size() > 20) {//list>20 不去请求过来的广播，继续刷原list;
            timer = new Timer();
            task = new AsyncAddTask();
            timer.schedule(task, 0, 3000);
        } else {
            // Sends the fixed value 60 together with the region list from the previous response.
            APIKt.userService().rainBroadCast(new RainBroadCastInfo(60, lstRegion)).compose(NetworkKt.mainCompose()).subscribe(new HTTPCallback<RainBroadCastResponse>(new Function1<Response<RainBroadCastResponse>, Unit>() {
                @Override
                public Unit invoke(Response<RainBroadCastResponse> response) {
                    refresh.setEnabled(true);
                    RainBroadCastResponse body = response.body();
                    // Regions are replaced, not merged, while broadcasts are appended to whatever
                    // is still queued.
                    PublicScreenActivity.this.regionLst.clear();
                    PublicScreenActivity.this.regionLst.addAll(body.getRainBroadcastInfosVo().getLstRegion());
                    list.addAll(body.getRainBroadcastInfosVo().getRainBroadcastInfos());
                    // Cancels any running task and timer before scheduling, so repeated fetches
                    // leave only one timer running; the first run starts at once.
                    if (timer != null) {
                        if (task != null) {
                            task.cancel();
                        }
                        timer.cancel();
                    }
                    timer = new Timer();
                    task = new AsyncAddTask();
                    timer.schedule(task, 0, 3000);
                    return null;
                }
            }, new Function1<Throwable, Unit>() {
                @Override
                public Unit invoke(Throwable throwable) {
                    // On failure only the refresh button is enabled again; no timer is scheduled,
                    // so scrolling stays idle until another path calls getdate.
                    refresh.setEnabled(true);
                    return null;
                }
            }));
        }
    }


    //添加一条弹幕
    private void sendDanmu(String danma, final Dialog dialog) {
        // Posts the user's text. On success it vibrates, plays a chime, queues a local copy so the
        // sender sees it scroll, and closes the editor.
        APIKt.userService().addDanma(new addDanmaInfo(danma)).compose(NetworkKt.mainCompose()).subscribe(new HTTPCallback<BaseResponseModel>(new Function1<Response<BaseResponseModel>, Unit>() {
            @Override
            public Unit invoke(Response<BaseResponseModel> response) {
                GsMangerUtils.onEvent(GsMangerUtils.BTN_DANMU_SEND);
                //弹幕发送成功震动效果
                SolvenoApplication.getContext().vibrate();
                // The player releases itself when the chime finishes, so no reference has to be
                // kept.
                final MediaPlayer mp1 = MediaPlayer.create(PublicScreenActivity.this, R.raw.chime1);
                mp1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                mp1.start();

                AccountUserInfo userinfo = Hawk.get(Keys.USER_CENTER_INFO.toString());
                // Builds the queued entry from the stored account's id, sex, head image, nick and
                // username plus the sent text, so it renders and is clicked like a server
                // broadcast.
                RainBroadcastInfosBean info = new RainBroadcastInfosBean(0, (int) userinfo.getId(), userinfo.getSex(), danma, userinfo.getHeadImg(), userinfo.getNick(), userinfo.getUsername(), 0, 0);
                list.add(info);
                ToastUtils.showLongTast("发送成功");
                // Text containing the character 聊 also shows the reward dialog.
                if (danma.indexOf("聊") != -1) {
                    DialogUtils.INSTANCE.showRewardDialog(PublicScreenActivity.this);
                }
                // Dismissing the editor fires its dismiss listener, which resumes scrolling and
                // calls getdate.
                dialog.dismiss();
                return null;
            }
        }, new Function1<Throwable, Unit>() {
            @Override
            public Unit invoke(Throwable throwable) {
                // On failure the error message is shown and the editor stays open for another try.
                ToastUtils.showLongTast(throwable.getMessage());
                return null;
            }
        }));
    }

    /**
     * Current AsyncAddTask; cancelled together with the timer on every stop path.
     */
    AsyncAddTask task;

    /**
     * Timer-thread job that moves queued broadcasts into the view, or stops itself and fetches
     * more when the queue runs low while the screen is active.
     */
    class AsyncAddTask extends TimerTask {

        @Override
        public void run() {
            // A run that starts after the timer field was cleared cancels itself instead of adding
            // anything.
            if (timer == null) {
                cancel();
                return;
            } else {
                // Up to six items per run, 400 ms apart, so a run takes about 2.4 s. That is
                // inside the 3000 ms period, and a Timer runs its tasks on one thread, so runs do
                // not overlap.
                for (int i = 0; i < showline - 1; i++) {
                    // Keeps adding while the screen is paused, a dialog is open or 20 or more
                    // entries remain. Otherwise it stops the timer and calls getdate, which
                    // refills the queue and schedules a new timer.
                    if (isPause || isShowDialog || list.size() >= 20) {//isPause 返回主页面 isShowDialog 弹框
                        try {
                            synchronized (list) {
                                // Take and remove happen under the list's lock so a concurrent
                                // append cannot fall between them. An empty queue makes get(0)
                                // throw; the exception is printed and the loop goes on.
                                addDanmaku(list.get(0), i);
                                list.remove(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {//isPause 返回主页面 isShowDialog 弹框 false
                        if (timer != null) {
                            task.cancel();
                            timer.cancel();
                            timer = null;
                        }
                        getdate(regionLst);
                        return;
                    }
                    //弹幕间隔时间
                    SystemClock.sleep(400);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears isPause and restarts scrolling and fetching, unless a dialog is open; in that
        // case the dialog's close path restarts them.
        GsMangerUtils.onBeginEvent(GsMangerUtils.VIEW_DANMU);
        isPause = false;
        if (mDanmakuView != null && !isShowDialog) {
            mDanmakuView.resume();
            getdate(regionLst);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        GsMangerUtils.onEndEvent(GsMangerUtils.VIEW_DANMU);
        // Sets isPause, pauses the view and drops the timer so no task runs while the screen is
        // hidden; onResume builds a new one.
        isPause = true;
        if (mDanmakuView != null) {
            mDanmakuView.pause();
        }
        if (timer != null) {
            if (task != null) task.cancel();
            timer.cancel();
            timer = null;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDanmakuView != null) {
            // Frees the danmaku view's drawing resources when the screen is destroyed.
            mDanmakuView.release();
        }
    }

}
