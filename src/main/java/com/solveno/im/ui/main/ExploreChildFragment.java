/*
 * Shows two horizontally auto-scrolling rows of recommended users and lets the user open a detail
 * dialog, start a chat or filter the recommendations by tag. The first time the page becomes
 * visible, getTags loads the tag list, adds two fixed entries in front and calls pair, which
 * requests one page of users and splits it between the two rows. The button bound to `change`
 * requests the next page with the same tag filter. Confirming the filter dialog resets the page to
 * 1. Scrolling is started and stopped only through changeState, which is driven by visibility,
 * lifecycle callbacks, touches, EventBus page events and the two dialogs. The shared isShowDialog
 * flag keeps both rows stopped while a dialog is open.
 */
package com.solveno.im.ui.main;

import android.app.Dialog;
import android.content.Context;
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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.solveno.im.AccountUserInfo;
import com.solveno.im.BaseRequestModel;
import com.solveno.im.FriendModel;
import com.solveno.im.GetAllResponse;
import com.solveno.im.SolvenoApplication;
import com.solveno.im.R;
import com.solveno.im.RecommendUserRequest;
import com.solveno.im.RecommendUserResponse;
import com.solveno.im.RecommendUsers;
import com.solveno.im.Tags;
import com.solveno.im.data.APIKt;
import com.solveno.im.data.ChangeDanmu;
import com.solveno.im.data.HTTPCallback;
import com.solveno.im.data.Keys;
import com.solveno.im.data.NetworkKt;
import com.solveno.im.data.pipeline.FriendManager;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ExploreChildFragment extends Fragment {
    private AutoPollRecyclerView mRecyclerView;
    private AutoPollRecyclerView mRecyclerView2;
    private UpFetchAdapter mAdapter;
    private UpFetchAdapter2 mAdapter2;
    private Dialog Danmadialog;
    private Dialog screendialog;
    private TextView screen;
    private TextView change;
    /**
     * Page number sent as the second argument of RecommendUserRequest. It starts at 1, the change
     * button increments it, and confirming the filter dialog resets it to 1.
     */
    private int pagesize = 1;
    /**
     * Tag list built by getTags, with two fixed entries in front. Its indices line up with the
     * ConstellationAdapter check array, so the filter dialog's confirm button maps each checked
     * index back to a tag id through this list.
     */
    private List<Tags> mSelections;
    private AccountUserInfo userCenterInfo = null;
    /**
     * True while the user-detail dialog or the filter dialog is open. Touch release, onPause and
     * onResume consult it so the rows stay stopped behind a dialog.
     */
    private boolean isShowDialog = false;
    /**
     * Makes getTags run only on the first time the page becomes visible. Later visibility changes
     * only start or stop scrolling.
     */
    private boolean isOne = true;
    /**
     * Selected tag ids, shared with ConstellationAdapter and sent by every pair call. This is why
     * the change button's next page keeps the current filter.
     */
    private List<Integer> check = new ArrayList<>();

    private ConstellationAdapter constellationAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_chat_explore_child, container, false);
        initViews(v);
        // Registration lasts as long as the view: it is undone in onDestroyView. onPageChanged is
        // therefore only delivered while the rows exist.
        EventBus.getDefault().register(this);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Binds the two rows and both buttons and installs the touch and click handling. It must run
     * before any pair call, because pair writes straight into mRecyclerView and mRecyclerView2.
     */
    private void initViews(View view) {
        mRecyclerView = view.findViewById(R.id.rv);
        mRecyclerView2 = view.findViewById(R.id.rv2);

        screen = view.findViewById(R.id.screen);
        change = view.findViewById(R.id.change);

        // Each row gets its own LinearLayoutManager, because a RecyclerView LayoutManager can be
        // attached to only one RecyclerView at a time.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getActivity());
        layoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);

        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView2.setLayoutManager(layoutManager2);

        // Pauses auto-scroll while a finger is down so the user can drag or tap a moving item,
        // then resumes it on release.
        mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            float x1 = 0;
            float x2 = 0;
            float y1 = 0;
            float y2 = 0;

            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

                // A press records its position and stops both rows, not just the one touched.
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    x1 = e.getX();
                    y1 = e.getY();
                    changeState(false);
                }


                // Each move overwrites the recorded point. The release distance is therefore
                // measured from the last move event, not from the press. Returning false leaves
                // dragging to the RecyclerView.
                if (e.getAction() == MotionEvent.ACTION_MOVE) {
                    x1 = e.getX();
                    y1 = e.getY();
                    return false;
                }

                // On release, scrolling resumes unless a dialog is open. A gesture that moved more
                // than the touch slop returns true, which intercepts it so the item's click
                // listener never fires. A tap within the slop reaches the item.
                if (e.getAction() == MotionEvent.ACTION_UP) {
                    x2 = e.getX();
                    y2 = e.getY();

                    if (!isShowDialog) {
                        changeState(true);
                    } else {
                        changeState(false);
                    }

                    // Example: with a slop of 24 px, a release 30 px to the side of the recorded
                    // point returns true and swallows the tap. A release 10 px away falls through
                    // to return false.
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


        // Same touch handling as the first row: stop on press, resume on release, and intercept
        // the release after a movement beyond the touch slop.
        mRecyclerView2.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            float x1 = 0;
            float x2 = 0;
            float y1 = 0;
            float y2 = 0;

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

        // Asks for the next page with the current tag ids in `check`, so paging never drops the
        // active filter.
        change.setOnClickListener(view1 -> {
            pagesize++;
            pair(check);

        });

        // The button stays disabled until a path below re-enables it: the tag prompt's callback,
        // the filter dialog's dismiss listener, missing user info or labels, or tags not loaded.
        screen.setOnClickListener(view1 -> {
            // Disabling the button right away stops repeated taps from opening several prompts or
            // dialogs while one is pending.
            screen.setEnabled(false);
            GsMangerUtils.onEvent(GsMangerUtils.BTN_RECOMM_FLITER);
            // The cached user info is read again on each tap, so labels changed elsewhere are seen
            // here.
            userCenterInfo = Hawk.get(Keys.USER_CENTER_INFO.toString());
            // This local flag hides the TextView field of the same name, which is why the lambdas
            // below use this.screen. It stays true unless some label's isMyTag equals "1".
            boolean screen = true;
            if (userCenterInfo != null) {
                if (userCenterInfo.getLabel() != null) {
                    for (int i = 0; i < userCenterInfo.getLabel().size(); i++) {
                        if (userCenterInfo.getLabel().get(i).isMyTag() != null) {
                            if (userCenterInfo.getLabel().get(i).isMyTag().equals("1")) {
                                screen = false;
                                break;
                            }
                        }
                    }

                    // With at least one label marked "1", the filter dialog opens. Otherwise the
                    // rows stop and a tag prompt is shown.
                    if (!screen) {
                        screenDialog();
                    } else {
                        changeState(false);

                        // A value of 1 only resumes scrolling. Any other value first opens
                        // UserLabelActivity. The Kotlin callback expects a Unit result, so the
                        // Java lambda returns null.
                        DialogUtils.INSTANCE.showTagDialog(getActivity(), value -> {
                            if (value == 1) {
                                changeState(true);
                            } else {
                                startActivity(new Intent(getActivity(), UserLabelActivity.class));
                                changeState(true);
                            }
                            this.screen.setEnabled(true);
                            return null;
                        });
                    }
                } else {
                    this.screen.setEnabled(true);
                }
            } else {
                this.screen.setEnabled(true);
            }

        });
    }

    /**
     * Binds each RecommendUsers entry of the first row to an item_explore_child view, and opens
     * DanmaDialog when the item is tapped.
     */
    class UpFetchAdapter extends RecyclerView.Adapter<BaseViewHolder> {

        private List<RecommendUsers> mData;
        private Context mContext;

        public UpFetchAdapter(Context mContext, List<RecommendUsers> mData) {
            this.mContext = mContext;
            this.mData = mData;
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_explore_child, parent, false);

            return new BaseViewHolder(v);
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {

            // Wraps the endless position onto the data. For example, with 10 users, position 23
            // binds index 3.
            RecommendUsers data = mData.get(position % mData.size());

            LinearLayout lll = holder.findView(R.id.lll);
            LinearLayout item = holder.findView(R.id.item);

            // Only adapter position 0 gets a left padding equal to the display width, so the row
            // starts off-screen and scrolls in from the right edge. Recycled holders reset the
            // padding to 0.
            if (position == 0) {
                lll.setPadding(getActivity().getWindowManager().getDefaultDisplay().getWidth(), 0, 0, 0);
            } else {
                lll.setPadding(0, 0, 0, 0);
            }
            ImageUtils.INSTANCE.circle(getActivity(), data.getHeadImg(), (ImageView) holder.findView(R.id.img_head_matching));


            TextView name = holder.findView(R.id.matching_name);
            TextView body = holder.findView(R.id.body);
            ImageView img_gender = holder.findView(R.id.matching_img_gender);

            name.setText(data.getNickname());

            // Sex value 2 selects the girl symbol and pink text. Every other value, including
            // unknown ones, selects the boy symbol and blue text.
            if (data.getSex() == 2) {
                img_gender.setBackgroundResource(R.drawable.girl_symbol);
                body.setTextColor(getResources().getColor(R.color.key_word_pink));
            } else {
                body.setTextColor(getResources().getColor(R.color.key_word_blue));
                img_gender.setBackgroundResource(R.drawable.boy_symbol);
            }
            // Shows only the first matched reason, so getMarchedReason must hold at least one
            // entry for each user.
            body.setText(data.getMarchedReason().get(0).getRecommendContent());


            item.setOnClickListener(view -> {
                DanmaDialog(data);
            });

        }

        // Endless list: items repeat via position % mData.size(); an empty row has no items.
        @Override
        public int getItemCount() {
            return mData.isEmpty() ? 0 : Integer.MAX_VALUE;
        }


    }


    /**
     * Same binding as UpFetchAdapter for the second row. The only difference is the larger leading
     * padding at position 0.
     */
    class UpFetchAdapter2 extends RecyclerView.Adapter<BaseViewHolder> {

        private List<RecommendUsers> mData;
        private Context mContext;

        public UpFetchAdapter2(Context mContext, List<RecommendUsers> mData) {
            this.mContext = mContext;
            this.mData = mData;
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_explore_child, parent, false);

            return new BaseViewHolder(v);
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {

            RecommendUsers data = mData.get(position % mData.size());

            LinearLayout lll = holder.findView(R.id.lll);
            LinearLayout item = holder.findView(R.id.item);

            if (position == 0) {
                // The extra 106 dp pushes the second row's first item further off-screen than the
                // first row's, so the two rows enter staggered.
                lll.setPadding(getActivity().getWindowManager().getDefaultDisplay().getWidth() + Utils.dp2px(106), 0, 0, 0);
            } else {
                lll.setPadding(0, 0, 0, 0);
            }
            ImageUtils.INSTANCE.circle(getActivity(), data.getHeadImg(), (ImageView) holder.findView(R.id.img_head_matching));

            TextView name = holder.findView(R.id.matching_name);
            TextView body = holder.findView(R.id.body);
            ImageView img_gender = holder.findView(R.id.matching_img_gender);
            name.setText(data.getNickname());

            if (data.getSex() == 2) {
                img_gender.setBackgroundResource(R.drawable.girl_symbol);
                body.setTextColor(getResources().getColor(R.color.key_word_pink));
            } else {
                body.setTextColor(getResources().getColor(R.color.key_word_blue));
                img_gender.setBackgroundResource(R.drawable.boy_symbol);
            }
            body.setText(data.getMarchedReason().get(0).getRecommendContent());

            item.setOnClickListener(view -> {
                DanmaDialog(data);
            });

        }

        // Endless list: items repeat via position % mData.size(); an empty row has no items.
        @Override
        public int getItemCount() {
            return mData.isEmpty() ? 0 : Integer.MAX_VALUE;
        }


    }


    /**
     * Requests one page of recommendations for the given tag ids and the current pagesize. On
     * success it rebuilds both rows.
     */
    public void pair(List<Integer> tagids) {
        APIKt.userService().recommendUser(new RecommendUserRequest(tagids, pagesize, 20)).compose(NetworkKt.mainCompose())
                .subscribe(new HTTPCallback<RecommendUserResponse>(response -> {
                    // Analytics: page 1 reports a completed filter together with the tag ids, and
                    // any later page reports a next-page click.
                    if (pagesize == 1) {
                        GsMangerUtils.onEvent(GsMangerUtils.BTN_RECOMM_FLITER_DONE, "tagids", tagids);
                    } else {
                        GsMangerUtils.onEvent(GsMangerUtils.BTN_RECOMM_NEXTPAGE);
                    }
                    // Detaching and creating new adapters, instead of updating the old data,
                    // restarts each row from position 0. That position gets the off-screen padding
                    // again, so the new page scrolls in from the right.
                    mRecyclerView.setAdapter(null);
                    mAdapter = null;
                    // The first row gets indices 0–9 and the second gets 10–19. With fewer users,
                    // each row takes what there is.
                    List<RecommendUsers> users = response.body().getRecommendUsers();
                    mAdapter = new UpFetchAdapter(getActivity(), users.subList(0, Math.min(10, users.size())));
                    mRecyclerView.setAdapter(mAdapter);
                    mRecyclerView2.setAdapter(null);
                    mAdapter2 = null;
                    // Example: 14 users give the first row subList(0,10) and this row
                    // subList(10,14). With 5 users this row gets subList(5,5), which is empty, so
                    // its getItemCount is 0.
                    mAdapter2 = new UpFetchAdapter2(getActivity(), users.subList(Math.min(10, users.size()), Math.min(20, users.size())));
                    mRecyclerView2.setAdapter(mAdapter2);

                    return null;
                }, throwable -> {
                    return null;
                }));
    }

    /**
     * Stops both rows and sets isShowDialog before the showing check. A tap that arrives while the
     * dialog is already open therefore changes nothing else and returns.
     */
    public void DanmaDialog(RecommendUsers data) {
        changeState(false);
        isShowDialog = true;

        if (Danmadialog != null && Danmadialog.isShowing()) {
            return;
        }

        Danmadialog = new Dialog(getActivity(), R.style.dialogNormal);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_child_danma, null);
        Danmadialog.setContentView(view);


        // Fixes the dialog width at 297 dp by writing the window attributes before show().
        Danmadialog.getWindow().getAttributes().width = Utils.dp2px(297);
        Danmadialog.show();
        GsMangerUtils.onEvent(GsMangerUtils.BTN_RECOMM_CLICK_ITEM);
        TextView danma = view.findViewById(R.id.sendContent);
        TextView name = view.findViewById(com.netease.nim.demo.R.id.name);
        ImageView img_head = view.findViewById(R.id.img_head);
        ImageView img_gender = view.findViewById(R.id.img_gender);

        // Shows the first matched reason as its title and content on two lines.
        danma.setText(data.getMarchedReason().get(0).getRecommendTitle() + "\n" + data.getMarchedReason().get(0).getRecommendContent());
        name.setText(data.getNickname());

        ImageUtils.INSTANCE.circle(data.getHeadImg(), img_head);

        if (data.getSex() == 2) {
            img_gender.setBackgroundResource(R.drawable.girl_symbol);
        } else {
            img_gender.setBackgroundResource(R.drawable.boy_symbol);
        }

        view.findViewById(R.id.close).setOnClickListener(view1 -> Danmadialog.dismiss());

        // Vibrates, then builds the text from the first reason as title:content, applies the
        // substring replacement and wraps it in quotes. It passes that text to createSession
        // together with the user's account id. The dialog stays open.
        view.findViewById(R.id.sure).setOnClickListener(view12 -> {
            SolvenoApplication.getContext().vibrate();

            String info = data.getMarchedReason().get(0).getRecommendTitle() + ":" + data.getMarchedReason().get(0).getRecommendContent();

            // Example: title "A" and content "B" give the text "A:B" inside double quotes,
            // followed by 。.
            String sendText = "\"" + info.replace("你们", "我们") + "\"。";
            MessageCenter.INSTANCE.createSession(getActivity(), data.getAccountId(), sendText);
            GsMangerUtils.onEvent(GsMangerUtils.BTN_RECOMM_CHAT);
        });

        // Opens the detail screen from the locally stored friend if there is one. Otherwise it
        // fetches the user from the server, saves the model, then opens the screen. A failed fetch
        // is ignored.
        img_head.setOnClickListener(view1 -> {

            FriendModel friend = FriendManager.INSTANCE.getFriendFromLocal(data.getAccountId());
            if (friend != null) {
                FriendDetailActivityV2.Companion.startFrom(getActivity(), friend, true);

            } else {
                FriendManager.INSTANCE.getUserInfoFromServer(data.getAccountId(), model -> {
                    model.save();// 不存在，就保存
                    FriendDetailActivityV2.Companion.startFrom(getActivity(), model, true);
                    return null;
                }, throwable -> {
                    return null;
                });
            }

        });


        // Each way the dialog is dismissed, including the close button, resumes scrolling and
        // clears isShowDialog.
        Danmadialog.setOnDismissListener(dialogInterface -> {
            changeState(true);
            isShowDialog = false;
        });

    }

    /**
     * Fetches all tags, stores them as the labels of the cached AccountUserInfo and writes that
     * object back to Hawk. It then builds mSelections and requests recommendations with the
     * current filter.
     */
    private void getTags() {
        APIKt.userService().getAll(new BaseRequestModel()).compose(NetworkKt.mainCompose())
                .subscribe(new HTTPCallback<GetAllResponse>(response -> {
                    userCenterInfo = (AccountUserInfo) Hawk.get(Keys.USER_CENTER_INFO.toString());
                    userCenterInfo.setLabel(response.body().getTags());
                    Hawk.put(Keys.USER_CENTER_INFO.toString(), userCenterInfo);
                    // mSelections refers to the same list object that was just set as the labels,
                    // so the two inserts below modify that list in place after the Hawk.put call.
                    mSelections = userCenterInfo.getLabel();
                    // The two fixed entries, with ids -1 and -2, are inserted at indices 0 and 1
                    // so they appear first in the filter grid. When they are checked, those
                    // negative ids go into the request like any other tag id.
                    Tags t = new Tags(-1, "男生", "0");
                    Tags t2 = new Tags(-2, "女生", "0");
                    mSelections.add(0, t);
                    mSelections.add(1, t2);
                    pair(check);
                    return null;
                }, throwable -> {
                    return null;
                }));
    }

    /**
     * Opens the tag filter dialog. If the tags have not loaded yet, it starts getTags and
     * re-enables the button instead, so the user has to tap again.
     */
    public void screenDialog() {
        if (mSelections == null || mSelections.size() == 0) {
            getTags();
            screen.setEnabled(true);
        } else {
            isShowDialog = true;
            changeState(false);
            screendialog = new Dialog(getActivity(), R.style.dialogNormal);

            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_child_screen, null);
            screendialog.setContentView(view);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int windowHeight = dm.heightPixels;
            screendialog.getWindow().getAttributes().width = Utils.dp2px(262);
            // The height is 80% of the screen height, for example 1600 px on a 2000 px tall
            // display.
            screendialog.getWindow().getAttributes().height = (int) (windowHeight * 0.8);
            screendialog.show();

            MyGridView constellation = view.findViewById(R.id.constellation);
            // The adapter receives both mSelections and `check`. Its getCheck array marks each
            // grid position with 1 when selected.
            constellationAdapter = new ConstellationAdapter(getActivity(), mSelections, check);
            constellation.setAdapter(constellationAdapter);
            constellation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    constellationAdapter.setCheckItem(i);
                }
            });

            view.findViewById(R.id.close).setOnClickListener(view12 -> screendialog.dismiss());

            // Clears both the id list and every per-position flag, then refreshes the grid. No
            // request is sent until the confirm button is pressed.
            view.findViewById(R.id.clear).setOnClickListener(view1 -> {
                check.clear();
                for (int i = 0; i < constellationAdapter.getCheck().length; i++) {
                    constellationAdapter.getCheck()[i] = 0;
                }
                constellationAdapter.notifyDataSetChanged();
            });

            // Rebuilds `check` from the flags by mapping each selected index to
            // mSelections.get(i).getId(). It then restarts at page 1, requests the filtered
            // recommendations and closes the dialog.
            view.findViewById(R.id.sure).setOnClickListener(view13 -> {
                check.clear();
                for (int i = 0; i < constellationAdapter.getCheck().length; i++) {
                    if (constellationAdapter.getCheck()[i] == 1) {
                        check.add(mSelections.get(i).getId());
                    }
                }
                pagesize = 1;
                pair(check);
                screendialog.dismiss();

            });

            // Closing the filter dialog in any way resumes scrolling, clears isShowDialog and
            // re-enables the filter button.
            screendialog.setOnDismissListener(dialogInterface -> {
                changeState(true);
                isShowDialog = false;
                screen.setEnabled(true);
            });


        }
    }


    /**
     * On becoming visible, it loads the tags once and starts scrolling; on becoming hidden, it
     * stops scrolling. It can run before onCreateView, which is why changeState checks each row
     * for null.
     */
    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        if (getUserVisibleHint()) {
            if (isOne) {
                isOne = false;
                getTags();
            }
            changeState(true);
        } else {
            changeState(false);
        }
    }


    /**
     * The only place that starts or stops the rows. true calls start() on both rows and false
     * calls stop() on both. A row that has not been created yet is skipped.
     */
    private void changeState(Boolean state) {
        if (state) {
            if (mRecyclerView != null) {
                mRecyclerView.start();
            }
            if (mRecyclerView2 != null) {
                mRecyclerView2.start();
            }
        } else {
            if (mRecyclerView != null) {
                mRecyclerView.stop();
            }
            if (mRecyclerView2 != null) {
                mRecyclerView2.stop();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Stops the rows only when the page is visible and no dialog is open. While a dialog is open,
     * the rows are already stopped.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            if (!isShowDialog) {
                changeState(false);
            }
        }
    }

    /**
     * An event with index 2 calls onResume, so scrolling resumes only under the same visibility
     * and dialog checks. Any other index stops both rows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPageChanged(ChangeDanmu danmu) {
        if (danmu.getIndex() == 2) {
            onResume();
        } else {
            changeState(false);
        }
    }

    /**
     * Resumes scrolling only when the page is visible and no dialog is open. Otherwise the rows
     * stay stopped until the dialog's dismiss listener resumes them.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            if (!isShowDialog) {
                changeState(true);
            }
        }
    }

}
