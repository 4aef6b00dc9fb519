/*
 * Shows the signed-in user's own reward records in a paged, pull-to-refresh list where each row
 * can be withdrawn or deleted. onCreateView registers for EventBus and calls initViews, which
 * wires the views and adapter, parses the cached gift catalog and requests the first page. getdate
 * pages with preId as a cursor and a page size of 20. loadSeq makes sure only the newest request's
 * callback touches the list. A swipe refresh or an AddRewardEvent resets the cursor and reloads.
 * delItem calls the server and then removes the matching row.
 */
package com.solveno.im.ui.main;

import com.solveno.im.BaseResponseModel;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.solveno.im.GiftInfoVos;
import com.solveno.im.R;
import com.solveno.im.RecordVos;
import com.solveno.im.RewardText;
import com.solveno.im.data.APIKt;
import com.solveno.im.data.AddRewardEvent;
import com.solveno.im.data.HTTPCallback;
import com.solveno.im.data.NetworkKt;
import com.solveno.im.delItemModel;
import com.solveno.im.getBonusItemListModel;
import com.solveno.im.getGiftModel;
import com.solveno.im.getPublicArticleListModel;
import com.solveno.im.ui.user.UserCache;
import com.solveno.im.ui.widget.ImageUtils;
import com.solveno.im.utils.GsonUtils;
import com.solveno.im.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

