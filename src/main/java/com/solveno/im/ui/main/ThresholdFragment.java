/*
 * Shows a paged, pull-to-refresh list of threshold chat records. It lets the user publish a record
 * by picking a gift and a preset title, and lets them pay a record's gift to open a chat with its
 * author. initViews wires the list, its header, footer and load-more, parses the gift catalogue
 * from UserCache and fetches the first page through getdate. getdate pages by the id of the last
 * record received, kept in preId. The release dialog marks its choices on the shared gift and text
 * lists, indexed by check and check2, and addBonusItem clears them after a successful publish. A
 * row's chat button stores its position in itemclick and opens show, whose chat button resolves a
 * friend id and calls gotochat; on success gotochat opens a session and reloads the first page.
 */
package com.solveno.im.ui.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.solveno.im.AccountUserInfo;
import com.solveno.im.GiftInfoVos;
import com.solveno.im.R;
import com.solveno.im.RecordVos;
import com.solveno.im.RewardText;
import com.solveno.im.addBonusItemModel;
import com.solveno.im.data.APIKt;
import com.solveno.im.data.AddRewardEvent;
import com.solveno.im.data.HTTPCallback;
import com.solveno.im.data.Keys;
import com.solveno.im.data.NetworkKt;
import com.solveno.im.data.pipeline.FriendManager;
import com.solveno.im.getGiftModel;
import com.solveno.im.getPublicArticleListModel;
import com.solveno.im.startChatFromBonusModel;
import com.solveno.im.ui.chat.MessageCenter;
import com.solveno.im.ui.user.UserActivity;
import com.solveno.im.ui.user.UserCache;
import com.solveno.im.ui.widget.DialogUtils;
import com.solveno.im.ui.widget.ImageUtils;
import com.solveno.im.utils.GsonUtils;
import com.solveno.im.utils.ToastUtils;
import com.solveno.im.utils.Utils;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;

public class ThresholdFragment extends Fragment {
    private SwipeRefreshLayout swipeLayout;
    private RecyclerView recycler;
    private TextView release;
    private RewardAdapter adapter;

    /**
     * Index into gift of the gift chosen in the release dialog, or -1 when none is chosen. It is
     * kept across dialog openings until a publish succeeds.
     */
    private int check = -1;
    /**
     * Index into text of the chosen preset title, or -1; it follows the same rules as check.
     */
    private int check2 = -1;
    /**
     * Data position of the last row whose chat button was tapped; show reads the record back from
     * the adapter at this index.
     */
    private int itemclick = -1;
    /**
     * Gift catalogue from UserCache, used to turn a record's giftId into a name, price and image.
     * The release dialog also stores its selection flags on these objects.
     */
    private List<GiftInfoVos> gift;
    /**
     * Preset titles offered in the release dialog. The field lives as long as the fragment
     * instance, so it outlasts a re-created view.
     */
    private List<RewardText> text = new ArrayList<>();
    // id of the last loaded record; 0 loads the first page
    private int preId = 0;
    private TextView emptyView;


