/*
 * Controls a chat input bar. It coordinates the soft keyboard with an emoji panel, an album picker
 * panel, a press-and-hold voice recorder and a video capture launcher, and turns typed text and
 * @-mentions into send callbacks. A caller gets an instance from with(activity), chains the bind
 * and set methods to hand over views and listeners, and ends with build(), which sets the window's
 * soft input mode and creates the audio recorder. build() calls updateSendBtn and hideSoftInput,
 * so the send button, edit text and album layout must be bound before it. The keyboard height is
 * measured from the decor view's visible frame and saved in SharedPreferences, so panels can open
 * at that height while the keyboard is closed. Mentions live as spans in the EditText and are
 * mirrored in personMap, which resetSpan rebuilds from the spans before each read, while media
 * picks live in the shared SelectionManager singleton.
 */
package com.solveno.im.ui.widget;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.haozhang.lib.AnimatedRecordingView;
import com.solveno.im.SolvenoApplication;
import com.solveno.im.R;
import com.solveno.im.RoomUser;
import com.solveno.im.data.db.ChatListItem;
import com.solveno.im.data.pipeline.FriendManager;
import com.solveno.im.ui.chat.MessageListActivity;
import com.solveno.im.utils.AudioRecorderUtils;
import com.solveno.im.utils.CTPermissionHelper;
import com.solveno.im.utils.PermissionHelper;
import com.solveno.im.utils.ThreadUtils;
import com.solveno.im.utils.ToastUtils;
import com.solveno.im.utils.Utils;
import com.solveno.im.utils.ViewUtils;
import com.lcw.library.imagepicker.adapter.ImagePickerAdapter;
import com.lcw.library.imagepicker.data.MediaFile;
import com.lcw.library.imagepicker.data.MediaFolder;
import com.lcw.library.imagepicker.listener.MediaLoadCallback;
import com.lcw.library.imagepicker.manager.SelectionManager;
import com.zalteren.recordermanager.data.bean.RecordVideoButtonOption;
import com.zalteren.recordermanager.data.bean.RecordVideoOption;
import com.zalteren.recordermanager.data.bean.RecordVideoRequestOption;
import com.zalteren.recordermanager.data.constants.RecorderManagerConstants;
import com.zalteren.recordermanager.feature.record.RecorderManagerFactory;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.messages.MessagesList;

import org.jetbrains.annotations.NotNull;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * 输入面板的控制类，用来监听软键盘高度变化，以及控制表情，相册，录音面板的打开与关闭
 */

public class EmotionInputDetector {

    /**
     * Name of the private preferences file that holds the last measured keyboard height.
     */
    private static final String SHARE_PREFERENCE_NAME = "com.dss886.emotioninputdetector";
    /**
     * Key of the stored keyboard height. Readers fall back to 768 while nothing has been stored
     * yet.
     */
    private static final String SHARE_PREFERENCE_TAG = "soft_input_height";
    private static final String TAG = "EmotionInputDetector";

    private Activity mActivity;
    private InputMethodManager mInputManager;//软键盘管理类
    private SharedPreferences sp;
    private View mEmotionLayout;
    private EditText mEditText;
    private ImageView mSendButton;
    private ViewPager mViewPager;
    private View backButton;
    private View mContentView;//内容布局view,即除了表情布局或者软键盘布局以外的布局
    /**
     * Set by the emotion button handler: true after it opens the panel, false after it closes it.
     */
    private Boolean isShowEmotion = false;//是否显示表情
    /**
     * Read only by the emotion button: when true and the panel is shown, a click switches the
     * pager to page 0 instead of closing the panel.
     */
    private Boolean isShowAdd = false;
    private View voiceButton, picButton, captureButton;
    /**
     * Stays null when the one-argument bindToEditText is used. The stranger checks on the capture,
     * picture and voice buttons then pass, because each check requires a non-null item.
     */
    private ChatListItem chatListItem;
    private int selectType = 0;

    private OnSendTextListener onSendTextListener;
    private OnSendImagesListener onSendImagesListener;
    private OnSendVoiceListener onSendVoiceListener;
    private OnSendAtTextListener onSendAtTextListener;
    private OnTextClickListener onTextClickListener;

    /**
     * Upper bound on picked media. It is passed to SelectionManager and used in the toast shown
     * when another pick is refused.
     */
    private int maxPic;
    AudioManager mAudioManager;
    /**
     * At most one timer runs: startRecord cancels the previous one before creating a new one, and
     * stopRecord cancels it.
     */
    private CountDownTimer countDownTimer;


    public EmotionInputDetector bindToSendImagesListener(OnSendImagesListener listener) {
        onSendImagesListener = listener;
        return this;
    }

    /**
     * Package-private, so instances come from with() or, for subclasses in the same package, from
     * setUp().
     */
    EmotionInputDetector() {
    }

    /**
     * A new detector only has its activity, input method manager and preferences set. Views and
     * listeners still have to be bound through the chained calls.
     */
    public static EmotionInputDetector with(Activity activity) {
        return setUp(new EmotionInputDetector(), activity);
    }

    /**
     * Generic so that a subclass passed in comes back with its own type for chaining. It must run
     * before anything that reads sp or mInputManager, which are assigned only here.
     */
    static <T extends EmotionInputDetector> T setUp(T detector, Activity activity) {
        EmotionInputDetector emotionInputDetector = detector;
        emotionInputDetector.mActivity = activity;
        emotionInputDetector.mInputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        emotionInputDetector.sp = activity.getSharedPreferences(SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE);
        return detector;
    }

    /**
     * 内容布局View,即除了表情布局或者软键盘布局以外的布局
     *
     * @param view
     * @return
     */
    public EmotionInputDetector bindToContent(View view) {
        // The chat variant of bindToEditText casts this view to MessagesList on every touch, so in
        // that mode it must be a MessagesList.
        mContentView = view;
        return this;
    }

    public EmotionInputDetector bindToSendTextListener(OnSendTextListener listener) {
        onSendTextListener = listener;
        return this;
    }