public class MyRewardFragment extends Fragment {
    private TextView emptyView;
    private SwipeRefreshLayout swipeLayout;
    private RecyclerView recycler;
    private TextView release;
    private RewardAdapter adapter;
    /**
     * List position of the item whose button opened the dialog. delItem removes the row with the
     * deleted id once the server call succeeds.
     */
    private int check = -1;
    /**
     * Gift catalog parsed from the cached JSON in initViews; convert looks up each row's name,
     * price and image here by the record's giftId.
     */
    private List<GiftInfoVos> gift;
    private List<RewardText> text = new ArrayList<>();
    /**
     * Paging cursor holding the id of the last record loaded, where 0 means "load the first page".
     * getdate sends it with a page size of 20 and advances it after each non-empty page.
     */
    private int preId = 0;
    /**
     * Incremented by every getdate call; each callback keeps its own copy and returns early if a
     * newer request has started since.
     */
    private int loadSeq = 0;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView; after this, sx no longer receives
        // AddRewardEvent.
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_reward, container, false);

        // Registered once per fragment instance and unregistered in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initViews(v);
        return v;
    }
    private void initViews(@NonNull View v) {
        swipeLayout = v.findViewById(R.id.swipeLayout);
        recycler = v.findViewById(R.id.recycler);
        release = v.findViewById(R.id.release);
        emptyView = v.findViewById(R.id.tv_empty);

        emptyView.setText("暂时没有发布哦");
        release.setVisibility(View.GONE);

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Load-more is switched off while the refresh reloads from the first page. getdate
                // turns it back on only if the new first page is full.
                adapter.getLoadMoreModule().setEnableLoadMore(false);
                preId = 0;
                getdate();
            }
        });

        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new RewardAdapter();
        recycler.setAdapter(adapter);
        adapter.addHeaderView(getheadview());
        initLoadMore();

        // Only the cansal button is registered as a clickable child (see RewardAdapter). For state
        // 2 the dialog asks to delete; for any other state it asks to withdraw. convert disables
        // the button for state 1, so in practice only states 0 and 2 reach here.
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, final int position) {
                check = position;
                final RecordVos vos = (RecordVos) adapter.getData().get(position);
                new AlertDialog.Builder(getActivity())
                        .setMessage(vos.getThresholdRecord().getState() == 2 ? "是否删除此招募任务？" : "是否撤回此招募任务？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The record is read again at the stored position when the user
                                // confirms, and its record id is what gets sent to delItem.
                                delItem(((RecordVos) adapter.getData().get(position)).getThresholdRecord().getId());
                                dialog.dismiss();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });

        // The catalog is parsed before the first getdate call, because convert reads gift for
        // every row it binds.
        gift = GsonUtils.INSTANCE.getGson().fromJson(UserCache.INSTANCE.getGift(), getGiftModel.class).getGiftInfoVos();
        text.add(new RewardText("交个朋友", false));
        text.add(new RewardText("深夜聊天", false));
        text.add(new RewardText("一起手游", false));
        text.add(new RewardText("吐槽工作", false));
        text.add(new RewardText("寂寞难耐", false));
        getdate();
    }
    private View getheadview() {
        View v = getLayoutInflater().inflate(R.layout.head_reward_view, recycler, false);
        TextView text = v.findViewById(R.id.text);
        text.setText("我发布的：可以撤回已发布的帖子");
        return v;
    }
    private View getfootview() {
        View v = getLayoutInflater().inflate(R.layout.foot_reward_view, recycler, false);
        return v;
    }

    private void getdate() {
        // Example: a load-more request gets seq 1, then a refresh starts with seq 2. When the
        // first response arrives, 1 != 2, so it is dropped instead of being appended to the
        // refreshed list and moving preId.
        final int seq = ++loadSeq;
        APIKt.userService().getMyList(new getPublicArticleListModel(preId,20)).compose(NetworkKt.mainCompose()).subscribe(new HTTPCallback<getBonusItemListModel>(new Function1<Response<getBonusItemListModel>, Unit>() {
            @Override
            public Unit invoke(Response<getBonusItemListModel> getBonusItemListModelResponse) {
                if (seq != loadSeq) {
                    return null;
                }
                swipeLayout.setRefreshing(false);
                // A page shorter than 20 is taken as the last one and ends load-more. If the last
                // page holds exactly 20 records, one more request returns 0 records and ends it
                // then.
                if (getBonusItemListModelResponse.body().getRecordVos().size() < 20) {
                    adapter.getLoadMoreModule().loadMoreEnd();
                    adapter.getLoadMoreModule().setEnableLoadMore(false);
                } else {
                    adapter.getLoadMoreModule().loadMoreComplete();
                    adapter.getLoadMoreModule().setEnableLoadMore(true);
                }
                if (getBonusItemListModelResponse.body().getRecordVos().size() > 0) {
                    // With preId 0 the page replaces the whole list (first load, refresh or
                    // event); otherwise it is appended after the existing rows.
                    if (preId == 0) {
                        adapter.setList(getBonusItemListModelResponse.body().getRecordVos());
                    } else {
                        adapter.addData(getBonusItemListModelResponse.body().getRecordVos());
                    }
                    // The cursor becomes the id of the last record in this page. Example: a page
                    // whose final record has id 512 makes the next request ask for records after
                    // 512.
                    preId = getBonusItemListModelResponse.body().getRecordVos().get(getBonusItemListModelResponse.body().getRecordVos().size() - 1).getThresholdRecord().getId();
                } else if (preId == 0) {
                    adapter.setList(new ArrayList<RecordVos>());
                }
                showEmpty();
                return null;
            }
        }, new Function1<Throwable, Unit>() {
            @Override
            public Unit invoke(Throwable throwable) {
                // The same staleness check applies to errors. preId is not changed here, so a
                // retry after loadMoreFail asks for the same page again.
                if (seq != loadSeq) {
                    return null;
                }
                ToastUtils.showLongTast(throwable.getMessage());
                swipeLayout.setRefreshing(false);
                adapter.getLoadMoreModule().loadMoreFail();
                return null;
            }
        }));
    }
    /**
     * On success, removes the row by record id instead of by position, so the right row goes even
     * if the list has changed since the dialog opened. If no row matches, nothing is removed. On
     * failure the message is toasted and the list stays as it is.
     */
    private void delItem(int id) {
        APIKt.userService().delItem(new delItemModel(id)).compose(NetworkKt.mainCompose()).subscribe(new HTTPCallback<BaseResponseModel>(new Function1<Response<BaseResponseModel>, Unit>() {
            @Override
            public Unit invoke(Response<BaseResponseModel> eventBusModelResponse) {
                // Removes the row whose record id matches the deleted id.
                for (int i = 0; i < adapter.getData().size(); i++) {
                    // Only the first row with this id is removed; the break ends the scan there.
                    if (adapter.getData().get(i).getThresholdRecord().getId() == id) {
                        adapter.removeAt(i);
                        break;
                    }
                }
                showEmpty();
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
    private void initLoadMore() {
        // Each load-more call reuses getdate with the current preId, so it fetches the page after
        // the last loaded record.
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getdate();
            }
        });
        adapter.getLoadMoreModule().setAutoLoadMore(true);
        // This lets load-more trigger even when the loaded rows do not fill the screen.
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(true);
    }
    /**
     * Called after every successful load and delete, so the empty text follows the adapter's
     * current data size.
     */
    private void showEmpty() {
        if (adapter.getData().size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds one RecordVos per row using reward_item. Clicks on the cansal button go to the
     * listener set in initViews.
     */
    public class RewardAdapter extends BaseQuickAdapter<RecordVos, BaseViewHolder> implements LoadMoreModule {
        public RewardAdapter() {
            super(R.layout.reward_item);
            addChildClickViewIds(R.id.cansal);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, RecordVos model) {
            ImageUtils.INSTANCE.circle(getActivity(), model.getAccountVo().getHeadImg(), (ImageView) holder.getView(com.atech.staggedrv.R.id.img));
            // The gift name, price and image are cleared, then set when a gift id matches the
            // record's giftId.
            holder.setText(R.id.gift_text, "");
            holder.setText(R.id.count, "");
            Glide.with(getActivity()).clear((ImageView) holder.getView(R.id.gift));
            // The loop does not stop at the first match, so if two catalog entries share an id,
            // the last one's name, price and image are shown.
            for (int i = 0; i < gift.size(); i++) {
                if (gift.get(i).getId() == model.getThresholdRecord().getGiftId()) {
                    holder.setText(R.id.gift_text,gift.get(i).getName());
                    holder.setText(R.id.count,gift.get(i).getDouCount() + "豆");
                    Glide.with(getActivity()).load(gift.get(i).getUrl()).into((ImageView)holder.getView(R.id.gift));
                }
            }

            // Every row hides the sex view and shows the state view.
            holder.setGone(R.id.sex, true);
            holder.setGone(R.id.state, false);

            // mType 1 gets the orange "reward" tag. Any other value gets the red "threshold" tag.
            if (model.getThresholdRecord().getMType() == 1) {
                holder.setBackgroundResource(R.id.tag,R.drawable.bg_ffaf0f_4dp);
                holder.setTextColor(R.id.tag,0xffffaf0f);
                holder.setText(R.id.tag,"悬赏");
            } else {
                holder.setBackgroundResource(R.id.tag,R.drawable.bg_f15c6c_4dp);
                holder.setTextColor(R.id.tag,0xfff15c6c);
                holder.setText(R.id.tag,"门槛");
            }

            // State 0 shows "waiting" with an enabled withdraw button. State 1 shows "in progress"
            // with a grey, disabled withdraw button. State 2 shows "finished" with an enabled
            // delete button.
            if (model.getThresholdRecord().getState() == 0) {
                holder.setText(R.id.state,"等待中");
                holder.setBackgroundResource(R.id.state,R.drawable.bg_60b1d5_4dp);
                holder.setTextColor(R.id.state,0xff60b1d5);

                holder.setText(R.id.cansal,"撤回");
                holder.setTextColor(R.id.cansal,0xff34afd7);
                holder.setBackgroundResource(R.id.cansal,R.drawable.details_button_bg);
                holder.setEnabled(R.id.cansal,true);
            } else if (model.getThresholdRecord().getState() == 1) {
                holder.setText(R.id.state,"进行中");
                holder.setBackgroundResource(R.id.state,R.drawable.bg_60b1d5_4dp);
                holder.setTextColor(R.id.state,0xff60b1d5);

                holder.setText(R.id.cansal,"撤回");
                holder.setTextColor(R.id.cansal,0xff99a0a8);
                holder.setBackgroundResource(R.id.cansal,R.drawable.button_99a0a8_bg);
                holder.setEnabled(R.id.cansal,false);
            } else if (model.getThresholdRecord().getState() == 2) {
                holder.setText(R.id.state,"已完成");
                holder.setBackgroundResource(R.id.state,R.drawable.bg_bbbbbb_4dp);
                holder.setTextColor(R.id.state,0xffbbbbbb);

                holder.setText(R.id.cansal,"删除");
                holder.setTextColor(R.id.cansal,0xff34afd7);
                holder.setBackgroundResource(R.id.cansal,R.drawable.details_button_bg);
                holder.setEnabled(R.id.cansal,true);
            }

            holder.setText(R.id.content,model.getThresholdRecord().getContent());
        }
    }
    /*悬赏增加后刷新*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sx(AddRewardEvent event) {
        // Runs on the main thread because the adapter and views are touched. Like a swipe refresh,
        // it turns load-more off, resets the cursor and reloads the first page so a newly added
        // reward appears.
        adapter.getLoadMoreModule().setEnableLoadMore(false);
        preId = 0;
        getdate();
    }
}
