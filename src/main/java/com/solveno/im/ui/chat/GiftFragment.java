/*
 * Lists the gifts the user can send in a chat and sends the selected one as a gift message. The
 * gift catalogue and the bean balance come from UserCache. A grid tap records the chosen index in
 * check, and the send button checks that choice against the balance before handing a message to
 * MessageCenter. Recharge items are fetched from the server into items, which both the recharge
 * button and the low-balance path use to open the recharge dialog. After dispatching the send, the
 * host activity is closed without waiting for the server's reply.
 */
package com.solveno.im.ui.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.solveno.im.GiftInfoVos;
import com.solveno.im.Items;
import com.solveno.im.R;
import com.solveno.im.data.APIKt;
import com.solveno.im.data.HTTPCallback;
import com.solveno.im.data.NetworkKt;
import com.solveno.im.data.NewRemindMessageFromChatList;
import com.solveno.im.data.db.ChatListItem;
import com.solveno.im.data.model.Message;
import com.solveno.im.getGiftModel;
import com.solveno.im.getPayItemLstModel;
import com.solveno.im.getPayItemLstResponse;
import com.solveno.im.ui.user.UserCache;
import com.solveno.im.ui.widget.DialogUtils;
import com.solveno.im.utils.GsonUtils;
import com.solveno.im.utils.ToastUtils;
import com.stfalcon.chatkit.messages.MessageStatus;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

public class GiftFragment extends Fragment {
    private RecyclerView mRecyclerView;
    private Adapter mAdapter;
    private List<GiftInfoVos> gift;
    private TextView send, recharge, tip;
    /**
     * Index into gift of the selected entry; -1 means nothing is selected yet.
     */
    private int check = -1;
    private ChatListItem chatListItem;
    /**
     * Stays null until getPayItemLst succeeds, so the recharge paths fall back to calling
     * getDate() again.
     */
    private List<Items> items;