    public EmotionInputDetector bindToSendVoiceListener(OnSendVoiceListener listener) {
        onSendVoiceListener = listener;
        return this;
    }

    public EmotionInputDetector bindToSendAtTextListener(OnSendAtTextListener listener) {
        onSendAtTextListener = listener;
        return this;
    }

    /**
     * The input of a screen with no chat behind it (the dynamic editor): no draft, mentions or red
     * envelope.
     */
    public EmotionInputDetector bindToEditText(EditText editText) {
        mEditText = editText;
        // Focus is requested at bind time. The window mode set in build() still keeps the keyboard
        // hidden until the field is tapped.
        mEditText.requestFocus();
        // Returns false so the EditText still handles the touch itself for focus and cursor.
        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onEditTextTouch(event);
                // Any touch on the field closes the album panel without asking for the keyboard.
                // The EditText's own handling of the tap can still bring the keyboard up.
                hidePicLayout(false);
                return false;
            }
        });
        watchInput();
        return this;
    }

    /**
     * The chat variant: it restores the draft, rebuilds mention spans from the stored mention
     * list, and on touch also folds away the red envelope bar.
     */
    public EmotionInputDetector bindToEditText(EditText editText, ChatListItem chatListItem, LinearLayout redEnvelope_l, ExpandLayout lightBurst_envel, LinearLayout redEnvelope_bt_ll, LinearLayout redEnvelope_pro_ll, ImageView redEnvelope_close_ig) {
        // The draft is set before watchInput attaches the watcher and the filter. Restoring it
        // therefore neither refreshes the send icon nor triggers the @ prompt.
        editText.setText(chatListItem.draft);
        this.chatListItem = chatListItem;
        mEditText = editText;
        if (!TextUtils.isEmpty(chatListItem.atPerson)) {
            // The stored mentions are a JSON array of RoomUser. The TypeToken keeps the element
            // type so Gson builds RoomUser objects instead of maps.
            Type listType = new TypeToken<ArrayList<RoomUser>>() {
            }.getType();
            List<RoomUser> roomUsers = new Gson().fromJson(chatListItem.atPerson, listType);
            atPerson.addAll(roomUsers);
            // Rebuilds a span over each "@nick" found in the restored draft so the mentions act as
            // units again.
            reSetSpans(atPerson);
        }
        mEditText.requestFocus();
        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only when the envelope bar is visible and expanded: it collapses the bar, swaps
                // the button row for the progress row and sets the close icon to the down
                // drawable.
                if (redEnvelope_l.getVisibility() == View.VISIBLE && lightBurst_envel.isExpand()) {
                    lightBurst_envel.collapse();
                    redEnvelope_bt_ll.setVisibility(View.GONE);
                    redEnvelope_pro_ll.setVisibility(View.VISIBLE);
                    redEnvelope_close_ig.setBackgroundResource(R.drawable.ic_message_down);
                }
                onEditTextTouch(event);
                (((MessagesList) mContentView)).scrollToPosition(0);
                hidePicLayout(false);
                return false;
            }
        });
        watchInput();
        return this;
    }

    /**
     * Acts only on ACTION_UP. If the emoji panel is open, it closes it with showKeyboard true so
     * the keyboard takes its place.
     */
    private void onEditTextTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && mEmotionLayout.isShown()) {
            lockContentHeight();
            hideEmotionLayout(true);
            // The unlock is posted after 200 ms, and unlockContentHeightDelayed itself posts after
            // another 200 ms, so its runnable runs about 400 ms after the finger lifts.
            mEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    unlockContentHeightDelayed();
                }
            }, 200L);

        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            showTextStatus(true);
        }
    }

    /** The text watcher (send button, text status) and the emoji input filter of either input. */
    private void watchInput() {
        // The watcher also fires on programmatic edits, such as setText("") after a send or the
        // span rebuilds in setImageSpan, so the send icon follows those too.
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSendBtn();
                showTextStatus(true);
            }
        });
        // setFilters replaces the EditText's whole filter array, so only MyInputFilter applies
        // after this call.
        mEditText.setFilters(new InputFilter[]{new MyInputFilter()});
    }

    /**
     * 过滤器
     */
    private class MyInputFilter implements InputFilter {
        /**
         * The filter never changes input: it returns source as given. It only serves as a hook
         * that sees each insertion before it lands.
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // 输入@时请求选择要@的用户
            if (source.toString().equalsIgnoreCase("@") || source.toString().equalsIgnoreCase("＠") ) {
                Log.i("LHD", "AtEdittext 111");
                resetSpan(mEditText.getText());
                if (onSendAtTextListener != null) {
                    onSendAtTextListener.onSelectRoomUserInfo(null);
                }
            }
            return source;
        }
    }

    /**
     * requestCode and resultCode are not consulted, and data must be non-null because it is read
     * at once. The "name" extra always gets a trailing space, which becomes part of the mention
     * text.
     */
    public void handleResult(int requestCode, int resultCode, Intent data) {
        Long id = data.getLongExtra("id", -1);
        String name = data.getStringExtra("name") + " ";
        if (id >= 0 && !TextUtils.isEmpty(name)) {
            // The filter lets the typed @ through, so it sits just before the cursor. For example,
            // "hi @" with the cursor at 4 loses index 3, and setImageSpan then inserts "@Ann " at
            // 3.
            int start = mEditText.getSelectionStart();
            if (start >= 1) {
                mEditText.getText().replace(start - 1, start, "");
            }

            // The typed @ has already been removed at this point, so re-picking an already
            // mentioned user leaves the text without the @ and adds no second span.
            if (personMap.containsKey(id)) {
                return;
            }

            setImageSpan(id, name);
        }
    }

    /**
     * Mentions in send form. They are loaded from the stored draft, rebuilt by getServiceId before
     * each send and cleared after it.
     */
    List<RoomUser> atPerson = new ArrayList<>();
    /**
     * Keyed by user id, so each user is mentioned at most once. A LinkedHashMap keeps insertion
     * order, and after resetSpan that is the order in which getSpans returned the spans.
     */
    private Map<Long, Person> personMap = new LinkedHashMap<>();
    /**
     * Each LDSpan created by reSetSpans and setImageSpan is appended here.
     */
    List<DynamicDrawableSpan> spans = new ArrayList<>();

    private void reSetSpans(List<RoomUser> roomUsers) {
        String s = mEditText.getText().toString();
        for (RoomUser roomUser : roomUsers) {
            final Person person = new Person();
            person.setId(roomUser.getUid());
            person.setName(roomUser.getNick());
            person.setStartIndex(s.indexOf("@" + roomUser.getNick()));
            person.setEndIndex(s.indexOf("@" + roomUser.getNick()) + roomUser.getNick().length());
            personMap.put(roomUser.getUid(), person);
            mEditText.getText().insert(s.indexOf("@" + roomUser.getNick()), "@" + roomUser.getNick());
            // The spannable is built from the snapshot s taken before the loop, so the text set
            // back is s with a span over every recorded range. It is rebuilt once per user, and
            // each time it covers every person now in the map.
            SpannableString spannable = new SpannableString(s);
            for (Person p : personMap.values()) {
                LDSpan span = new LDSpan(mEditText.getContext(), p);
                spans.add(span);
                spannable.setSpan(span, p.getStartIndex(), p.getEndIndex() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            mEditText.setTextKeepState(spannable);
        }
    }

    private void setImageSpan(Long id, String name) {
        int start = mEditText.getSelectionStart();
        int end = start + name.length();
        final Person person = new Person();
        person.setId(id);
        person.setName(name);
        person.setStartIndex(start);
        person.setEndIndex(end);
        mEditText.getText().insert(start, "@" + name);
        // Runs after the insertion and before the new person is added, so earlier mentions pick up
        // their shifted positions from the live spans. The new entry is only added afterwards.
        resetSpan(mEditText.getText());
        personMap.put(id, person);
        // Building from toString() drops every existing span. Each mention in the map then gets a
        // new LDSpan at its recorded range, so all mention spans are recreated on every pick.
        SpannableString spannable = new SpannableString(mEditText.getText().toString());
        for (Person p : personMap.values()) {
            LDSpan span = new LDSpan(mEditText.getContext(), p);
            spans.add(span);
            spannable.setSpan(span, p.getStartIndex(), p.getEndIndex() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        mEditText.setTextKeepState(spannable);
    }

    /**
     * Rebuilds personMap from the LDSpans still in the text. A mention whose span no longer exists
     * drops out, and each kept Person is updated in place, so the span and the map share the same
     * object.
     */
    private void resetSpan(Editable editable) {
        if (editable == null) {
            return;
        }

        LDSpan[] spans = editable.getSpans(0, mEditText.getText().length(), LDSpan.class);
        personMap.clear();
        for (LDSpan c : spans) {
            Person person1 = c.getPerson();
            person1.setStartIndex(editable.getSpanStart(c));
            // getSpanEnd is exclusive. Subtracting 1 gives the inclusive end that setImageSpan and
            // reSetSpans store, which keeps "end + 1" correct when spans are rebuilt.
            person1.setEndIndex(editable.getSpanEnd(c) - 1);
            personMap.put(c.getPerson().getId(), c.getPerson());
        }
    }


    /**
     * Resyncs the mentions from the spans and returns the atPerson field itself, not a new list.
     * Each nick is the stored name, so a user picked through handleResult carries the trailing
     * space.
     */
    public List<RoomUser> getServiceId() {
        List<Long> Ids = new ArrayList();
        atPerson.clear();
        resetSpan(mEditText.getText());
        String content = "";
        for (Person person : personMap.values()) {
            Ids.add(person.getId());
            content = content + person.getId() + "|";
            RoomUser roomUser = new RoomUser();
            roomUser.setNick(person.getName());
            roomUser.setUid(person.getId());
            atPerson.add(roomUser);
        }
        Log.i("LHD", "要上传的Id集合 = " + content);
        return atPerson;
    }


    public interface OnSendTextListener {

        void sendText(CharSequence text);
    }

    /**
     * sendText receives the text together with the mentioned users. onSelectRoomUserInfo is called
     * by the input filter with a null callback whenever an @ is typed.
     */
    public interface OnSendAtTextListener {

        void sendText(CharSequence text, List<RoomUser> serviceId);

        /**
         * 选择@的用户信息
         */
        void onSelectRoomUserInfo(OnAtTextRoomUserInfoCallback onAtTextRoomUserInfoCallback);
    }


    public interface OnAtTextRoomUserInfoCallback {

        void onRoomUserSelected(RoomUser roomUser);

        void onRoomUserSelectedAll(List<RoomUser> roomUser);
    }

    public interface OnTextClickListener {

        void onTextClick(IMessage messageEntity);
    }

    /**
     * path and duration come straight from the recorder's onStop in build(), after recordings
     * shorter than 800 are dropped.
     */
    public interface OnSendVoiceListener {

        void sendVoice(String path, long duration);
    }

    /**
     * Receives the SelectionManager list as returned when the album send button is pressed.
     */
    public interface OnSendImagesListener {

        void sendImageOrVideo(List<MediaFile> imagePathList);
    }

    public interface OnSendImageListener {

        void sendImage(String imagePath);

        void cancelChooseImage();
    }

    /**
     * The icon shows enabled only for non-blank text with no media picked. For example, "  " alone
     * gives disabled, and "hi" with one photo picked also gives disabled. The click handler in
     * bindToSendButton does not read this icon and checks the text itself.
     */
    private void updateSendBtn() {
        boolean imageAvailable = SelectionManager.getInstance().getAllMediaSelectPaths().size() > 0;
        boolean textAvailable = !mEditText.getText().toString().trim().isEmpty();

        boolean isButtonAvailable = textAvailable && !imageAvailable;
        mSendButton.setImageResource(isButtonAvailable ? R.drawable.chat_detail_send_enable : R.drawable.chat_detail_send_disable);
        // The strip of picked media is visible while at least one item is selected, and is hidden
        // again once the selection is empty.
        picSelectLayout.setVisibility(SelectionManager.getInstance().getAllMediaSelectPaths().size() > 0 ? View.VISIBLE : View.GONE);

    }

    /**
     * 绑定表情按钮
     */
    public EmotionInputDetector bindToEmotionButton(final View emotionButton) {
        //设置表情按钮的点击事件
        emotionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //假如表情面板已经显示出来了,此时应该要弹出输入法
                if (mEmotionLayout.isShown()) {
                    //如果显示的是添加
                    if (isShowAdd) {
                        mViewPager.setCurrentItem(0);
                        //将显示表情标志位为true
                        isShowEmotion = true;
                        //将是否显示更多更改
                        isShowAdd = false;
                    } else {
                        // Closing the panel with showKeyboard true hands the space back to the
                        // keyboard, so the field stays in typing mode.
                        lockContentHeight();
                        //隐藏表情面板
                        hideEmotionLayout(true);
                        isShowEmotion = false;
                        unlockContentHeightDelayed();
                    }
                } else {
                    //表情没有显示出来
                    //假如软键盘开启了
                    if (isSoftInputShown()) {
                        // showEmotionLayout measures the keyboard before hiding it, so when the
                        // keyboard is up the panel opens at that exact height.
                        lockContentHeight();
                        showEmotionLayout();
                        unlockContentHeightDelayed();
                    } else {        //假如键盘没有开启.显示表情面板
                        showEmotionLayout();
                    }
                    // The album panel is closed so that at most one of the two panels is visible.
                    // The pager is reset so the panel always opens on its first page.
                    hidePicLayout(false);
                    mViewPager.setCurrentItem(0);
                    isShowEmotion = true;
                }
            }
        });
        return this;
    }

    /**
     * The album grid panel. hidePicLayout reads it without a null check, and both EditText touch
     * handlers call hidePicLayout, so bindToSelectPicLayout must run before the field is touched.
     */
    View picLayout;
    View picSelectLayout;
    View picSendButton;

    private AnimatedRecordingView recordingView;
    public ProgressBar microLengthView;
    public View microLayout;

    ImagePickerAdapter mImagePickerAdapter;
    /**
     * The list handed to the picker adapter. It is cleared and refilled in place on each open and
     * each load, then the adapter is notified.
     */
    ArrayList<MediaFile> mMediaFileList;

    private void showTextStatus(boolean isTextMode) {

    }

    /**
     * 绑定拍摄、图片和返回按钮
     *
     * @return
     */
    public EmotionInputDetector bindToCaptureAndPicAndBackButton(View captureButton, View picButton, View backButton) {
        // This method must be called before bindToSelectPicLayout, which installs its click
        // handler on the picButton stored here.
        this.captureButton = captureButton;
        this.picButton = picButton;
        this.backButton = backButton;
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTextStatus(false);
            }
        });
        this.captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks only one-to-one chats with a user who is not a friend. Group chats and a
                // detector without a chat item pass through.
                if (chatListItem != null && !chatListItem.isGroupChat() && !FriendManager.INSTANCE.isMyAllFriend(chatListItem.friendUid)) {
                    ToastUtils.showLongTast("陌生人暂不支持发送图片和视频");
                    return;
                }
                PermissionHelper.INSTANCE.picture(mActivity, new Function1<Integer, Unit>() {
                    @Override
                    public Unit invoke(Integer integer) {
                        // Recording starts only when the permission helper reports 1. Any other
                        // value leaves the click without effect.
                        if (integer == 1) {
                            // The recorder is started from the button's activity with
                            // MessageListActivity's request code, so the result returns to that
                            // activity's result handling and not to this class.
                            RecorderManagerFactory.getRecordVideoRequest().startRecordVideo(((FragmentActivity) captureButton.getContext()), MessageListActivity.RECORD_VIDEO_REQUEST_CODE
                                    , new RecordVideoRequestOption.Builder().setMaxDuration(20)
                                            .setRecordVideoOption(new RecordVideoOption.Builder()
                                                    .setMaxDuration(10)
                                                    .setRecordVideoButtonOption(new RecordVideoButtonOption.Builder().setIdleCircleColor(Color.WHITE).build())
                                                    .setCameraType(RecorderManagerConstants.CameraType.CAMERA_NOT_SET)
                                                    .build())
                                            .build());
                        }
                        return null;
                    }
                });

            }
        });
        return this;
    }

    /**
     * Pixel bounds for dragging the voice bubble. They are recomputed from the screen size on each
     * ACTION_DOWN.
     */
    public int maxLeft, minLeft, maxBottom, minBottom;

    /**
     * Makes the shrink-on-drag logic skip one drag at the top of the grid. It is set at bind time
     * and after each shrink, and cleared by the skipped drag.
     */
    boolean firstSelectPic = false;
    /**
     * 选择Pic布局
     *
     * @return
     */
    public EmotionInputDetector bindToSelectPicLayout(final View loadingView, final View picLayout, final RecyclerView recyclerView, View picSelectLayout, RecyclerView recyclerViewPickSelect, final View button, int maxPic) {
        // The selected-media strip starts hidden, and updateSendBtn shows it once something is
        // picked.
        this.picLayout = picLayout;
        this.picSelectLayout = picSelectLayout;
        this.picSelectLayout.setVisibility(View.GONE);
        this.maxPic = maxPic;
        LinearLayoutManager mLinearManager = new LinearLayoutManager(picLayout.getContext());
        mLinearManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerViewPickSelect.setLayoutManager(mLinearManager);
        final PicSendAdapter adapter = new PicSendAdapter();
        recyclerViewPickSelect.setAdapter(adapter);

        // A three-column grid with a fixed size and 60 cached item views.
        final GridLayoutManager mGridLayoutManager = new GridLayoutManager(recyclerView.getContext(), 3);
        recyclerView.setLayoutManager(mGridLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(60);
        mMediaFileList = new ArrayList<>();
        mImagePickerAdapter = new ImagePickerAdapter(picLayout.getContext(), mMediaFileList);
        recyclerView.setAdapter(mImagePickerAdapter);
        SelectionManager.getInstance().setMaxCount(maxPic);//设置最多选择张数
        //Item 点击事件（预览）
        firstSelectPic = true;

        mImagePickerAdapter.setOnItemClickListener(new ImagePickerAdapter.OnItemClickListener() {

            @Override
            public void onMediaClick(View view, int position) {
                // A tap on an item goes through the same path as its checkbox, so it toggles
                // selection through onMediaCheck.
                onMediaCheck(view, position);
            }

            @Override
            public void onMediaCheck(View view, int position) {
                MediaFile mediaFile = mImagePickerAdapter.getMediaFile(position);
                // Items excluded by selectType are refused with a toast. Its text depends only on
                // selectType: "pictures only" for 1, and the single-video message for any other
                // value.
                if (mediaFile != null && !isSelectable(mediaFile)) {
                    ToastUtils.showTast(selectType == 1 ? "只能选择图片" : "只能选择一个视频");
                    return;
                }
                if (mediaFile != null) {
                    // A false result from the selection manager is reported with the maximum-count
                    // toast built from maxPic.
                    boolean check = SelectionManager.getInstance().addImageToSelectList(mediaFile);
                    if (check) {
                        mImagePickerAdapter.notifyItemChanged(position);
                    } else {
                        ToastUtils.showTast("最多只能选择" + EmotionInputDetector.this.maxPic + "张照片");
                    }
                }
                SelectionManager.getInstance().getAllMediaSelectPaths();
                updateSendBtn();
                adapter.notifyDataSetChanged();
            }
        });

        // Sends the current SelectionManager list and closes every panel. The selection itself is
        // cleared the next time the picture button is pressed.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSendImagesListener != null) {
                    onSendImagesListener.sendImageOrVideo(SelectionManager.getInstance().getAllMediaSelectPaths());
                }
                hidePanels();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // With three columns the first visible positions run 0, 3, 6, 9, so "at least 8"
                // first holds at 9, once three full rows have scrolled off. The panel then grows
                // over 200 ms to 75% of the screen height, for example from 940 to 1800 px on a
                // 2400 px screen.
                if (!isAnimating && (mGridLayoutManager.findFirstVisibleItemPosition() >= 2 * 4)) {
                    // isAnimating stops a second animator from starting on the scroll events that
                    // arrive while one runs. Each animator clears it when it ends.
                    isAnimating = true;
                    ValueAnimator va = ValueAnimator.ofInt(picLayout.getLayoutParams().height, (int) (SolvenoApplication.getContext().getResources().getDisplayMetrics().heightPixels * 0.75f));

                    va.setDuration(200L);
                    va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            Integer value = (Integer) valueAnimator.getAnimatedValue();
                            picLayout.getLayoutParams().height = value;
                            picLayout.requestLayout();
                        }
                    });
                    va.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            isAnimating = false;
                        }
                    });
                    va.start();
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // newState 1 is RecyclerView's dragging state. Starting a drag while the grid is
                // at its top shrinks the panel back to the keyboard height, unless firstSelectPic
                // asks for this one drag to be ignored.
                if (!isAnimating && (mGridLayoutManager.findFirstVisibleItemPosition() == 0) && (newState == 1)) {
                    if (firstSelectPic) {
                        firstSelectPic = false;
                        return;
                    }
                    Log.e("onScrollStateChanged", "enter");
                    ValueAnimator va = ValueAnimator.ofInt(picLayout.getLayoutParams().height, getSoftInputHeight());
                    va.setDuration(200L);
                    va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            Integer value = (Integer) valueAnimator.getAnimatedValue();
                            picLayout.getLayoutParams().height = value;
                            picLayout.requestLayout();
                        }
                    });
                    va.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            isAnimating = false;
                            // Re-arming the flag here means the next drag at the top after a
                            // shrink is ignored, so the panel only shrinks again after another
                            // drag.
                            firstSelectPic = true;
                        }
                    });
                    va.start();
                }
            }
        });
        this.picButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (chatListItem != null && !chatListItem.isGroupChat() && !FriendManager.INSTANCE.isMyAllFriend(chatListItem.friendUid)) {
                    ToastUtils.showLongTast("陌生人暂不支持发送图片和视频");
                    return;
                }
                CTPermissionHelper.requestPermissions(((Activity) v.getContext()), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new CTPermissionHelper.CTPermissionCallback() {

                    @Override
                    public void onPermissionCallback(String[] permissions, int[] grantResults) {
                        // Only the first requested permission is checked, since just one is
                        // requested. A denial leaves the click without effect.
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            isAnimating = false;
                            recyclerView.scrollToPosition(0);
                            // The previous selection is cleared on every granted press, whether
                            // the panel is being opened or closed.
                            SelectionManager.getInstance().removeAll();
                            updateSendBtn();
                            if (picLayout.isShown()) {
                                hidePicLayout(false);
                            } else {

                                hideSoftInput();
                                hideEmotionLayout(false);
                                // The panel opens at the live keyboard height, else the stored
                                // one, else 768 px, so it takes the keyboard's place.
                                picLayout.getLayoutParams().height = getSoftInputHeight();
                                picLayout.setVisibility(View.VISIBLE);
                                mMediaFileList.clear();
                                // Media already loaded earlier are shown at once. The loading view
                                // appears only when there are none yet.
                                mMediaFileList.addAll(ImageMediaHelper.INSTANCE.getCurrentImageMediaList());
                                if (mMediaFileList == null || mMediaFileList.isEmpty()) {
                                    loadingView.setVisibility(View.VISIBLE);
                                }
                                ImageMediaHelper.INSTANCE.loadImageMediaList(recyclerView.getContext(), new MediaLoadCallback() {
                                    @Override
                                    public void loadMediaSuccess(@NotNull List<MediaFolder> imageFolders) {
                                        // The fresh load replaces the list with the first folder's
                                        // files. If no folder comes back, the loading view stays
                                        // as it is.
                                        if (!imageFolders.isEmpty()) {
                                            mMediaFileList.clear();
                                            mMediaFileList.addAll(imageFolders.get(0).getMediaFileList());
                                            mImagePickerAdapter.notifyDataSetChanged();
                                            loadingView.setVisibility(View.GONE);
                                        }
                                    }

                                });
                            }
                        }
                    }
                });
            }
        });
        return this;
    }

    /**
     * Returns the live measurement while the keyboard is up, and otherwise the last stored value
     * or 768. For example, with the keyboard closed the measurement is 0, so the stored height
     * from the last time it was open is used.
     */
    public int getSoftInputHeight() {
        int softInputHeight = getSupportSoftInputHeight();
        if (softInputHeight <= 0) {
            softInputHeight = sp.getInt(SHARE_PREFERENCE_TAG, 768);
        }
        return softInputHeight;
    }

    /**
     * 0: pictures or a video may be picked; 1: pictures only (some are already chosen); 2: a video
     * is chosen and nothing more can be picked.
     */
    public void setSelectType(int selectType) {
        this.selectType = selectType;
    }

    /**
     * A missing MIME type counts as not video. For example, type 1 allows an image but refuses a
     * video, type 2 refuses everything, and type 0 allows everything.
     */
    private boolean isSelectable(MediaFile mediaFile) {
        boolean video = mediaFile.getMime() != null && mediaFile.getMime().contains("video");
        if (selectType == 1) {
            return !video;
        }
        return selectType != 2;
    }

    /**
     * Opens the album panel as the picture button does; type 0 means nothing is chosen yet, so
     * any media kind may be picked.
     */
    public void picCick(int type) {
        // Any other type leaves the current selectType unchanged.
        if (type == 0) {
            selectType = 0;
        }
        // Opening works by simulating a picture-button click, so the stranger check and the
        // permission request apply. If the panel is already shown, nothing happens, rather than
        // closing it.
        if (picLayout == null || !picLayout.isShown()) {
            picButton.performClick();
        }
    }

    public void setMaxPic(int maxPic) {
        this.maxPic = maxPic;
        // Keeps the toast's count and the selection manager's limit the same.
        SelectionManager.getInstance().setMaxCount(maxPic);//设置最多选择张数
    }

    public EmotionInputDetector bindToSendButton(ImageView button) {
        mSendButton = button;
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refreshes atPerson from the spans left in the text, so mentions deleted by
                // editing are not sent.
                getServiceId();
                // Blank or whitespace-only text sends nothing and keeps the field as is. Text that
                // is sent is passed untrimmed.
                if (!mEditText.getText().toString().trim().isEmpty()) {
                    if (atPerson.isEmpty()) {
                        if (onSendTextListener != null) {
                            onSendTextListener.sendText(mEditText.getText().toString());
                        }
                    } else {
                        if (onSendAtTextListener != null) {
                            // The list passed is the atPerson field itself, and it is cleared as
                            // soon as sendText returns.
                            onSendAtTextListener.sendText(mEditText.getText().toString(), atPerson);
                        }
                    }
                    atPerson.clear();
                    // Clearing the field also removes the mention spans, and through the watcher
                    // it resets the send icon.
                    mEditText.setText("");

                }
            }
        });
        return this;
    }

    public ImageView microCancelLayout;

    //按住录音距离范围
    public int voiceDialogInitX = Utils.dp2px(20), voiceDialogInitY = Utils.dp2px(80);
    /**
     * Raw screen coordinates of the finger at ACTION_DOWN. Each move measures the bubble offset
     * from them.
     */
    public float iniX = 0, iniY = 0;


    /**
     * true means releasing the finger keeps the recording, and false means it is cancelled.
     * Dragging the bubble onto the cancel icon flips it.
     */
    private boolean currentVoiceRight = true;
    /**
     * Maximum recording length in ms. When the countdown reaches it, recording stops as if the
     * finger had lifted.
     */
    long maxVoiceLength = 30000;

    private void startRecord() {
        microLengthView.setProgress(0);
        mAudioRecorderUtils.startRecord(mActivity);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Ticks every 20 ms. Progress is the elapsed share in percent: with 15000 ms of 30000
        // left, it is (30000 - 15000) / 30000 * 100 = 50.
        countDownTimer = new CountDownTimer(maxVoiceLength, 20L) {
            @Override
            public void onTick(long millisUntilFinished) {
                ThreadUtils.INSTANCE.post(new Runnable() {
                    @Override
                    public void run() {
                        microLengthView.setProgress((int) ((maxVoiceLength - millisUntilFinished) / (float) maxVoiceLength * 100));
                    }
                });
            }

            @Override
            public void onFinish() {
                ThreadUtils.INSTANCE.post(new Runnable() {
                    @Override
                    public void run() {
                        // Stopping at the time limit follows the current keep-or-cancel state,
                        // just as a release would.
                        stopRecord();
                    }
                });
            }
        };
        countDownTimer.start();
    }

    /**
     * Keeps or discards the file depending on currentVoiceRight, then restores the normal icons
     * and backgrounds and hides the bubble and the cancel icon.
     */
    private void stopRecord() {
        microLengthView.setProgress(0);

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Only the keep branch stops the recorder. The cancel branch calls cancelRecord instead.
        if (currentVoiceRight) {
            mAudioRecorderUtils.stopRecord();
        } else {
            mAudioRecorderUtils.cancelRecord();
        }
        microLayout.setVisibility(View.GONE);
        mEditText.setVisibility(View.VISIBLE);
        microCancelLayout.setImageResource(R.drawable.chat_voice_cancel);
        microLayout.setBackgroundResource(R.drawable.voice_button_bg);
        microCancelLayout.setVisibility(View.GONE);
        recordingView.stop();
    }

    /**
     * 绑定语音按钮
     * @return
     */
    public EmotionInputDetector bindToVoiceButton(ImageView button, final View microLayout, AnimatedRecordingView recordingView, ImageView microCancelLayout, ProgressBar microLengthView) {
        // The touch listener returns true for every event, so the button consumes the whole
        // gesture and gets no click events.
        this.voiceButton = button;
        this.microLayout = microLayout;
        this.recordingView = recordingView;
        this.microCancelLayout = microCancelLayout;
        this.microLengthView = microLengthView;
        this.voiceButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                event.getX();
                event.getY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        if (chatListItem != null && !chatListItem.isGroupChat() && !FriendManager.INSTANCE.isMyAllFriend(chatListItem.friendUid)) {
                            ToastUtils.showLongTast("陌生人暂不支持发送语音");
                            return true;
                        }
                        SolvenoApplication.getContext().vibrate();

                        mAudioManager = (AudioManager) v.getContext().getSystemService(Context.AUDIO_SERVICE);
                        // Transient audio focus is requested only while music is playing, and
                        // isPauseMusic makes ACTION_UP give the focus back.
                        if (mAudioManager.isMusicActive()) {
                            mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                            isPauseMusic = true;
                        }

                        startRecord();
                        microLayout.setVisibility(View.VISIBLE);//显示录音dialog
                        iniX = event.getRawX();
                        iniY = event.getRawY();
                        minLeft = Utils.dp2px(100);
                        minBottom = Utils.dp2px(20);
                        // The drag limits leave 130 dp at the left edge and 200 dp at the top.
                        maxLeft = SolvenoApplication.getContext().getResources().getDisplayMetrics().widthPixels - Utils.dp2px(130);
                        maxBottom = SolvenoApplication.getContext().getResources().getDisplayMetrics().heightPixels - Utils.dp2px(200);
                        ((RelativeLayout.LayoutParams) microLayout.getLayoutParams()).rightMargin = minLeft;
                        ((RelativeLayout.LayoutParams) microLayout.getLayoutParams()).bottomMargin = minBottom;
                        microLayout.requestLayout();

                        microCancelLayout.setImageResource(R.drawable.chat_voice_cancel);
                        microLayout.setBackgroundResource(R.drawable.voice_button_bg);
                        microCancelLayout.setVisibility(View.VISIBLE);
                        currentVoiceRight = true;
                        recordingView.start();
                        break;
                    // The margins are measured from the right and bottom, so the bubble follows
                    // the finger. Moving 50 px left of iniX adds 50 px to rightMargin, and moving
                    // 60 px up adds 60 px to bottomMargin.
                    case MotionEvent.ACTION_MOVE:


                        //获取x轴偏移量
                        int left = Utils.dp2px(100) + (int) (iniX - event.getRawX());
                        //获取Y轴偏移量
                        int bottom = Utils.dp2px(20) - (int) (event.getRawY() - iniY);
                        // Only an upper bound is checked horizontally, while the vertical margin
                        // must lie strictly between minBottom and maxBottom. An offset outside
                        // these limits leaves the old margin in place.
                        if (left < maxLeft) ((RelativeLayout.LayoutParams) microLayout.getLayoutParams()).rightMargin = left;
                        if (bottom < maxBottom && bottom > minBottom) ((RelativeLayout.LayoutParams) microLayout.getLayoutParams()).bottomMargin = bottom;
                        microLayout.requestLayout();

                        //取消
                        if (ViewUtils.INSTANCE.isTwoViewClose(microLayout, microCancelLayout)) {
                            microCancelLayout.setImageResource(R.drawable.chat_voice_cancel_red);
                            microLayout.setBackgroundResource(R.drawable.voice_button_bg_red);
                            currentVoiceRight = false;

                        } else {
                            microCancelLayout.setImageResource(R.drawable.chat_voice_cancel);
                            microLayout.setBackgroundResource(R.drawable.voice_button_bg);
                            currentVoiceRight = true;
                        }


                        break;
                    case MotionEvent.ACTION_UP:
                        // Focus is given back only if ACTION_DOWN took it while music was playing.
                        if (isPauseMusic) {
                            mAudioManager = (AudioManager) voiceButton.getContext().getSystemService(Context.AUDIO_SERVICE);
                            mAudioManager.abandonAudioFocus(null);
                        }
                        stopRecord();
                        break;
                }
                return true;
            }
        });
        return this;
    }


    public EmotionInputDetector setEmotionView(View emotionView) {
        mEmotionLayout = emotionView;
        return this;
    }

    public EmotionInputDetector setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        return this;
    }

    public EmotionInputDetector build() {
        //设置软件盘的模式：SOFT_INPUT_ADJUST_RESIZE  这个属性表示Activity的主窗口总是会被调整大小，从而保证软键盘显示空间。
        //从而方便我们计算软件盘的高度
        updateSendBtn();
        // STATE_ALWAYS_HIDDEN keeps the keyboard closed when the screen opens, even though the
        // field holds focus.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //隐藏软件盘
        hideSoftInput();

        mAudioRecorderUtils = new AudioRecorderUtils();
        View.inflate(mActivity, R.layout.layout_microphone, null);
        mAudioRecorderUtils.setOnAudioStatusUpdateListener(new AudioRecorderUtils.OnAudioStatusUpdateListener() {
            @Override
            public void onUpdate(double db, long time) {
                // Each volume update is shifted up by 10 before it drives the recording animation.
                recordingView.setVolume((float) db + 10);
            }

            @Override
            public void onStop(long time, String filePath) {
                // A recording whose reported time is below 800 is dropped with a toast and never
                // reaches onSendVoiceListener.
                if (time < 800) {
                    ToastUtils.showTast("录音时间太短，请长按");
                    return;
                }
                if (onSendVoiceListener != null) {
                    onSendVoiceListener.sendVoice(filePath, time);
                }
            }

            @Override
            public void onError() {
                // On a recorder error the text field is made visible again, because the recording
                // UI may have replaced it.
                mEditText.setVisibility(View.VISIBLE);
            }
        });

        return this;
    }

    /**
     * Shared by the two scroll animations and reset by the picture button, so only one height
     * animation runs at a time.
     */
    boolean isAnimating = false;

    private AudioRecorderUtils mAudioRecorderUtils;
    private boolean isPauseMusic = false;


    /**
     * 拦截返回键按下事件
     *
     * @return true：拦截，不再执行Activity中的onBackPress()方法，false：不拦截，继续执行Activity中的onBackPress()方法
     */
    public boolean interceptBackPress() {
        // Only the emoji panel is handled here. The album panel and the keyboard are left to the
        // activity's back handling.
        boolean isInterceptBackPress = false;
        if (mEmotionLayout.isShown()) {
            hideEmotionLayout(false);
            isInterceptBackPress = true;
        }
        return isInterceptBackPress;
    }


    /**
     * 显示表情布局
     */
    private void showEmotionLayout() {
        // Measured before the keyboard is hidden, because afterwards the measurement reads zero.
        // The panel then takes the keyboard's place at the same height. Zero or a negative
        // measurement switches to the stored value.
        int softInputHeight = getSupportSoftInputHeight();
        // Zero and negative results both fall back to the stored height, or to 768 if none has
        // been saved.
        if (softInputHeight <= 0) {
            softInputHeight = sp.getInt(SHARE_PREFERENCE_TAG, 768);
        }
        hideSoftInput();
        Log.e(TAG, "showEmotionLayout: ->" + softInputHeight);
        mEmotionLayout.getLayoutParams().height = softInputHeight;
        mEmotionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing when the panel is already hidden, so the keyboard is shown only if the panel
     * was open.
     */
    public void hidePicLayout(boolean showKeyboard) {
        if (picLayout.isShown()) {
            picLayout.setVisibility(View.GONE);
            if (showKeyboard) {
                showSoftInput();
            }
        }
    }

    /**
     * 隐藏表情
     *
     * @param showKeyboard true:显示键盘，false:不显示键盘
     */
    public void hideEmotionLayout(boolean showKeyboard) {
        // Does nothing when the panel is already hidden, so hideEmotionLayout(true) does not open
        // the keyboard in that case.
        if (mEmotionLayout.isShown()) {
            mEmotionLayout.setVisibility(View.GONE);
            if (showKeyboard) {
                showSoftInput();
            }
        }
    }

    /**
     * 输出内容布局的高度
     */
    private void lockContentHeight() {
        Log.e(TAG, "lockContentHeight: ->" + mContentView.getHeight());
    }

    private void unlockContentHeightDelayed() {
        mEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 200L);
    }

    /**
     * 编辑框获取焦点，并显示软件盘
     */
    private void showSoftInput() {
        // Focus is taken at once, and the keyboard request is posted so it runs on a later pass of
        // the view's message queue, after the current visibility changes.
        mEditText.requestFocus();
        mEditText.post(new Runnable() {
            @Override
            public void run() {
                mInputManager.showSoftInput(mEditText, 0);
            }
        });
    }

    /**
     * 隐藏软件盘
     */
    public void hideSoftInput() {
        // Uses the field's window token, so the EditText must be bound and attached to a window.
        mInputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    /**
     * 是否显示软键盘
     *
     * @return true：显示
     */
    private boolean isSoftInputShown() {
        // Any non-zero measurement counts as shown, including a negative one.
        return getSupportSoftInputHeight() != 0;
    }

    /**
     * 获取软件盘的高度
     *
     * @return 软件盘的高度
     */
    private int getSupportSoftInputHeight() {
        // Example: a root view of 2340 px and a visible frame ending at 1400 px give 940 px, minus
        // any navigation bar height on newer systems.
        Rect r = new Rect();
        /*
         * decorView是window中的最顶层view，可以从window中通过getDecorView获取到decorView。
		 * 通过decorView获取到程序显示的区域，包括标题栏，但不包括状态栏。
		 */
        mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        //获取屏幕的高度
        int screenHeight = mActivity.getWindow().getDecorView().getRootView().getHeight();
        //计算软件盘的高度，计算出来盘的高度可能为零
        int softInputHeight = screenHeight - r.bottom;

        // getSoftButtonsBarHeight relies on getRealMetrics, which needs API 17, and it is called
        // only on API 20 or newer.
        if (Build.VERSION.SDK_INT >= 20) {
            //根据api >= 20版本获取底部的菜单栏(navigationBar)高度，因为这个是影响计算软键盘高度的因素，所以需要去除
            softInputHeight = softInputHeight - getSoftButtonsBarHeight();
        }

        if (softInputHeight < 0) {
            Log.w("EmotionInputDetector", "Warning: value of softInputHeight is below zero!");
        }
        // Only a positive height is saved, so a measurement taken with the keyboard closed never
        // overwrites the stored value. Every caller, including isSoftInputShown, can refresh it as
        // a side effect.
        if (softInputHeight > 0) {
            Log.e(TAG, "getSupportSoftInputHeight: ->" + softInputHeight);
            sp.edit().putInt(SHARE_PREFERENCE_TAG, softInputHeight).apply();
        }
        return softInputHeight;
    }

    /**
     * 底部菜单栏的高度
     *
     * @return
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private int getSoftButtonsBarHeight() {
        // The navigation bar is taken as the real display height minus the usable height, for
        // example 2400 - 2274 = 126 px. If the real height is not larger, the result is 0.
        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        mActivity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        if (realHeight > usableHeight) {
            return realHeight - usableHeight;
        } else {
            return 0;
        }
    }

    /**
     * Closes the keyboard and both panels without asking for the keyboard again, then refreshes
     * the send icon and the strip from the current selection.
     */
    public void hidePanels() {
        hideSoftInput();
        hideEmotionLayout(false);
        hidePicLayout(false);
        updateSendBtn();
    }
}
