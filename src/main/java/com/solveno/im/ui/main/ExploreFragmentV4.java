/*
 * Shows a two-column feed of broadcast messages that scrolls on its own, loaded from the
 * rainBroadCast service and extended by pulling up. The first load happens when the page first
 * becomes visible; pull-up fetches 20 more items and inserts them at the top, and the refresh
 * button reloads 100 items. After each load the list jumps to its last item. The adapter, the
 * region list sent with each request and the one-time padding flag are shared by these paths.
 */
package com.solveno.im.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnUpFetchListener;
import com.chad.library.adapter.base.module.UpFetchModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.solveno.im.R;
import com.solveno.im.RainBroadCastInfo;
import com.solveno.im.RainBroadCastResponse;
import com.solveno.im.RainBroadcastInfosBean;
import com.solveno.im.data.APIKt;
import com.solveno.im.data.HTTPCallback;
import com.solveno.im.data.NetworkKt;
import com.solveno.im.ui.widget.AutoVerticalRollRecyclerView;
import com.solveno.im.ui.widget.ImageUtils;
import com.solveno.im.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import retrofit2.Response;

public class ExploreFragmentV4 extends Fragment {
    private AutoVerticalRollRecyclerView mRecyclerView;
    private UpFetchAdapter mAdapter;
    private TextView refresh;
    /**
     * Sent with each request and replaced by the lstRegion from each successful response, so each
     * new request carries the regions from the last reply.
     */
    List<List<Integer>> regionLst = new ArrayList<>();
    /**
     * Cleared once convert pads the last item, and set back to true by the refresh button so the
     * next load pads again.
     */
    private boolean page = true;
    /**
     * True until the page is first shown, so the first load runs only once.
     */
    private boolean isOne = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_chat_explore_layout4, container, false);

        initViews(rootView);

        return rootView;
    }

    private void initViews(@NonNull View view) {

        mRecyclerView = view.findViewById(R.id.rv);
        refresh = view.findViewById(R.id.refresh);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the list emptied first, the refresh request sends no regions and setRefresh
                // refills regionLst from the reply.
                regionLst.clear();
                page = true;
                setRefresh(regionLst);
            }
        });
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        // A message longer than 15 characters takes both columns: 20 characters gives span 2 and
        // 10 characters gives span 1.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int counts = 1;
                String s = mAdapter.getData().get(position).getSendContent();
                int length = s.length();
                if (length > 15) {
                    counts = 2;
                }

                return counts;
            }
        });
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mAdapter = new UpFetchAdapter();
        mRecyclerView.setAdapter(mAdapter);

        // Pull-up only marks the module busy and schedules getdate; the busy flag is cleared in
        // getdate's callbacks.
        mAdapter.getUpFetchModule().setOnUpFetchListener(new OnUpFetchListener() {
            @Override
            public void onUpFetch() {
                requestUoFetch();
            }
        });

        mAdapter.getUpFetchModule().setUpFetchEnable(true);
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                // Each item-child tap shows its position and resumes the automatic scrolling.
                ToastUtils.showLongTast("onItemChildClick " + position);
                mRecyclerView.startRoll();
            }
        });
        mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            public float x1, x2, y1, y2;

            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // Touching the list stops the automatic scrolling so the touched item stays put.
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    //e.getX()和e.getY()即为锁定点
                    x1 = e.getX();
                    y1 = e.getY();
                    //选中item停止自动滚动
                    mRecyclerView.stopRoll();
                }
                // ACTION_MOVE overwrites x1 and y1, so at ACTION_UP the comparison is against the
                // last move point rather than the down point.
                if (e.getAction() == MotionEvent.ACTION_MOVE) {
                    x1 = e.getX();
                    y1 = e.getY();
                    return false;
                }
                // Both branches restart scrolling on release; only a release that moved returns
                // true, which lets the RecyclerView take the up event.
                if (e.getAction() == MotionEvent.ACTION_UP) {
                    x2 = e.getX();
                    y2 = e.getY();
                    if ((Math.abs(x1 - x2) == 0 && Math.abs(y1 - y2) == 0)) {
                        mRecyclerView.startRoll();
                    } else if ((Math.abs(x1 - x2) > 0 || Math.abs(y1 - y2) > 0)) {
                        mRecyclerView.startRoll();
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
    }

    /**
     * The fetching flag stops the module from firing again while a request is pending. getdate
     * clears it on success and on failure.
     */
    private void requestUoFetch() {
        mAdapter.getUpFetchModule().setUpFetching(true);
        // The request runs 300 ms after the pull-up fires.
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                getdate(regionLst);
            }
        }, 300);
    }

    /**
     * Asks for 20 items with the current region list. If the list is not empty, the results are
     * inserted at position 0; if it is empty, they replace all the data.
     */
    private void getdate(List<List<Integer>> list) {
        RainBroadCastInfo build = new RainBroadCastInfo(20, list);
        APIKt.userService().rainBroadCast(build)
                .compose(NetworkKt.mainCompose())
                .subscribe(new HTTPCallback(new Function1<Response<RainBroadCastResponse>, Unit>() {
                    @Override
                    public Unit invoke(Response<RainBroadCastResponse> response) {
                        // A non-empty region list means earlier data is on screen, so this is a
                        // pull-up load and the new items go in above the existing ones.
                        if (regionLst.size() > 0) {
                            regionLst.clear();
                            regionLst.addAll(response.body().getRainBroadcastInfosVo().getLstRegion());
                            List<RainBroadcastInfosBean> rainBroadcastInfos = new ArrayList<>();
                            rainBroadcastInfos.addAll(response.body().getRainBroadcastInfosVo().getRainBroadcastInfos());
                            // After reversing, the server's first item sits last in the list, at
                            // the position scrollToBottom targets.
                            Collections.reverse(rainBroadcastInfos);
                            mAdapter.addData(0, rainBroadcastInfos);
                        } else {
                            regionLst.clear();
                            regionLst.addAll(response.body().getRainBroadcastInfosVo().getLstRegion());
                            List<RainBroadcastInfosBean> rainBroadcastInfos = new ArrayList<>();
                            rainBroadcastInfos.addAll(response.body().getRainBroadcastInfosVo().getRainBroadcastInfos());
                            Collections.reverse(rainBroadcastInfos);
                            mAdapter.setList(rainBroadcastInfos);
                        }
                        // Scrolling to the last item comes before the busy flag is cleared, so
                        // another pull-up cannot fire during the jump.
                        scrollToBottom();
                        mAdapter.getUpFetchModule().setUpFetching(false);

                        return null;
                    }
                }, new Function1<Throwable, Unit>() {
                    @Override
                    public Unit invoke(Throwable e) {
                        mAdapter.getUpFetchModule().setUpFetching(false);
                        ToastUtils.showLongTast("" + e.getMessage());
                        return null;
                    }
                }));
    }

    /**
     * Loads 100 items and replaces everything shown. The region list is added to rather than
     * cleared here, so callers empty it first, as the refresh button does.
     */
    private void setRefresh(List<List<Integer>> list) {
        RainBroadCastInfo build = new RainBroadCastInfo(100, list);
        APIKt.userService().rainBroadCast(build)
                .compose(NetworkKt.mainCompose())
                .subscribe(new HTTPCallback(new Function1<Response<RainBroadCastResponse>, Unit>() {
                    @Override
                    public Unit invoke(Response<RainBroadCastResponse> response) {
                        // Drops the current child views before the new list is bound.
                        mRecyclerView.removeAllViews();
                        regionLst.addAll(response.body().getRainBroadcastInfosVo().getLstRegion());
                        List<RainBroadcastInfosBean> rainBroadcastInfos = new ArrayList<>();
                        rainBroadcastInfos.addAll(response.body().getRainBroadcastInfosVo().getRainBroadcastInfos());
                        Collections.reverse(rainBroadcastInfos);
                        mAdapter.setList(rainBroadcastInfos);
                        scrollToBottom();
                        mAdapter.getUpFetchModule().setUpFetching(false);
                        return null;
                    }
                }, new Function1<Throwable, Unit>() {
                    @Override
                    public Unit invoke(Throwable e) {
                        ToastUtils.showLongTast("" + e.getMessage());
                        return null;
                    }
                }));
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs on each visibility change, which can come before onCreateView, so the view is
        // checked for null before it is used.
        if (this.getUserVisibleHint()) {// 焦点在当前页  不在当前页
            if (isOne) {
                isOne = false;
                // regionLst is still empty on the first load, so getdate takes its setList branch.
                getdate(regionLst);
            }

            if (mRecyclerView != null) {
                mRecyclerView.startRoll();
            }
        } else {
            if (mRecyclerView != null) {
                mRecyclerView.stopRoll();
            }

        }
    }

    /**
     * Binds each message's text and circular avatar, and reports taps on the lll container as
     * item-child clicks.
     */
    class UpFetchAdapter extends BaseQuickAdapter<RainBroadcastInfosBean, BaseViewHolder> implements UpFetchModule {

        public UpFetchAdapter() {
            super(R.layout.item_explore);
            addChildClickViewIds(R.id.lll);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, RainBroadcastInfosBean item) {
            helper.setText(R.id.tv, item.getSendContent());

            LinearLayout ll = helper.findView(R.id.lll);

            ImageUtils.INSTANCE.circle(getActivity(), item.getHeadImg(), (ImageView) helper.findView(R.id.iv));

            // Only the last data item, and only while page is true, gets bottom padding equal to
            // the display height; since page is then cleared, this happens once per load started
            // from refresh or the first load.
            if (helper.getLayoutPosition() == getDefItemCount() - 1 && page) {
                page = false;
                ll.setPadding(0, 0, 0, getActivity().getWindowManager().getDefaultDisplay().getHeight());
            } else  {
                // Recycled holders are reused at other positions, so padding is reset everywhere
                // else.
                ll.setPadding(0, 0, 0, 0);
            }
        }

    }

    /**
     * The cast works because GridLayoutManager extends LinearLayoutManager. An offset of 0 puts
     * the top of the last item at the top of the list.
     */
    private void scrollToBottom() {
        int dataPosition = getBottomDataPosition();
        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        layoutManager.scrollToPositionWithOffset(dataPosition, 0);
    }

    /**
     * 最后一条数据的位置
     */
    private int getBottomDataPosition() {
        // With no headers and 20 items this is 19; with an empty list it is -1.
        return mAdapter.getHeaderLayoutCount() + mAdapter.getData().size() - 1;
    }


}
