/*
 * Shows recommended users as two horizontally auto-scrolling rows of cards and lets the user
 * filter them by tags. On start the activity loads the tag list, adds two gender choices at the
 * front, and requests the first page of recommendations. Each response is split between two
 * endless adapters: up to ten users in the top row and up to ten in the second. Tapping a card
 * opens a detail dialog with a chat action, and the Filter button opens a tag grid whose selection
 * becomes the next request. Scrolling stops and restarts through changeState, while isShowDialog
 * keeps pause, resume and touch handling from restarting the rows while a dialog is open.
 */
package com.solveno.im.ui.main;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.solveno.im.AccountUserInfo;
import com.solveno.im.BaseRequestModel;
import com.solveno.im.FriendModel;
import com.solveno.im.GetAllResponse;
import com.solveno.im.SolvenoApplication;
import com.solveno.im.MarchedReason;
import com.solveno.im.R;
import com.solveno.im.RecommendUserRequest;
import com.solveno.im.RecommendUserResponse;
import com.solveno.im.RecommendUsers;
import com.solveno.im.Tags;
import com.solveno.im.data.APIKt;
import com.solveno.im.data.HTTPCallback;
import com.solveno.im.data.Keys;
import com.solveno.im.data.NetworkKt;
import com.solveno.im.data.pipeline.FriendManager;
import com.solveno.im.ui.BaseActivity;
import com.solveno.im.ui.chat.MessageCenter;
import com.solveno.im.ui.friends.FriendDetailActivityV2;
import com.solveno.im.ui.main.adapter.ConstellationAdapter;
import com.solveno.im.ui.user.UserLabelActivity;
import com.solveno.im.ui.widget.AutoPollRecyclerView;
import com.solveno.im.ui.widget.DialogUtils;
import com.solveno.im.ui.widget.ImageUtils;
import com.solveno.im.ui.widget.MyGridView;
import com.solveno.im.utils.GsMangerUtils;
import com.solveno.im.utils.Utils;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import retrofit2.Response;

