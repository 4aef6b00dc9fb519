/*
 * Runs the screen for composing and publishing a post of text plus up to four images or one video,
 * with a visibility picker, an anonymous toggle and an emoji/media input panel. The list `list`
 * backs the grid and usually ends with an empty string that acts as the add-media tile.
 * `EmotionInputDetectorV2` returns picked files through `sendImageOrVideo`, which keeps `list`,
 * the adapter, `mediaType` and the detector's pick limit in step. Publishing uploads the files
 * through `FileUploader`, measures each uploaded image with Glide, appends its size to the URL and
 * posts an article. Leaving the screen can save the text and `list` as a JSON draft in
 * `UserCache`, and `init` restores that draft.
 */
package com.solveno.im.ui.explore;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.haozhang.lib.AnimatedRecordingView;
import com.solveno.im.BaseResponseModel;
import com.solveno.im.R;
import com.solveno.im.ReleaseModel;
import com.solveno.im.RoomUser;
import com.solveno.im.articleModel;
import com.solveno.im.data.APIKt;
import com.solveno.im.data.FileUploader;
import com.solveno.im.data.HTTPCallback;
import com.solveno.im.data.NetworkKt;
import com.solveno.im.data.RefreshFollow;
import com.solveno.im.data.UploadType;
import com.solveno.im.ui.BaseActivity;
import com.solveno.im.ui.explore.adapter.ReleaseAdapter;
import com.solveno.im.ui.fragment.ChatEmotionFragment;
import com.solveno.im.ui.fragment.ChatFunctionFragment;
import com.solveno.im.ui.fragment.CommonFragmentPagerAdapter;
import com.solveno.im.ui.user.UserCache;
import com.solveno.im.ui.widget.DialogUtils;
import com.solveno.im.ui.widget.EmotionInputDetectorV2;
import com.solveno.im.ui.widget.NoScrollViewPager;
import com.solveno.im.ui.widget.SpacesItemDecoration;
import com.solveno.im.ui.widget.emoji.Emojicon;
import com.solveno.im.ui.widget.emoji.Objects;
import com.solveno.im.utils.GsonUtils;
import com.solveno.im.utils.LocationUtils;
import com.solveno.im.utils.ToastUtils;
import com.solveno.im.utils.Utils;
import com.lcw.library.imagepicker.data.MediaFile;
import com.universalvideoview.MediaFileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

/**
 * Acts as the detector's listener for text, @-text, voice and media callbacks, though only the
 * media callback does any work here.
 */