    public ThresholdFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstance) {
        View view = inflater.inflate(R.layout.fragment_reward, group, false);
        // initViews runs on every view creation and rebuilds the adapter, so a new view starts
        // from an empty list and reloads from the cursor in preId.
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        swipeLayout = view.findViewById(R.id.swipeLayout);
        recycler = view.findViewById(R.id.recycler);
        release = view.findViewById(R.id.release);
        emptyView = view.findViewById(R.id.emptyView);

        emptyView.setText("暂时没有内容哦\n稍后再来试试吧");
        release.setText("发布门槛聊天");
        release.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                release();
            }
        });
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Load-more is switched off before the cursor is reset, so a scroll to the end
                // cannot fire a load-more while the first page reloads. getdate turns it back on
                // if the new page is full.
                adapter.getLoadMoreModule().setEnableLoadMore(false);
                preId = 0;
                getdate();
            }
        });

        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new RewardAdapter();
        recycler.setAdapter(adapter);
        adapter.addHeaderView(getheadview());
        adapter.addFooterView(getfootview());
        initLoadMore();
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                itemclick = position;
                // The position indexes getData() directly, and itemclick keeps it so show can read
                // the same record again for its head image, text and gift.
                show(((RecordVos) adapter.getData().get(position)).getThresholdRecord().getId(), ((RecordVos) adapter.getData().get(position)).getAccountVo().getId());
            }
        });
        // If the cached JSON holds a catalogue, every gift lookup below searches this list; a
        // record whose giftId is not in it shows no gift.
        gift = GsonUtils.INSTANCE.getGson().fromJson(UserCache.INSTANCE.getGift(), getGiftModel.class).getGiftInfoVos();

        // The first request goes out while preId is still 0, so it asks for the first page.
        getdate();
        // The guard stops a re-created view from adding the five presets a second time to the list
        // it already holds.
        if (text.isEmpty()) {
            text.add(new RewardText("我是女神", false));
            text.add(new RewardText("我是男神", false));
            text.add(new RewardText("专业陪聊", false));
            text.add(new RewardText("陪打游戏", false));
            text.add(new RewardText("聊五毛钱", false));
        }
    }

    private View getheadview() {
        View view = getLayoutInflater().inflate(R.layout.head_reward_view, recycler, false);
        TextView text = view.findViewById(R.id.text);
        text.setText("门槛聊天：先给礼物才能跟TA聊天（适合女生发布）");
        return view;
    }

    private View getfootview() {
        View view = getLayoutInflater().inflate(R.layout.foot_reward_view, recycler, false);
        return view;
    }

    @SuppressLint("CheckResult")
    public void release() {
        AccountUserInfo info =(AccountUserInfo) Hawk.get(Keys.USER_CENTER_INFO.toString());
        // With no head image set, the publish dialog is not shown. The head dialog is shown
        // instead, and any result other than 1 opens UserActivity.
        if (TextUtils.isEmpty(info.getHeadImg())) {

            DialogUtils.INSTANCE.showHeadDialog(getActivity(), new Function1<Integer, Unit>() {
                @Override
                public Unit invoke(Integer integer) {
                    if (integer!=1){
                        startActivity(new Intent(getActivity(), UserActivity.class));
                    }
                    return null;
                }
            });
        }else {
            Dialog dialog1 = new Dialog(getActivity(), R.style.dialogNormal);
            View view1 = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_reward_release, null);
            dialog1.setContentView(view1);
            WindowManager.LayoutParams params = dialog1.getWindow().getAttributes();
            // Dialog width is the screen width minus a 44dp margin. For example, on a 1080px-wide
            // screen where dp2px(44) gives 132, the width is 948px.
            params.width = getActivity().getResources().getDisplayMetrics().widthPixels - Utils.dp2px(44);
            dialog1.show();
            TextView title = view1.findViewById(R.id.text);
            TextView content = view1.findViewById(R.id.content);
            title.setText("发布门槛聊天");
            content.setText("找我聊天的需要先给我以下礼物");
            TextView ok = view1.findViewById(R.id.ok);
            TextView cancel = view1.findViewById(R.id.cancel);
            RecyclerView gitRecyclerView = view1.findViewById(R.id.git_recycler_view);
            gitRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            Adapter adapter = new Adapter();
            gitRecyclerView.setAdapter(adapter);
            // The adapter gets the same GiftInfoVos objects as the field, so a check flag set here
            // is still set the next time the dialog opens.
            adapter.addData(gift);
            adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                @Override
                public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                    // Single choice: the old pick is unmarked before the new one is marked. With
                    // check at 2, tapping position 0 clears gift 2, marks gift 0 and sets check to
                    // 0.
                    if (check != -1) {
                        gift.get(check).setCheck(false);
                    }
                    check = position;
                    gift.get(position).setCheck(true);
                    // Here adapter is the lambda parameter, the gift list's own adapter, not the
                    // fragment's RewardAdapter.
                    adapter.notifyDataSetChanged();
                }
            });

            RecyclerView recycler = view1.findViewById(R.id.recycler);
            recycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            Adapter2 adapter2 = new Adapter2();
            recycler.setAdapter(adapter2);
            adapter2.addData(text);

            adapter2.setOnItemChildClickListener(new OnItemChildClickListener() {
                @Override
                public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter1, @NonNull View view, int position) {
                    // Same single-choice rule as the gift list, applied to the preset titles
                    // through check2.
                    if (check2 != -1) {
                        text.get(check2).setCheck(false);
                    }
                    check2 = position;
                    text.get(position).setCheck(true);
                    adapter2.notifyDataSetChanged();
                }
            });

            ok.setText("发布门槛");
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both choices are required; the request is sent only when check and check2
                    // both hold an index.
                    if (check == -1) {
                        ToastUtils.showLongTast("请选择礼物");
                        return;
                    }
                    if (check2 == -1) {
                        ToastUtils.showLongTast("请选择标题");
                        return;
                    }
                    // The request carries the chosen gift's id and the preset title's name as its
                    // text.
                    addBonusItem(dialog1, gift.get(check).getId(), text.get(check2).getName());
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel only closes the dialog. check, check2 and the flags stay set, so the
                    // next release dialog opens with the same choices marked.
                    dialog1.dismiss();
                }
            });


        }
    }

    @SuppressLint("CheckResult")
    private void addBonusItem(Dialog dialog, int id, String s) {
        // The success handler runs through HTTPCallback on the scheduler set by mainCompose, and
        // so do the UI calls inside it.
        APIKt.userService().addThresholdItem(new addBonusItemModel(id, s))
                .compose(NetworkKt.mainCompose())
                .subscribe(new HTTPCallback<>((response) -> {
                    ToastUtils.showLongTast("发布成功");
                    // Clearing both flags and resetting both indices to -1 makes the next release
                    // dialog start with nothing selected. check and check2 still point at the
                    // published choice, or are -1 when the reply to an earlier tap cleared them.
                    if (check != -1) {
                        gift.get(check).setCheck(false);
                    }
                    if (check2 != -1) {
                        text.get(check2).setCheck(false);
                    }
                    check = -1;
                    check2 = -1;
                    // The default EventBus gets an AddRewardEvent for whatever subscribers are
                    // registered. This method does not reload the fragment's own list.
                    EventBus.getDefault().post(new AddRewardEvent());
                    // The dialog closes only on success. On failure only the message is shown, and
                    // the dialog stays open with its choices, so the user can tap again.
                    dialog.dismiss();
                    return null;
                }, (throwable) -> {
                    ToastUtils.showLongTast(throwable.getMessage());
                    return null;
                }));
    }

    @SuppressLint("CheckResult")
    private void getdate() {
        // The cursor is captured when the request is sent, so the response can be matched to the
        // page it asked for.
        int requestId = preId;
        APIKt.userService().getThresholdItemList(new getPublicArticleListModel(requestId, 20))
                .compose(NetworkKt.mainCompose())
                .subscribe(new HTTPCallback<>((response) -> {
                    // A response is dropped when preId moved while it was in flight. For example,
                    // a load-more sent with 57 is discarded after a refresh resets preId to 0, so
                    // old records are not appended to the new first page.
                    if (requestId != preId) {
                        return null;
                    }
                    swipeLayout.setRefreshing(false);

                    // A page shorter than the requested 20 is the last one. With 13 records,
                    // load-more is ended and disabled; with exactly 20 it stays enabled, and a
                    // later empty page ends it.
                    if (response.body().getRecordVos().size() < 20) {
                        adapter.getLoadMoreModule().loadMoreEnd();
                        adapter.getLoadMoreModule().setEnableLoadMore(false);
                    } else {
                        adapter.getLoadMoreModule().loadMoreComplete();
                        adapter.getLoadMoreModule().setEnableLoadMore(true);
                    }
                    if (response.body().getRecordVos().size() > 0) {
                        // preId still holds the cursor this page was asked for, so 0 means a first
                        // page that replaces the list, and any other value means a page to append.
                        if (preId == 0) {
                            adapter.setList(response.body().getRecordVos());
                        } else {
                            adapter.addData(response.body().getRecordVos());
                        }
                        // The id of the last record on this page becomes the cursor for the next
                        // request, so paging continues after it rather than by page number. An
                        // empty page leaves the cursor as it was, and clears the list only when it
                        // is the first page.
                        preId = response.body().getRecordVos().get(response.body().getRecordVos().size() - 1).getThresholdRecord().getId();
                    } else if (preId == 0) {
                        adapter.setList(response.body().getRecordVos());
                    }
                    showEmpty();
                    return null;
                }, (throwable) -> {
                    ToastUtils.showLongTast(throwable.getMessage());
                    swipeLayout.setRefreshing(false);
                    // preId is left unchanged on failure, so the retry that loadMoreFail offers
                    // asks for the same page again.
                    adapter.getLoadMoreModule().loadMoreFail();
                    return null;
                }));
    }


    /**
     * id is the threshold record's id and fid is its author's account id. Both come from the
     * tapped row, and the record shown is read again through itemclick.
     */
    private void show(int id, int fid) {

        Dialog dialog = new Dialog(getActivity(), R.style.dialogNormal);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_reward_chat, null);
        dialog.setContentView(view);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Same sizing as the release dialog but with a 78dp margin.
        params.width = getActivity().getResources().getDisplayMetrics().widthPixels - Utils.dp2px(78);
        dialog.show();
        ImageView head = view.findViewById(R.id.head);
        TextView textView = view.findViewById(R.id.text);
        ImageButton close = view.findViewById(R.id.close);
        TextView title = view.findViewById(R.id.title);
        ImageView gift = view.findViewById(R.id.gift);
        TextView name = view.findViewById(R.id.name);
        TextView chat = view.findViewById(R.id.chat);
        TextView leftCount = view.findViewById(R.id.leftCount);

        title.setText("赠送以下礼物才能找TA聊天");
        chat.setText("送礼物 & 聊一聊");
        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The account id is first resolved to a friend id. Only when the callback returns
                // does gotochat send the request, and the dialog stays open until then.
                FriendManager.INSTANCE.findFriendId(fid, new Function1<Long, Unit>() {
                    @Override
                    public Unit invoke(Long aLong) {
                        gotochat(id, fid, aLong, dialog);
                        return null;
                    }
                });
            }
        });
        RecordVos recordVos = adapter.getData().get(itemclick);
        ImageUtils.INSTANCE.circle(getActivity(), recordVos.getAccountVo().getHeadImg(), head);
        // Each full-width comma in the record text is followed by a line break, so the text wraps
        // at those commas.
        textView.setText(recordVos.getThresholdRecord().getContent().replace("，", "，\n"));

        // The loop has no break, so the last gift with a matching id wins. With no match, the gift
        // image and name keep their layout defaults.
        for (int i = 0; i < ThresholdFragment.this.gift.size(); i++) {
            if (ThresholdFragment.this.gift.get(i).getId() == recordVos.getThresholdRecord().getGiftId()) {
                Glide.with(getActivity()).load(ThresholdFragment.this.gift.get(i).getUrl()).into(gift);
                name.setText(ThresholdFragment.this.gift.get(i).getName() + "\n价值" + ThresholdFragment.this.gift.get(i).getDouCount() + "豆");
            }
        }
        leftCount.setText("点击聊一聊会自动赠送以上礼物");

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    @SuppressLint("CheckResult")
    private void gotochat(int bonusRecordId, int fid, Long aLong, Dialog dialog) {
        APIKt.userService().startChatFromThreshold(new startChatFromBonusModel(bonusRecordId, aLong))
                .compose(NetworkKt.mainCompose())
                .subscribe(new HTTPCallback<>((response) -> {
                    // A canUse of 0 means the chat was refused. The server's reason is shown and
                    // the dialog stays open.
                    if (response.body().getCanUse() == 0) {
                        ToastUtils.showLongTast(response.body().getReason());
                    } else {
                        // After a session opens, the list reloads from the first page in the same
                        // way as a pull-to-refresh, so the list is refetched from the server.
                        MessageCenter.INSTANCE.createSession(getActivity(), fid);
                        adapter.getLoadMoreModule().setEnableLoadMore(false);
                        preId = 0;
                        getdate();

                        dialog.dismiss();
                    }
                    return null;
                }, (throwable) -> {
                    ToastUtils.showLongTast(throwable.getMessage());
                    return null;
                }));
    }

    private void initLoadMore() {
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getdate();
            }
        });
        // Load-more fires when the list is scrolled to its end, and it may fire even when the
        // loaded rows do not fill the screen. Each call goes through getdate with the current
        // cursor.
        adapter.getLoadMoreModule().setAutoLoadMore(true);
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(true);
    }

    /**
     * Binds one threshold record per row. The chat button is its only registered child click,
     * which leads to show.
     */
    public class RewardAdapter extends BaseQuickAdapter<RecordVos, BaseViewHolder> implements LoadMoreModule {
        public RewardAdapter() {
            super(R.layout.reward_item);
            addChildClickViewIds(R.id.chat);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder baseViewHolder, RecordVos recordVos) {
            ImageUtils.INSTANCE.circle(getActivity(), recordVos.getAccountVo().getHeadImg(), baseViewHolder.getView(R.id.img));
            // Views are recycled, so the gift text, count and image are cleared before the lookup.
            // Otherwise a record whose giftId matches no gift would keep the previous row's gift.
            baseViewHolder.setText(R.id.gift_text, "");
            baseViewHolder.setText(R.id.count, "");
            Glide.with(getActivity()).clear((ImageView) baseViewHolder.getView(R.id.gift));
            for (int i = 0; i < gift.size(); i++) {
                if (gift.get(i).getId() == recordVos.getThresholdRecord().getGiftId()) {
                    baseViewHolder.setText(R.id.gift_text, gift.get(i).getName());
                    baseViewHolder.setText(R.id.count, gift.get(i).getDouCount() + "豆");
                    Glide.with(getActivity()).load(gift.get(i).getUrl()).into((ImageView) baseViewHolder.getView(R.id.gift));
                }
            }
            // A sex of 2 shows the girl symbol, and every other value shows the boy symbol.
            if (recordVos.getAccountVo().getSex() == 2) {
                baseViewHolder.setBackgroundResource(R.id.sex, R.drawable.girl_symbol);
            } else {
                baseViewHolder.setBackgroundResource(R.id.sex, R.drawable.boy_symbol);
            }

            // An mType of 1 shows one tag label in orange, and every other value shows the other
            // label in red.
            if (recordVos.getThresholdRecord().getMType() == 1) {
                baseViewHolder.setBackgroundResource(R.id.tag, R.drawable.bg_ffaf0f_4dp);
                baseViewHolder.setTextColor(R.id.tag, 0xffffaf0f);
                baseViewHolder.setText(R.id.tag, "悬赏");
            } else {
                baseViewHolder.setBackgroundResource(R.id.tag, R.drawable.bg_f15c6c_4dp);
                baseViewHolder.setTextColor(R.id.tag, 0xfff15c6c);
                baseViewHolder.setText(R.id.tag, "门槛");
            }

            baseViewHolder.setText(R.id.content, recordVos.getThresholdRecord().getContent());

        }

    }

    /**
     * Binds the catalogue gifts in the release dialog. The selected one gets the blue background,
     * read from the check flag on the shared object.
     */
    class Adapter extends BaseQuickAdapter<GiftInfoVos, BaseViewHolder> {
        public Adapter() {
            super(R.layout.reward_gift_item);
            addChildClickViewIds(R.id.gift);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder baseViewHolder, GiftInfoVos giftInfoVos) {
            baseViewHolder.setText(R.id.name, giftInfoVos.getName());
            baseViewHolder.setText(R.id.douCount, giftInfoVos.getDouCount() + "无影豆");
            Glide.with(getActivity()).load(giftInfoVos.getUrl()).into((ImageView) baseViewHolder.getView(R.id.url));
            if (giftInfoVos.getCheck() == true) {
                baseViewHolder.setBackgroundResource(R.id.gift, R.drawable.bg_4bade4_5dp);
            } else {
                baseViewHolder.setBackgroundResource(R.id.gift, R.drawable.bg_dae3ed_5dp);
            }
            // setGone with false makes R.id.view visible, and this happens only on the item at the
            // last data position. No other position changes it here.
            if (baseViewHolder.getLayoutPosition() == getData().size() - 1) {
                baseViewHolder.setGone(R.id.view, false);
            }
        }
    }

    /**
     * Binds the preset titles in the release dialog. The selected one gets the blue background and
     * text colour.
     */
    class Adapter2 extends BaseQuickAdapter<RewardText, BaseViewHolder> {
        public Adapter2() {
            super(R.layout.reward_text_item);
            addChildClickViewIds(R.id.gift);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder baseViewHolder, RewardText text) {
            baseViewHolder.setText(R.id.text, text.getName());
            if (text.getCheck() == true) {
                baseViewHolder.setBackgroundResource(R.id.gift, R.drawable.bg_4bade4_5dp);
                baseViewHolder.setTextColor(R.id.text,0xff4bade4);
            } else {
                baseViewHolder.setBackgroundResource(R.id.gift, R.drawable.bg_dae3ed_5dp);
                baseViewHolder.setTextColor(R.id.text,0xffc6d2e0);
            }
            if (baseViewHolder.getLayoutPosition() == getData().size() - 1) {
                baseViewHolder.setGone(R.id.view, false);
            }
        }
    }

    /**
     * Runs after every successful page load, including a dropped empty page. The empty text shows
     * only while the adapter holds no records.
     */
    private void showEmpty() {
        if (adapter.getData().size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

}
