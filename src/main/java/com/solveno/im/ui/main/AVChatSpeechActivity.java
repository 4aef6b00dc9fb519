/*
 * Voice-match call screen built on AVChatActivity. bindLayout wires the views, starts a one-second
 * timer loop and starts polling getStatus. Polling reveals each side's avatar and nickname once
 * the server reports that side public, and repeats until both sides are. While either side is
 * still hidden, the timer turns red at 240 s and hangs up at 300 s. Leaving the screen binds
 * FloatVideoWindowService, which gets the formatted elapsed time on each tick. A successful
 * endVoice clears isShowFloat and finishes the activity.
 */
package com.solveno.im.ui.main;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;

import com.solveno.im.BaseResponseModel;
import com.solveno.im.FriendModel;
import com.solveno.im.R;
import com.solveno.im.data.APIKt;
import com.solveno.im.data.CloseSpeechComplaint;
import com.solveno.im.data.HTTPCallback;
import com.solveno.im.data.NetworkKt;
import com.solveno.im.data.SpeechClose;
import com.solveno.im.data.pipeline.FriendManager;
import com.solveno.im.endVoiceModel;
import com.solveno.im.getStatusModel;
import com.solveno.im.getStatusResponseModel;
import com.solveno.im.notifiction.FloatVideoWindowService;
import com.solveno.im.ui.friends.FriendDetailActivityV2;
import com.solveno.im.ui.user.SpeechComplaintActivity;
import com.solveno.im.ui.widget.ImageUtils;
import com.solveno.im.utils.ToastUtils;
import com.netease.nim.avchatkit.activity.AVChatActivity;
import com.netease.nim.avchatkit.ui.AVChatSpeechAudioUI;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