public class ReleaseDynamicActivity extends BaseActivity implements EmotionInputDetectorV2.OnSendTextListener, EmotionInputDetectorV2.OnSendImagesListener,EmotionInputDetectorV2.OnSendAtTextListener,
        EmotionInputDetectorV2.OnSendVoiceListener {

    private TextView visible_tv;
    private TextView release;
    private ImageView visible_img;
    private ReleaseAdapter madapter;
    private RecyclerView recycler;
    private LinearLayout top;
    private EditText edit;
    /**
     * Grid entries as local file paths, in the same order as the adapter's data, normally ending
     * with one "" placeholder. A video entry or four images leave no placeholder.
     */
    private ArrayList<String> list = new ArrayList<>();
    /**
     * Scratch copy of the non-empty entries of `list`, rebuilt by the publish button and by
     * `save()`. `upload()` reads it to decide what to send.
     */
    private ArrayList<String> media = new ArrayList<>();
    private ImageButton back;
    private LinearLayout isAnony_ll;
    private ImageView img1;
    private int isAnony = 0;//0不匿名，1匿名
    /**
     * Starts at 0, which matches none of the three options, so the label is left as it is. Only
     * the popup's ok button changes this value.
     */
    private int popwindow_idex = 0;//1附近，2好友，3陌生人
    /**
     * Set to 0 when every grid entry is deleted. `upload()` sends any value other than 1 down the
     * video path.
     */
    private int mediaType = 1;//发的类型 1图片 2视频
    /**
     * Counts finished Glide measurements in the image upload. It is reset before each batch, and
     * publishing happens only when it equals the URL count.
     */
    private int number = 0;
    /**
     * Created at the end of `init()`. The grid's click handler and the touch listeners use it, so
     * those handlers must not fire before `init()` runs.
     */
    private EmotionInputDetectorV2 mDetector;
    private RelativeLayout emotionLayout;

    /**
     * Input box inside the emotion panel, separate from `edit`. Only `edit` is read when
     * publishing or saving.
     */
    private EditText editText;
    private ImageView emotionButton;
    private ImageView emotionVoice;
    private ImageButton emotionSend;
    private ScrollView sc;

    private ChatEmotionFragment chatEmotionFragment;
    private ChatFunctionFragment chatFunctionFragment;
    private CommonFragmentPagerAdapter adapter;
    private ArrayList<Fragment> fragments;
    private NoScrollViewPager viewpager;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_dynamic);
        visible_tv = findViewById(R.id.visible_tv);
        release = findViewById(R.id.release);
        visible_img = findViewById(R.id.visible_img);
        recycler = findViewById(R.id.recycler);
        top = findViewById(R.id.top);
        edit = findViewById(R.id.edit);
        back = findViewById(R.id.back);
        isAnony_ll = findViewById(R.id.isAnony_ll);
        img1 = findViewById(R.id.img1);

        visible_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changText(0);
                show();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        release.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared first so that repeated taps do not pile up paths from earlier attempts.
                media.clear();
                if (TextUtils.isEmpty(edit.getText().toString().trim())) {
                    ToastUtils.showLongTast("请输入发布内容");
                    return;
                }
                // Skips the "" placeholder so that only real file paths are uploaded.
                for (int i = 0; i < list.size(); i++) {
                    if (!TextUtils.isEmpty(list.get(i))) {
                        media.add(list.get(i));
                    }
                }
                if (media.size() == 0) {
                    ToastUtils.showLongTast("请选择一张图片或者视频");
                    return;
                }
                // Gets here only with non-blank text and at least one file. The visibility choice
                // is not checked.
                upload();
            }
        });
        isAnony_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAnony == 0) {
                    isAnony = 1;
                    img1.setBackgroundResource(R.drawable.icon_check);
                } else {
                    isAnony = 0;
                    img1.setBackgroundResource(R.drawable.icon_ring);
                }
            }
        });

        // Four columns, which matches the four-item media limit used throughout.
        recycler.setLayoutManager(new GridLayoutManager(this, 4));
        madapter = new ReleaseAdapter(this);
        recycler.setAdapter(madapter);
        SpacesItemDecoration spacesItemDecoration = new SpacesItemDecoration(this, 9, 0, 0);
        recycler.addItemDecoration(spacesItemDecoration);

        madapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                // Delete keeps `list` and the adapter in step, then restores exactly one trailing
                // placeholder. For example, [a,b,""] with a deleted becomes [b,""], the
                // placeholder is dropped, the limit becomes 3 and "" is added back, giving [b,""].
                // With a full [a,b,c,d] and b deleted, the result is [a,c,d,""] with a limit of 1.
                if (view.getId() == R.id.delete) {
                    list.remove(position);
                    madapter.removeAt(position);
                    // An empty list here means the grid held no placeholder, such as a lone video
                    // or four images. Both the type and the limit are reset so that either kind
                    // can be picked again.
                    if (list.size() == 0) {
                        mDetector.setSelectType(0);
                        mDetector.setMaxPic(4);
                        mediaType = 0;
                    } else {
                        // Removes the old placeholder so the limit is computed from real files
                        // only, before a new one is added at the end.
                        if (TextUtils.isEmpty(list.get(list.size() - 1))) {
                            list.remove(list.size() - 1);
                            madapter.removeAt(madapter.getItemCount() - 1);
                        }
                        mDetector.setMaxPic(4 - list.size());
                    }
                    list.add("");
                    madapter.addData("");

                    madapter.notifyDataSetChanged();
                } else {
                    // Only a tap on the empty placeholder opens the picker. The argument is 1 when
                    // other files are already present and 0 when the placeholder is alone.
                    if (list.size() > 1 && TextUtils.isEmpty(list.get(position))) {
                        //跳去相册
                        mDetector.picCick(1);
                    } else if (list.size() == 1 && TextUtils.isEmpty(list.get(position))) {
                        //跳去相册
                        mDetector.picCick(0);
                    }
                }
            }
        });
        // Must run after `madapter` is created, because restoring a draft writes into the adapter.
        init();
    }


    private void init() {
        emotionLayout=findViewById(R.id.emotion_layout);
        // This id comes from another package's R class, not from com.solveno.im.R.
        viewpager=findViewById(com.netease.nim.demo.R.id.viewpager);
        editText=findViewById(R.id.edit_text);
        emotionButton=findViewById(R.id.emotion_button);
        emotionVoice=findViewById(R.id.emotion_voice);
        emotionSend=findViewById(R.id.emotion_send);
        sc=findViewById(R.id.sc);

        chatEmotionFragment = new ChatEmotionFragment();
        chatEmotionFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text views in the emoji page append their text, and the cursor moves to the end.
                if (v instanceof TextView) {
                    String text = ((TextView) v).getText().toString();
                    editText.setText(editText.getText().toString() + text);
                    editText.setSelection(editText.getText().toString().length());
                } else if (v instanceof ImageView) {
                    // Image views act as backspace. If the text ends with an emoji from
                    // `Objects.DATA`, the first match in that list is removed as a whole;
                    // otherwise one char is removed.
                    String text = editText.getText().toString();
                    if (text.length() > 0) {
                        boolean delete = false;
                        String newString="";
                        for (Emojicon emoji : Objects.DATA) {
                            if (text.endsWith(emoji.getEmoji())) {
                                delete = true;
                                newString=emoji.getEmoji();
                                break;
                            }
                        }

                        if (delete) {
                            // Cuts off the length of the matched emoji string, so a multi-char
                            // emoji is deleted in one step.
                            text = text.substring(0, editText.getText().toString().length() - newString.length());
                            editText.setText(text);
                        } else {
                            text = text.substring(0, editText.getText().toString().length() - 1);
                            editText.setText(text);
                        }
                        // The cursor is moved only when text remains.
                        if (text.length() > 0) {
                            editText.setSelection(text.length());

                        }
                    } else {
                        editText.setText("");
                    }

                }
            }
        });
        // The pager holds two pages, emoji at index 0 and functions at index 1, and opens on the
        // emoji page.
        fragments = new ArrayList<>();
        fragments.add(chatEmotionFragment);
        fragments.add(chatFunctionFragment = new ChatFunctionFragment());
        adapter = new CommonFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewpager.setAdapter(adapter);
        viewpager.setCurrentItem(0);

        // Touching the content or the top bar closes the emoji and function panels. Returning
        // false lets the touch go on to scrolling and clicks.
        sc.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mDetector.hidePanels();
                return false;
            }
        });
        top.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mDetector.hidePanels();
                return false;
            }
        });

        // The last argument to `bindToSelectPicLayout` is 4, the same cap used for the `setMaxPic`
        // arithmetic in this class.
        mDetector = EmotionInputDetectorV2.with(this)
                .setEmotionView(emotionLayout)
                .setViewPager(viewpager)
                .bindToContent(sc)
                .bindToEditText(editText)
                .bindToEmotionButton(emotionButton)
                .bindToSendButton(emotionSend)
                .bindToVoiceButton(emotionVoice
                        , findViewById(R.id.microLayout)
                        , (AnimatedRecordingView) findViewById(R.id.recording)
                        , (ImageButton) findViewById(R.id.chatVoiceCancel)
                        , (ProgressBar) findViewById(R.id.microLengthView))
                .bindToSendVoiceListener(this)
                .bindToSendTextListener(this)
                .bindToSendImagesListener(this)
                .bindToCaptureAndPicAndBackButton(
                        findViewById(R.id.chatPanelCapture)
                        , findViewById(R.id.chatPanelPic)//这里是相册跳转
                        , findViewById(R.id.chatPanelBack))//返回按钮
                .bindToSendAtTextListener(this)
                .bindToSelectPicLayout( findViewById(R.id.picLoading)
                        , findViewById(R.id.picLayout)
                        , (RecyclerView) findViewById(R.id.picRecyclerView)
                        , findViewById(R.id.picSendLayout)
                        , (RecyclerView) findViewById(R.id.picSelectRecyclerView)
                        , findViewById(R.id.picSend)
                        , 4
                )
                .build();

        // Restores a draft written by `save()`. That draft stores `list` with its trailing
        // placeholder, so `getMedie()` includes the "".
        if (UserCache.INSTANCE.ishaveRelease()) {
            ReleaseModel model = GsonUtils.INSTANCE.getGson().fromJson(UserCache.INSTANCE.getRelease(), ReleaseModel.class);
            edit.setText(model.getContent());
            mediaType = model.getType();
            madapter.addData(model.getMedie());
            list.addAll(model.getMedie());

            mDetector.setSelectType(mediaType);
            // The +1 offsets the saved placeholder. For example, a draft of [a,b,""] has size 3,
            // so the limit is 4-3+1 = 2.
            if (mediaType == 1) {
                mDetector.setMaxPic(4 - model.getMedie().size() + 1);
            } else if (mediaType == 2) {
                // A saved video draft such as [v] gives a limit of 1-1 = 0.
                mDetector.setMaxPic(1 - model.getMedie().size());
            }else{
                mDetector.setMaxPic(4);
            }

        } else {
            list.add("");
        }
        // Replaces the adapter's data with `list`, so the grid shows exactly `list`. With no
        // draft, that is one add tile.
        madapter.setList(list);
    }

    private void show() {
        View view = LayoutInflater.from(this).inflate(R.layout.action_popup_release, null);
        // The fixed 255×105 dp size is also what `getHeight()` returns below when the popup is
        // placed.
        final PopupWindow window = new PopupWindow(view, Utils.dp2px(255), Utils.dp2px(105));
        window.setOutsideTouchable(true);
        window.setFocusable(true);

        ImageView img1 = window.getContentView().findViewById(R.id.img1);
        ImageView img2 = window.getContentView().findViewById(R.id.img2);
        ImageView img3 = window.getContentView().findViewById(R.id.img3);

        TextView ok = window.getContentView().findViewById(R.id.ok);
        LinearLayout nearby_ll = window.getContentView().findViewById(R.id.nearby_ll);
        LinearLayout friend_ll = window.getContentView().findViewById(R.id.friend_ll);
        LinearLayout stranger_ll = window.getContentView().findViewById(R.id.stranger_ll);

        // An array so the anonymous listeners can change it. It starts at the stored choice and
        // holds the one tapped in this popup.
        final int[] check = {popwindow_idex};
        // The icons show the committed choice. With 0, no icon is set here.
        if (popwindow_idex == 1) {
            img1.setBackgroundResource(R.drawable.icon_check);
            img2.setBackgroundResource(R.drawable.icon_ring);
            img3.setBackgroundResource(R.drawable.icon_ring);
        } else if (popwindow_idex == 2) {
            img1.setBackgroundResource(R.drawable.icon_ring);
            img2.setBackgroundResource(R.drawable.icon_check);
            img3.setBackgroundResource(R.drawable.icon_ring);
        } else if (popwindow_idex == 3) {
            img1.setBackgroundResource(R.drawable.icon_ring);
            img2.setBackgroundResource(R.drawable.icon_ring);
            img3.setBackgroundResource(R.drawable.icon_check);
        }


        // The three option taps change only `check[0]` and the icons. Nothing is committed until
        // ok is pressed.
        nearby_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check[0] = 1;
                img1.setBackgroundResource(R.drawable.icon_check);
                img2.setBackgroundResource(R.drawable.icon_ring);
                img3.setBackgroundResource(R.drawable.icon_ring);
            }
        });
        friend_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check[0] = 2;
                img1.setBackgroundResource(R.drawable.icon_ring);
                img2.setBackgroundResource(R.drawable.icon_check);
                img3.setBackgroundResource(R.drawable.icon_ring);
            }
        });
        stranger_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check[0] = 3;
                img1.setBackgroundResource(R.drawable.icon_ring);
                img2.setBackgroundResource(R.drawable.icon_ring);
                img3.setBackgroundResource(R.drawable.icon_check);
            }
        });
        // The only place `popwindow_idex` is written. Dismissing the popup by an outside touch
        // throws the tapped choice away.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popwindow_idex = check[0];
                window.dismiss();
            }
        });
        // On API 24 and newer, the popup is placed by hand above `visible_tv`. Older versions drop
        // it below the anchor.
        if (Build.VERSION.SDK_INT >= 24) {
            int[] location = new int[2];
            visible_tv.getLocationInWindow(location);
            // The x position is shifted 210 dp left of the label. The y position is the label's
            // top minus the popup's height minus 10 dp, so the popup sits just above the label.
            window.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY,
                    location[0] - Utils.dp2px(210), location[1] - window.getHeight() - Utils.dp2px(10));
        } else {
            window.showAsDropDown(visible_tv);
        }
        // Every dismissal, whether from ok or an outside touch, turns the arrow back down and
        // refreshes the label from `popwindow_idex`.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                changText(1);
            }
        });
    }

    private void changText(int flag) {//0向上,1向下
        Drawable up = null;
        // Any flag other than 0 shows the down arrow. The label changes only for options 1 to 3,
        // so a 0 value keeps the layout's text.
        if (flag == 0) {
            up = getResources().getDrawable(R.drawable.icon_up);
        } else {
            up = getResources().getDrawable(R.drawable.icon_down);
        }
        visible_img.setBackground(up);
        if (popwindow_idex == 1) {
            visible_tv.setText("附近");
        } else if (popwindow_idex == 2) {
            visible_tv.setText("好友");
        } else if (popwindow_idex == 3) {
            visible_tv.setText("陌生人");
        }
    }

    /**
     * Text, @-text and voice sends from the detector are ignored on this screen. Only media picks
     * are used.
     */
    @Override
    public void sendText(CharSequence text) {

    }

    @Override
    public void sendText(CharSequence text, List<RoomUser> userList) {

    }

    @Override
    public void sendVoice(String path, long length) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onSelectRoomUserInfo(EmotionInputDetectorV2.OnAtTextRoomUserInfoCallback callback) {

    }

    /**
     * Expects `this.list` to end with the placeholder, because both branches remove its last entry
     * first. Each video sets a limit of 0, and `mediaType` ends up matching the last file in the
     * loop.
     */
    @Override
    public void sendImageOrVideo(List<MediaFile> list) {
        List<List<String>> imageGroups = new ArrayList<>();
        List<String> images = new ArrayList<>();
        List<String> videos = new ArrayList<>();
        for (MediaFile mediaFile : list) {
            if (mediaFile.getMime().contains("video")) {
                videos.add(mediaFile.getPath());
                mDetector.setSelectType(2);
                mDetector.setMaxPic(0);
                mediaType = 2;
            } else {
                if (!imageGroups.contains(images)) {
                    imageGroups.add(images);
                }
                images.add(mediaFile.getPath());
                mDetector.setSelectType(1);
                mediaType = 1;
            }
        }
        // Image-only picks: the placeholder is dropped, the new paths are added, and the add tile
        // comes back if there is still room.
        if(videos.size()==0){
            this.list.remove(this.list.size()-1);
            madapter.removeAt(madapter.getItemCount()-1);
            this.list.addAll(images);
            madapter.addData(images);
            // `this.list` now counts the placeholder, hence the +1. For example, [a,""] plus b and
            // c gives [a,b,c,""], size 4, so the limit is 4-4+1 = 1. Reaching four images gives a
            // limit of 0 and no tile.
            if(this.list.size()<4){
                this.list.add("");
                madapter.addData("");
                mDetector.setMaxPic(4 - this.list.size()+1);
            }else{
                mDetector.setMaxPic(4 - this.list.size());
            }
            madapter.notifyDataSetChanged();
        }else{
            // For a video, the placeholder is removed and not added back, so the grid has no add
            // tile. Deleting the video brings the tile back through the empty-list branch of the
            // delete handler.
            this.list.remove(this.list.size()-1);
            madapter.removeAt(madapter.getItemCount()-1);
            this.list.addAll(videos);
            madapter.addData(videos);
            madapter.notifyDataSetChanged();
        }
    }
    /**
     * The loading dialog shown here is hidden on every path that ends the video upload. For
     * images, it is hidden as soon as the batch upload reports back.
     */
    private void upload() {
        DialogUtils.INSTANCE.showLoading(this, false);
        if (mediaType == 1) {
            // The callback maps each local path to its uploaded URL. A path missing from the map
            // counts as a failed upload.
            FileUploader.INSTANCE.uploadList(UploadType.UPLOAD_PHOTO, media, new Function1<Map<String, String>, Unit>() {
                @Override
                public Unit invoke(Map<String, String> result) {
                    DialogUtils.INSTANCE.hideLoading();
                    final ArrayList<String> newImageUrls = new ArrayList<>();
                    boolean flag = false;
                    // Walks `media` in order so that the URLs keep the grid order.
                    for (int i = 0; i < media.size(); i++) {
                        if (result.containsKey(media.get(i))) {
                            newImageUrls.add(result.get(media.get(i)));
                        } else {
                            flag = true;
                        }
                    }
                    // If any path failed, nothing is published and only a toast is shown.
                    if (flag) {
                        ToastUtils.showLongTast("上传失败");
                    } else {//上传图片成功,发布
                        number = 0;
                        for (int i = 0; i < newImageUrls.size(); i++) {
                            final int finalI = i;
                            // Each image is loaded back from its URL only to read its size. The
                            // result is written at index `finalI`, so the order holds even when
                            // loads finish out of order.
                            Glide.with(ReleaseDynamicActivity.this).load(newImageUrls.get(i)).into(new SimpleTarget<Drawable>() {
                                @Override
                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                    Log.d("dddaaa", finalI + "  个height=" + resource.getMinimumHeight() + "&width=" + resource.getMinimumWidth());
                                    // For example, a 300×200 image URL gets
                                    // "?height=200&width=300" appended.
                                    newImageUrls.set(finalI, newImageUrls.get(finalI) + "?height=" + resource.getMinimumHeight() + "&width=" + resource.getMinimumWidth());
                                    number++;
                                    // Only the last load to finish triggers `release`. A failed
                                    // load never adds to `number`, so nothing is published.
                                    if (number == newImageUrls.size()) {
                                        release(newImageUrls);
                                    }
                                }

                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    ToastUtils.showLongTast("上传失败");
                                }
                            });
                        }
                    }
                    return null;
                }
            });
        } else {//视频，先上传封面,再上传视频
            // The URL list for a video is [cover URL with size query, video URL], built in that
            // order by the nested callbacks.
            final ArrayList<String> newImageUrls = new ArrayList<>();
            MediaFileDownloader.getLocalFileThumbnai(media.get(0), new MediaFileDownloader.OnMediaThumListener() {
                    @Override
                public void onGetThumb(final File thumb) {
                        // The cover is made from the first (only) video path.
                        if(thumb.exists()){
                            FileUploader.INSTANCE.upload(UploadType.UPLOAD_PHOTO, thumb.getAbsolutePath(), new Function1<String, Unit>() {
                                @Override
                                public Unit invoke(final String s) {
                                    // An empty string from the uploader means the upload failed.
                                    if(s.isEmpty()){
                                        DialogUtils.INSTANCE.hideLoading();
                                        ToastUtils.showLongTast("上传封面失败");
                                    }else{
                                        // The uploaded cover is loaded back only to measure it, in
                                        // the same way as the images.
                                        Glide.with(ReleaseDynamicActivity.this).load(s).into(new SimpleTarget<Drawable>() {
                                            @Override
                                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                                newImageUrls.add(s + "?height=" + resource.getMinimumHeight() + "&width=" + resource.getMinimumWidth());
                                                // The video is uploaded only after the cover has
                                                // been measured, so the cover URL is always the
                                                // first entry.
                                                FileUploader.INSTANCE.upload(UploadType.UPLOAD_VIDEO, media.get(0), new Function1<String, Unit>() {
                                                    @Override
                                                    public Unit invoke(String videoUrl) {
                                                        DialogUtils.INSTANCE.hideLoading();
                                                        // Publishing happens only when both the cover and
                                                        // the video have uploaded.
                                                        if (TextUtils.isEmpty(videoUrl)) {
                                                            ToastUtils.showLongTast("上传视频失败");
                                                        } else {
                                                            newImageUrls.add(videoUrl);
                                                            release(newImageUrls);
                                                        }
                                                        return null;
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                                DialogUtils.INSTANCE.hideLoading();
                                                ToastUtils.showLongTast("上传封面失败");
                                            }
                                        });
                                    }
                                    return null;
                                }
                            });
                        }else{
                            DialogUtils.INSTANCE.hideLoading();
                            ToastUtils.showLongTast("创建封面失败");
                        }
                    }
                });
        }
    }

    private void release(final ArrayList<String> newImageUrls) {
        // Sends the untrimmed text of `edit`, the URL list, the current location, `mediaType` and
        // the anonymous flag. `popwindow_idex` is not part of the request.
        APIKt.userService().article(new articleModel(edit.getText().toString(),
                newImageUrls,
                LocationUtils.INSTANCE.getLongitude(),
                LocationUtils.INSTANCE.getLatitude(), mediaType,isAnony))
                .compose(NetworkKt.mainCompose()).subscribe(new HTTPCallback(new Function1<Response<BaseResponseModel>, Unit>() {
            @Override
            public Unit invoke(Response<BaseResponseModel> result) {
                ToastUtils.showLongTast("发布成功");
                // A successful publish clears the draft flag, so the next visit starts empty, and
                // posts `RefreshFollow` so subscribers can reload.
                UserCache.INSTANCE.updateRelease(false);
                EventBus.getDefault().post(new RefreshFollow());
                finish();
                return null;
            }
        }, new Function1<Throwable, Unit>() {
            @Override
            public Unit invoke(Throwable ex) {
                ToastUtils.showLongTast("发布失败:"+ex.getMessage());
                return null;
            }
        }));
    }


    /**
     * The back key goes to `save()`, which decides whether and when to finish. Other keys are not
     * handled here.
     */
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            save();
        }
        return false;
    }

    /**
     * Uses the same filtering as the publish button, so the placeholder alone does not count as
     * content.
     */
    private void save() {
        media.clear();
        for (int i = 0; i < list.size(); i++) {
            if (!TextUtils.isEmpty(list.get(i))) {
                media.add(list.get(i));
            }
        }
        // Blank text and no files means there is nothing to keep, so the draft flag is cleared and
        // the screen closes without asking.
        if (TextUtils.isEmpty(edit.getText().toString().trim()) && media.size() <= 0) {
            UserCache.INSTANCE.updateRelease(false);
            finish();
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage("是否保留编辑？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saves the trimmed text and the whole `list`, including its trailing
                        // placeholder, which the +1 in `init()` relies on when the draft is
                        // restored.
                        ReleaseModel model = new ReleaseModel(edit.getText().toString().trim(), list, mediaType);
                        UserCache.INSTANCE.setRelease(GsonUtils.INSTANCE.getGson().toJson(model));
                        UserCache.INSTANCE.updateRelease(true);
                        dialog.dismiss();
                        finish();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining clears only the flag. The old JSON is left in place but will
                        // not be restored.
                        UserCache.INSTANCE.updateRelease(false);
                        dialog.dismiss();
                        finish();

                    }
                })
                .show();
    }
}
