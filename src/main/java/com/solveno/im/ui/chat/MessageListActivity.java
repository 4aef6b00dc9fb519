/*
 * Hosts one conversation. The screen is built from the ChatListItem passed in the intent: it loads
 * that chat's messages into a newest-first MessagesListAdapter and sends text, @-mention, voice,
 * image, video, screenshot and call-request messages through MessageCenter. Every outgoing message
 * passes through sendMessage(Message, boolean). That method marks the message as loading, puts it
 * at the top of the list and refreshes the chat-list entry, and the network callbacks later mark
 * it failed or refresh the list. EventBus subscribers drop events whose cid differs from the open
 * chat and feed incoming, withdrawn, gift and remind messages into the same adapter. Header
 * controls change the chat's space mode and burn setting on the server and copy each result into
 * the local FriendModel and ChatListItem. finish() saves the draft and @-list and reports the read
 * position.
 */
package com.solveno.im.ui.chat;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cokus.wavelibrary.utils.SoundFile;
import com.cokus.wavelibrary.view.WaveformView;
import com.google.gson.Gson;
import com.haozhang.lib.AnimatedRecordingView;
import com.solveno.im.AccountUserInfo;
import com.solveno.im.AddFriend;
import com.solveno.im.BaseRequestModel;
import com.solveno.im.BaseResponseModel;
import com.solveno.im.BurnCidRequest;
import com.solveno.im.FreindVo;
import com.solveno.im.FriendModel;
import com.solveno.im.GetAllResponse;
import com.solveno.im.GetFidRequest;
import com.solveno.im.GetFidResponse;
import com.solveno.im.GiftInfoVos;
import com.solveno.im.SolvenoApplication;
import com.solveno.im.R;
import com.solveno.im.RoomUser;
import com.solveno.im.SetMessageReadRequest;
import com.solveno.im.SetMessageStatusRequest;
import com.solveno.im.SpaceModeCode;
import com.solveno.im.Tags;
import com.solveno.im.ThresholdInfoVo;
import com.solveno.im.TransRequest;
import com.solveno.im.TransResponse;
import com.solveno.im.data.APIKt;
import com.solveno.im.data.AddFriendFinishEvent;
import com.solveno.im.data.Close;
import com.solveno.im.data.FileUploader;
import com.solveno.im.data.HTTPCallback;
import com.solveno.im.data.Keys;
import com.solveno.im.data.LoadMoreMessageAgain;
import com.solveno.im.data.MessageWithDraw;
import com.solveno.im.data.NetworkKt;
import com.solveno.im.data.NewMessageComeFromChatList;
import com.solveno.im.data.NewRemindMessageFromChatList;
import com.solveno.im.data.OnCallMessageClickEvent;
import com.solveno.im.data.QuitGroupChatEvent;
import com.solveno.im.data.RefreshChatList;
import com.solveno.im.data.RefreshChatListItemState;
import com.solveno.im.data.ShowTips;
import com.solveno.im.data.UpdateGiftMessage;
import com.solveno.im.data.UpdateGroupChatInfo;
import com.solveno.im.data.UploadType;
import com.solveno.im.data.db.ChatListItem;
import com.solveno.im.data.fixtures.MessagesFixtures;
import com.solveno.im.data.model.Message;
import com.solveno.im.data.model.MessageAT;
import com.solveno.im.data.model.RoomInfo;
import com.solveno.im.data.pipeline.FriendManager;
import com.solveno.im.data.pipeline.ServerMessage;
import com.solveno.im.data.pipeline.UserManager;
import com.solveno.im.getGiftModel;
import com.solveno.im.getTagsByUidModel;
import com.solveno.im.isBusyShowGiftBean;
import com.solveno.im.startChatFromBonusModel;
import com.solveno.im.startChatFromBonusResponse;
import com.solveno.im.ui.chat.holders.CustomIncomingBusyViewHolder;
import com.solveno.im.ui.chat.holders.CustomIncomingEmojiViewHolder;
import com.solveno.im.ui.chat.holders.CustomIncomingGiftViewHolder;
import com.solveno.im.ui.chat.holders.CustomIncomingRemindViewHolder;
import com.solveno.im.ui.chat.holders.CustomIncomingSystemViewHolder;
import com.solveno.im.ui.chat.holders.CustomIncomingTextMessageViewHolder;
import com.solveno.im.ui.chat.holders.CustomIncomingTipsViewHolder;
import com.solveno.im.ui.chat.holders.CustomOutcomingEmojiViewHolder;
import com.solveno.im.ui.chat.holders.CustomOutcomingGiftViewHolder;
import com.solveno.im.ui.chat.holders.CustomOutcomingTextMessageViewHolder;
import com.solveno.im.ui.chat.holders.IncomingCallEndMessageViewHolder;
import com.solveno.im.ui.chat.holders.IncomingCallRequestMessageViewHolder;
import com.solveno.im.ui.chat.holders.IncomingCardMessageViewHolder;
import com.solveno.im.ui.chat.holders.IncomingImagesMessageViewHolder;
import com.solveno.im.ui.chat.holders.IncomingScreenRecordMessageViewHolder;
import com.solveno.im.ui.chat.holders.IncomingScreenShotMessageViewHolder;
import com.solveno.im.ui.chat.holders.IncomingVideoMessageViewHolder;
import com.solveno.im.ui.chat.holders.IncomingVoiceMessageViewHolder;
import com.solveno.im.ui.chat.holders.OutcomingCallEndMessageViewHolder;
import com.solveno.im.ui.chat.holders.OutcomingCallRequestMessageViewHolder;
import com.solveno.im.ui.chat.holders.OutcomingImagesMessageViewHolder;
import com.solveno.im.ui.chat.holders.OutcomingScreenRecordMessageViewHolder;
import com.solveno.im.ui.chat.holders.OutcomingScreenShotMessageViewHolder;
import com.solveno.im.ui.chat.holders.OutcomingVideoMessageViewHolder;
import com.solveno.im.ui.chat.holders.OutcomingVoiceMessageViewHolder;
import com.solveno.im.ui.fragment.ChatEmotionFragment;
import com.solveno.im.ui.fragment.ChatFunctionFragment;
import com.solveno.im.ui.fragment.CommonFragmentPagerAdapter;
import com.solveno.im.ui.friends.FriendDetailActivityV2;
import com.solveno.im.ui.friends.GroupAtSelectFriendsActivity;
import com.solveno.im.ui.friends.GroupChatActivity;
import com.solveno.im.ui.lockscreen.LockScreenSettingActivity;
import com.solveno.im.ui.user.ComplaintActivity;
import com.solveno.im.ui.user.UserCache;
import com.solveno.im.ui.widget.CircleProgressBar;
import com.solveno.im.ui.widget.DialogUtils;
import com.solveno.im.ui.widget.EmotionInputDetector;
import com.solveno.im.ui.widget.ExpandLayout;
import com.solveno.im.ui.widget.HorizontalExpandMenu;
import com.solveno.im.ui.widget.ImageUtils;
import com.solveno.im.ui.widget.NoScrollViewPager;
import com.solveno.im.ui.widget.StringUtils;
import com.solveno.im.ui.widget.VoiceMediaHelper;
import com.solveno.im.ui.widget.emoji.Emojicon;
import com.solveno.im.ui.widget.emoji.Objects;
import com.solveno.im.utils.CTPermissionHelper;
import com.solveno.im.utils.DownVideo;
import com.solveno.im.utils.GsMangerUtils;
import com.solveno.im.utils.GsonUtils;
import com.solveno.im.utils.PermissionHelper;
import com.solveno.im.utils.ScreenShotManager;
import com.solveno.im.utils.ThreadUtils;
import com.solveno.im.utils.ToastUtils;
import com.solveno.im.utils.Utils;
import com.solveno.im.viewaccountdetailModel;
import com.lcw.library.imagepicker.data.MediaFile;
import com.zalteren.recordermanager.data.bean.RecordVideoResultInfo;
import com.zalteren.recordermanager.feature.record.RecorderManagerFactory;
import com.netease.nim.avchatkit.activity.AVChatActivity;
import com.netease.nim.demo.NimApplication;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.orhanobut.hawk.Hawk;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessageStatus;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.wanglu.photoviewerlibrary.MediaContent;
import com.wanglu.photoviewerlibrary.PhotoViewer;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

/**
 * ContentChecker lets the adapter call hasContentFor to choose a custom holder for each message
 * type. The four EmotionInputDetector listeners receive text, picked media, @-text and recorded
 * voice from the input panel built in initWidgets.
 */