public class MatchingActivity extends BaseActivity {
    private AutoPollRecyclerView mRecyclerView, mRecyclerView2;
    private Dialog Danmadialog;
    private TextView screen, change;
    /**
     * Sent as the second argument of RecommendUserRequest. It starts at 1, each press of Change
     * adds one, and applying a filter resets it to 1.
     */
    private int pagesize = 1;
    private UpFetchAdapter mAdapter;
    private UpFetchAdapter2 mAdapter2;
    private AccountUserInfo userCenterInfo = null;
    /**
     * The tag list the filter dialog shows, with two gender entries at indices 0 and 1. It stays
     * null until getTags succeeds.
     */
    private List<Tags> mSelections;
    /**
     * True while the card dialog or the filter dialog is open. Pause, resume and the touch
     * listeners read it so they do not restart scrolling under a dialog.
     */
    private boolean isShowDialog = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matching);
        initViews();
    }

    /**
     * Binds the views, gives both rows a horizontal layout, installs touch handling and button
     * actions, then calls getTags, which starts the first recommendation request.
     */
    private void initViews() {
        mRecyclerView = (AutoPollRecyclerView) findViewById(R.id.rv);
        mRecyclerView2 = (AutoPollRecyclerView) findViewById(R.id.rv2);
        screen = (TextView) findViewById(R.id.screen);
        change = (TextView) findViewById(R.id.change);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(this);
        linearLayoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);

        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView2.setLayoutManager(linearLayoutManager2);

        // Stops the top row's scrolling while a finger is down and restarts it on release unless a
        // dialog is open. It claims the gesture only when the finger moved far enough to count as
        // a drag.
        mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

            float x1, y1, x2, y2;

            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // On press, the start point is saved and scrolling stops so the card stays under
                // the finger.
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    x1 = e.getX();
                    y1 = e.getY();
                    changeState(false);
                }
                // Each move overwrites the saved point and is passed on, so the distance checked
                // on release runs from the last move event to the lift point.
                if (e.getAction() == MotionEvent.ACTION_MOVE) {
                    x1 = e.getX();
                    y1 = e.getY();
                    return false;
                }
                // On release, scrolling resumes unless a dialog is open, whatever the gesture
                // turns out to be.
                if (e.getAction() == MotionEvent.ACTION_UP) {
                    x2 = e.getX();
                    y2 = e.getY();
                    if (!isShowDialog) {
                        changeState(true);
                    } else {
                        changeState(false);
                    }
                    // Finger jitter within the touch slop is still a tap, which the card gets.
                    int slop = ViewConfiguration.get(rv.getContext()).getScaledTouchSlop();
                    if (Math.abs(x1 - x2) < 0 || Math.abs(y1 - y2) < 0) {
                        if (!isShowDialog) {
                            changeState(true);
                        } else {
                            changeState(false);
                        }
                    } else if (Math.abs(x1 - x2) > slop || Math.abs(y1 - y2) > slop) {
                        if (!isShowDialog) {
                            changeState(true);
                        } else {
                            changeState(false);
                        }
                        // Intercepting the drag means the card's click listener does not fire. For
                        // example, with a slop of 8 px, a 20 px horizontal move is taken here and
                        // opens no dialog.
                        return true;
                    }
                }
                // Press and move events, and releases within the slop, are passed on, so a short
                // tap reaches the card and opens its dialog.
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

        // Same handling as the top row. The two listeners keep separate coordinates, but each
        // calls changeState, which starts or stops both rows together.
        mRecyclerView2.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

            float x1, y1, x2, y2;

            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    x1 = e.getX();
                    y1 = e.getY();
                    changeState(false);
                }
                if (e.getAction() == MotionEvent.ACTION_MOVE) {
                    x1 = e.getX();
                    y1 = e.getY();
                    return false;
                }
                if (e.getAction() == MotionEvent.ACTION_UP) {
                    x2 = e.getX();
                    y2 = e.getY();
                    if (!isShowDialog) {
                        changeState(true);
                    } else {
                        changeState(false);
                    }
                    // Finger jitter within the touch slop is still a tap, which the card gets.
                    int slop = ViewConfiguration.get(rv.getContext()).getScaledTouchSlop();
                    if (Math.abs(x1 - x2) < 0 || Math.abs(y1 - y2) < 0) {
                        if (!isShowDialog) {
                            changeState(true);
                        } else {
                            changeState(false);
                        }
                    } else if (Math.abs(x1 - x2) > slop || Math.abs(y1 - y2) > slop) {
                        if (!isShowDialog) {
                            changeState(true);
                        } else {
                            changeState(false);
                        }
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

        // Requests the next page with the current tag selection. The response replaces both rows.
        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pagesize++;
                pair(check);
            }
        });

        // Opens the filter dialog only if the stored account info has at least one label with
        // isMyTag equal to "1". Otherwise it offers a prompt that can lead to UserLabelActivity.
        screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled to block a second dialog. Every path below enables it
                // again: the filter dialog's dismiss listener, the prompt's callback, or the else
                // branch.
                screen.setEnabled(false);
                GsMangerUtils.onEvent(GsMangerUtils.BTN_RECOMM_FLITER);
                userCenterInfo = (AccountUserInfo) Hawk.get(Keys.USER_CENTER_INFO.toString());
                if (userCenterInfo != null && userCenterInfo.getLabel() != null) {
                    boolean focus = false;
                    // Stops at the first label marked as the user's own tag. A null isMyTag counts
                    // as not marked.
                    for (int i = 0; i < userCenterInfo.getLabel().size(); i++) {
                        if (userCenterInfo.getLabel().get(i).isMyTag() != null && userCenterInfo.getLabel().get(i).isMyTag().equals("1")) {
                            focus = true;
                            break;
                        }
                    }
                    if (focus) {
                        screenDialog();
                    } else {
                        changeState(false);
                        // Scrolling is paused while the prompt is open. Callback value 1 only
                        // resumes scrolling. Any other value opens UserLabelActivity and then
                        // resumes.
                        DialogUtils.INSTANCE.showTagDialog(MatchingActivity.this, intent -> {
                            if (intent == 1) {
                                changeState(true);
                            } else {
                                startActivity(new Intent(MatchingActivity.this, UserLabelActivity.class));
                                changeState(true);
                            }
                            screen.setEnabled(true);
                            return null;
                        });
                    }
                } else {
                    // Without stored account info or labels, no dialog opens and the button is
                    // simply enabled again.
                    screen.setEnabled(true);
                }
            }
        });
        // The first recommendation request is made from getTags's success callback, so
        // recommendations appear only after the tags have loaded.
        getTags();
    }

    /**
     * 匹配
     */
    public void pair(final List<Integer> list) {

        // Requests recommendations for the given tag ids using the current pagesize value, with 20
        // as the third argument, and rebuilds both rows from the result. Errors are ignored, so
        // the rows keep their old content on failure.
        APIKt.userService().recommendUser(new RecommendUserRequest(list, pagesize, 20))
                .compose(NetworkKt.mainCompose())
                .subscribe(new HTTPCallback<>(response -> {
                    // Page 1 means a fresh filter, logged together with the chosen tag ids. Any
                    // later page is logged as a next-page event.
                    if (pagesize == 1) {
                        GsMangerUtils.onEvent(GsMangerUtils.BTN_RECOMM_FLITER_DONE, "tagids", list);
                    } else {
                        GsMangerUtils.onEvent(GsMangerUtils.BTN_RECOMM_NEXTPAGE);
                    }
                    // The adapter is detached before a new one is built, so the row is not bound
                    // to the old list at any point in between.
                    mRecyclerView.setAdapter(null);
                    mAdapter = null;
                    // The first ten users go to the top row and the next ten to the second. With
                    // fewer, each row takes what there is.
                    List<RecommendUsers> users = response.body().getRecommendUsers();
                    mAdapter = new UpFetchAdapter(MatchingActivity.this, users.subList(0, Math.min(10, users.size())));
                    mRecyclerView.setAdapter(mAdapter);

                    mRecyclerView2.setAdapter(null);
                    mAdapter2 = null;
                    // With 14 users the top row gets indices 0 to 9 and this row gets 10 to 13.
                    // With 7 users the top row gets all 7 and this row gets the empty range 7 to
                    // 7, so its adapter reports no items.
                    mAdapter2 = new UpFetchAdapter2(MatchingActivity.this, users.subList(Math.min(10, users.size()), Math.min(20, users.size())));
                    mRecyclerView2.setAdapter(mAdapter2);
                    return null;
                }, e -> null));
    }

    /**
     * Opens the detail dialog for one recommended user. It shows the first matched reason, avatar,
     * name and gender, with buttons to close it or start a chat, and the avatar opens the user's
     * profile.
     */
    public void DanmaDialog(RecommendUsers data) {
        changeState(false);
        isShowDialog = true;
        // The flag is set and scrolling stopped even when a dialog is already up. That dialog's
        // dismiss listener later clears the flag and restarts scrolling.
        if (Danmadialog != null && Danmadialog.isShowing()) {
            return;
        }
        Danmadialog = new Dialog(this, R.style.dialogNormal);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_child_danma, null);
        Danmadialog.setContentView(view);
        // The width is set in dp and converted to pixels, so the dialog keeps the same physical
        // size across screen densities.
        Danmadialog.getWindow().getAttributes().width = Utils.dp2px(297.0F);
        Danmadialog.show();
        GsMangerUtils.onEvent(GsMangerUtils.BTN_RECOMM_CLICK_ITEM);
        TextView sendContent = view.findViewById(R.id.sendContent);
        TextView name = view.findViewById(com.netease.nim.demo.R.id.name);
        ImageView head = view.findViewById(R.id.img_head);
        ImageView gender = view.findViewById(R.id.img_gender);
        // Only the first matched reason is shown. Its title and content go on separate lines.
        sendContent.setText(data.getMarchedReason().get(0).getRecommendTitle() + "\n" + data.getMarchedReason().get(0).getRecommendContent());
        name.setText(data.getNickname());
        ImageUtils.INSTANCE.circle(data.getHeadImg(), head);
        if (data.getSex() == 2) {
            gender.setBackgroundResource(R.drawable.girl_symbol);
        } else {
            gender.setBackgroundResource(R.drawable.boy_symbol);
        }

        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Danmadialog.dismiss();
            }
        });
        view.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Vibrates, then opens a chat session with this user. The first reason, written as
                // "title:content", becomes the opening text, with "你们" replaced by "我们", wrapped
                // in quotes and followed by "。".
                SolvenoApplication.getContext().vibrate();

                String content = data.getMarchedReason().get(0).getRecommendTitle() + ":" + data.getMarchedReason().get(0).getRecommendContent();

                MessageCenter.INSTANCE.createSession(MatchingActivity.this, data.getAccountId(), "\"" + content.replace("你们", "我们") + "\"。");
                GsMangerUtils.onEvent(GsMangerUtils.BTN_RECOMM_CHAT);
            }
        });
        head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the locally cached friend if there is one. Otherwise it fetches the user
                // from the server, saves the result locally and then opens the detail screen. A
                // failed fetch does nothing.
                final FriendModel model = FriendManager.INSTANCE.getFriendFromLocal(data.getAccountId());
                if (model != null) {
                    FriendDetailActivityV2.Companion.startFrom(MatchingActivity.this, model, true);
                } else {
                    FriendManager.INSTANCE.getUserInfoFromServer(data.getAccountId(), (friendModel) -> {
                        friendModel.save();
                        FriendDetailActivityV2.Companion.startFrom(MatchingActivity.this, friendModel, true);
                        return null;
                    }, (e) -> null);
                }
            }
        });
        // Dismissing by any route, whether close, back or outside tap, resumes scrolling and
        // clears the dialog flag.
        Danmadialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                changeState(true);
                isShowDialog = false;
            }
        });
    }

    /**
     * 获取标签
     */
    private void getTags() {
        // Fetches all tags, stores them as the labels of the saved account info, and then runs a
        // recommendation request with the current selection.
        APIKt.userService().getAll(new BaseRequestModel())
                .compose(NetworkKt.mainCompose())
                .subscribe(new HTTPCallback<>(response -> {
                    userCenterInfo = (AccountUserInfo) Hawk.get(Keys.USER_CENTER_INFO.toString());
                    userCenterInfo.setLabel(response.body().getTags());
                    Hawk.put(Keys.USER_CENTER_INFO.toString(), userCenterInfo);
                    // mSelections is the same list object as the account info's labels, so the
                    // gender entries added next also appear in that in-memory object after it has
                    // been saved.
                    mSelections = userCenterInfo.getLabel();
                    Tags tagss = new Tags(-1, "男生", "0");
                    Tags tagsss = new Tags(-2, "女生", "0");
                    // The gender choices use ids -1 and -2 and fill positions 0 and 1, so every
                    // server tag moves up by two in the grid.
                    mSelections.add(0, tagss);
                    mSelections.add(1, tagsss);
                    pair(check);
                    return null;
                }, e -> null));
    }

    /**
     * The filter dialog and its grid adapter are created again on each opening.
     */
    private Dialog screendialog;
    private ConstellationAdapter constellationAdapter;
    /**
     * Tag ids of the current filter. It is sent with every pair call and shared with
     * ConstellationAdapter, and it starts empty, so the first request carries no tags.
     */
    private List<Integer> check = new ArrayList<>();

    public void screenDialog() {

        // When no tags are loaded yet, this fetches them, shows no dialog and re-enables the
        // filter button.
        if (mSelections ==null||mSelections.size()==0) {
            getTags();
            screen.setEnabled(true);
        } else {
            // Opens the tag grid. The selection only replaces the filter when Send is pressed, and
            // the Filter button is enabled again when the dialog closes.
            isShowDialog = true;
            changeState(false);
            screendialog = new Dialog(this, R.style.dialogNormal);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_child_screen, null);
            screendialog.setContentView(view);
            DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
            int screenHeight = displayMetrics.heightPixels;
            screendialog.getWindow().getAttributes().width = Utils.dp2px(262.0F);
            // The height is 80% of the screen, so on a 2000 px tall display it is 1600 px. The
            // width is a fixed 262 dp.
            screendialog.getWindow().getAttributes().height = (int) (screenHeight * 0.8);
            screendialog.show();


            MyGridView constellation = (MyGridView) view.findViewById(R.id.constellation);
            // The adapter receives the current ids so the grid can show the active filter. Taps
            // change its per-position check array, not the id list.
            constellationAdapter = new ConstellationAdapter(this, mSelections, check);
            constellation.setAdapter(constellationAdapter);
            constellation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    constellationAdapter.setCheckItem(position);
                }
            });
            view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    screendialog.dismiss();
                }
            });
            // Clears both the id list and every check flag, so the grid shows nothing selected. No
            // request is made until Send.
            view.findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    check.clear();
                    for (int i = 0; i < constellationAdapter.getCheck().length; i++) {
                        constellationAdapter.getCheck()[i] = 0;
                    }
                    constellationAdapter.notifyDataSetChanged();
                }
            });

            view.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rebuilds the id list from the check flags, where flag 1 at index i means
                    // mSelections.get(i). For example, flags at 0 and 3 give [-1, id of the tag at
                    // index 3].
                    check.clear();
                    for (int i = 0; i < constellationAdapter.getCheck().length; i++) {
                        if (constellationAdapter.getCheck()[i] == 1) {
                            check.add(mSelections.get(i).getId());
                        }
                    }
                    // A new filter starts again from page 1, and page 1 is also what makes pair
                    // log this as a filter event.
                    pagesize = 1;
                    pair(check);

                    screendialog.dismiss();
                }
            });
            // Whether the dialog closes through Close, Send or outside the dialog, scrolling
            // resumes, the flag clears and the Filter button is enabled again.
            screendialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    changeState(true);
                    isShowDialog = false;
                    screen.setEnabled(true);
                }
            });
        }
    }

    /**
     * Adapter for the top row. It repeats its list without end by reporting a huge count and
     * wrapping each position over the list.
     */
    class UpFetchAdapter extends RecyclerView.Adapter<BaseViewHolder> {
        private Context mContext;
        private List<RecommendUsers> mData;

        public UpFetchAdapter(Context mContext, List<RecommendUsers> mData) {
            this.mContext = mContext;
            this.mData = mData;
        }

        @Override
        public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new BaseViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_explore_child, parent, false));
        }

        @Override
        public void onBindViewHolder(final BaseViewHolder holder, final int position) {
            // Positions wrap with modulo. With 7 users, position 15 shows the user at index 1.
            final RecommendUsers data = mData.get(position % mData.size());
            LinearLayout ll = (LinearLayout) holder.findView(R.id.lll);
            LinearLayout item = (LinearLayout) holder.findView(R.id.item);
            if (position == 0) {//第一个子项添加间隔
                // Only the very first card is pushed right by the full display width, so the row
                // enters from off-screen. Recycled holders are reset to zero padding so the offset
                // does not spread.
                ll.setPadding(getWindowManager().getDefaultDisplay().getWidth(), 0, 0, 0);
            } else {
                ll.setPadding(0, 0, 0, 0);
            }
            ImageUtils.INSTANCE.circle(MatchingActivity.this,data.getHeadImg(), ((ImageView) holder.findView(R.id.img_head_matching)));

            TextView body = (TextView) holder.findView(R.id.body);
            ImageView gender = (ImageView) holder.findView(R.id.matching_img_gender);
            ((TextView) holder.findView(R.id.matching_name)).setText(data.getNickname());
            // Sex 2 gets the girl icon and pink text. Every other value, including unknown ones,
            // gets the boy icon and blue text.
            if (data.getSex() == 2) {
                gender.setBackgroundResource(R.drawable.girl_symbol);
                body.setTextColor(getResources().getColor(R.color.key_word_pink));
            } else {
                body.setTextColor(getResources().getColor(R.color.key_word_blue));
                gender.setBackgroundResource(R.drawable.boy_symbol);
            }
            body.setText(data.getMarchedReason().get(0).getRecommendContent());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DanmaDialog(data);
                }
            });
        }

        @Override
        public int getItemCount() {
            // An empty list reports 0 so the modulo above never divides by zero. Otherwise
            // Integer.MAX_VALUE makes the row effectively endless.
            return mData.isEmpty() ? 0 : Integer.MAX_VALUE;
        }

    }

    /**
     * Adapter for the second row. It works like UpFetchAdapter except for the larger offset of its
     * first card.
     */
    class UpFetchAdapter2 extends RecyclerView.Adapter<BaseViewHolder> {
        private Context mContext;
        private List<RecommendUsers> mData;

        public UpFetchAdapter2(Context mContext, List<RecommendUsers> mData) {
            this.mContext = mContext;
            this.mData = mData;
        }

        @Override
        public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new BaseViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_explore_child, parent, false));
        }

        @Override
        public void onBindViewHolder(final BaseViewHolder holder, final int position) {
            final RecommendUsers data = mData.get(position % mData.size());
            LinearLayout ll = (LinearLayout) holder.findView(R.id.lll);
            LinearLayout item = (LinearLayout) holder.findView(R.id.item);
            if (position == 0) {//第一个子项添加间隔
                // The extra 106 dp beyond the screen width starts this row later than the top one,
                // so the two rows stay staggered.
                ll.setPadding(getWindowManager().getDefaultDisplay().getWidth() + Utils.dp2px(106.0F), 0, 0, 0);
            } else {
                ll.setPadding(0, 0, 0, 0);
            }

            ImageUtils.INSTANCE.circle(MatchingActivity.this,data.getHeadImg(), ((ImageView) holder.findView(R.id.img_head_matching)));
            TextView body = (TextView) holder.findView(R.id.body);
            ImageView gender = (ImageView) holder.findView(R.id.matching_img_gender);
            ((TextView) holder.findView(R.id.matching_name)).setText(data.getNickname());
            if (data.getSex() == 2) {
                gender.setBackgroundResource(R.drawable.girl_symbol);
                body.setTextColor(getResources().getColor(R.color.key_word_pink));
            } else {
                gender.setBackgroundResource(R.drawable.boy_symbol);
                body.setTextColor(getResources().getColor(R.color.key_word_blue));
            }
            body.setText(data.getMarchedReason().get(0).getRecommendContent());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DanmaDialog(data);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mData.isEmpty() ? 0 : Integer.MAX_VALUE;
        }

    }

    /**
     * Starts or stops auto-scrolling on both rows together. A row whose view has not been found
     * yet is skipped.
     */
    private void changeState(Boolean run) {
        if (run) {
            if (mRecyclerView != null) {
                mRecyclerView.start(); // 开始轮询
            }
            if (mRecyclerView2 != null) {
                mRecyclerView2.start(); // 开始轮询
            }
        } else {
            if (mRecyclerView != null) {
                mRecyclerView.stop(); // 停止轮询
            }
            if (mRecyclerView2 != null) {
                mRecyclerView2.stop(); // 停止轮询
            }
        }
    }

    /**
     * Stops scrolling while the screen is hidden. When a dialog is open scrolling is already
     * stopped, and that dialog's dismiss listener restarts it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!isShowDialog) {
            changeState(false);
        }
    }

    /**
     * Restarts scrolling on return unless a dialog is still open, so the rows do not move behind
     * it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isShowDialog) {
            changeState(true);
        }
    }

}
