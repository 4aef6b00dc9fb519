/*
 * Sets up the application process and, in the main process only, starts the message stream and
 * routes each server message to storage, notifications, vibration and EventBus events. onCreate
 * runs the setup in order: the singleton, storage, the screen listener and the vibrator come
 * first, then main-process-only work such as push, image loading, the database, lifecycle
 * tracking, the TCP listener and the connectivity receiver. Lifecycle callbacks keep activityCount
 * and currentActivity up to date. isCurrentForeground, gotoLogin and the head-image callback read
 * those two fields. Background tasks hand events back through ThreadUtils.post before posting to
 * EventBus.
 */
package com.solveno.im;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.widget.ImageView;

import com.getui.gs.ias.core.GsConfig;
import com.getui.gs.sdk.GsManager;
import com.github.promeg.pinyinhelper.Pinyin;
import com.github.promeg.tinypinyin.lexicons.android.cncity.CnCityDict;
import com.google.gson.Gson;
import com.solveno.im.data.Keys;
import com.solveno.im.data.MessageWithDraw;
import com.solveno.im.data.NewMessageCome;
import com.solveno.im.data.NewRemindMessageFromChatList;
import com.solveno.im.data.RefreshNoticeMessage;
import com.solveno.im.data.RefreshNumber;
import com.solveno.im.data.db.ChatListItem;
import com.solveno.im.data.model.Message;
import com.solveno.im.data.pipeline.FriendManager;
import com.solveno.im.data.pipeline.ServerMessage;
import com.solveno.im.data.pipeline.TCPMessageManager;
import com.solveno.im.notifiction.PushCenter;
import com.solveno.im.ui.chat.MessageCenter;
import com.solveno.im.ui.image.GlideLoader;
import com.solveno.im.ui.lockscreen.LockScreenSettingActivity;
import com.solveno.im.ui.login.LoginActivity;
import com.solveno.im.ui.main.AVChatSpeechActivity;
import com.solveno.im.ui.user.UserCache;
import com.solveno.im.ui.widget.SolvenoCorpImageActivity;
import com.solveno.im.ui.widget.ImageUtils;
import com.solveno.im.utils.BadgeUtils;
import com.solveno.im.utils.GsonUtils;
import com.solveno.im.utils.NotificationUtils;
import com.solveno.im.utils.ScreenListener;
import com.solveno.im.utils.ThreadUtils;
import com.lcw.library.imagepicker.ImagePicker;
import com.netease.nim.avchatkit.activity.AVChatActivity;
import com.netease.nim.avchatkit.common.imageview.HeadImageView;
import com.netease.nim.demo.NimApplication;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.orhanobut.hawk.Hawk;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.stfalcon.chatkit.messages.MessageStatus;
import com.theartofdev.edmodo.cropper.CropImage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;

/**
 * Application subclass that other classes reach through the static getContext(); it also supplies
 * the hooks the base class calls for calls and call notifications.
 */
public class SolvenoApplication extends NimApplication {

    /**
     * Gates the delayed lock-screen check in onActivityResumed; it starts true and the screen
     * listener sets it true again on unlock.
     */
    public Boolean onUserPresent = true;

    private void initPush() {

        PushCenter.INSTANCE.initPushOnApplication();

    }

