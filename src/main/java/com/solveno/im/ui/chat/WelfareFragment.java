/*
 * Shows a short list of reward tasks, each row offering a button that leads to the matching
 * action. The row values come from the server's app config list. The list has at most two rows:
 * the invite reward first, then the post reward. Both the row text and the click handling choose
 * their behaviour by position alone, so the order in which getDate adds values decides which row
 * is which.
 */
package com.solveno.im.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.solveno.im.BaseRequestModel;
import com.solveno.im.GetAppConfigResponse;
import com.solveno.im.R;
import com.solveno.im.data.APIKt;
import com.solveno.im.data.Close;
import com.solveno.im.data.HTTPCallback;
import com.solveno.im.data.NetworkKt;
import com.solveno.im.ui.main.MainActivity;
import com.solveno.im.ui.user.InviteFriendActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

public class WelfareFragment extends Fragment {
    private RecyclerView mRecyclerView;
    private Adapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_welfare, container, false);
        initViews(view);
        return view;
    }

    /**
     * The list starts empty and is filled only when the config request below succeeds.
     */
    private void initViews(View view) {
        mRecyclerView = view.findViewById(R.id.rv);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(manager);
        mAdapter = new Adapter();
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                // Position 0 opens the invite screen. Any other position calls
                // MainActivity.Companion.showPhotoWallTab(), closes the host activity, then posts a Close
                // event.
                if (position == 0) {
                    startActivity(new Intent(getActivity(), InviteFriendActivity.class));
                } else {
                    MainActivity.Companion.showPhotoWallTab();
                    getActivity().finish();
                    EventBus.getDefault().post(new Close());
                }
            }
        });
        getDate();
    }

    /**
     * Fetches the app config list and appends the reward values. A failed request leaves the list
     * empty.
     */
    private void getDate() {
        APIKt.userService().getAppConfigs(new BaseRequestModel())
                .compose(NetworkKt.mainCompose())
                .subscribe(new HTTPCallback<GetAppConfigResponse>(new Function1<Response<GetAppConfigResponse>, Unit>() {
                    @Override
                    public Unit invoke(Response<GetAppConfigResponse> getAppConfigResponseResponse) {
                        // The invite value has to be added before the dynamic value, because
                        // position 0 is treated as the invite row both here and in convert.
                        for (int i = 0; i < getAppConfigResponseResponse.body().getConfs().size(); i++) {
                            if (getAppConfigResponseResponse.body().getConfs().get(i).getName().equals("invitationFriendBean")) {
                                mAdapter.addData(getAppConfigResponseResponse.body().getConfs().get(i).getValue());
                                break;
                            }
                        }
                        // If no "invitationFriendBean" entry exists, this value becomes row 0, and
                        // it is then labelled and handled as the invite row.
                        for (int i = 0; i < getAppConfigResponseResponse.body().getConfs().size(); i++) {
                            if (getAppConfigResponseResponse.body().getConfs().get(i).getName().equals("dynamicBean")) {
                                mAdapter.addData(getAppConfigResponseResponse.body().getConfs().get(i).getValue());
                                break;
                            }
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
     * Binds the reward value strings to rows. Only the R.id.go view reports clicks.
     */
    class Adapter extends BaseQuickAdapter<String, BaseViewHolder> implements LoadMoreModule {


        public Adapter() {
            super(R.layout.velfare_item);
            addChildClickViewIds(R.id.go);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, String s) {
            // The position, not the value, picks the title, description and icon. The string s is
            // shown only as the reward amount, for example "5" is displayed with the per-person
            // suffix on the invite row.
            if (holder.getLayoutPosition() == 0) {
                holder.setText(R.id.title, "邀新奖励");
                holder.setText(R.id.message, "邀请朋友下载并注册，即可获赠无影豆");
                holder.setText(R.id.reward, s + "无影豆/人");
                holder.setBackgroundResource(R.id.img, R.drawable.ic_invite);
            } else {
                holder.setText(R.id.title, "动态奖励");
                holder.setText(R.id.message, "发布高质量动态，并获得50+点赞");
                holder.setText(R.id.reward, s + "无影豆");
                holder.setBackgroundResource(R.id.img, R.drawable.ic_danmu);
            }
        }
    }
}