public class MessageListActivity extends BaesMessagesActivity implements MessageHolders.ContentChecker<Message>,
        EmotionInputDetector.OnSendTextListener,
        EmotionInputDetector.OnSendImagesListener,
        EmotionInputDetector.OnSendAtTextListener,
        EmotionInputDetector.OnSendVoiceListener {
    /**
     * Page 0 of the input panel's view pager. Its click listener inserts an emoji or removes the
     * last character from the editor.
     */
    private ChatEmotionFragment chatEmotionFragment;
    private ChatFunctionFragment chatFunctionFragment;
    /**
     * The conversation shown. It arrives through the intent and is replaced by fresh copies from
     * the store in onRefreshDisturb and onRefreshChatListItem. Draft, burn, spaceMode, disturb,
     * reward and isopen are written back to it through save().
     */
    private ChatListItem chatListItem;
    /**
     * Set to the message most recently removed with the long-press delete action, after it has
     * been flagged deleteLocal and saved.
     */
    public Message lastDeleteMessage;

    /**
     * The privacy button calls this with 2 and the open button with 1. With no privacy password in
     * the stored account info, the set-privacy dialog is shown and nothing is sent to the server.
     */
    private void changeChatSpaceMode(int spaceMode) {
        // Requires the account info to be stored under USER_CENTER_INFO in Hawk, because
        // getPrivacyPwd is called on the result directly.
        String password = ((AccountUserInfo) Hawk.get(Keys.USER_CENTER_INFO.toString())).getPrivacyPwd();
        if (TextUtils.isEmpty(password)) {
            DialogUtils.INSTANCE.showSetPrivacyDialog(this, null);
        } else {
            // Local state changes only inside the success callback. A failed request only shows a
            // toast, so the FriendModel, the ChatListItem and the labels keep the old mode.
            APIKt.userService().setSpaceMode(new SpaceModeCode(chatListItem.ctype, chatListItem.cid, spaceMode))
                    .compose(NetworkKt.mainCompose())
                    .subscribe(new HTTPCallback(new Function1<Response<BaseRequestModel>, Unit>() {
                        @Override
                        public Unit invoke(Response<BaseRequestModel> response) {
                            // Analytics event for entering or leaving mode 2, tagged with location
                            // 2.
                            if (spaceMode == 2) {
                                GsMangerUtils.onEvent(GsMangerUtils.BTN_INTO_PRIVICY, "location", 2);
                            } else {
                                GsMangerUtils.onEvent(GsMangerUtils.BTN_OUT_PRIVICY, "location", 2);
                            }
                            // The friend record is updated only when it is already stored locally.
                            // A stranger's chat changes only its ChatListItem.
                            FriendModel friendModel = FriendManager.INSTANCE.getFriendFromLocal(chatListItem.friendUid);
                            if (friendModel != null) {
                                friendModel.setSpaceMode(spaceMode);
                                // Entering mode 2 also turns on do-not-disturb for the friend.
                                // Going back to mode 1 leaves disturb as it was.
                                if (spaceMode == 2) {
                                    friendModel.setDisturb(1);
                                }
                                friendModel.save();
                            }
                            chatListItem.spaceMode = spaceMode;
                            // Same rule for the chat item, and the disturb flag in the title bar
                            // is shown at once, without waiting for distubUpdate.
                            if (spaceMode == 2) {
                                chatListItem.disturb = 1;
                                findViewById(R.id.disturbFlag).setVisibility(View.VISIBLE);
                            }
                            chatListItem.save();
                            // expandMenu(400) is the same call the mode button uses to open the
                            // menu, so here it folds the menu after the choice. The two labels
                            // then swap highlight colours to mark the active mode.
                            if (spaceMode == 1) {
                                spacemode_set.expandMenu(400);
                                spacemode_bt.setText("公开");
                                privacy.setTextColor(getResources().getColor(R.color.key_word_black));
                                open.setTextColor(getResources().getColor(R.color.key_word_text));
                            } else {
                                spacemode_set.expandMenu(400);
                                spacemode_bt.setText("隐私");
                                privacy.setTextColor(getResources().getColor(R.color.key_word_text));
                                open.setTextColor(getResources().getColor(R.color.key_word_black));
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
    }

    /**
     * i indexes both itemList and UserCache's burn list, so the two must stay in the same order.
     * For example, tapping the third option view sends getBurnList().get(2) and puts that view's
     * text on message_bt.
     */
    private void changeChatBurn(int i) {
        // The request carries the burn value for this cid and ctype. Nothing local changes until
        // the server accepts it.
        APIKt.userService()
                .setCidBurn(new BurnCidRequest(UserCache.INSTANCE.getBurnList().get(i), chatListItem.cid, chatListItem.ctype))
                .compose(NetworkKt.mainCompose())
                .subscribe(new HTTPCallback(new Function1<Response<BaseRequestModel>, Unit>() {
                    @Override
                    public Unit invoke(Response<BaseRequestModel> response) {
                        // Logs the chosen option's visible text as the saved value, with location
                        // 2.
                        GsMangerUtils.onEvent(GsMangerUtils.BTN_MESSAGE_SAVE, "save", itemList.get(i).getText(), "location", 2);
                        FriendModel friendModel = FriendManager.INSTANCE.getFriendFromLocal(chatListItem.friendUid);
                        if (friendModel != null) {
                            // The burn value is mirrored onto the locally stored friend, if there
                            // is one, and then onto the chat item, so refreshBt reads the same
                            // value on the next open.
                            friendModel.setBurnEnum(UserCache.INSTANCE.getBurnList().get(i));
                            friendModel.save();
                        }
                        chatListItem.burn = UserCache.INSTANCE.getBurnList().get(i);
                        chatListItem.save();

                        message_set.expandMenu(400);
                        message_bt.setText(itemList.get(i).getText());
                        // Marks option i in the highlight colour and all the other options in the
                        // plain colour.
                        setSpacemodeText(i);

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

    /**
     * Called from onCreate only when ctype is 1. If the server reports isBusy == 1, a busy row is
     * added to the list. Errors are ignored, and then no row is shown.
     */
    private void isBusyShowGift() {
        APIKt.userService().isBusyShowGift(new viewaccountdetailModel(chatListItem.friendUid))
                .compose(NetworkKt.mainCompose())
                .subscribe(new HTTPCallback(new Function1<Response<isBusyShowGiftBean>, Unit>() {

                    @Override
                    public Unit invoke(Response<isBusyShowGiftBean> response) {
                        // response.body() is read without a null check, so this relies on the
                        // HTTPCallback success path always delivering a body.
                        if (response.body().isBusy() == 1) {
                            addbusy();
                        }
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
     * Builds a local-only row of type 11217, which initAdapter renders with
     * CustomIncomingBusyViewHolder. It is saved first so that it persists with the chat's
     * messages, then added to the list.
     */
    private void addbusy() {
        Message remindmessage = new Message();
        Message lastMessage = (Message) messagesAdapter.getLastRealMessage();
        remindmessage.messageType = 11216 + 1;
        remindmessage.isOutgoing = false;
        remindmessage.messageStatus = MessageStatus.FINISHED;
        // The remoteId is derived from the newest real message. For example, if that message has
        // remoteId 500 the row gets 510; with no real message it gets 1. The chatId falls back to
        // the chat's cid in the same case.
        remindmessage.remoteId = lastMessage == null ? 0 + 1 : lastMessage.remoteId + 10;
        remindmessage.chatId = lastMessage == null ? chatListItem.cid : lastMessage.getChatId();
        remindmessage.save();

        // updateChatListItem runs before the posted add below, so it reads the adapter's newest
        // real message as it was before this row.
        updateChatListItem();
        // The adapter insertion is deferred through ThreadUtils.post instead of being done inline.
        // addToStart(…, false, false) passes the same flags as the EventBus insertions.
        ThreadUtils.INSTANCE.post(new Runnable() {
            @Override
            public void run() {
                messagesAdapter.addToStart(remindmessage, false, false);
            }
        });

    }

    /**
     * Adds at most one tips row (type 11218, CustomIncomingTipsViewHolder). The loop returns early
     * if a row of that type is already among the adapter's items. Rows not yet paged in are not
     * checked.
     */
    private void addTips() {
        for (int i = 0; i < messagesAdapter.getAllItems().size(); i++) {
            // getAllItems holds wrappers, and only those whose item is an IMessage are checked.
            // Other wrapper items are skipped.
            if (((MessagesListAdapter.Wrapper<?>) messagesAdapter.getAllItems().get(i)).item instanceof IMessage) {
                if (((IMessage) ((MessagesListAdapter.Wrapper<?>) messagesAdapter.getAllItems().get(i)).item).getMessageType() == 11218) {
                    return;
                }
            }
        }

        Message remindmessage = new Message();
        Message lastMessage = (Message) messagesAdapter.getLastRealMessage();
        remindmessage.messageType = 11216 + 2;
        remindmessage.isOutgoing = false;
        remindmessage.messageStatus = MessageStatus.FINISHED;
        // The remoteId follows the same rule as addbusy, newest real remoteId + 10, except that an
        // empty list gives 0 here instead of 1.
        remindmessage.remoteId = lastMessage == null ? 0 : lastMessage.remoteId + 10;
        remindmessage.chatId = lastMessage == null ? chatListItem.cid : lastMessage.getChatId();
        remindmessage.save();

        updateChatListItem();
        ThreadUtils.INSTANCE.post(new Runnable() {
            @Override
            public void run() {
                messagesAdapter.addToStart(remindmessage, false, false);
            }
        });

    }

    /**
     * Compared with the result code, not the request code, in onActivityResult. Such results are
     * passed on to the input detector.
     */
    public static final int CODE_PERSON = 5;
    /**
     * Request code for video recording. onActivityResult matches it together with RESULT_OK.
     */
    public static int RECORD_VIDEO_REQUEST_CODE = 15;
    EditText editText;
    ImageView emotionButton;
    ImageView emotionVoice;
    ImageButton emotionSend;
    RelativeLayout emotionLayout;
    NoScrollViewPager viewpager;
    private CommonFragmentPagerAdapter adapter;
    private ArrayList<Fragment> fragments;
    private EmotionInputDetector mDetector;

    /**
     * Set only when group info has loaded. It stays null for one-to-one chats and until
     * getGroupInfo's callback runs.
     */
    @Nullable
    RoomInfo roomInfo;
    @Nullable
    View loadMoreView;
    /**
     * Stamped with the current time by each sendMessage(Message, boolean) call.
     */
    private long updateChatListItemTime = -1;
    /**
     * Maps a sender uid, as a decimal string, to an avatar URL for the adapter's avatar provider.
     * It is seeded with the room members or the friend, plus the current user. Uids missing from
     * it are fetched and added lazily in displayAvatar.
     */
    private Map<String, String> uidAvatarMap = new HashMap<>();

    /**
     * CLEAR_TOP together with SINGLE_TOP reuses a running instance, which then gets onNewIntent.
     * That method finishes and reopens only when the cid differs.
     */
    public static void open(Context context, ChatListItem chatListItem) {
        Intent intent = new Intent(context, MessageListActivity.class);
        intent.putExtra("chatItem", chatListItem);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // a notification tap opens the chat from the receiver's context, outside any task
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // The slide-in transition can only be overridden from an Activity, so it is skipped for
        // other contexts.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.anim_window_fade);
        }
    }

    /**
     * Same as the two-argument form, but prefills the editor with input in onCreate. It adds no
     * FLAG_ACTIVITY_NEW_TASK, so the context passed should be an Activity.
     */
    public static void open(Context context, ChatListItem chatListItem, String input) {
        Intent intent = new Intent(context, MessageListActivity.class);
        intent.putExtra("chatItem", chatListItem);
        intent.putExtra("input", input);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.anim_window_fade);
        }
    }

    /**
     * The say extra makes onCreate send a fixed greeting text 1000 ms after the screen is built.
     */
    public static void open(Context context, ChatListItem chatListItem, Boolean say) {
        Intent intent = new Intent(context, MessageListActivity.class);
        intent.putExtra("chatItem", chatListItem);
        intent.putExtra("say", say);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.anim_window_fade);
        }
    }

    View chatVoice;

    View chatVideo;
    View add;

    /**
     * Must run first in onCreate: initWidgets, initAdapter, refreshBt and the listeners in
     * onCreate all dereference these fields.
     */
    private void findViewByIds() {
        emotionVoice = findViewById(R.id.emotion_voice);
        editText = findViewById(R.id.edit_text);
        emotionButton = findViewById(R.id.emotion_button);
        emotionSend = findViewById(R.id.emotion_send);
        emotionLayout = findViewById(R.id.emotion_layout);
        // The pager id comes from another module's R class, not the app's.
        viewpager = findViewById(com.netease.nim.demo.R.id.viewpager);
        loadMoreView = findViewById(R.id.loadMoreMessage);
        chatAvatar = (ImageView) findViewById(R.id.chatAvatar);
        chatAvatar2 = (ImageView) findViewById(R.id.chatAvatar2);
        chatAvatar3 = (ImageView) findViewById(R.id.chatAvatar3);
        chatAvatar4 = (ImageView) findViewById(R.id.chatAvatar4);
        groupCount = (TextView) findViewById(R.id.group_count);
        spacemode_bt = (TextView) findViewById(R.id.spacemode_bt);
        privacy = (TextView) findViewById(R.id.privacy);
        open = (TextView) findViewById(R.id.open);
        spacemode_set = (HorizontalExpandMenu) findViewById(R.id.spacemode_set);
        message_set = (HorizontalExpandMenu) findViewById(R.id.message_set);
        message_bt = (TextView) findViewById(R.id.message_bt);
        set = (TextView) findViewById(R.id.set);
        spacemode_tv = (TextView) findViewById(R.id.spacemode_tv);
        message_tv = (TextView) findViewById(R.id.message_tv);
        spacemode_rl = (RelativeLayout) findViewById(R.id.spacemode_rl);
        message_rl = (RelativeLayout) findViewById(R.id.message_rl);
        pricacy_message = (RelativeLayout) findViewById(R.id.pricacy_message);

        // The nine burn option views are added in this order, indices 0 to 8. changeChatBurn and
        // setSpacemodeText rely on these positions matching the burn list.
        itemList.add((TextView) findViewById(R.id.item1));
        itemList.add((TextView) findViewById(R.id.item2));
        itemList.add((TextView) findViewById(R.id.item3));
        itemList.add((TextView) findViewById(R.id.item4));
        itemList.add((TextView) findViewById(R.id.item5));
        itemList.add((TextView) findViewById(R.id.item6));
        itemList.add((TextView) findViewById(R.id.item7));
        itemList.add((TextView) findViewById(R.id.item8));
        itemList.add((TextView) findViewById(R.id.useUserCenter));
        // Each menu gets one expandMenu(400) call here, the same call the buttons use to open and
        // fold it, and is given its top view.
        spacemode_set.expandMenu(400);
        spacemode_set.setTopView(spacemode_tv);
        message_set.expandMenu(400);
        message_set.setTopView(message_tv);

        close = findViewById(R.id.close);
        close2 = findViewById(R.id.close2);
        gift_img = findViewById(R.id.gift_img);
        gift_text = findViewById(R.id.gift_text);
        gift_ts = findViewById(R.id.gift_ts);
        close_text = findViewById(R.id.close_text);
        cancel = findViewById(R.id.cancel);
        ok = findViewById(R.id.ok);
        progress_bar = findViewById(R.id.progress_bar);
        progress_bar2 = findViewById(R.id.progress_bar2);
        progress_number = findViewById(R.id.progress_number);
        progress_number2 = findViewById(R.id.progress_number2);
        mExpandLayout = findViewById(R.id.expandLayout);
        mExpandLayout2 = findViewById(R.id.expandLayout2);
        ts = findViewById(R.id.ts);
        reward = findViewById(R.id.reward);
        bt_ll = findViewById(R.id.bt_ll);
        pro_ll = findViewById(R.id.pro_ll);
        tag = findViewById(R.id.tag);
        doing = findViewById(R.id.doing);
        doing2 = findViewById(R.id.doing2);
        jvbao = findViewById(R.id.jvbao);
        gift = (ImageButton) findViewById(R.id.gift);

    }

    private TextView spacemode_bt, privacy, open;
    private TextView message_bt;
    private TextView set;
    private TextView tag;
    private ImageView close, close2;

    private ExpandLayout mExpandLayout;
    private ExpandLayout mExpandLayout2;
    private HorizontalExpandMenu spacemode_set;
    private HorizontalExpandMenu message_set;
    private TextView spacemode_tv;
    private TextView message_tv;
    private RelativeLayout spacemode_rl;
    private RelativeLayout message_rl;
    private RelativeLayout pricacy_message;
    private TextView groupCount;
    /**
     * Burn option views, in the same order as UserCache's burn list (see findViewByIds).
     */
    private ArrayList<TextView> itemList = new ArrayList<TextView>();
    private ImageView chatAvatar;
    private ImageView chatAvatar2;
    private ImageView chatAvatar3;
    private ImageView chatAvatar4;
    /**
     * True while the two settings rows are raised. The set button toggles it, and taps on the list
     * or outside it fold the rows and clear it.
     */
    private Boolean ishowset = false;
    /**
     * Slide distances in dp: the space-mode row moves 90 dp and the burn row 45 dp, so when raised
     * the rows sit at different heights.
     */
    private int spacemode_move = 90;
    private int message_move = 45;
    private LinearLayout reward;
    private LinearLayout ts;
    private LinearLayout bt_ll;
    private LinearLayout pro_ll;
    private ImageView gift_img;
    private TextView gift_text;
    private TextView gift_ts;
    private TextView close_text;
    private TextView cancel;
    private TextView ok;
    private TextView doing, doing2;
    private TextView jvbao;
    private TextView progress_number;
    private TextView progress_number2;
    private CircleProgressBar progress_bar;
    private CircleProgressBar progress_bar2;
    ImageView gift;

    /**
     * The two static chats have no privacy/burn controls, so the whole panel is hidden. For other
     * chats the stored burn value becomes an index via getBurnIndexReal, which picks both the
     * highlighted option and the button text from getBurnListDesc2.
     */
    private void refreshBt() {
        if (chatListItem.cid == ChatListItem.STATIC_CID || chatListItem.cid == ChatListItem.STATIC_CID_SYSTEM) {
            pricacy_message.setVisibility(View.GONE);
        } else {
            setSpacemodeText(MessageCenter.INSTANCE.getBurnIndexReal(chatListItem.burn));
            message_bt.setText(UserCache.INSTANCE.getBurnListDesc2().get(MessageCenter.INSTANCE.getBurnIndexReal(chatListItem.burn)));
            // spaceMode 1 shows the public label with the open option highlighted. Any other value
            // shows the privacy label with the privacy option highlighted.
            if (chatListItem.spaceMode == 1) {
                spacemode_bt.setText("公共");
                privacy.setTextColor(getResources().getColor(R.color.key_word_black));
                open.setTextColor(getResources().getColor(R.color.key_word_text));
            } else {
                spacemode_bt.setText("隐私");
                privacy.setTextColor(getResources().getColor(R.color.key_word_text));
                open.setTextColor(getResources().getColor(R.color.key_word_black));
            }
        }
    }


    /**
     * Highlights only itemList[index] and gives every other option the plain colour. For example,
     * index 2 colours item3 and leaves the other eight plain. An index outside 0 to 8 leaves all
     * nine plain.
     */
    private void setSpacemodeText(int index) {
        for (int i = 0; i < itemList.size(); i++) {
            if (index == i) {
                itemList.get(i).setTextColor(getResources().getColor(R.color.key_word_text));
            } else {
                itemList.get(i).setTextColor(getResources().getColor(R.color.key_word_black));
            }
        }
    }

    /**
     * These click handlers can be replaced later: setupUserUI installs toast-only handlers when
     * the chat partner is not a friend. onCreate runs this before updateFriendModel.
     */
    private void initVoiceAndVideo() {

        chatVoice = findViewById(R.id.chatVoice);
        chatVideo = findViewById(R.id.chatVideo);
        add = findViewById(R.id.add);
        chatVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Vibrates for touch feedback before the call flow, which may still stop at the
                // overlay or permission checks.
                SolvenoApplication.getContext().vibrate();
                startNIMLogin(false);
            }
        });
        chatVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SolvenoApplication.getContext().vibrate();
                startNIMLogin(true);
            }
        });
    }

    private MessagesList messagesList;

    /**
     * Static so that other screens can start a call with the same checks. On API 23+ the call
     * screen needs the draw-over-apps permission, so without it the user is sent to that settings
     * page and the call is dropped. needFinish false is treated as a call already running. Only a
     * result of 1 from PermissionHelper.picture goes on to startvideo.
     */
    public static void startNimGlobal(final Activity activity, final boolean isVideo, final FriendModel friendModel, final long cid) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(activity)) {
                new AlertDialog.Builder(activity)
                        .setMessage("当前未获取悬浮窗权限")
                        .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Opens the overlay-permission page for this package, with request
                                // code 0. The call is not retried when the user comes back.
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
                                activity.startActivityForResult(intent, 0);
                                dialogInterface.dismiss();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .show();
                return;
            }
        }
        if (!AVChatActivity.needFinish) {
            ToastUtils.showLongTast("正在通话中，无法进行音视频通话");
            return;
        }
        PermissionHelper.INSTANCE.picture(activity, new Function1<Integer, Unit>() {
            @Override
            public Unit invoke(Integer integer) {
                if (integer == 1) {
                    startvideo(activity, isVideo, friendModel, cid);
                }
                return null;
            }
        });
    }

    /**
     * Writes AVChatActivity.cid before logging in, so the call screen knows which chat it belongs
     * to. After a successful login it starts the call and sends a call-request message. On failure
     * it hides the loading dialog and shows the error code. friendModel must be non-null, because
     * getId and getUIName are called on it.
     */
    private static void startvideo(Activity activity, boolean isVideo, FriendModel friendModel, long cid) {
        DialogUtils.INSTANCE.showLoading(activity, false);
        AVChatActivity.cid = cid;
        SolvenoApplication.startNIMLogin(new NimApplication.NIMCallback() {
            @Override
            public void onSuccess(LoginInfo o, LoginInfo o2) {
                DialogUtils.INSTANCE.hideLoading();
                NimApplication.startAudioVideoCall(activity, friendModel.getId() + "", friendModel.getUIName(), isVideo);
                final Message message = MessageCenter.INSTANCE.createCallRequestMessage(cid, friendModel, isVideo);
                MessageCenter.INSTANCE.sendMessage(message, new Function1<Exception, Unit>() {
                    @Override
                    public Unit invoke(Exception e) {
                        // A failed send is only flagged FAIL and saved. No adapter is refreshed
                        // here, since this method is static and has no list.
                        message.messageStatus = MessageStatus.FAIL;
                        message.save();
                        return null;
                    }
                }, new Function1<Message, Unit>() {
                    @Override
                    public Unit invoke(Message message) {
                        return null;
                    }
                });
            }

            @Override
            public void onFailed(int i) {
                DialogUtils.INSTANCE.hideLoading();
                ToastUtils.showTast("请求失败：" + i);
            }
        });
    }

    /**
     * Looks up the friend by the chat's friendUid and passes this chat's cid as the call's chat.
     */
    public void startNIMLogin(final boolean isVideo) {
        startNimGlobal(this, isVideo, MessageCenter.INSTANCE.findFriendModel(chatListItem.friendUid), chatListItem.cid);
    }

    /**
     * Runs on every onCreate. The link message is saved to the store but not added to the adapter
     * here, so it appears only if the following loadMessage returns it.
     */
    public void createLocalSystemMessage() {
        MessageCenter.INSTANCE.createSystemLinkMessage("http://www.chatapp.example/appintroduce.html", "欢迎使用聊无影，点击查看详情").save();
    }


    /**
     * Records every room member's uid and image, then the current user, so the user's own cached
     * avatar wins over the room's copy.
     */
    private void fillUIDImageMapGroup(RoomInfo roomInfo) {
        for (RoomUser user : roomInfo.users.users) {
            uidAvatarMap.put(user.getUid() + "", user.getImage());
        }
        uidAvatarMap.put(UserCache.INSTANCE.getUserId() + "", UserCache.INSTANCE.getUserAvatar());
    }

    /**
     * Uses the locally stored friend if there is one. Otherwise the avatar is fetched from the
     * server and added when the reply arrives, and fetch errors are ignored. The current user's
     * avatar is added straight away either way.
     */
    private void fillUIDImageMap() {
        FriendModel friendModel = MessageCenter.INSTANCE.findFriendModel(chatListItem.friendUid);
        if (friendModel != null) {
            uidAvatarMap.put(friendModel.getId() + "", friendModel.getHeadImg());
        } else {
            FriendManager.INSTANCE.getUserInfoFromServer(chatListItem.friendUid, new Function1<FriendModel, Unit>() {
                @Override
                public Unit invoke(FriendModel friendModel) {
                    uidAvatarMap.put(friendModel.getId() + "", friendModel.getHeadImg());
                    return null;
                }
            }, new Function1<Throwable, Unit>() {
                @Override
                public Unit invoke(Throwable throwable) {
                    return null;
                }
            });
        }
        uidAvatarMap.put(UserCache.INSTANCE.getUserId() + "", UserCache.INSTANCE.getUserAvatar());
    }

    /**
     * The setup order matters: the views are bound before the widgets, the adapter is built before
     * loadMessage, which fills it, and the listeners are attached before refreshBt paints the
     * header.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the null check below. onDestroy unregisters on every path, including
        // the early finish.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_custom_media_messages);
        // Created before any early return. The finish() override returns before touching it when
        // views were never bound, because editText is still null then.
        screenShotManager = ScreenShotManager.newInstance(this);
        // Without a chat item the screen cannot run, so it closes at once.
        chatListItem = (ChatListItem) getIntent().getSerializableExtra("chatItem");
        if (chatListItem == null) {
            finish();
            return;
        }

        if (chatListItem.cid == ChatListItem.STATIC_CID) {
            GsMangerUtils.onEvent(GsMangerUtils.BTN_CHAT_LIAOWUYING);
        }

        findViewByIds();
        initWidgets();
        initAdapter();
        initVoiceAndVideo();
        createLocalSystemMessage();

        // Both callbacks add a batch of messages at the start of the list and update the chat-list
        // entry. The second callback ignores an empty batch, the first does not. The third
        // addToStart flag is false only for system chats.
        MessageCenter.INSTANCE.loadMessage(chatListItem, new Function1<List<? extends Message>, Unit>() {
            @Override
            public Unit invoke(List<? extends Message> messages) {
                messagesAdapter.addToStart((List<Message>) messages, false, !chatListItem.checkIsSystemChat());
                updateChatListItem();
                return null;

            }
        }, new Function1<List<? extends Message>, Unit>() {
            @Override
            public Unit invoke(List<? extends Message> messages) {

                if (messages.isEmpty()) {
                    return null;
                }
                messagesAdapter.addToStart((List<Message>) messages, false, !chatListItem.checkIsSystemChat());
                updateChatListItem();
                return null;
            }
        });

        // Sets edge-tracking flag value 2 and an edge size equal to the full screen width, so a
        // swipe-back gesture can start anywhere across the width.
        getSwipeBackLayout().setEdgeTrackingEnabled(1 << 1);
        getSwipeBackLayout().setEdgeSize(getResources().getDisplayMetrics().widthPixels);
        getSwipeBackLayout().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Any touch on the swipe layout closes the emotion and function panels. Returning
                // false leaves the touch to the swipe handling.
                mDetector.hidePanels();
                return false;
            }
        });

        // Gifts are disabled in groups. The header is then filled from group info; otherwise it is
        // filled from the friend record.
        if (chatListItem.isGroupChat()) {
            gift.setImageResource(R.drawable.ic_gift_gray);
            gift.setEnabled(false);
            updateGroupChatUI();
        } else {
            gift.setImageResource(R.drawable.ic_gift2);
            gift.setEnabled(true);
            updateFriendModel();
        }
        if (chatListItem.ctype == 1) {
            isBusyShowGift();
        }
        // System chats are read-only, so the whole input bar is hidden.
        if (chatListItem.checkIsSystemChat()) {
            findViewById(R.id.input).setVisibility(View.GONE);
        }

        // Must run before the first long press, because it changes the item layout used by every
        // popup menu.
        updatePopUpMenuItemLayout();
        // The greeting is delayed 1000 ms so that it runs after the loads and layout started
        // above.
        if (getIntent().getBooleanExtra("say", false)) {
            ThreadUtils.INSTANCE.post(new Runnable() {
                @Override
                public void run() {
                    sendText("hi，我想认识你~");
                }
            }, 1000);
        }
        if (getIntent().getStringExtra("input") != null) {
            editText.setText(getIntent().getStringExtra("input"));
        }


        // Only one option menu is open at a time: opening the space-mode menu folds the burn menu
        // if it is showing, and the next listener does the reverse.
        spacemode_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spacemode_set.setVisibility(View.VISIBLE);
                spacemode_set.expandMenu(400);
                if (message_set.getShow()) {
                    message_set.expandMenu(400);
                }
            }
        });
        message_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                message_set.setVisibility(View.VISIBLE);
                message_set.expandMenu(400);
                if (spacemode_set.getShow()) {
                    spacemode_set.expandMenu(400);
                }
            }
        });


        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Choosing the mode that is already active sends no request.
                if (chatListItem.spaceMode == 2) {
                    return;
                }
                changeChatSpaceMode(2);
            }
        });

        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (chatListItem.spaceMode == 1) {
                    return;
                }
                changeChatSpaceMode(1);
            }
        });
        for (int i = 0; i < itemList.size(); i++) {
            // A final copy of i is kept so that each listener passes its own option index to
            // changeChatBurn.
            final int finalI = i;
            itemList.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeChatBurn(finalI);
                }
            });
        }


        // The first press slides both rows up by negative dp offsets. The second press hides any
        // open option menu and slides the rows back down by the same amounts, which cancels the
        // margin change (see upAnimation).
        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ishowset) {
                    upAnimation(spacemode_rl, -Utils.dp2px(spacemode_move));
                    upAnimation(message_rl, -Utils.dp2px(message_move));
                    ishowset = true;
                } else {
                    if (spacemode_set.getVisibility() == View.VISIBLE) {
                        spacemode_set.setVisibility(View.GONE);
                        spacemode_set.expandMenu(400);
                    }
                    if (message_set.getVisibility() == View.VISIBLE) {
                        message_set.setVisibility(View.GONE);
                        message_set.expandMenu(400);
                    }
                    downAnimation(spacemode_rl, Utils.dp2px(spacemode_move));
                    downAnimation(message_rl, Utils.dp2px(message_move));
                    ishowset = false;
                }
            }
        });

        // Painted after the listeners are attached. The screenshot observer starts last, once
        // chatListItem is known.
        refreshBt();
        startScreenShotObserver();
    }

    private View listOutView;

    /**
     * Turns the settings button, both option buttons, the list and the outside area off during an
     * animation, so a tap cannot start a second, overlapping slide.
     */
    private void changeClick(boolean isClick) {
        set.setEnabled(isClick);
        spacemode_bt.setClickable(isClick);
        message_bt.setClickable(isClick);
        messagesList.setClickable(isClick);
        listOutView.setClickable(isClick);
    }

    /**
     * When the animation ends, the visual offset becomes a real layout change: clearAnimation
     * drops the fill-after frame and the bottom margin is reduced by f. For an upward move f is
     * negative, so the margin grows. For example, with f = -270 px the margin goes from 0 to 270.
     */
    private void upAnimation(final View v, final float f) {
        final TranslateAnimation animation = new TranslateAnimation(0f, 0f, 0f, f);
        animation.setDuration(400);
        animation.setFillAfter(true);
        animation.setRepeatCount(0);
        animation.setRepeatMode(Animation.REVERSE);
        v.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The row is made visible as the slide starts.
                v.setVisibility(View.VISIBLE);
                changeClick(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.clearAnimation();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                layoutParams.bottomMargin -= (int) f;
                v.setLayoutParams(layoutParams);
                changeClick(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * The counterpart of upAnimation: a positive f lowers the bottom margin by the same amount.
     * For example, 270 px brings a margin of 270 back to 0. The row's visibility is left
     * unchanged.
     */
    private void downAnimation(final View v, final float f) {
        TranslateAnimation animation = new TranslateAnimation(0f, 0f, 0f, f);
        animation.setDuration(400);
        animation.setFillAfter(true);
        animation.setRepeatCount(0);
        animation.setRepeatMode(Animation.REVERSE);
        v.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                changeClick(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.clearAnimation();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                layoutParams.bottomMargin -= (int) f;
                v.setLayoutParams(layoutParams);
                changeClick(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    /**
     * Runs on the main thread. Events for other chats and call-request messages are ignored.
     * EventBus routes by parameter type, so this overload and the MessageWithDraw one below are
     * separate subscribers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewMessagesCome(final NewMessageComeFromChatList newMessageComeEvent) {
        if (chatListItem.cid != newMessageComeEvent.getMessage().chatId) {
            return;
        }
        if (newMessageComeEvent.getServerMessage().getProto() == ServerMessage.Companion.getMESSAGE_PROTO_CALL_REQUEST()) {
            return;
        }
        // The stored account info supplies the current user's id, so the user's own messages
        // arriving from the server play no chime.
        AccountUserInfo userCenterInfo = (AccountUserInfo) Hawk.get(Keys.USER_CENTER_INFO.toString());

        if (chatListItem.cid == newMessageComeEvent.getMessage().chatId
                && newMessageComeEvent.getServerMessage().getFromUid() != userCenterInfo.getId()
                && chatListItem.disturb != 1) {
            // A chime plays only for another member's message and only when this chat's disturb is
            // not 1. releaseWhenDone frees the player once the sound ends.
            MediaPlayer mp = MediaPlayer.create(getBaseContext(), R.raw.chime2);
            releaseWhenDone(mp);
            mp.start();
        }
        updateChatListItem();

        ThreadUtils.INSTANCE.post(new Runnable() {
            @Override
            public void run() {
                messagesAdapter.addToStart(newMessageComeEvent.getMessage(), false, false);
                // Checks for the literal "null" because initTop stores Gson output, and Gson
                // writes a null friend object as that string. The banner is fetched again only
                // while a threshold is shown (needShow 1) and still at status 0, so its progress
                // counts can change with the new message.
                if (!TextUtils.isEmpty(chatListItem.reward) && !"null".equals(chatListItem.reward)) {
                    FreindVo localReward = GsonUtils.INSTANCE.getGson().fromJson(chatListItem.reward, FreindVo.class);
                    if (localReward.getThresholdInfoVo() != null && localReward.getNeedShowThresholdInfo() == 1 && localReward.getThresholdInfoVo().getThresholdStatus() == 0) {
                        initTop();
                    }
                }
            }
        });
    }

    /**
     * Like onNewMessagesCome, but it plays no chime and does not check the reward banner.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemindMessage(final NewRemindMessageFromChatList newMessageComeEvent) {
        if (chatListItem.cid != newMessageComeEvent.getMessage().chatId) {
            return;
        }
        updateChatListItem();
        ThreadUtils.INSTANCE.post(new Runnable() {
            @Override
            public void run() {
                messagesAdapter.addToStart(newMessageComeEvent.getMessage(), false, false);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewMessagesCome(final MessageWithDraw draw) {
        // The event carries the cid as a string. It must parse as a long, otherwise parseLong
        // throws inside this subscriber.
        if (chatListItem.cid != Long.parseLong(draw.getCid())) {
            return;
        }
        messagesAdapter.delete(draw.getMessage());
    }

    // Queued: a gift row posts this while the list binds it, when the list may not be told of changes.
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onGiftMessagesCome(final UpdateGiftMessage message) {
        if (chatListItem.cid != message.getMessage().chatId) {
            return;
        }
        // Replaces the existing row for this message instead of adding a new one.
        messagesAdapter.update(message.getMessage());
    }

    /**
     * Lets another component ask for the next page of older messages in this chat, through the
     * same guards as scroll-triggered paging.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadMoreEvent(LoadMoreMessageAgain again) {
        if (chatListItem.cid != again.getCid()) {
            return;
        }
        onLoadMore();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuitGroupChat(QuitGroupChatEvent event) {
        if (chatListItem.cid != event.getRid()) {
            return;
        }
        // Leaving the group this screen shows closes the screen.
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallClickEvent(OnCallMessageClickEvent event) {
        if (chatListItem.cid != event.getCid()) {
            return;
        }
        startNIMLogin(event.isVideo());
    }


    /**
     * distubUpdate runs on the item held before the reload, and refreshBt then paints from the
     * item reloaded by friendUid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshDisturb(RefreshChatList list) {
        distubUpdate();
        chatListItem = FriendManager.INSTANCE.findChatListItemByFriendId(chatListItem.friendUid);
        refreshBt();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshChatListItem(RefreshChatListItemState state) {
        // Reloads the chat item from MessageCenter by cid, so later reads see stored changes.
        // Nothing is repainted here.
        chatListItem = MessageCenter.INSTANCE.findChatListItem(chatListItem.cid);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void close(Close close) {
        // Closes the screen after a 300 ms delay, not at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 300);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showtip(ShowTips tips) {
        addTips();
    }


    /**
     * True while a page of older messages is being fetched, so repeated load-more triggers do not
     * overlap. It is cleared in loadMoreMessage's callback.
     */
    private boolean isLoading = false;
    /**
     * When true, tapping the header avatar does not open the friend's detail page. initWidgets
     * sets it for anonymous chats, and initGifTop sets it from the threshold lock.
     */
    private boolean lock = false;

    @Override
    public void onLoadMore() {
        if (isLoading) {
            return;
        }
        // Paging starts from the oldest loaded real message. It stops if the list is empty or that
        // message has no positive remoteId; the local busy and tips rows get small or zero ids.
        Message lastMessage = (Message) messagesAdapter.getLastRealMessage();
        if (lastMessage == null || lastMessage.remoteId <= 0) {
            return;
        }
        isLoading = true;
        MessageCenter.INSTANCE.loadMoreMessage(chatListItem.cid, chatListItem.ctype, lastMessage.remoteId,
                new Function1<List<? extends Message>, Unit>() {
                    @Override
                    public Unit invoke(List<? extends Message> messages) {
                        // The list is newest-first, so older history is appended with addToEnd
                        // after the rows already loaded.
                        messagesAdapter.addToEnd((List<Message>) messages, false);
                        isLoading = false;
                        return null;
                    }
                });
    }

    /**
     * Groups have no voice or video calls, so those buttons are hidden before the group info
     * request. If no info comes back, the screen shows a toast and closes.
     */
    private void updateGroupChatUI() {
        chatVideo.setVisibility(View.GONE);
        chatVoice.setVisibility(View.GONE);

        GroupManager.INSTANCE.getGroupInfo(chatListItem.cid, new Function1<RoomInfo, Unit>() {
            @Override
            public Unit invoke(RoomInfo roomInfo) {
                if (roomInfo == null) {
                    ToastUtils.showTast("获取群信息失败");
                    finish();
                    return null;
                }
                MessageListActivity.this.roomInfo = roomInfo;
                fillUIDImageMapGroup(roomInfo);
                groupCount.setText(roomInfo.count + "");
                ((TextView) findViewById(R.id.chatUserName)).setText(StringUtils.getSubString(roomInfo.name + ""));
                // The header shows up to four member images. For example, with two images
                // chatAvatar and chatAvatar2 are filled and the other two stay hidden. A fifth
                // image or more is ignored.
                chatAvatar2.setVisibility(View.GONE);
                chatAvatar3.setVisibility(View.GONE);
                chatAvatar4.setVisibility(View.GONE);
                for (int i = 0; i < roomInfo.images.images.size(); i++) {
                    if (i == 0) {
                        ImageUtils.INSTANCE.circle(MessageListActivity.this, roomInfo.images.images.get(i), 1, Color.parseColor("#ffffff"), chatAvatar);
                        chatAvatar.setVisibility(View.VISIBLE);
                    } else if (i == 1) {
                        ImageUtils.INSTANCE.circle(MessageListActivity.this, roomInfo.images.images.get(1), 1, Color.parseColor("#ffffff"), chatAvatar2);
                        chatAvatar2.setVisibility(View.VISIBLE);
                    } else if (i == 2) {
                        ImageUtils.INSTANCE.circle(MessageListActivity.this, roomInfo.images.images.get(2), 1, Color.parseColor("#ffffff"), chatAvatar3);
                        chatAvatar3.setVisibility(View.VISIBLE);
                    } else if (i == 3) {
                        ImageUtils.INSTANCE.circle(MessageListActivity.this, roomInfo.images.images.get(3), 1, Color.parseColor("#ffffff"), chatAvatar4);
                        chatAvatar4.setVisibility(View.VISIBLE);
                    }
                }
                findViewById(R.id.chatAvatarGroup).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GroupChatActivity.Companion.startFrom(MessageListActivity.this, chatListItem);
                    }
                });
                // Rebinds every row so that group messages pick up the avatars just added to
                // uidAvatarMap.
                messagesAdapter.notifyDataSetChanged();
                return null;
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupChatInfoUpdate(UpdateGroupChatInfo info) {
        updateGroupChatUI();
    }


    /**
     * Paints the header from local data first, then refreshes it from the server. Group-only views
     * (extra avatars, member count) are hidden for one-to-one chats.
     */
    private void updateFriendModel() {
        fillUIDImageMap();
        setupUserUI(MessageCenter.INSTANCE.findFriendModel(chatListItem.friendUid));
        chatAvatar2.setVisibility(View.GONE);
        chatAvatar3.setVisibility(View.GONE);
        chatAvatar4.setVisibility(View.GONE);
        groupCount.setVisibility(View.GONE);


        FriendManager.INSTANCE.getUserInfoFromServer(chatListItem.friendUid, new Function1<FriendModel, Unit>() {
            @Override
            public Unit invoke(final FriendModel friendModelOut) {
                // Fields kept only locally (note nickname, fid, ship, disturb, birthday, burn,
                // state, spaceMode) are copied onto the server copy before it is saved, so the
                // refresh does not wipe them. With no local record, the burn value comes from the
                // chat item.
                FriendModel loalFM = MessageCenter.INSTANCE.findFriendModel(chatListItem.friendUid);
                if (loalFM != null) {
                    friendModelOut.setNoteNick(loalFM.getNoteNick());
                    friendModelOut.setFid(loalFM.getFid());
                    friendModelOut.setShip(loalFM.getShip());
                    friendModelOut.setDisturb(loalFM.getDisturb());
                    friendModelOut.setBirthday(loalFM.getBirthday());
                    friendModelOut.setBurnEnum(loalFM.getBurnEnum());
                    friendModelOut.setState(loalFM.getState());
                    friendModelOut.setSpaceMode(loalFM.getSpaceMode());
                } else {
                    friendModelOut.setBurnEnum(chatListItem.burn);
                }
                friendModelOut.save();
                // The UI update is posted through ThreadUtils instead of being made directly in
                // this callback.
                ThreadUtils.INSTANCE.post(new Runnable() {
                    @Override
                    public void run() {
                        setupUserUI(friendModelOut);
                    }
                });
                return null;
            }
        }, new Function1<Throwable, Unit>() {
            @Override
            public Unit invoke(Throwable throwable) {
                return null;
            }
        });
    }

    private void setupUserUI(final FriendModel friendModel) {
        // A late server reply can arrive after the screen has closed, so painting is skipped then.
        if (isDestroyed() || isFinishing()) {
            return;
        }
        boolean isMyFriend = false;
        // With no friend record the title falls back to the numeric friendUid and the avatar click
        // is not set up. isMyFriend stays false, so the stranger controls below apply.
        if (friendModel == null) {
            ((TextView) findViewById(R.id.chatUserName)).setText(chatListItem.friendUid + "");
        } else {
            ImageUtils.INSTANCE.circle(this, friendModel.getHeadImg(), (ImageView) findViewById(R.id.chatAvatar));
            ((TextView) findViewById(R.id.chatUserName)).setText(friendModel.getUIName());
            findViewById(R.id.chatAvatarGroup).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // While locked (anonymous or threshold-locked chats) the avatar does not open
                    // the friend's detail page.
                    if (lock) {
                        return;
                    }
                    FriendDetailActivityV2.Companion.startFrom(MessageListActivity.this, friendModel, false);
                }
            });
            isMyFriend = FriendManager.INSTANCE.isMyAllFriend(friendModel.getId());
        }
        // Call buttons are visible except in system chats. The stranger branch below hides the
        // voice button again.
        chatVideo.setVisibility(!chatListItem.checkIsSystemChat() ? View.VISIBLE : View.GONE);
        chatVoice.setVisibility(!chatListItem.checkIsSystemChat() ? View.VISIBLE : View.GONE);
        // For a non-friend, both call buttons get toast-only handlers in place of those from
        // initVoiceAndVideo, and the add-friend button appears.
        if (!isMyFriend) {
            chatVoice.setVisibility(View.GONE);
            add.setVisibility(View.VISIBLE);
            chatVoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.showLongTast("陌生人暂不支持语音通话");
                }
            });
            chatVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.showLongTast("陌生人暂不支持视频通话");
                }
            });
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SolvenoApplication.getContext().vibrate();
                    DialogUtils.INSTANCE.showLoading(MessageListActivity.this, false);
                    // Sends the friend request with the friend's id, or with the raw friendUid
                    // when there is no record. On success, AddFriendFinishEvent is posted so other
                    // screens can react.
                    APIKt.userService().addFriends(new AddFriend(friendModel != null ? friendModel.getId() : chatListItem.friendUid, 2))
                            .compose(NetworkKt.mainCompose())
                            .subscribe(new HTTPCallback(new Function1<Response<BaseResponseModel>, Unit>() {
                                @Override
                                public Unit invoke(Response<BaseResponseModel> baseResponseModelResponse) {
                                    DialogUtils.INSTANCE.hideLoading();
                                    ToastUtils.showTast("发送好友请求成功");
                                    EventBus.getDefault().post(new AddFriendFinishEvent());
                                    return null;
                                }
                            }, new Function1<Throwable, Unit>() {
                                @Override
                                public Unit invoke(Throwable throwable) {
                                    DialogUtils.INSTANCE.hideLoading();
                                    ToastUtils.showTast("发送好友请求失败：" + throwable.getMessage());
                                    return null;
                                }
                            }));
                }
            });
        }


    }

    /**
     * Updates the chat-list entry from the newest message shown.
     */
    private void updateChatListItem() {
        // 系统消息不更新
        if (!chatListItem.checkIsSystemChat()) {
            Message first = getLastMessage();
            MessageCenter.INSTANCE.updateChatListItemByMessage(chatListItem, first);
        }
    }

    /**
     * The adapter is newest-first, so its first real message is the latest one. It returns null
     * until initAdapter has created the adapter.
     */
    private Message getLastMessage() {
        if (messagesAdapter != null) {
            return (Message) messagesAdapter.getFirstRealMessage();
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // When the activity is finishing, finish() has already detached and stopped the screenshot
        // listener. It is stopped here only for destruction without finish.
        if (!isFinishing()) {
            screenShotManager.setListener(null);
            screenShotManager.stopListen();
        }
        // Stops any voice clip still playing in the shared player, so it does not keep playing
        // after the chat screen is destroyed.
        if (VoiceMediaHelper.INSTANCE.getMediaPlayer() != null) {
            VoiceMediaHelper.INSTANCE.getMediaPlayer().stop();
        }
    }


    /**
     * Refreshes the title and the disturb flag. Groups fetch the group name again, and the screen
     * closes if that fails. One-to-one chats use the local friend's display name, and the title is
     * left unchanged when there is none.
     */
    private void distubUpdate() {
        FriendModel friendModel = MessageCenter.INSTANCE.findFriendModel(this.chatListItem.friendUid);
        if (this.chatListItem != null && chatListItem.isGroupChat()) {
            GroupManager.INSTANCE.getGroupInfo(MessageListActivity.this.chatListItem.cid, new Function1<RoomInfo, Unit>() {
                @Override
                public Unit invoke(RoomInfo roomInfo) {
                    if (roomInfo == null) {
                        ToastUtils.showTast("获取群信息失败");
                        finish();
                        return null;
                    }
                    MessageListActivity.this.roomInfo = roomInfo;
                    ((TextView) findViewById(R.id.chatUserName)).setText(StringUtils.getSubString(MessageListActivity.this.roomInfo.name + ""));
                    return null;
                }
            });
        } else {
            if (friendModel != null) {
                ((TextView) findViewById(R.id.chatUserName)).setText(friendModel.getUIName());
            }
        }
        // The disturb flag is shown only when this chat's disturb equals 1.
        int disturb = this.chatListItem.disturb;
        findViewById(R.id.disturbFlag).setVisibility(disturb == 1 ? View.VISIBLE : View.GONE);
    }


    /**
     * Paints the threshold/reward banner from the server's threshold info. The arrow icon follows
     * the expanded state. Expanding shows the action buttons, and collapsing shows only the
     * progress row.
     */
    private void initGifTop(final ThresholdInfoVo thresholdInfoVo) {
        if (mExpandLayout2.isExpand()) {
            close2.setBackgroundResource(R.drawable.ic_message_up);
        } else {
            close2.setBackgroundResource(R.drawable.ic_message_down);
        }
        close2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mExpandLayout2.toggleExpand();
                if (mExpandLayout2.isExpand()) {
                    close2.setBackgroundResource(R.drawable.ic_message_up);
                    bt_ll.setVisibility(View.VISIBLE);
                    pro_ll.setVisibility(View.GONE);
                } else {
                    bt_ll.setVisibility(View.GONE);
                    pro_ll.setVisibility(View.VISIBLE);
                    close2.setBackgroundResource(R.drawable.ic_message_down);
                }
            }
        });
        // Both progress bars and labels show the same current/target pair, for example 3 and 10
        // giving "3/10". The expanded and collapsed rows therefore agree.
        progress_bar.setProgress(thresholdInfoVo.getThresholdCurNum());
        progress_bar.setMaxProgress(thresholdInfoVo.getThresholdTargetNum());
        progress_number.setText(thresholdInfoVo.getThresholdCurNum() + "/" + thresholdInfoVo.getThresholdTargetNum());

        progress_bar2.setProgress(thresholdInfoVo.getThresholdCurNum());
        progress_bar2.setMaxProgress(thresholdInfoVo.getThresholdTargetNum());
        progress_number2.setText(thresholdInfoVo.getThresholdCurNum() + "/" + thresholdInfoVo.getThresholdTargetNum());
        // The confirm and refuse buttons each appear only when their server flag is 1.
        if (thresholdInfoVo.isShowConfimBtn() == 1) {
            ok.setVisibility(View.VISIBLE);
        } else {
            ok.setVisibility(View.GONE);
        }
        if (thresholdInfoVo.isShowRefuseBtn() == 1) {
            cancel.setVisibility(View.VISIBLE);
        } else {
            cancel.setVisibility(View.GONE);

        }
        // A locked threshold blurs the title and sets lock so the avatar cannot open the profile.
        // The blur radius is a third of the text size, so 48 px text gives 16. distubUpdate then
        // sets the title text again.
        if (thresholdInfoVo.isThresholdLock() == 1) {
            lock = true;
            // BlurMaskFilter is not drawn on hardware-accelerated canvases, so the title view is
            // moved to a software layer first.
            if (android.os.Build.VERSION.SDK_INT >= 11) {
                ((TextView) findViewById(R.id.chatUserName)).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            float radius = ((TextView) findViewById(R.id.chatUserName)).getTextSize() / 3;
            BlurMaskFilter filter = new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL);
            ((TextView) findViewById(R.id.chatUserName)).getPaint().setMaskFilter(filter);
            distubUpdate();
        } else {
            lock = false;
            ((TextView) findViewById(R.id.chatUserName)).getPaint().setMaskFilter(null);
            distubUpdate();
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refuseItem(thresholdInfoVo.getThresholdId());
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendBonus(thresholdInfoVo.getThresholdId());
            }
        });
        // Status 0 is still in progress: the gift is looked up by giftId in the cached gift list
        // to show its name, bean price and image. Status 1 shows completion and posts
        // AddFriendFinishEvent. Any other status shows the chat as ended.
        if (thresholdInfoVo.getThresholdStatus() == 0) {
            List<GiftInfoVos> list = GsonUtils.INSTANCE.getGson().fromJson(UserCache.INSTANCE.getGift(), getGiftModel.class).getGiftInfoVos();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getId() == thresholdInfoVo.getGiftId()) {
                    gift_text.setText(list.get(i).getName() + "(" + list.get(i).getDouCount() + "豆)");
                    Glide.with(this).load(list.get(i).getUrl()).into(gift_img);
                }
            }
            // The subtitle depends on mtype and meSendGift: mtype 1 uses the "you entered" text
            // when meSendGift is 0, while mtype 2 uses it when meSendGift is 1. Any other mtype
            // leaves the subtitle unchanged.
            if (thresholdInfoVo.getThresholdMtype() == 1) {
                if (thresholdInfoVo.getMeSendGift() == 0) {
                    gift_ts.setText("您进入了TA的悬赏聊天");
                } else {
                    gift_ts.setText("TA进入了您的悬赏聊天");
                }
            } else if (thresholdInfoVo.getThresholdMtype() == 2) {
                if (thresholdInfoVo.getMeSendGift() == 1) {
                    gift_ts.setText("您进入了TA的门槛聊天");
                } else {
                    gift_ts.setText("TA进入了您的门槛聊天");
                }
            }
        } else if (thresholdInfoVo.getThresholdStatus() == 1) {
            Glide.with(this).load(R.drawable.reward_complete_img).into(gift_img);
            gift_text.setText("太棒了，恭喜您！");
            gift_ts.setText("已经完成了悬赏任务");
            EventBus.getDefault().post(new AddFriendFinishEvent());
        } else {
            Glide.with(this).load(R.drawable.reward_refuse_img).into(gift_img);
            gift_text.setText("聊天已结束");
            gift_ts.setText("对方结束了聊天或已超时");
        }
    }

    /**
     * After the server accepts the refusal, initTop fetches the banner again so its status
     * updates. Failures show the server message as a toast.
     */
    private void refuseItem(int thresholdId) {
        APIKt.userService().refuseItem(new startChatFromBonusModel(thresholdId, chatListItem.cid))
                .compose(NetworkKt.mainCompose())
                .subscribe(new HTTPCallback(new Function1<Response<startChatFromBonusResponse>, Unit>() {
                    @Override
                    public Unit invoke(Response<startChatFromBonusResponse> bonusResponseResponse) {
                        initTop();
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

    /**
     * Confirms the threshold and then, like refuseItem, fetches the banner again through initTop.
     */
    private void sendBonus(int thresholdId) {
        APIKt.userService().sendBonus(new startChatFromBonusModel(thresholdId, chatListItem.cid))
                .compose(NetworkKt.mainCompose())
                .subscribe(new HTTPCallback(new Function1<Response<startChatFromBonusResponse>, Unit>() {
                    @Override
                    public Unit invoke(Response<startChatFromBonusResponse> bonusResponseResponse) {
                        initTop();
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

    /**
     * Stores the server's friend object as JSON in the chat item, so initWidgets can draw the
     * banner at once next time, and then renders it. Errors are ignored, so the cached banner
     * stays as it was.
     */
    private void initTop() {
        APIKt.userService().getFid(new GetFidRequest(chatListItem.friendUid))
                .compose(NetworkKt.mainCompose())
                .subscribe(new HTTPCallback(new Function1<Response<GetFidResponse>, Unit>() {
                    @Override
                    public Unit invoke(Response<GetFidResponse> getFidResponseResponse) {
                        chatListItem.reward = GsonUtils.INSTANCE.getGson().toJson(getFidResponseResponse.body().getFriendVo());
                        chatListItem.save();
                        setTopDate(getFidResponseResponse.body().getFriendVo());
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
     * needShow 1 shows the threshold banner. Otherwise the conversation-hint row appears only for
     * a one-to-one chat with someone who is not a friend.
     */
    private void setTopDate(FreindVo freindVo) {
        if (freindVo.getNeedShowThresholdInfo() == 1) {
            reward.setVisibility(View.VISIBLE);
            ts.setVisibility(View.GONE);
            initGifTop(freindVo.getThresholdInfoVo());
        } else {
            reward.setVisibility(View.GONE);
            if (chatListItem.isGroupChat() || FriendManager.INSTANCE.isMyAllFriend(chatListItem.friendUid)) {
                ts.setVisibility(View.GONE);
            } else {

                ts.setVisibility(View.VISIBLE);
                // isopen is empty when the user last left the hint row expanded and "1" when
                // collapsed (see the close listener in initWidgets).
                mExpandLayout.initExpand(TextUtils.isEmpty(chatListItem.isopen));
                if (mExpandLayout.isExpand()) {
                    close.setBackgroundResource(R.drawable.ic_message_up);
                } else {
                    close.setBackgroundResource(R.drawable.ic_message_down);
                }
                Random random = new Random();

                // Picks two different hints from the five space-separated strings. The first index
                // is 0 to 4 and is removed, and the second index 0 to 3 is taken from the four
                // left. For example, 2 then 2 shows original hints 2 and 3.
                int firstIndex = random.nextInt(5);
                String text = "跟TA聊聊你的兴趣爱好，你周末喜欢做的事 这周有什么开心的/烦恼的事可以跟TA分享吗 这周末有打算去哪里玩吗，有没有什么安排 跟TA聊聊你的喜欢吃的食物/喜欢喝的饮料 最近有看什么电影/电视剧/动漫吗？";
                List<String> textList = new ArrayList<String>(Arrays.asList(text.split(" ")));
                doing.setText(textList.get(firstIndex));
                textList.remove(firstIndex);
                int secondIndex = random.nextInt(4);
                doing2.setText(textList.get(secondIndex));
                textList.remove(secondIndex);
                // Fills the tag line with the partner's interest tags, or with a random hint.
                initTitle();
            }
        }
    }

    /**
     * Must run after findViewByIds and before initAdapter: it binds the list view and builds
     * mDetector, which the touch handlers and finish() use.
     */
    private void initWidgets() {
        messagesList = (MessagesList) findViewById(R.id.messagesList);
        // Groups and the two static chats never show the banner or hints. For others, a cached
        // reward JSON is painted at once and then refreshed from the server; with no cache, only
        // the server fetch runs.
        if (chatListItem.isGroupChat()) {
            reward.setVisibility(View.GONE);
            ts.setVisibility(View.GONE);
        } else {
            if (chatListItem.friendUid == ChatListItem.STATIC_CID || chatListItem.friendUid == ChatListItem.STATIC_CID_SYSTEM) {
                reward.setVisibility(View.GONE);
                ts.setVisibility(View.GONE);
            } else {
                if (!TextUtils.isEmpty(chatListItem.reward) && !"null".equals(chatListItem.reward)) {
                    FreindVo freindVo = GsonUtils.INSTANCE.getGson().fromJson(chatListItem.reward, FreindVo.class);
                    setTopDate(freindVo);
                    initTop();
                } else {
                    initTop();
                }
            }
        }

        // Anonymous chats blur the title and set lock, using the same blur as a locked threshold.
        if (chatListItem.isAnony == 1) {
            lock = true;
            if (android.os.Build.VERSION.SDK_INT >= 11) {
                ((TextView) findViewById(R.id.chatUserName)).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            float radius = ((TextView) findViewById(R.id.chatUserName)).getTextSize() / 3;
            BlurMaskFilter filter = new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL);
            ((TextView) findViewById(R.id.chatUserName)).getPaint().setMaskFilter(filter);
            distubUpdate();
        } else {
            lock = false;
            ((TextView) findViewById(R.id.chatUserName)).getPaint().setMaskFilter(null);
            distubUpdate();
        }


        // Page 0 is the emotion picker and page 1 the function panel. The detector switches
        // between them through the pager.
        fragments = new ArrayList<>();
        chatEmotionFragment = new ChatEmotionFragment();
        chatEmotionFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A TextView tap appends that emoji to the end of the editor text and moves the
                // cursor to the end, wherever the cursor was.
                if (v instanceof TextView) {
                    String text = ((TextView) v).getText().toString();
                    editText.setText(editText.getText().toString() + text);
                    editText.setSelection(editText.getText().toString().length());
                } else if (v instanceof ImageView) {
                    // Delete key: drop a trailing emoji as a whole, otherwise the last character
                    String text = editText.getText().toString();
                    if (text.length() > 0) {
                        String newText = "";
                        boolean three = false;
                        // Takes the first entry in Objects.DATA order that the text ends with.
                        for (Emojicon emojicon : Objects.DATA) {
                            if (text.endsWith(emojicon.getEmoji())) {
                                newText = emojicon.getEmoji();
                                three = true;
                                break;
                            }
                        }
                        if (three) {
                            // Removes exactly the matched emoji's length. For example, a two-char
                            // emoji at the end of "ab" plus that emoji leaves "ab". Without a
                            // match, a single char is removed.
                            newText = text.substring(0, editText.getText().toString().length() - newText.length());
                        } else {
                            newText = text.substring(0, editText.getText().toString().length() - 1);
                        }
                        editText.setText(newText);
                        // The cursor is set only when text remains.
                        if (newText.length() > 0) {
                            editText.setSelection(newText.length());
                        }
                    } else {
                        editText.setText("");
                    }
                }
            }
        });
        fragments.add(chatEmotionFragment);
        chatFunctionFragment = new ChatFunctionFragment();
        fragments.add(chatFunctionFragment);
        adapter = new CommonFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewpager.setAdapter(adapter);
        viewpager.setCurrentItem(0);

        chatFunctionFragment.setOnSendImageListener(new EmotionInputDetector.OnSendImageListener() {
            @Override
            public void cancelChooseImage() {

            }

            @Override
            public void sendImage(String s) {

            }
        });
        listOutView = findViewById(R.id.listOutView);
        // When the list's container changes its bottom edge, for example because the keyboard or a
        // panel opens, the list scrolls to position 0, the newest message.
        listOutView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (listOutView == v) {
                    if (bottom != oldBottom) {
                        messagesList.scrollToPosition(0);
                    }
                }
            }
        });
        // A tap outside the list folds the settings rows if they are raised.
        listOutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ishowset) {
                    downAnimation(spacemode_rl, Utils.dp2px(spacemode_move));
                    if (spacemode_set.getVisibility() == View.VISIBLE) {
                        spacemode_set.expandMenu(400);
                        spacemode_set.setVisibility(View.GONE);
                    }
                    downAnimation(message_rl, Utils.dp2px(message_move));
                    if (message_set.getVisibility() == View.VISIBLE) {
                        message_set.expandMenu(400);
                        message_set.setVisibility(View.GONE);
                    }
                    ishowset = false;
                }
            }
        });
        // Any touch on the list closes the input panels and folds the settings rows. Returning
        // false lets the list still scroll.
        messagesList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mDetector.hidePanels();
                if (ishowset) {
                    downAnimation(spacemode_rl, Utils.dp2px(spacemode_move));
                    if (spacemode_set.getVisibility() == View.VISIBLE) {
                        spacemode_set.expandMenu(400);
                        spacemode_set.setVisibility(View.GONE);
                    }
                    downAnimation(message_rl, Utils.dp2px(message_move));
                    if (message_set.getVisibility() == View.VISIBLE) {
                        message_set.expandMenu(400);
                        message_set.setVisibility(View.GONE);
                    }
                    ishowset = false;
                }
                return false;
            }
        });
        // The detector owns the input bar: emotion and voice buttons, recording views, capture and
        // picker panels. It reports through the four listener interfaces this activity implements.
        // It is also given the chat item and the banner views.
        mDetector = EmotionInputDetector.with(this)
                .setEmotionView(emotionLayout)
                .setViewPager(viewpager)
                .bindToContent(messagesList)
                .bindToEditText(editText, chatListItem, reward, mExpandLayout2, bt_ll, pro_ll, close2)
                .bindToEmotionButton(emotionButton)
                .bindToSendButton(emotionSend)
                .bindToVoiceButton(emotionVoice, findViewById(R.id.microLayout), (AnimatedRecordingView) findViewById(R.id.recording), (ImageButton) findViewById(R.id.chatVoiceCancel), (ProgressBar) findViewById(R.id.microLengthView))
                .bindToSendVoiceListener(this)
                .bindToSendTextListener(this)
                .bindToSendImagesListener(this)
                .bindToCaptureAndPicAndBackButton(findViewById(R.id.chatPanelCapture), findViewById(R.id.chatPanelPic), findViewById(R.id.chatPanelBack))
                .bindToSendAtTextListener(this)
                .bindToSelectPicLayout(findViewById(R.id.picLoading), findViewById(R.id.picLayout),
                        (RecyclerView) findViewById(R.id.picRecyclerView), findViewById(R.id.picSendLayout),
                        (RecyclerView) findViewById(R.id.picSelectRecyclerView), findViewById(R.id.picSend), 100)
                .build();

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageListActivity.this.finish();
            }
        });
        distubUpdate();
        // Toggles the hint row and saves its state in isopen: "" when expanded and "1" when
        // collapsed. setTopDate reads the same encoding.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mExpandLayout.toggleExpand();

                if (mExpandLayout.isExpand()) {
                    close.setBackgroundResource(R.drawable.ic_message_up);
                    chatListItem.isopen = "";
                    chatListItem.save();
                } else {
                    close.setBackgroundResource(R.drawable.ic_message_down);
                    chatListItem.isopen = "1";
                    chatListItem.save();
                }

            }
        });
        // Opens the complaint screen for the friend's id and display name. Without a local record,
        // friendUid is used for both.
        jvbao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FriendModel friendModel = MessageCenter.INSTANCE.findFriendModel(chatListItem.friendUid);
                if (friendModel != null) {
                    ComplaintActivity.Companion.open(MessageListActivity.this, friendModel.getId(), friendModel.getUIName());
                } else {
                    ComplaintActivity.Companion.open(MessageListActivity.this, chatListItem.friendUid, chatListItem.friendUid + "");
                }
            }
        });

        gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GiftActivity.startFrom(MessageListActivity.this, chatListItem);
            }
        });

    }

    /**
     * Shows the partner's tags joined with "、", in a pink font when sex is 2 and blue otherwise.
     * Tags A and B first make "A、B、", and the substring drops the trailing separator to give
     * "A、B".
     */
    private void initTitle() {
        APIKt.userService().getTagsByUid(new getTagsByUidModel(chatListItem.friendUid))
                .compose(NetworkKt.mainCompose())
                .subscribe(new HTTPCallback(new Function1<Response<GetAllResponse>, Unit>() {
                    @Override
                    public Unit invoke(Response<GetAllResponse> getAllResponseResponse) {
                        if (getAllResponseResponse.body().getTags().size() > 0) {
                            String tips = "";
                            for (int i = 0; i < getAllResponseResponse.body().getTags().size(); i++) {
                                tips += ((Tags) getAllResponseResponse.body().getTags().get(i)).getName() + "、";
                            }
                            if (getAllResponseResponse.body().getSex() == 2) {
                                tips = "TA的兴趣标签：<font color='#F8719C'>" + tips.substring(0, tips.length() - 1) + "</font>";
                            } else {
                                tips = "TA的兴趣标签：<font color='#34AFD7'>" + tips.substring(0, tips.length() - 1) + "</font>";
                            }
                            // Html.fromHtml is needed so that the font colour tag is rendered, not
                            // shown as text.
                            tag.setText(Html.fromHtml(tips));

                        } else {
                            // With no tags, or when the request fails, one of the first three hint
                            // strings is picked at random (nextInt(3)).
                            Random random = new Random();
                            int index = random.nextInt(3);
                            String text = "跟TA聊聊你的兴趣爱好，你周末喜欢做的事 这周有什么开心的/烦恼的事可以跟TA分享吗 这周末有打算去哪里玩吗，有没有什么安排 跟TA聊聊你的喜欢吃的食物/喜欢喝的饮料 最近有看什么电影/电视剧/动漫吗？";
                            List<String> textList = new ArrayList<String>(Arrays.asList(text.split(" ")));
                            tag.setText(textList.get(index));
                        }
                        return null;
                    }
                }, new Function1<Throwable, Unit>() {
                    @Override
                    public Unit invoke(Throwable throwable) {
                        Random random = new Random();

                        int index = random.nextInt(3);
                        String text = "跟TA聊聊你的兴趣爱好，你周末喜欢做的事 这周有什么开心的/烦恼的事可以跟TA分享吗 这周末有打算去哪里玩吗，有没有什么安排 跟TA聊聊你的喜欢吃的食物/喜欢喝的饮料 最近有看什么电影/电视剧/动漫吗？";
                        List<String> textList = new ArrayList<String>(Arrays.asList(text.split(" ")));
                        tag.setText(textList.get(index));
                        return null;
                    }
                }));
    }


    /**
     * Toggles saveLocal between 1 and any other value, which becomes 1 and then 0, saves it and
     * rebinds all rows to show the change. A tap on a text message triggers it.
     */
    public void saveMessage(Message message) {
        if (message.saveLocal == 1) {
            message.saveLocal = 0;
        } else {
            message.saveLocal = 1;
        }
        message.save();
        messagesAdapter.notifyDataSetChanged();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && requestCode == RECORD_VIDEO_REQUEST_CODE) {
            if (data != null) {
                RecordVideoResultInfo info = RecorderManagerFactory.getRecordVideoResult(data);
                if (info != null) {
                    Log.e("MainActivity", "onActivityResult:  " + info.getDuration() + " " + info.getFilePath() + " " + info.getImageFilePath());
                    File file = new File(info.getImageFilePath());
                    if (file.exists()) {
                        Message message = MessagesFixtures.getImagesMessage();
                        message.isOutgoing = true;
                        List<String> arrayLists = new ArrayList<>();
                        arrayLists.add("file://" + info.getImageFilePath());
                        message.setImages(arrayLists);
                        sendMessage(message);

                    } else {
                        Message message = MessageCenter.INSTANCE.createVideoMessage(chatListItem, info.getFilePath(), info.getDuration());
                        sendMessage(message);
                    }
                }
            }
        } else if (resultCode == CODE_PERSON) {
            mDetector.handleResult(requestCode, resultCode, data);
        }
    }

    /**
     * Each registered custom type claims only messages whose messageType equals it, and every
     * other type returns false. A new registerContentType in initAdapter needs a matching case
     * here, or its holder is never used.
     */
    @Override
    public boolean hasContentFor(Message message, int type) {
        switch (type) {
            case 133:
                return message.messageType == 133;
            case 135:
                return message.messageType == 135;
            case 136:
                return message.messageType == 136;
            case 137:
                return message.messageType == 137;
            case 138:
                return message.messageType == 138;
            case 139:
                return message.messageType == 139;
            case 141:
                return message.messageType == 141;
            case 142:
                return message.messageType == 142;
            case 143:
                return message.messageType == 143;
            case 144:
                return message.messageType == 144;
            case 145:
                return message.messageType == 145;
            case 11216:
                return message.messageType == 11216;
            case 11217:
                return message.messageType == 11217;
            case 11218:
                return message.messageType == 11218;
            case 11219:
                return message.messageType == 11219;
        }
        return false;
    }


    /**
     * Uses reflection to replace AppCompat's static popup item layout, which changes the row
     * layout of every PopupMenu in the process, not just this screen's. If the field cannot be
     * found or set, only a log entry is written.
     */
    private void updatePopUpMenuItemLayout() {
        try {
            Class standardMenuPopupClass = Class.forName("androidx.appcompat.view.menu.StandardMenuPopup");
            Field fieldItemLayout = standardMenuPopupClass.getDeclaredField("ITEM_LAYOUT");
            fieldItemLayout.setAccessible(true);
            fieldItemLayout.set(null, R.layout.message_menu_layout);
        } catch (Exception e) {
            Log.e("TAG", e.getMessage());
        }
    }

    /**
     * Registers a holder pair for each custom message type, all checked through hasContentFor.
     * Types 143 and 11216 to 11218 use the same holder for incoming and outgoing rows. Type 144,
     * the @-mention text, reuses the plain text holders.
     */
    private void initAdapter() {
        //We can pass any data to ViewHolder with payload
        CustomIncomingTextMessageViewHolder.Payload payload = new CustomIncomingTextMessageViewHolder.Payload();
        //For example click listener
        payload.avatarClickListener = new CustomIncomingTextMessageViewHolder.OnAvatarClickListener() {
            @Override
            public void onAvatarClick() {
                Toast.makeText(MessageListActivity.this,
                        "Text message avatar clicked", Toast.LENGTH_SHORT).show();
            }
        };

        MessageHolders holdersConfig = new MessageHolders()
                .setIncomingTextConfig(
                        CustomIncomingTextMessageViewHolder.class,
                        R.layout.item_custom_incoming_text_message,
                        payload)
                .setOutcomingTextConfig(
                        CustomOutcomingTextMessageViewHolder.class,
                        R.layout.item_custom_outcoming_text_message)
                .registerContentType(
                        133,
                        IncomingVoiceMessageViewHolder.class,
                        R.layout.item_custom_incoming_voice_message,
                        OutcomingVoiceMessageViewHolder.class,
                        R.layout.item_custom_outcoming_voice_message,
                        this)
                .registerContentType(
                        135,
                        IncomingImagesMessageViewHolder.class,
                        R.layout.item_custom_incoming_messages_message,
                        OutcomingImagesMessageViewHolder.class,
                        R.layout.item_custom_outcoming_images_message,
                        this)
                .registerContentType(
                        144,
                        CustomIncomingTextMessageViewHolder.class,
                        R.layout.item_custom_incoming_text_message,
                        CustomOutcomingTextMessageViewHolder.class,
                        R.layout.item_custom_outcoming_text_message,
                        this)
                .registerContentType(
                        139,
                        IncomingCardMessageViewHolder.class,
                        R.layout.item_custom_incoming_system_card_message,
                        CustomOutcomingTextMessageViewHolder.class,
                        R.layout.item_custom_outcoming_text_message,
                        this)
                .registerContentType(
                        137,
                        IncomingCallRequestMessageViewHolder.class,
                        R.layout.item_incoming_call_request_message,
                        OutcomingCallRequestMessageViewHolder.class,
                        R.layout.item_outcoming_call_request_message,
                        this)
                .registerContentType(
                        138,
                        IncomingCallEndMessageViewHolder.class,
                        R.layout.item_incoming_call_request_message,
                        OutcomingCallEndMessageViewHolder.class,
                        R.layout.item_outcoming_call_request_message,
                        this)
                .registerContentType(
                        141,
                        IncomingScreenShotMessageViewHolder.class,
                        R.layout.item_custom_system,
                        OutcomingScreenShotMessageViewHolder.class,
                        R.layout.item_custom_system,
                        this)
                .registerContentType(
                        142,
                        IncomingScreenRecordMessageViewHolder.class,
                        R.layout.item_custom_system,
                        OutcomingScreenRecordMessageViewHolder.class,
                        R.layout.item_custom_system,
                        this)
                .registerContentType(
                        143,
                        CustomIncomingSystemViewHolder.class,
                        R.layout.item_custom_system,
                        CustomIncomingSystemViewHolder.class,
                        R.layout.item_custom_system,
                        this)
                .registerContentType(
                        11216,
                        CustomIncomingRemindViewHolder.class,
                        R.layout.item_remind_system,
                        CustomIncomingRemindViewHolder.class,
                        R.layout.item_remind_system,
                        this)
                .registerContentType(
                        11217,
                        CustomIncomingBusyViewHolder.class,
                        R.layout.item_busy_system,
                        CustomIncomingBusyViewHolder.class,
                        R.layout.item_busy_system,
                        this)
                .registerContentType(
                        11218,
                        CustomIncomingTipsViewHolder.class,
                        R.layout.item_busy_system,
                        CustomIncomingTipsViewHolder.class,
                        R.layout.item_busy_system,
                        this)
                .registerContentType(
                        145,
                        CustomIncomingGiftViewHolder.class,
                        R.layout.item_gift_out_system,
                        CustomOutcomingGiftViewHolder.class,
                        R.layout.item_gift_system,
                        this)
                .registerContentType(
                        11219,
                        CustomIncomingEmojiViewHolder.class,
                        R.layout.item_custom_incoming_emoji_message,
                        CustomOutcomingEmojiViewHolder.class,
                        R.layout.item_custom_outcoming_emoji_message,
                        this)
                .registerContentType(
                        136,
                        IncomingVideoMessageViewHolder.class,
                        R.layout.item_custom_incoming_video_message,
                        OutcomingVideoMessageViewHolder.class,
                        R.layout.item_custom_outcoming_video_message,
                        this);

        // Assigned to the base class's field, which the base activity and every helper here share.
        super.messagesAdapter = new MessagesListAdapter<>("0", holdersConfig, this.imageLoader);
        messagesAdapter.enableSelectionMode(this);
        // Avatars are drawn only in groups, where messages come from several senders.
        messagesAdapter.setShowAvatar(chatListItem.isGroupChat());
        messagesAdapter.setOnImagesClickListener(new MessagesListAdapter.OnImagesClickListener() {
            @Override
            public void onMessageViewClick(final View view, IMessage message, final String currentImage, final int position, final int subPosition) {
                // The viewer opens only once the storage read permission is granted. It gets every
                // image and video in the loaded list, opened at the page of the tapped image.
                CTPermissionHelper.requestPermissions(MessageListActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new CTPermissionHelper.CTPermissionCallback() {
                    @Override
                    public void onPermissionCallback(String[] requestPermissions, int[] grantResults) {
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            // subPosition selects the tapped image inside a multi-image message
                            // (see getAllImageAndVideoUrls).
                            Pair<Integer, ArrayList<MediaContent>> pairs = getAllImageAndVideoUrls(position, subPosition);
                            MediaContent content = new MediaContent(MediaContent.TYPE_IMAGE, currentImage);
                            PhotoViewer.INSTANCE.setClickSingleImg(content, view)
                                    .setData(pairs.second)
                                    .setFrom(PhotoViewer.FROM_NETWORK)
                                    .setCurrentPage(pairs.first)
                                    .setDownInterface(new PhotoViewer.DownViewInterface() {
                                        @Override
                                        public void down(String url, int type) {
                                            // The download button saves images through
                                            // downLoadImage and every other type through
                                            // downLoadVideo.
                                            if (type == MediaContent.TYPE_IMAGE) {
                                                DownVideo.downLoadImage(MessageListActivity.this, url);
                                            } else {
                                                DownVideo.downLoadVideo(MessageListActivity.this, url);
                                            }
                                        }
                                    })
                                    .setShowImageViewInterface(new PhotoViewer.ShowImageViewInterface() {
                                        @Override
                                        public void show(@NotNull ImageView iv, @NotNull Bitmap url) {
                                            Glide.with(iv.getContext()).load(url).into(iv);
                                        }

                                        @Override
                                        public void show(@NotNull ImageView iv, @NotNull String url) {
                                            Glide.with(iv.getContext()).load(url).into(iv);
                                        }
                                    })
                                    .setCollectionViewInterface(new PhotoViewer.CollectionViewInterface() {
                                        @Override
                                        public void collection(MediaContent content) {
                                            // Saving from the viewer adds the item to the user's
                                            // stored content.
                                            UserManager.INSTANCE.addStoreContent(content);
                                        }
                                    })
                                    .start(MessageListActivity.this);
                        }
                    }
                });
            }
        });


        // Uses the cached URL when the uid is in uidAvatarMap. On a miss it fetches the user,
        // stores the avatar and rebinds all rows, so the next bind finds it.
        messagesAdapter.setMessageAvatarProvider(new MessagesListAdapter.MessageAvatarProvider<Message>() {
            @Override
            public void displayAvatar(Message message, ImageView imageView) {
                if (imageView == null) {
                    return;
                }
                if (uidAvatarMap.containsKey(message.senderUserId + "")) {
                    ImageUtils.INSTANCE.circle(MessageListActivity.this, uidAvatarMap.get(message.senderUserId + ""), imageView);
                } else {
                    FriendManager.INSTANCE.getUserInfoLocalOrServer(message.senderUserId, new Function1<FriendModel, Unit>() {
                        @Override
                        public Unit invoke(final FriendModel friendModel) {

                            ThreadUtils.INSTANCE.post(new Runnable() {
                                @Override
                                public void run() {
                                    uidAvatarMap.put(friendModel.getId() + "", friendModel.getHeadImg());
                                    messagesAdapter.notifyDataSetChanged();
                                }
                            });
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

        messagesAdapter.setOnVideoClickListener(new MessagesListAdapter.OnVideoClickListener() {
            @Override
            public void onMessageViewClick(final View view, IMessage message, final String videoUrl, final int position, long duration) {
                CTPermissionHelper.requestPermissions(MessageListActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new CTPermissionHelper.CTPermissionCallback() {
                    @Override
                    public void onPermissionCallback(String[] requestPermissions, int[] grantResults) {
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            // A video message is one page, so subPosition is always 0 here.
                            Pair<Integer, ArrayList<MediaContent>> pairs = getAllImageAndVideoUrls(position, 0);
                            MediaContent content = new MediaContent(MediaContent.TYPE_VIDEO, videoUrl, videoUrl);
                            PhotoViewer.INSTANCE.setClickSingleImg(content, view)
                                    .setData(pairs.second)
                                    .setFrom(PhotoViewer.FROM_NETWORK)
                                    .setCurrentPage(pairs.first)
                                    .setDownInterface(new PhotoViewer.DownViewInterface() {
                                        @Override
                                        public void down(String url, int type) {
                                            if (type == MediaContent.TYPE_IMAGE) {
                                                DownVideo.downLoadImage(MessageListActivity.this, url);
                                            } else {
                                                DownVideo.downLoadVideo(MessageListActivity.this, url);
                                            }
                                        }
                                    })
                                    .setShowImageViewInterface(new PhotoViewer.ShowImageViewInterface() {
                                        @Override
                                        public void show(@NotNull ImageView iv, @NotNull Bitmap url) {
                                            Glide.with(iv.getContext()).load(url).into(iv);
                                        }

                                        @Override
                                        public void show(@NotNull ImageView iv, @NotNull String url) {
                                            Glide.with(iv.getContext()).load(url).into(iv);
                                        }
                                    })
                                    .setCollectionViewInterface(new PhotoViewer.CollectionViewInterface() {
                                        @Override
                                        public void collection(MediaContent content) {
                                            UserManager.INSTANCE.addStoreContent(content);
                                        }
                                    })
                                    .start(MessageListActivity.this);
                        }
                    }
                });

            }
        });
        messagesAdapter.setOnMessageReSenderListener(new MessagesListAdapter.OnMessageReSenderListener() {
            @Override
            public void onMessageReSender(View view, IMessage message) {
                // A manual resend goes straight to the core send with resend true, with no
                // vibration or chime.
                sendMessage((Message) message, true);
            }
        });
        messagesAdapter.setOnGiftReSenderListener(new MessagesListAdapter.OnGiftReSenderListener() {
            @Override
            public void onGiftReSender(View view, IMessage message) {
                final Message giftMessage = (Message) message;
                // On success the cached bean balance is reduced by the gift's price, found by
                // matching giftid in the cached gift list. For example, a balance of 100 and a
                // price of 10 leave 90. A failure marks the message FAIL and rebinds.
                MessageCenter.INSTANCE.sendGiftMessage(giftMessage, new Function1<Exception, Unit>() {
                    @Override
                    public Unit invoke(Exception e) {
                        giftMessage.messageStatus = MessageStatus.FAIL;
                        giftMessage.save();
                        messagesAdapter.notifyDataSetChanged();
                        return null;
                    }
                }, new Function1<Message, Unit>() {
                    @Override
                    public Unit invoke(Message message) {
                        messagesAdapter.notifyDataSetChanged();
                        Message.ServerGiftContent content = GsonUtils.INSTANCE.getGson().fromJson(message.getText(), Message.ServerGiftContent.class);
                        List<GiftInfoVos> list = GsonUtils.INSTANCE.getGson().fromJson(UserCache.INSTANCE.getGift(), getGiftModel.class).getGiftInfoVos();
                        for (int i = 0; i < list.size(); i++) {
                            // giftid is stored as a string in the message content and must parse
                            // as an int.
                            if (list.get(i).getId() == Integer.parseInt(content.giftid)) {
                                UserCache.INSTANCE.updateBeans(UserCache.INSTANCE.getBeans() - list.get(i).getDouCount());
                            }
                        }
                        return null;
                    }
                });
            }
        });
        messagesAdapter.setOnTextMessageClickListener(new MessagesListAdapter.OnTextMessageClickListener<Message>() {
            @Override
            public void onMessageClick(Message message, int position) {
                saveMessage(message);
            }
        });
        messagesAdapter.setOnSendGiftMessageClickListener(new MessagesListAdapter.OnSendGiftMessageClickListenerListener<Message>() {
            @Override
            public void onMessageClick(Message message, int position) {
                GiftActivity.startFrom(MessageListActivity.this, chatListItem);
            }
        });

        // The load-more listener is attached before the adapter goes into the list, so scroll
        // paging works from the first layout.
        messagesAdapter.setLoadMoreListener(this);
        messagesList.setAdapter(messagesAdapter);
        // Each message added to the adapter that still has readMessageTime -1 gets the current
        // time and is saved, so it is stamped only once.
        messagesAdapter.setOnMessageAddInterface(new MessagesListAdapter.OnMessageAddInterface<Message>() {
            @Override
            public void onMessageAdd(List<Message> arrayList) {
                if (arrayList == null) {
                    return;
                }
                for (Message message : arrayList) {
                    if (message.readMessageTime == -1) {
                        message.readMessageTime = System.currentTimeMillis();
                        message.save();
                    }
                }
            }
        });
        messagesAdapter.setOnAvatarClickListener(new MessagesListAdapter.OnAvatarClickListener<Message>() {
            @Override
            public void onAvatarClick(View view, final Message message) {
                // Only incoming avatars open a profile, taken from the local record or, failing
                // that, fetched from the server. Fetch errors are ignored.
                if (!message.isOutgoing) {
                    final FriendModel friendModel = FriendManager.INSTANCE.getFriendFromLocal(message.senderUserId);
                    if (friendModel != null) {
                        FriendDetailActivityV2.Companion.startFrom(MessageListActivity.this, friendModel, false);
                    } else {
                        FriendManager.INSTANCE.getUserInfoFromServer(message.senderUserId, new Function1<FriendModel, Unit>() {
                            @Override
                            public Unit invoke(FriendModel friendModel) {
                                FriendDetailActivityV2.Companion.startFrom(MessageListActivity.this, friendModel, false);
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
        });
        messagesAdapter.setOnLongPressListener(new MessagesListAdapter.OnLongPressListener() {
            @Override
            public void onLongPressClick(View view, final IMessage messageImput) {
                // No menu for system chats or for messages with translate 2.
                if (chatListItem.checkIsSystemChat()) {
                    return;
                }
                final Message message = (Message) messageImput;
                if (message.translate == 2) {
                    return;
                }
                final PopupMenu menu = new PopupMenu(MessageListActivity.this, view);

                // Untranslated text (131 with translate 0) gets the text menu and voice (133) the
                // voice menu. Gifts (145) inflate nothing, so an empty menu is shown. Every other
                // type gets the no-text menu. Outgoing and incoming messages use separate menu
                // resources.
                if (messageImput.isOutgoing()) {
                    if (messageImput.getMessageType() == 131 && message.translate == 0) {
                        menu.getMenuInflater().inflate(R.menu.message_menu_me, menu.getMenu());
                    } else if (messageImput.getMessageType() == 133) {
                        menu.getMenuInflater().inflate(R.menu.message_menu_me_voice, menu.getMenu());
                    } else if (messageImput.getMessageType() != 145) {
                        menu.getMenuInflater().inflate(R.menu.message_menu_me_notext, menu.getMenu());
                    }
                } else {
                    if (messageImput.getMessageType() == 131 && message.translate == 0) {
                        menu.getMenuInflater().inflate(R.menu.message_menu, menu.getMenu());
                    } else if (messageImput.getMessageType() == 133) {
                        menu.getMenuInflater().inflate(R.menu.message_menu_voice, menu.getMenu());
                    } else if (messageImput.getMessageType() != 145) {
                        menu.getMenuInflater().inflate(R.menu.message_menu_notext, menu.getMenu());
                    }
                }
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.action_copy) {
                            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData myClip = ClipData.newPlainText("Label", messageImput.getText().toString()); // 将文本内容放到系统剪贴板里。
                            cmb.setPrimaryClip(myClip);
                            ToastUtils.showTast("已复制到剪切板");
                        } else if (item.getItemId() == R.id.action_fallback) {
                            if (messageImput instanceof Message) {
                                feedBackMessage((Message) messageImput);
                            }
                        } else if (item.getItemId() == R.id.action_translate) {
                            // Translation sets translate 1 on the source message. That stops it
                            // matching the 131/translate 0 case, so later long presses no longer
                            // offer the text menu. The translated text is inserted next to the
                            // source.
                            DialogUtils.INSTANCE.showLoading(MessageListActivity.this, true);
                            APIKt.userService().translate(new TransRequest(messageImput.getText(), "auto", "auto"))
                                    .compose(NetworkKt.mainCompose())
                                    .subscribe(new HTTPCallback(new Function1<Response<TransResponse>, Unit>() {
                                        @Override
                                        public Unit invoke(Response<TransResponse> response) {
                                            DialogUtils.INSTANCE.hideLoading();
                                            ((Message) messageImput).translate = 1;
                                            Message message = MessageCenter.INSTANCE.createTranslateTextMessage(chatListItem, response.body().getTrans(), messageImput.isOutgoing(), messageImput.getMessageSenderID());
                                            messagesAdapter.addNextTo(message, (Message) messageImput);
                                            return null;
                                        }
                                    }, new Function1<Throwable, Unit>() {
                                        @Override
                                        public Unit invoke(Throwable throwable) {
                                            DialogUtils.INSTANCE.hideLoading();
                                            ToastUtils.showTast("翻译失败" + throwable.getMessage());
                                            return null;
                                        }
                                    }));
                        } else if (item.getItemId() == R.id.action_delete) {
                            // A delete is kept locally with deleteLocal 1 and then removed from
                            // the list; the server is not told.
                            lastDeleteMessage = (Message) messageImput;
                            ((Message) messageImput).deleteLocal = 1;
                            ((Message) messageImput).save();
                            messagesAdapter.delete(((Message) messageImput));
                        } else if (item.getItemId() == R.id.action_play) {
                            // Assumes the long-pressed view of a voice row is its WaveformView, as
                            // the cast requires.
                            PlayVoice(((Message) messageImput).getVoice().getUrl(), (WaveformView) view);
                        }
                        // Returning false reports the menu click as not consumed.
                        return false;
                    }
                });

                menu.show();
            }
        });
    }

    /**
     * Inner classes can only capture effectively final locals, so the mutable URL and pause flag
     * live in VoiceHolder. For an http URL the file is downloaded first and playback starts with
     * the local path. A missing local file shows an expired-file toast.
     */
    private void PlayVoice(String url, final WaveformView waveformView) {
        class VoiceHolder {
            public String voiceUrl;
            public boolean isPauseMusic = false;
        }
        final VoiceHolder voiceHolder = new VoiceHolder();
        voiceHolder.voiceUrl = url;
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (new File(voiceHolder.voiceUrl).exists()) {
                    VoiceMediaHelper.INSTANCE.parseSourceFile(voiceHolder.voiceUrl, new OutcomingVoiceMessageViewHolder.OnVoiceMediaCallback() {
                        @Override
                        public void onSourceFileReady(String filePath, SoundFile ret) {
                            // The waveform is parsed off the UI thread, so drawing is posted back
                            // to the view.
                            waveformView.post(new Runnable() {
                                @Override
                                public void run() {
                                    waveformView.setSoundFile(ret);
                                    /**
                                     * 这里是控制 控件的宽高 波形显示的方式
                                     * 波形是否充满控件
                                     */
                                    DisplayMetrics metrics = new DisplayMetrics();
                                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                                    float density = metrics.density;
                                    waveformView.recomputeHeights(density);
                                }
                            });
                        }
                    });
                    VoiceMediaHelper.INSTANCE.startPlayer(voiceHolder.voiceUrl, false
                            , new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    // Audio focus is given back only if this playback took it,
                                    // which happens when other music was playing.
                                    if (voiceHolder.isPauseMusic) {
                                        AudioManager audioManager = (AudioManager) waveformView.getContext().getSystemService(Context.AUDIO_SERVICE);
                                        audioManager.abandonAudioFocus(null);
                                    }
                                    waveformView.setPlayFinish(1);
                                    waveformView.setPlayback(-1);
                                }
                            }
                            , new OutcomingVoiceMessageViewHolder.OnVoicePlayPositionChangeListener() {
                                @Override
                                public void onPositionChanged(int currentPosition) {
                                    // 判断音乐是否正在播放，如果在则暂停
                                    AudioManager audioManager = (AudioManager) waveformView.getContext().getSystemService(Context.AUDIO_SERVICE);
                                    boolean isMusicActive = audioManager.isMusicActive();
                                    if (isMusicActive) {
                                        //获取系统焦点（做音频播放操作的时候需要先取得焦点）
                                        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                                        voiceHolder.isPauseMusic = true;
                                    }
                                    // The playback position in milliseconds is converted to a
                                    // pixel offset for the waveform's progress line.
                                    int playback = waveformView.millisecsToPixels(currentPosition);
                                    waveformView.setPlayback(playback);
                                    waveformView.setPlayFinish(0);
                                    waveformView.invalidate();

                                }
                            }
                    );
                } else {
                    ToastUtils.showTast("语言文件已过期");
                }

            }
        };

        if (url.startsWith("http")) {
            FileUploader.INSTANCE.downloadServerFile(UploadType.UPLOAD_VOICE, url, new Function1<File, Unit>() {
                @Override
                public Unit invoke(File file) {
                    if (file != null && file.exists()) {
                        voiceHolder.voiceUrl = file.getAbsolutePath();
                        runnable.run();
                    }
                    return null;
                }
            });
        } else {
            runnable.run();
        }
    }

    /**
     * Asks the server to withdraw the message by remoteId, with searchType 2 for groups and 1 for
     * one-to-one chats. Only after success is it deleted locally and removed from the list.
     */
    public void feedBackMessage(final Message message) {
        int searchType = 0;
        if (this.chatListItem.isGroupChat()) {
            searchType = 2;
        } else {
            searchType = 1;
        }
        SetMessageStatusRequest request = new SetMessageStatusRequest(chatListItem.cid, message.remoteId + "", 2, searchType);
        APIKt.userService().setMessageStatus(request).compose(NetworkKt.mainCompose()).subscribe(new HTTPCallback(new Function1<Response, Unit>() {
            @Override
            public Unit invoke(Response response) {
                ToastUtils.showTast("消息已撤回");
                message.delete();
                messagesAdapter.delete(message);
                return null;
            }
        }, new Function1<Throwable, Unit>() {
            @Override
            public Unit invoke(Throwable throwable) {
                ToastUtils.showTast("消息撤回失败:" + throwable.getMessage());
                return null;
            }
        }));
    }

    /**
     * Walks every adapter wrapper in display order. Each image URL is one page and each video
     * message one page. The result is the tapped item's page (pages before it plus subPosition),
     * or -1 if not found. For example, items [3-image message, text, video, 2-image message] with
     * position 3 and subPosition 1 give page 4 + 1 = 5.
     */
    public Pair<Integer, ArrayList<MediaContent>> getAllImageAndVideoUrls(int currentPosition, int subPosition) {
        int currentPage = -1;
        ArrayList<MediaContent> currentImages = new ArrayList<>();
        if (messagesAdapter == null || messagesAdapter.getAllItems() == null) {
            return new Pair<>(currentPage, currentImages);
        }
        int page = 0;
        int item = 0;
        for (MessagesListAdapter.Wrapper wrapper : messagesAdapter.getAllItems()) {
            if (wrapper.item instanceof Message && ((Message) wrapper.item).messageType == 135) {
                List<String> list = ((Message) wrapper.item).getImages();
                if (list != null) {
                    for (String url : list) {
                        MediaContent mediaContent = new MediaContent(MediaContent.TYPE_IMAGE, url);
                        currentImages.add(mediaContent);
                    }
                }
                // currentPosition is compared with the wrapper index, which counts every wrapper,
                // including non-media rows. It must be the adapter position.
                if (currentPosition == item) {
                    currentPage = page + subPosition;
                }
                page += list == null ? 0 : list.size();
            } else if (wrapper.item instanceof Message && ((Message) wrapper.item).messageType == 136) {
                String url = ((Message) wrapper.item).getVideo().getUrl();
                if (url != null) {
                    MediaContent mediaContent = new MediaContent(MediaContent.TYPE_VIDEO, url, ((Message) wrapper.item).getVideo().getCover());
                    currentImages.add(mediaContent);
                }
                if (currentPosition == item) {
                    currentPage = page + subPosition;
                }
                // A video counts as one page even when its URL is null and nothing was added to
                // the list.
                page += 1;
            }
            item += 1;
        }


        return new Pair<>(currentPage, currentImages);
    }

    @Override
    public void sendText(CharSequence input) {
        // Empty input is ignored. Otherwise the stored draft is cleared before sending.
        if (TextUtils.isEmpty(input)) {
            return;
        }
        chatListItem.draft = "";
        chatListItem.save();
        Message message = MessageCenter.INSTANCE.createTextMessage(chatListItem, input + "");
        sendMessage(message);
    }

    @Override
    public void sendText(CharSequence input, List<RoomUser> usersList) {
        SolvenoApplication.getContext().vibrate();
        if (TextUtils.isEmpty(input)) {
            return;
        }

        boolean all = false;
        for (int i = 0; i < usersList.size(); i++) {
            if (usersList.get(i).getUid() == 1) {
                all = true;
                break;
            }
        }

        chatListItem.draft = "";
        chatListItem.atPerson = "";
        chatListItem.save();
        Message message = MessageCenter.INSTANCE.createTextMessage(chatListItem, input + "");
        message.messageAT = new MessageAT();
        message.messageAT.text = input.toString();
        message.messageAT.atUids = all ? new ArrayList<RoomUser>() : usersList;
        // Type 144 is registered in initAdapter to render with the text holders.
        message.messageType = 144;
        sendMessage(message);
    }

    @Override
    public void sendVoice(String voiceUrl, long duration) {
        if (TextUtils.isEmpty(voiceUrl)) {
            return;
        }
        // Converts milliseconds to whole seconds, rounding down: 2500 ms becomes 2 s.
        sendMessage(MessageCenter.INSTANCE.createVoiceMessage(chatListItem, voiceUrl, (int) ((float) duration / 1000f)));
    }

    /**
     * Used for user-started sends: vibration and a chime, then the core send with resend false.
     */
    private void sendMessage(Message message) {
        SolvenoApplication.getContext().vibrate();
        MediaPlayer mp = MediaPlayer.create(getBaseContext(), R.raw.chime1);
        releaseWhenDone(mp);
        mp.start();
        sendMessage(message, false);
    }

    /**
     * Releases each short-lived chime player when its sound completes, so no player objects are
     * left open.
     */
    private static void releaseWhenDone(MediaPlayer mp) {
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.release();
            }
        });
    }

    /**
     * Sets status, direction, chatId and ctype (2 for groups, 1 otherwise) before inserting, so
     * the row renders as outgoing and loading straight away. The chat-list entry is updated from
     * the new top message before the network call. A failure marks the message FAIL, saves it and
     * rebinds.
     */
    private void sendMessage(final Message message, boolean resend) {
        message.messageStatus = MessageStatus.LOADING;
        message.isOutgoing = true;
        message.chatId = chatListItem.cid;
        message.ctype = chatListItem.isGroupChat() ? 2 : 1;
        updateChatListItemTime = System.currentTimeMillis();
        this.messagesAdapter.addToStart(message, true, resend);
        updateChatListItem();
        MessageCenter.INSTANCE.sendMessage(message,
                new Function1<Exception, Unit>() {
                    @Override
                    public Unit invoke(Exception e) {
                        message.messageStatus = MessageStatus.FAIL;
                        message.save();
                        messagesAdapter.notifyDataSetChanged();
                        return null;
                    }
                }, new Function1<Message, Unit>() {
                    @Override
                    public Unit invoke(Message message) {
                        messagesAdapter.notifyDataSetChanged();
                        return null;
                    }
                }
        );
    }

    @Override
    public void sendImageOrVideo(List<MediaFile> path) {

        //根据视频和图片重新分组
        List<List<String>> arrayLists = new ArrayList<>();
        // Images are batched into groups of up to six per message, and videos are sent one per
        // message. For example, eight images give messages of 6 and 2. A new batch is added only
        // when its first image arrives, so exactly six images leave no empty message.
        List<String> stringList = new ArrayList<>();
        List<MediaFile> video = new ArrayList<>();
        for (MediaFile mediaFile : path) {
            if (mediaFile.getMime().contains("video")) {
                video.add(mediaFile);
            } else {
                if (!arrayLists.contains(stringList)) {
                    arrayLists.add(stringList);
                }
                stringList.add(mediaFile.getPath());
                if (stringList.size() >= 6) {
                    stringList = new ArrayList<>();
                }
            }
        }
        //发送图片消息
        for (List<String> list : arrayLists) {
            Message message = MessagesFixtures.getImagesMessage();
            message.isOutgoing = true;
            List<String> images = new ArrayList<>();
            for (String filePaths : list) {
                images.add("file://" + filePaths);
            }
            message.setImages(images);
            sendMessage(message);
        }
        //发送视频消息
        for (MediaFile paths : video) {
            Message message = MessageCenter.INSTANCE.createVideoMessage(chatListItem, paths.getPath(), paths.getDuration());
            sendMessage(message);
        }
    }


    /**
     * Reports the chat's last message remoteId as read. The system chat uses the user's id as the
     * search id and sets the chat item's ctype to 0. Report errors are ignored, and nothing is
     * sent when the chat has no messages.
     */
    private void updateLastReadStatus() {
        Message message = MessageCenter.INSTANCE.getLastMessageForChat(chatListItem.cid);
        long searchId = chatListItem.cid;
        if (chatListItem.cid == ChatListItem.STATIC_CID_SYSTEM) {
            searchId = Long.parseLong(UserCache.INSTANCE.getUserId());
            chatListItem.ctype = 0;
        }
        if (message != null) {
            APIKt.userService().setMessageRead(new SetMessageReadRequest(searchId, message.remoteId, chatListItem.ctype))
                    .compose(NetworkKt.mainCompose())
                    .subscribe(new HTTPCallback(new Function1<Response<BaseResponseModel>, Unit>() {
                        @Override
                        public Unit invoke(Response<BaseResponseModel> baseResponseModelResponse) {
                            return null;
                        }
                    }, new Function1<Throwable, Unit>() {
                        @Override
                        public Unit invoke(Throwable throwable) {
                            return null;
                        }
                    }));

            updateChatListItem();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Read status is also reported when the screen leaves view, not only in finish().
        updateLastReadStatus();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ChatListItem chatListItem = (ChatListItem) intent.getSerializableExtra("chatItem");
        // An intent for the same chat keeps this screen. A different chat finishes this one and
        // opens a new screen for that chat.
        if (chatListItem != null && chatListItem.cid != this.chatListItem.cid) {
            finish();
            open(this, chatListItem);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // A null editText means onCreate ended before binding views, so there is no draft or
        // detector to save.
        if (editText == null) {
            return;
        }
        // Non-empty input is kept as the draft, together with the @-selected ids as JSON. Empty
        // input clears both.
        if (!TextUtils.isEmpty(editText.getText().toString())) {
            chatListItem.draft = editText.getText().toString();
            if (mDetector.getServiceId().size() > 0) {
                chatListItem.atPerson = new Gson().toJson(mDetector.getServiceId());
            } else {
                chatListItem.atPerson = "";
            }
        } else {
            chatListItem.draft = "";
            chatListItem.atPerson = "";
        }
        chatListItem.save();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

        updateLastReadStatus();

        // Leaving the system chat marks it read in the local list.
        if (chatListItem.cid == ChatListItem.STATIC_CID_SYSTEM) {
            chatListItem.readState = 1;
            chatListItem.save();
        }
        overridePendingTransition(R.anim.anim_window_fade_in, R.anim.slide_left_out);

        this.screenShotManager.setListener(null);
        screenShotManager.stopListen();
    }

    /**
     * Saves a remind row with the given remoteId and rebinds. The row is not inserted into the
     * adapter here.
     */
    public void creatRemind(long remoteId) {
        Message message = MessageCenter.INSTANCE.createRemindMessage(chatListItem);
        message.ctype = chatListItem.isGroupChat() ? 2 : 1;
        message.messageStatus = MessageStatus.FINISHED;
        message.remoteId = remoteId;
        message.save();
        messagesAdapter.notifyDataSetChanged();
    }

    ScreenShotManager screenShotManager;

    /**
     * Each new screenshot path sends one screenshot message. On API 23+ listening starts only if
     * the storage write permission is already held; otherwise the permission is requested with
     * code 0 and listening does not start here.
     */
    public void startScreenShotObserver() {
        screenShotManager.setListener(new ScreenShotManager.OnScreenShotListener() {
            @Override
            public void onShot(String imagePath) {
                if (!lastImagePath.equalsIgnoreCase(imagePath)) {
                    lastImagePath = imagePath;
                    Message message = MessageCenter.INSTANCE.createScreenShotMessage(chatListItem);
                    sendMessage(message);
                }
            }
        });
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            {
                List<String> permissions = new ArrayList<>();
                if (ContextCompat.checkSelfPermission(MessageListActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    screenShotManager.startListen();
                }
                if (permissions.size() != 0) {
                    ActivityCompat.requestPermissions(MessageListActivity.this, permissions.toArray(new String[permissions.size()]), 0);
                }
            }
        } else {
            screenShotManager.startListen();
        }
    }

    /**
     * Last screenshot path reported, compared case-insensitively, so repeated callbacks for the
     * same image send a single message.
     */
    String lastImagePath = "";

    /**
     * Choosing whom to @ opens the group member picker for this chat's cid.
     */
    @Override
    public void onSelectRoomUserInfo(EmotionInputDetector.OnAtTextRoomUserInfoCallback callback) {
        GroupAtSelectFriendsActivity.Companion.startFrom(this, chatListItem.cid);
    }

    /**
     * Checks the lock screen and stops any voice clip still playing when the screen pauses.
     */
    @Override
    protected void onPause() {
        super.onPause();
        showLock();
        if (VoiceMediaHelper.INSTANCE.getMediaPlayer() != null) {
            VoiceMediaHelper.INSTANCE.getMediaPlayer().stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        showLock();
    }

    /**
     * Waits 300 ms, then shows the lock screen if the application's onUserPresent flag is true.
     */
    private void showLock() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (SolvenoApplication.getContext().onUserPresent == true) {
                    LockScreenSettingActivity.Companion.showLockScreenIfNeed(MessageListActivity.this);
                }
            }
        }, 300);
    }
}