public class AVChatSpeechActivity extends AVChatActivity {
    private TextView my_name;
    private TextView name;
    private ImageView my_head;
    private ImageView head;
    private AppCompatImageButton back;
    private LinearLayout complaintButton;
    private TextView invitePublic;
    private TextView publicMe;
    private Chronometer avchat_audio_time;
    private TextView tip;
    /**
     * Records whether bindService succeeded, so unbindService runs only while bound; onRestart and
     * onDestroy reset it.
     */
    public boolean isConnected;
    /**
     * Only a successful endVoice clears this, so the onStop that follows finish() does not open
     * the float window.
     */
    private boolean isShowFloat = true;
    private Handler handler = new Handler();
    /**
     * Reposts itself every 1000 ms; the chain stops only when onDestroy removes all handler
     * callbacks.
     */
    private Runnable timeRun = new Runnable() {
        @Override
        public void run() {
            updateTimer();
            handler.postDelayed(timeRun, 1000);
        }
    };
    /**
     * Elapsed seconds, seeded from the chronometer text in bindLayout and incremented once per
     * tick.
     */
    private int timeDate = 0;
    private FloatVideoWindowService.MyBinder mBinder;

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to the screen drops the float-window binding made in openFloatWindow.
        if (isConnected) {
            unbindService(mVideoServiceConnection);
            isConnected = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isShowFloat) {
            openFloatWindow();
        }
    }

    @Override
    protected void onDestroy() {
        // Removing callbacks first stops the timer and any pending retry of getStatus. Repoll
        // threads already sleeping are not affected.
        handler.removeCallbacksAndMessages(null);
        if (isConnected) {
            unbindService(mVideoServiceConnection);
            isConnected = false;
        }
        super.onDestroy();
    }

    private void updateTimer() {
        timeDate++;
        // 60 * 4 = 240 s. The equality test makes the warning colour apply on that single tick,
        // and only if at least one side is still hidden.
        if (timeDate == 60 * 4 && (!showMe || !showHe)) {
            avchat_audio_time.setTextColor(getResources().getColor(R.color.speech_tip_red));
            tip.setTextColor(getResources().getColor(R.color.speech_tip_red));
        }
        // At 300 s with a side still hidden, the call hangs up and reports the chronometer's
        // seconds to the server.
        if (timeDate == 60 * 5 && (!showMe || !showHe)) {
            AVChatSpeechAudioUI.avChatController.hangUp(2);
            endVoice(relationid, getChronometerSeconds(avchat_audio_time));
        }
        // mBinder is null until the service connects. For example, timeDate 75 sends "01:15".
        if (mBinder != null) {
            mBinder.setData(parseTimeSeconds(timeDate));
        }
    }

    private void openFloatWindow() {
        Intent service = new Intent(AVChatSpeechActivity.this, FloatVideoWindowService.class);
        // isConnected holds bindService's result. moveTaskToBack(true) then sends the whole task
        // to the background.
        isConnected = bindService(service, mVideoServiceConnection, BIND_AUTO_CREATE);
        moveTaskToBack(true);

    }

    /**
     * 格式化时间
     */
    public static String parseTimeSeconds(int time) {
        // For example, 3725 gives second 5 and minute 62, then hour 1 and minute 2, so the result
        // is "01:02:05". 75 gives "01:15".
        int second = time % 60;
        int minute = time / 60;
        int hour = minute / 60;
        minute -= hour * 60;

        if (hour > 0) {
            return String.format("%02d:%02d:%02d", hour, minute, second);
        } else {
            return String.format("%02d:%02d", minute, second);
        }
    }

    ServiceConnection mVideoServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBinder = (FloatVideoWindowService.MyBinder) service;
            // The first value pushed comes from the chronometer text, not timeDate; later ticks
            // push timeDate.
            mBinder.setData(parseTimeSeconds(getChronometerSeconds(avchat_audio_time)));
            mBinder.getService().setCallback(new FloatVideoWindowService.CallBack() {
                @Override
                public void onChangedVoiceState(boolean state) {
                }
            });
        }
    };
    /**
     * Copy of inviteId, so updateTimer can end the call automatically.
     */
    private int relationid = 0;
    /**
     * setMy, setTarget and setMyToast make each reveal or toast run once. showMe and showHe record
     * which sides are public for the timer colour and the time limit.
     */
    private boolean setMy = false;
    private boolean setMyToast = false;
    private boolean setTarget = false;
    private boolean showMe = false;
    private boolean showHe = false;

    @Override
    public void bindLayout(View view, String accId, final int inviteId) {
        EventBus.getDefault().post(new SpeechClose());
        relationid = inviteId;
        my_head = view.findViewById(R.id.my_head);
        my_name = view.findViewById(R.id.my_name);
        tip = view.findViewById(R.id.tip);
        back = view.findViewById(R.id.back);
        head = view.findViewById(R.id.head);
        // This id comes from the com.netease.nim.demo R class, unlike the other lookups.
        name = view.findViewById(com.netease.nim.demo.R.id.name);
        complaintButton = view.findViewById(R.id.jb);
        invitePublic = view.findViewById(R.id.invitePublic);
        publicMe = view.findViewById(R.id.publicMe);
        avchat_audio_time = view.findViewById(R.id.avchat_audio_time);
        // Seeding from the chronometer lets the count continue from the shown time; the first tick
        // comes after 1 s.
        timeDate = getChronometerSeconds(avchat_audio_time);
        handler.postDelayed(timeRun, 1000);
        complaintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EventBus.getDefault().post(new CloseSpeechComplaint());
                // Long.parseLong throws NumberFormatException if accId is not numeric; the same
                // holds for the head tap.
                SpeechComplaintActivity.Companion.open(
                        AVChatSpeechActivity.this, Long.parseLong(accId),
                        name.getText().toString(),
                        "voicematch", inviteId + ""
                );
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openFloatWindow();
            }
        });
        view.findViewById(R.id.head).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Until polling reveals the target, tapping the head does nothing, so no profile
                // opens while the other side is hidden.
                if (!setTarget) {
                    return;
                }
                // The local copy is tried first. A server fetch saves the model before opening it,
                // and fetch errors are ignored.
                FriendModel from = FriendManager.INSTANCE.getFriendFromLocal(Long.parseLong(accId));
                if (from != null) {
                    FriendDetailActivityV2.Companion.startFrom(AVChatSpeechActivity.this, from, true);
                } else {
                    FriendManager.INSTANCE.getUserInfoFromServer(Long.parseLong(accId), new Function1<FriendModel, Unit>() {
                        @Override
                        public Unit invoke(FriendModel friendModel) {
                            friendModel.save();
                            FriendDetailActivityV2.Companion.startFrom(AVChatSpeechActivity.this, friendModel, true);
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
        publicMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publicMe(inviteId);
            }
        });
        invitePublic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invitePublic(inviteId);
            }
        });
        view.findViewById(R.id.avchat_audio_hangup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AVChatSpeechAudioUI.avChatController.hangUp(2);
                endVoice(inviteId, getChronometerSeconds(avchat_audio_time));
            }
        });
        // Starts the polling loop that getStatus keeps alive on its own.
        getStatus(inviteId);
    }

    private void getStatus(final int inviteId) {
        // Once the inherited isUserFinish flag is set, no request is made and polling stops.
        if (isUserFinish) {
            return;
        }
        APIKt.userService().getStatus(new getStatusModel(inviteId)).compose(NetworkKt.mainCompose()).subscribe(new HTTPCallback(new Function1<Response<getStatusResponseModel>, Unit>() {
            @Override
            public Unit invoke(Response<getStatusResponseModel> result) {
                // A value of 2 reveals the user's own avatar and nickname and locks the publicMe
                // button. A value of 1 shows the invite toast once.
                if (result.body().getResult().getMyIsShow() == 2) {
                    if (!setMy) {
                        setMy = true;
                        showMe = true;
                        ImageUtils.INSTANCE.circle(AVChatSpeechActivity.this, result.body().getResult().getMyHeadImg(), my_head);
                        my_name.setText(result.body().getResult().getMyNick());
                        publicMe.setEnabled(false);
                        publicMe.setBackgroundResource(R.drawable.speech_enable);
                        // The timer turns gray and the tip hides only when both sides are public.
                        // Whichever side is revealed second triggers it.
                        if (showHe) {
                            avchat_audio_time.setTextColor(getResources().getColor(R.color.speech_tip_gray));
                            tip.setVisibility(View.INVISIBLE);
                        }
                    }
                } else if (result.body().getResult().getMyIsShow() == 1) {
                    if (!setMyToast) {
                        ToastUtils.showLongTast("对方邀请您公开身份");
                        setMyToast = true;
                    }
                }
                if (result.body().getResult().getTargetIsShow() == 2) {
                    if (!setTarget) {
                        setTarget = true;
                        showHe = true;
                        ImageUtils.INSTANCE.circle(AVChatSpeechActivity.this, result.body().getResult().getTargetHeadImg(), head);
                        name.setText(result.body().getResult().getTargetNick());
                        invitePublic.setEnabled(false);
                        invitePublic.setBackgroundResource(R.drawable.speech_enable);
                    }
                    // This check sits outside the !setTarget block, so it runs on every response
                    // in which the target is public.
                    if (showMe) {
                        avchat_audio_time.setTextColor(getResources().getColor(R.color.speech_tip_gray));
                        tip.setVisibility(View.INVISIBLE);
                    }
                }

                // Poll again until both sides are public
                if (!setMy || !setTarget) {
                    // A successful response repolls from a new thread after a 1000 ms sleep. This
                    // wait is separate from the handler used on failure, so onDestroy does not
                    // cancel it.
                    final int no = inviteId;
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            getStatus(no);
                        }
                    }.start();
                }
                return null;
            }
        }, new Function1<Throwable, Unit>() {
            // A failed request polls again after 1 s.
            @Override
            public Unit invoke(Throwable throwable) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getStatus(inviteId);
                    }
                }, 1000);
                return null;
            }
        }));
    }

    private void invitePublic(int id) {
        APIKt.userService().invitePublic(new getStatusModel(id)).compose(NetworkKt.mainCompose()).subscribe(new HTTPCallback(new Function1<Response<BaseResponseModel>, Unit>() {
            @Override
            public Unit invoke(Response<BaseResponseModel> result) {
                // The button is locked only after the server accepts. Failures are ignored, so the
                // user can tap again.
                invitePublic.setEnabled(false);
                invitePublic.setBackgroundResource(R.drawable.speech_enable);
                return null;
            }
        }, new Function1<Throwable, Unit>() {
            @Override
            public Unit invoke(Throwable throwable) {
                return null;
            }
        }));
    }

    private void publicMe(int id) {
        APIKt.userService().publicMe(new getStatusModel(id)).compose(NetworkKt.mainCompose()).subscribe(new HTTPCallback(new Function1<Response<BaseResponseModel>, Unit>() {
            @Override
            public Unit invoke(Response<BaseResponseModel> result) {
                publicMe.setEnabled(false);
                publicMe.setBackgroundResource(R.drawable.speech_enable);
                // showMe is set at once, but setMy stays false, so polling continues until the
                // server reports the user as public and fills in the avatar.
                showMe = true;
                if (showHe) {
                    avchat_audio_time.setTextColor(getResources().getColor(R.color.speech_tip_gray));
                    tip.setVisibility(View.INVISIBLE);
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

    private void endVoice(int id, int time) {
        APIKt.userService().endVoice(new endVoiceModel(id, time)).compose(NetworkKt.mainCompose()).subscribe(new HTTPCallback(new Function1<Response<BaseResponseModel>, Unit>() {
            @Override
            public Unit invoke(Response<BaseResponseModel> result) {
                // Cleared before finish() so that onStop does not bind the float window. On
                // failure the screen stays open.
                isShowFloat = false;
                finish();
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
     * 获得计时器的计时秒数
     */
    public static int getChronometerSeconds(Chronometer ch) {
        // "1:02:05" (7 chars) gives 3725 and "01:15" (5 chars) gives 75. Any other length, such as
        // the 8-char "10:00:00", gives 0.
        String string = ch.getText().toString();
        if (string.length() == 7) {
            String[] split = string.split(":");
            return Integer.parseInt(split[0]) * 3600 + Integer.parseInt(split[1]) * 60 + Integer.parseInt(split[2]);

        } else if (string.length() == 5) {
            String[] split = string.split(":");
            return Integer.parseInt(split[0]) * 60 + Integer.parseInt(split[1]);
        } else {
            return 0;
        }
    }
}