    @Override
    public void onCreate() {
        // The base class setup must run first, because later steps here call its methods, such as
        // showAVChatActivity and setFriendlist.
        super.onCreate();

        // Assigned before anything else so that getContext() returns this instance to any code
        // called during the rest of onCreate.
        mApplication = this;
        gson = new Gson();

        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        packageName = (this.getPackageName());

        // Hawk must be initialised before gotoLogin or the message callback reads or clears stored
        // values.
        Hawk.init(this).build();

        GsManager.getInstance().init(this);

        GsConfig.setDebugEnable(true);

        // Registers the screen on, off and unlock listener. It runs in every process, unlike the
        // block below.
        init();

        // Assigned before the TCP listener starts, because vibrate() and longvibrate() use it
        // without a null check.
        mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // onCreate runs once for each process of the app. Only the process whose name equals the
        // package name sets up push, the database, lifecycle tracking and the message stream. If
        // the process name cannot be found, the check fails and all of this is skipped.
        if (isMainProcess(this)) {

            initPush();

            GlideLoader.INSTANCE.init();

            FlowManager.init(this);

            CropImage.setActivityClass(SolvenoCorpImageActivity.class);

            ImagePicker.getInstance().setImageLoader(GlideLoader.INSTANCE);

            Pinyin.init(Pinyin.newConfig()
                    .with(CnCityDict.getInstance(this)));

            this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    // Set only on creation and never cleared on destroy, so it holds the most
                    // recently created activity, which gotoLogin and the head-image callback use.
                    currentActivity = activity;
                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {

                    // Resume and pause keep activityCount, and isCurrentForeground reports true
                    // while it is above zero. When the app switches between two of its own
                    // activities, the first one pauses before the next one resumes, so the count
                    // briefly reaches zero.
                    ++activityCount;

                    BadgeUtils.INSTANCE.cleanBadge();

                    // Any screen except the call screen stops long audio and lets the base class
                    // bring back an active call screen.
                    if (activity.getClass() != AVChatActivity.class) {

                        NotificationUtils.INSTANCE.stopLongAudio();

                        showAVChatActivity();
                    }

                    // The Handler is created on the main thread, where lifecycle callbacks run, so
                    // the check runs there 300 ms later, once the resume has finished.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if (onUserPresent) {

                                LockScreenSettingActivity.Companion.showLockScreenIfNeed(activity);
                            }


                        }
                    }, 300);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    --activityCount;

                    // Zero means no resumed activity is left, so the time the app went to the
                    // background is recorded for the lock-screen timeout.
                    if (activityCount == 0) {

                        LockScreenSettingActivity.Companion.recordEntryBackTime();
                    }

                    // After 500 ms the real process importance is checked instead of
                    // activityCount, so a quick switch between two activities does not mark the
                    // app as in the background.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if (!appOnForeground() && (UserCache.INSTANCE.isPassWordLockScreenOpen() || UserCache.INSTANCE.isNoPassWordLockScreenOpen())) {
                                LockScreenSettingActivity.Companion.setIsbackstage(true);

                            }
                        }
                    }, 500);
                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });


            // Runs once for each message from the TCP stream. Withdraw messages with readable
            // content end early. Every other message is parsed, saved and may show a notification.
            // All but call requests may also vibrate and post UI events.
            TCPMessageManager.INSTANCE.start(new Function1<ServerMessage, Unit>() {
                @Override
                public Unit invoke(ServerMessage serverMessage) {

                    if (serverMessage == null)
                        return null;

                    // The number refresh is posted and handling continues, so this message is also
                    // parsed and saved below.
                    if (serverMessage.getProto() == ServerMessage.Companion.getMESSAGE_NUMBER()) {
                        EventBus.getDefault().post(new RefreshNumber());
                    }
                    // A withdraw removes the local message by mid. The event is posted only if a
                    // message was really removed, and it carries that removed message. If the
                    // content cannot be parsed, the message falls through and is saved like any
                    // other.
                    if (serverMessage.getProto() == ServerMessage.Companion.getSYSTEM_MESSAGE_WITHDRAW()){
                        Gson gson = GsonUtils.INSTANCE.getGson();
                        Message.ServerMessageStatusChange content = gson.fromJson(serverMessage.getContent().getAsString(), Message.ServerMessageStatusChange.class);
                        if(content != null) {

                            final Message message = MessageCenter.INSTANCE.deleteMessage(content.mid);

                            if(message != null){
                                ThreadUtils.INSTANCE.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        EventBus.getDefault().post(new MessageWithDraw(content.mid,serverMessage.getCid(),message));
                                    }
                                });
                            }

                            return null;
                        }
                    } else if (serverMessage.getProto() != ServerMessage.Companion.getNOTICE_PROTO_RECHARGE() && serverMessage.getProto() != ServerMessage.Companion.getNOTICE_PROTO_VOIP()
                            && serverMessage.getProto() != ServerMessage.Companion.getNOTICE_PROTO_PAY() && serverMessage.getProto() != ServerMessage.Companion.getNOTICE_PROTO_WITHDRAW()
                            ) {
                        if (serverMessage.getProto() == ServerMessage.Companion.getRAIN_BROAD_CAST()) {
                            Intent intent = new Intent(SolvenoApplication.getContext(), App.class);
                            intent.putExtra("date", serverMessage.getContent().getAsString());
                            // NEW_TASK is required because the activity is started from the
                            // application context, not from an activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            SolvenoApplication.getContext().startActivity(intent);
                        }
                    } else {
                        // Recharge, VOIP, pay and withdraw notices are moved into the fixed system
                        // chat: both the chat id and the sender are set to STATIC_CID_SYSTEM.
                        serverMessage.setCid(ChatListItem.STATIC_CID_SYSTEM + "");
                        serverMessage.setFromUid(ChatListItem.STATIC_CID_SYSTEM);

                    }


                    final Message message = Message.parseServerMessages(serverMessage);

                    // The message is saved before any notification or event, so the screens that
                    // receive the events can read it back.
                    message.save();


                    if (message.messageType == 138)
                        NotificationUtils.INSTANCE.stopLongAudio();



                    // The sender id is turned into a string to compare it with the cached user id,
                    // so the user's own messages from other devices never raise a notification.
                    if (!(message.senderUserId + "").equals(UserCache.INSTANCE.getUserId())) {

                        // A notification and badge are shown only while no activity is resumed,
                        // and only when the server asks to show it and disturb is 0.
                        if (!isCurrentForeground()) {

                            if (serverMessage.isShowNotificationMessage() && serverMessage.getDisturb() == 0) {
                                BadgeUtils.INSTANCE.showBadge();

                                NotificationUtils.INSTANCE.showNotification(message);
                            }

                        }

                    }

                    // Call requests are saved but skip vibration and all UI events.
                    if (serverMessage.getProto() != ServerMessage.Companion.getMESSAGE_PROTO_CALL_REQUEST()) {
                        AccountUserInfo userInfo = Hawk.get(Keys.USER_CENTER_INFO.toString());
                        //免打扰
                        if (userInfo != null && serverMessage.getFromUid() != userInfo.getId() && serverMessage.getDisturb() != 1) {

                            // Unlock state 1 vibrates only for chats with spaceMode 1. Otherwise,
                            // privacy mode 0 vibrates only for spaceMode 2, and any other privacy
                            // mode vibrates for every message. In each case the sender must also
                            // be a known friend. For group chats (ctype 2), the mode is read from
                            // the chat list item found by cid, and Long.parseLong throws if cid is
                            // not numeric.
                            if (UserCache.INSTANCE.getUnlockState() == 1) {
                                if (FriendManager.INSTANCE.getFriendsForState(serverMessage.getFromUid()) != null) {
                                    if (serverMessage.getCtype() == 1 && FriendManager.INSTANCE.getFriendsForState(serverMessage.getFromUid()).getSpaceMode() == 1) { // 单聊 且 私密
                                        SolvenoApplication.getContext().vibrate();
                                    } else if (serverMessage.getCtype() == 2 && FriendManager.INSTANCE.findChatListItemByCid(Long.parseLong(serverMessage.getCid())) != null && FriendManager.INSTANCE.findChatListItemByCid(Long.parseLong(serverMessage.getCid())).spaceMode == 1) {
                                        SolvenoApplication.getContext().vibrate();
                                    }
                                }
                            } else {    //当前模式是伪装
                                if (userInfo.getPrivacyInfoMode() == 0) {
                                    if (FriendManager.INSTANCE.getFriendsForState(serverMessage.getFromUid()) != null) {
                                        if (serverMessage.getCtype() == 1 && FriendManager.INSTANCE.getFriendsForState(serverMessage.getFromUid()).getSpaceMode() == 2) { // 单聊 且 伪社交
                                            SolvenoApplication.getContext().vibrate();
                                        } else if (serverMessage.getCtype() == 2 && FriendManager.INSTANCE.findChatListItemByCid(Long.parseLong(serverMessage.getCid())) != null && FriendManager.INSTANCE.findChatListItemByCid(Long.parseLong(serverMessage.getCid())).spaceMode == 2) {
                                            SolvenoApplication.getContext().vibrate();
                                        }
                                    }
                                } else if (userInfo.getPrivacyInfoMode() != 0) {
                                    SolvenoApplication.getContext().vibrate();
                                }

                            }
                        }

                        // Events are posted through ThreadUtils rather than straight from the
                        // stream callback, and NewMessageCome always goes before the
                        // RefreshNoticeMessage posted at the end.
                        ThreadUtils.INSTANCE.post(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new NewMessageCome(message, serverMessage));

                                if (message.text != null) { //小黑板消息
                                    // When the text matches a keyword, a local reminder message of
                                    // type 11216 is added to the same chat. Its remoteId is the
                                    // original plus 10, and its time is the original plus one
                                    // second, so a message at 10:00:00 gets a reminder at 10:00:01
                                    // that sorts just after it.
                                    if (iscontain(message.text)) {

                                        Message smessage = new Message();
                                        smessage.messageType = 11216;
                                        smessage.isOutgoing = false;
                                        smessage.messageStatus = MessageStatus.FINISHED;
                                        smessage.remoteId = message.remoteId + 10L;
                                        Calendar calendar = Calendar.getInstance();

                                        calendar.setTime(message.createdAt);
                                        calendar.add(Calendar.SECOND,1);
                                        smessage.createdAt = calendar.getTime();
                                        smessage.chatId = message.getChatId();
                                        smessage.save();

                                        EventBus.getDefault().post(new NewRemindMessageFromChatList(smessage));
                                    }
                                }

                                EventBus.getDefault().post(new RefreshNoticeMessage());

                            }
                        });
                    }


                    // The callback is a Kotlin Function1 returning Unit, so Java returns null on
                    // every path.
                    return null;
                }
            });


            // Fills call-screen avatars: the account string is parsed as a friend id, and the
            // round head image is loaded using the current activity. If no friend matches, the
            // view is left unchanged, and a non-numeric account makes parseLong throw.
            HeadImageView.setSetImageCallbackInterface(new HeadImageView.SetImageCallbackInterface() {
                @Override
                public void setImage(String account, ImageView imageView) {

                    FriendModel friendModel = MessageCenter.INSTANCE.findFriendModel(Long.parseLong(account));

                    if(friendModel != null){
                        ImageUtils.INSTANCE.circle(currentActivity, friendModel.getHeadImg(), imageView);
                    }
                }
            });


            // Registered at run time for the connectivity broadcast. The receiver is an inner
            // class so it can call isNetworkConnected on this instance.
            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(new NetworkConnectChangedReceiver(), intentFilter);
        }
    }

    @Override
    public Class<?> doBusiness() {
        // Tells the base class which activity to use for its call business.
        return AVChatSpeechActivity.class;
    }

    /**
     * Space-separated keyword phrases that iscontain matches against message text.
     */
    private List<String> mTitle = new ArrayList<>(Arrays.asList("QQ 加Q 我Q 微信 加微 我微 加V 我V VX 加VX 加我VX 加卫星 加我卫 加企鹅 加我企 加薇 加我薇 加我wei 加wei 扣扣 加扣 加扣扣 加kou 我扣 我V".split(" ")));

    /**
     * Case-insensitive substring test that stops at the first keyword found. For example, "my vx
     * is 123" lower-cases to text containing "vx", which matches the entry "VX", so it returns
     * true.
     */
    private boolean iscontain(String string) {
        boolean i = false;
        for (int j = 0; j < mTitle.size(); j++) {
            if (string.toLowerCase().indexOf(mTitle.get(j).toLowerCase()) != -1) {
                i = true;
                break;
            }
        }
        return i;
    }

    /**
     * Only screen off changes state: if the password lock is off, the unlock state is reset to 1.
     * Unlock only sets onUserPresent back to true.
     */
    private void init() {
        new ScreenListener(getBaseContext()).begin(new ScreenListener.ScreenStateListener() {
            @Override
            public void onScreenOn() {

            }

            @Override
            public void onScreenOff() {
                if (!UserCache.INSTANCE.isPassWordLockScreenOpen()) {
                    UserCache.INSTANCE.updateUnlockState(1);
                    Log.d("ddddddd", "没开锁屏_屏幕关闭了");
                }
                Log.d("ddddddd", "屏幕关闭了");

            }


            @Override
            public void onUserPresent() {
                onUserPresent = true;
                Log.d("ddddddd", "解锁了");

            }
        });
    }

    private Gson gson;


    /**
     * Serializes the local friend list to JSON and hands the string to the base class through
     * setFriendlist.
     */
    public void refreshSendFriend() {

        List<FriendModel> lists = FriendManager.INSTANCE.getFriendsFromLocal();

        Gson gson = new Gson();
        String toJson = gson.toJson(lists);
        setFriendlist(toJson);
    }

    private Vibrator mVibrator;

    public void vibrate() {
        // One short 30 ms pulse, used for each incoming message that passes the mode checks.
        mVibrator.vibrate(30);
    }

    public void longvibrate() {
        // The first value is a delay, so the pattern is off 200, on 200, off 200, on 200. A repeat
        // index of -1 plays it once.
        long[] pattern = {200, 200, 200, 200};   // OFF/ON/OFF/ON...
        mVibrator.vibrate(pattern, -1);
    }

    private ActivityManager activityManager;
    private String packageName;
    private Activity currentActivity;

    /**
     * Unlike isCurrentForeground, this asks the system whether the process named after the package
     * is in the foreground. It returns false if the system gives back no process list.
     */
    public boolean appOnForeground() {
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {

            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;
    }

	/**
	 * Returns false for a null context or when there is no active network; otherwise it returns
	 * whether the active network is available.
	 */
	public boolean isNetworkConnected(Context context) {  
        if (context != null) {  
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context  
                    .getSystemService(Context.CONNECTIVITY_SERVICE);  
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();  
            if (mNetworkInfo != null) {  
                return mNetworkInfo.isAvailable();  
            }  
        }  
        return false;  
    }
	
	/**
	 * Receives each connectivity change while the main process runs and checks it through
	 * isNetworkConnected.
	 */
	public class NetworkConnectChangedReceiver extends BroadcastReceiver {  
      
        private static final String TAG = "NetworkChangedReceiver";  
      
        @Override  
        public void onReceive(final Context context, final Intent intent) {  
      
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {  
                isNetworkConnected(context);  
                 
            }  
        }  
    }

    @Override
    public void showVideoAndAudioEndNotification(String accid ,int state) {
        // Falls back to the raw account id as the name when no friend matches. A non-numeric accid
        // makes parseLong throw before any notification is shown.
        FriendModel friendModel = MessageCenter.INSTANCE.findFriendModel(Long.parseLong(accid));

        String name = accid;
        if(friendModel != null){
            name = friendModel.getUIName();
        }

        NotificationUtils.INSTANCE.showVideoAndAudioEndNotification(name,state);
    }
    @Override
    public void showVideoAndAudioNotification(String accid ,String name ,boolean audio,final Runnable call) {
    }

    @Override
    public boolean isCurrentForeground()  {
        // Counts only resumed activities, so a paused but visible activity does not count as
        // foreground.
        return activityCount > 0;
    }

    /**
     * Fails at once with code -200 when no user id is cached. Otherwise it logs in with the cached
     * id and token and passes only the outcome to the caller, since success is reported with two
     * nulls.
     */
    public static void startNIMLogin(final NIMCallback callback){

        if(UserCache.INSTANCE.getUserId() == null){
            callback.onFailed(-200);
            return;
        }

        NimApplication.startNIMLogin(UserCache.INSTANCE.getUserId(), UserCache.INSTANCE.getUserYunXinToken(), new NIMCallback() {
            @Override
            public void onSuccess(LoginInfo param1, LoginInfo param2) {
                callback.onSuccess(null,null);
            }

            @Override
            public void onFailed(int code) {
                callback.onFailed(code);
            }
        });
    }

    /**
     * volatile because it is read through isCurrentForeground from the message callback, while
     * lifecycle callbacks change it.
     */
    private volatile int activityCount = 0;

    private boolean stop = false;

    public void gotoRegisterPush() {

        PushCenter.INSTANCE.gotoRegisterPush();
    }

    /**
     * Prints the foreground state once per second until stop is set. stop is reset to false at the
     * start, and exceptions from either step are printed so the loop keeps running.
     */
    private class AppStatus implements Runnable {
        @Override
        public void run() {
            stop = false;
            while (!stop) {
                try {
                    if (appOnForeground()) {
                        System.out.println("当前App处于前台");
                    } else {
                        System.out.println("当前App处于后台");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    //每隔1秒循环一次
                    TimeUnit.SECONDS.sleep(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    public static boolean isMainProcess(Context context) {
        // Returns false when the process name is not found, because getProcessName then returns
        // the empty string.
        return getProcessName(context).equals(context.getPackageName());
    }

    public static String getProcessName(Context context) {
        // Finds this process's name by matching its pid against the system's running-process list.
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
            if (runningApps != null) {
                for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
                    if (procInfo.pid == pid) {
                        return procInfo.processName;
                    }
                }
            }
        }
        return "";
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Logs out locally. It clears every Hawk value, so the message callback then finds no user
     * info and skips vibration. It also stops the TCP stream, resets and reopens the database, and
     * opens the login screen from the last created activity. CLEAR_TOP removes activities above an
     * existing login screen in the task.
     */
    public void gotoLogin(){

        MessageCenter.INSTANCE.setUserSPChatList(true);
        Hawk.deleteAll();

        TCPMessageManager.INSTANCE.stopNow();

        FlowManager.reset();

        FlowManager.init(this);

        Intent intent = new Intent(currentActivity, LoginActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        currentActivity.startActivity(intent);

        // Leaves the next session starting with unlock state 1.
        UserCache.INSTANCE.updateUnlockState(1);

    }

    public Gson getGson() {
        return gson;
    }

    /**
     * Set in onCreate; until then getContext() returns null.
     */
    private static SolvenoApplication mApplication;

    public static SolvenoApplication getContext() {
        // 返回应用的单例
        return mApplication;
    }

}