    /**
     * Stores the conversation in the arguments Bundle, which initViews reads back under the same
     * key.
     */
    public static GiftFragment newInStance(ChatListItem chatListItem) {
        GiftFragment fragment = new GiftFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("chatListItem", chatListItem);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gift, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        chatListItem = (ChatListItem) getArguments().getSerializable("chatListItem");
        // The gift catalogue is parsed from cached JSON, and this same list is handed to the
        // adapter, so the setCheck calls in the click handler directly change what the rows draw.
        getGiftModel giftModel = GsonUtils.INSTANCE.getGson().fromJson(UserCache.INSTANCE.getGift(), getGiftModel.class);
        gift = giftModel.getGiftInfoVos();
        mRecyclerView = view.findViewById(R.id.rv);
        recharge = view.findViewById(R.id.recharge);
        send = view.findViewById(R.id.send);
        tip = view.findViewById(R.id.tip);
        tip.setText("您的礼物发送后，对方需要回复" + giftModel.getRequiredMsgNum() + "条才能领取礼物\n如果对方未达到回复数量，礼物24小时内会自动退回");
        recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (items != null) {
                    DialogUtils.INSTANCE.showCoinsRecharge(getActivity(), items);
                } else {
                    getDate();
                }

            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: a gift with a douCount of 10 and a cached balance of 8 fails the check
                // below, shows the insufficient-balance toast and opens the recharge flow instead
                // of sending.
                if (check == -1) {
                    ToastUtils.showLongTast("请先选择礼物");
                    return;
                }
                if (gift.get(check).getDouCount() > UserCache.INSTANCE.getBeans()) {
                    ToastUtils.showLongTast("余额不足");
                    if (items != null) {
                        DialogUtils.INSTANCE.showCoinsRecharge(getActivity(), items);
                    } else {
                        getDate();
                    }
                    return;
                }
                Message message = MessageCenter.INSTANCE.createGiftMessage(chatListItem, gift.get(check).getId() + "");
                // ctype is 2 for a group chat and 1 otherwise. It is set before
                // updateChatListItemByMessage so the chat list entry sees the final type.
                message.ctype = chatListItem.isGroupChat() ? 2 : 1;
                MessageCenter.INSTANCE.updateChatListItemByMessage(chatListItem, message);
                // On failure the message is saved with status FAIL. In both outcomes a
                // NewRemindMessageFromChatList event is posted so listeners can refresh the
                // conversation.
                MessageCenter.INSTANCE.sendGiftMessage(message, new Function1<Exception, Unit>() {
                    @Override
                    public Unit invoke(Exception e) {
                        message.messageStatus = MessageStatus.FAIL;
                        message.save();

                        EventBus.getDefault().post(new NewRemindMessageFromChatList(message));
                        return null;
                    }
                }, new Function1<Message, Unit>() {
                    @Override
                    public Unit invoke(Message message) {
                        // The balance is lowered using the gift id parsed from the server's
                        // message text, looked up in a fresh parse of the cached catalogue, and
                        // the douCount of each entry with a matching id is subtracted.
                        Message.ServerGiftContent content = GsonUtils.INSTANCE.getGson().fromJson(message.getText(), Message.ServerGiftContent.class);
                        getGiftModel giftModel = GsonUtils.INSTANCE.getGson().fromJson(UserCache.INSTANCE.getGift(), getGiftModel.class);
                        List<GiftInfoVos> giftInfoVos = giftModel.getGiftInfoVos();
                        for (int i = 0; i < giftInfoVos.size(); i++) {
                            if (giftInfoVos.get(i).getId() == Integer.parseInt(content.giftid)) {
                                UserCache.INSTANCE.updateBeans(UserCache.INSTANCE.getBeans() - giftInfoVos.get(i).getDouCount());
                            }
                        }

                        EventBus.getDefault().post(new NewRemindMessageFromChatList(message));
                        return null;
                    }
                });
                // This runs right after sendGiftMessage is called, so the callbacks above may fire
                // after the activity has already closed.
                getActivity().finish();
            }
        });
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mAdapter = new Adapter();
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.addData(gift);
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                // Keeps a single selection by clearing the flag on the previous entry before
                // setting it on the tapped one. Refreshing the whole adapter then redraws both
                // highlights.
                if (check != -1) {
                    gift.get(check).setCheck(false);
                }
                check = position;
                gift.get(position).setCheck(true);
                mAdapter.notifyDataSetChanged();
            }
        });
        getDate();
    }

    /**
     * Loads the recharge options into items, with the result delivered through
     * NetworkKt.mainCompose().
     */
    private void getDate() {
        APIKt.userService().getPayItemLst(new getPayItemLstModel())
                .compose(NetworkKt.mainCompose())
                .subscribe(new HTTPCallback<getPayItemLstResponse>(new Function1<Response<getPayItemLstResponse>, Unit>() {
                    @Override
                    public Unit invoke(Response<getPayItemLstResponse> getPayItemLstResponseResponse) {
                        items = getPayItemLstResponseResponse.body().getItems();
                        return null;
                    }
                }, new Function1<Throwable, Unit>() {
                    @Override
                    public Unit invoke(Throwable throwable) {
                        // Failures are ignored, so items keeps its earlier value (null if no load
                        // has succeeded yet).
                        return null;
                    }
                }));
    }


    /**
     * Binds each GiftInfoVos to a grid cell. Only the R.id.gift view reports clicks, through the
     * child-click listener set in initViews.
     */
    class Adapter extends BaseQuickAdapter<GiftInfoVos, BaseViewHolder> {


        public Adapter() {
            super(R.layout.gift_item);
            addChildClickViewIds(R.id.gift);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, GiftInfoVos gift) {
            holder.setText(R.id.name, gift.getName());
            holder.setText(R.id.douCount, gift.getDouCount() + "无影豆");
            Glide.with(getActivity()).load(gift.getUrl()).into((ImageView) holder.getView(R.id.url));
            // Resource id 0 removes the background, so unselected cells lose the highlight that a
            // recycled view may still carry.
            if (gift.getCheck()) {
                holder.setBackgroundResource(R.id.gift, R.drawable.bg_4bade4_5dp);
            } else {
                holder.setBackgroundResource(R.id.gift, 0);
            }
        }
    }
}
