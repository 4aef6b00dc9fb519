/*
 * Shows a paged list of reward records fetched from the user service, lets the user publish a new
 * one by picking a gift and a title in a dialog, and lets them start a chat from a listed record.
 * initViews wires the views, parses the gift catalogue from UserCache, fills the fixed titles and
 * loads the first page. getdate pages with preId, which is the threshold-record id of the last
 * loaded row and is reset to 0 on refresh or after a chat starts. Tapping a row's chat button
 * calls checkItem, whose reply feeds show, which can call gotochat once FriendManager resolves a
 * friend id.
 */
package com.solveno.im.ui.main;

import com.solveno.im.BaseResponseModel;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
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
import com.solveno.im.AccountUserInfo;
import com.solveno.im.BaseRequestModel;
import com.solveno.im.GiftInfoVos;
import com.solveno.im.R;
import com.solveno.im.RecordVos;
import com.solveno.im.RewardText;
import com.solveno.im.addBonusItemModel;
import com.solveno.im.checkItemModel;
import com.solveno.im.data.APIKt;
import com.solveno.im.data.AddRewardEvent;
import com.solveno.im.data.HTTPCallback;
import com.solveno.im.data.Keys;
import com.solveno.im.data.NetworkKt;
import com.solveno.im.data.pipeline.FriendManager;
import com.solveno.im.delItemModel;
import com.solveno.im.getBonusItemListModel;
import com.solveno.im.getGiftModel;
import com.solveno.im.getPublicArticleListModel;
import com.solveno.im.startChatFromBonusModel;
import com.solveno.im.startChatFromBonusResponse;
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

import retrofit2.Response;

public  class RewardFragment extends Fragment {


    private SwipeRefreshLayout swipeLayout;
    private RecyclerView recycler;

    private TextView release;
    private TextView emptyView;

    private RewardAdapter adapter;
    /**
     * Index into gift of the gift selected in the release dialog, or -1 for none. It lives on the
     * fragment and is cleared only after a successful publish, so a reopened dialog still shows
     * the earlier choice.
     */
    private int check=-1;
    /**
     * Index into text of the selected title, with the same -1 and lifetime rules as check.
     */
    private int check2=-1;
    /**
     * Gift catalogue parsed in initViews. RewardAdapter and show look up a record's gift by id in
     * this list, and the release dialog's GiftAdapter shows these same objects, so their check
     * flags persist between dialogs.
     */
    private List<GiftInfoVos> gift;
    private int itemclick=-1;
    /**
     * Fixed title choices, each carrying its own checked flag. The chosen item's name is sent as
     * the publish title.
     */
    private List<RewardText> text=new ArrayList<>();
    /**
     * Paging cursor sent with each list request, where 0 means first page. Example: a page of 20
     * rows whose last threshold-record id is 57 makes the next request start from 57.
     */
    private int preId=0;

    @Nullable
    @Override
    public View onCreateView( @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reward, container, false);
        initViews(view);
        return view;
    }



    /**
     * The adapter is created before getdate runs and before any refresh can fire, because both
     * callbacks dereference it.
     */
    private void initViews(View view) {


        swipeLayout= view.findViewById(R.id.swipeLayout);
        recycler= view.findViewById(R.id.recycler);
        release= view.findViewById(R.id.release);
         emptyView= view.findViewById(R.id.empty);
        emptyView.setText("暂时没有内容哦\n稍后再来试试吧");



        release.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                release();
            }
        });

        // Disabling load-more and resetting preId to 0 makes the reply replace the list instead of
        // appending. The requestId check in getdate then drops any page request still in flight.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                adapter.getLoadMoreModule().setEnableLoadMore(false);
                preId=0;
                getdate();
            }
        });
       
       recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
       adapter=new RewardAdapter();
       recycler.setAdapter(adapter);
       adapter.addHeaderView(getheadview());
       adapter.addFooterView(getfootview());
       initLoadMore();


       adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
           @Override
           public void onItemChildClick( BaseQuickAdapter adapter,  View view, int position) {
                  // show() looks the record up by its threshold-record id when the checkItem
                  // response arrives, so the dialog describes the row that was checked.
                  itemclick=position;
                  checkItem(((RecordVos)adapter.getData().get(position)).getThresholdRecord().getId()
                          ,((RecordVos)adapter.getData().get(position)).getAccountVo().getId());

           }
       });

       // Parsed before getdate is called, so the catalogue is in place when the first rows are
       // bound and matched by gift id.
       gift = GsonUtils.INSTANCE.getGson().fromJson(UserCache.INSTANCE.getGift(), getGiftModel.class).getGiftInfoVos();

        text.add(new RewardText("交个朋友",false));
        text.add(new RewardText("深夜聊天",false) );
        text.add(new RewardText("一起手游",false));
        text.add(new RewardText("吐槽工作",false) );
        text.add(new RewardText("寂寞难耐",false) );


       // First load, with preId still 0.
       getdate();

    }

    /**
     * Inflated against recycler only for layout parameters. It is not attached here, because
     * addHeaderView does that.
     */
    private View getheadview(){
        View view=getLayoutInflater().inflate(R.layout.head_reward_view,recycler,false);
        TextView text=view.findViewById(R.id.text);

        return view;
    }

    private View getfootview(){
        View view=getLayoutInflater().inflate(R.layout.foot_reward_view,recycler,false);


        return view;
    }

    /**
     * Publishing requires a head image in the cached account info. Without one, the head dialog is
     * shown instead, and any choice other than 1 opens UserActivity; the release dialog is not
     * built.
     */
    public void release() {

       if(TextUtils.isEmpty(((AccountUserInfo) Hawk.get(Keys.USER_CENTER_INFO.toString())).getHeadImg())){

           DialogUtils.INSTANCE.showHeadDialog(getActivity(),(position)->{
               if(position!=1){
                   startActivity(new Intent(getActivity(),UserActivity.class));
               }
               return null;
           });
           return;
       }



        Dialog dialog=new Dialog(getActivity(), R.style.dialogNormal);
        View view= LayoutInflater.from(getActivity()).inflate(R.layout.dialog_reward_release,null);
        dialog.setContentView(view);
        // Dialog width is the screen width minus 44dp converted by Utils.dp2px, which leaves a
        // margin on each side.
        dialog.getWindow().getAttributes().width=getActivity().getResources().getDisplayMetrics().widthPixels- Utils.dp2px(44);
        dialog.show();

        TextView  ok=view.findViewById(R.id.ok);
        TextView  cancel=view.findViewById(R.id.cancel);
        RecyclerView git_recycler=view.findViewById(R.id.git_recycler_view);
        git_recycler.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false));
        GiftAdapter giftAdapter=new GiftAdapter();
        git_recycler.setAdapter(giftAdapter);
        // The adapter gets the shared gift list, so gifts already marked checked from an earlier
        // dialog render as selected.
        giftAdapter.addData(gift);
        giftAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick( BaseQuickAdapter adapter,  View view, int position) {
                   // Clearing the previous mark before setting the new one keeps at most one gift
                   // checked. notifyDataSetChanged rebinds every cell so both the old and new
                   // backgrounds update.
                   if(check!=-1){
                       gift.get(check).setCheck(false);
                   }


                   check=position;
                   gift.get(check).setCheck(true);
                   adapter.notifyDataSetChanged();

            }
        });


        RecyclerView text_recycler=view.findViewById(R.id.recycler);
        text_recycler.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false));
        TextAdapter textAdapter=new TextAdapter();
        text_recycler.setAdapter(textAdapter);
        textAdapter.addData(text);

        textAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick( BaseQuickAdapter adapter,  View view, int position) {
                // Same single-selection rule as the gift list, applied to the titles.
                if(check2!=-1){
                    text.get(check2).setCheck(false);
                }

                check2=position;
                text.get(check2).setCheck(true);
                textAdapter.notifyDataSetChanged();

            }
        });


        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               // Both a gift and a title must be chosen. The request then carries the gift's id
               // and the title's name, and the dialog is handed along so it can be dismissed on
               // success.
               if(check==-1){
                   ToastUtils.showLongTast("请选择礼物");
               }else if(check2==-1){
                   ToastUtils.showLongTast("请选择标题");
               }else{

                   addBonusItem(dialog,gift.get(check).getId(),text.get(check2).getName());
               }

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling dismisses without clearing check or check2, so the selection survives
                // to the next dialog.
                dialog.dismiss();
            }
        });



    }

    /**
     * On success the selection flags and indices are reset and an AddRewardEvent is posted for
     * subscribers; this method does not reload the list itself. On failure the dialog stays open
     * with the selection intact.
     */
    private void addBonusItem(Dialog dialog,int i, String title){
        APIKt.userService()
                .addBonusItem(new addBonusItemModel(i,title))
                .compose(NetworkKt.mainCompose())
                .subscribe(new HTTPCallback<BaseResponseModel>(response -> {

                    ToastUtils.showLongTast("发布成功");
                    // check and check2 hold the indices used to publish, or -1 when the reply to an
                    // earlier tap already cleared them. They are cleared only here, after a
                    // successful publish.
                    if(check!=-1){
                        gift.get(check).setCheck(false);
                    }
                    if(check2!=-1){
                        text.get(check2).setCheck(false);
                    }
                    check=-1;
                    check2=-1;
                    EventBus.getDefault().post(new AddRewardEvent());
                    dialog.dismiss();

                    return null;
                }, throwable ->{
                    ToastUtils.showLongTast(throwable.getMessage());
                    return null;
                }));
    }



    /**
     * requestId captures the cursor this request was sent with. A reply is dropped if preId
     * changed meanwhile. Example: a load-more with preId 57 is in flight, a pull-to-refresh sets
     * preId to 0, and the late reply (57 ≠ 0) is ignored.
     */
    private void getdate(){
        final int requestId=preId;
        APIKt.userService()
                .getBonusItemListV2(new getPublicArticleListModel(preId,20))
                .compose(NetworkKt.mainCompose())
                .subscribe(new HTTPCallback<getBonusItemListModel>(response -> {

                    if(requestId!=preId){
                        return null;
                    }
                    swipeLayout.setRefreshing(false);
                    // A page shorter than 20 rows is treated as the last one. Example: 13 rows end
                    // loading and disable it. A full page of exactly 20 keeps load-more on, and
                    // the next request may return 0 rows.
                    if(response.body().getRecordVos().size()<20){
                           adapter.getLoadMoreModule().loadMoreEnd();
                           adapter.getLoadMoreModule().setEnableLoadMore(false);
                    }else{
                        adapter.getLoadMoreModule().loadMoreComplete();
                        adapter.getLoadMoreModule().setEnableLoadMore(true);
                    }

                    // A first page (preId 0) replaces the list, and later pages append. The cursor
                    // then advances to the last row's threshold-record id.
                    if(response.body().getRecordVos().size()>0){
                        if(preId==0){
                            adapter.setList(response.body().getRecordVos());
                        }else{
                            adapter.addData(response.body().getRecordVos());
                        }
                        preId=response.body().getRecordVos().get(response.body().getRecordVos().size()-1).getThresholdRecord().getId();
                    }else if(preId==0){
                        adapter.setList(response.body().getRecordVos());
                    }


                    showEmpty();
                    return null;
                }, throwable ->{
                    ToastUtils.showLongTast(throwable.getMessage());
                    swipeLayout.setRefreshing(false);
                    adapter.getLoadMoreModule().loadMoreFail();
                    return null;
                }));
    }

    /**
     * id is the record's threshold-record id and fid is the poster's account id. Only id is sent;
     * the reply's remaining count, canUse flag and reason are passed to show together with both
     * ids.
     */
    private void checkItem(int id,int fid){
        APIKt.userService()
                .checkItem(new delItemModel(id))
                .compose(NetworkKt.mainCompose())
                .subscribe(new HTTPCallback<checkItemModel>(response -> {


                    show(response.body().getLeftCount(),response.body().getCanUse()
                            ,response.body().getReason(),id,fid);

                    return null;
                }, throwable ->{
                    ToastUtils.showLongTast(throwable.getMessage());
                    return null;
                }));
    }

    /**
     * i is the threshold-record id, friendid the poster's account id, and id the friend id from
     * FriendManager. If canUse is 0 the reason is shown and the dialog stays open. Otherwise a
     * session is created with the account id, the list reloads from the first page so the row's
     * new state appears, and the dialog closes.
     */
    private void gotochat(int i,int friendid,Long id,Dialog dialog){

        APIKt.userService()
                .startChatFromBonus(new startChatFromBonusModel(i,id))
                .compose(NetworkKt.mainCompose())
                .subscribe(new HTTPCallback<startChatFromBonusResponse>(response -> {

                    if(response.body().getCanUse()==0){
                        ToastUtils.showLongTast(response.body().getReason());
                    }else{
                        MessageCenter.INSTANCE.createSession(getActivity(),friendid);
                        adapter.getLoadMoreModule().setEnableLoadMore(false);
                        preId=0;
                        getdate();
                        dialog.dismiss();
                    }



                    return null;
                }, throwable ->{
                    ToastUtils.showLongTast(throwable.getMessage());
                    return null;
                }));



    }


    /**
     * i is the remaining count for today and canUse gates chatting. The record is found by
     * threshold-record id in the adapter's current data rather than by position. If it is gone,
     * for example after a refresh replaced the list, the dialog is dismissed at once.
     */
    private void show(int i,int  canUse,String  ReasoN,int id,int fid){
        Dialog dialog=new Dialog(getActivity(), R.style.dialogNormal);
        View view= LayoutInflater.from(getActivity()).inflate(R.layout.dialog_reward_chat,null);
        dialog.setContentView(view);
        // Same width rule as the release dialog, with a 78dp margin in total.
        dialog.getWindow().getAttributes().width=getActivity().getResources().getDisplayMetrics().widthPixels- Utils.dp2px(78);
        dialog.show();
        // The reason is shown as a toast up front, but the details are still displayed. The chat
        // button repeats the toast if tapped.
        if(canUse==0){
            ToastUtils.showLongTast(ReasoN);
        }



        ImageView head=view.findViewById(R.id.head);
        TextView text=view.findViewById(R.id.text);
        ImageButton close=view.findViewById(R.id.close);
        TextView title=view.findViewById(R.id.title);
        ImageView gift_imgview=view.findViewById(R.id.gift);
        TextView name=view.findViewById(R.id.name);
        TextView chat=view.findViewById(R.id.chat);
        TextView leftCount=view.findViewById(R.id.leftCount);

        RecordVos recordVos=null;
        for(RecordVos r:adapter.getData()){
            if(r.getThresholdRecord().getId()==id){
                recordVos=r;
                break;
            }
        }
        if(recordVos==null){
            dialog.dismiss();
            return;
        }

        ImageUtils.INSTANCE.circle(getActivity(),recordVos.getAccountVo().getHeadImg(),head);

        // Inserts a line break after each full-width comma so the content wraps at clause
        // boundaries.
        text.setText(recordVos.getThresholdRecord().getContent().replace("，","，\n"));

        // Matches the record's gift id against the catalogue. If there is no match, the gift image
        // and name stay empty.
        for(int g=0;g<gift.size();g++){
           if(gift.get(g).getId()==recordVos.getThresholdRecord().getGiftId()){
               Glide.with(getActivity()).load(gift.get(g).getUrl()).into(gift_imgview);
               name.setText(gift.get(g).getName()+"\n价值"+gift.get(g).getDouCount()+"豆");
           }
        }

        leftCount.setText("今天剩余"+i+"次");

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Chat proceeds only when canUse is non-zero and today's count is above 0. The
               // poster's account id is then resolved to a friend id asynchronously before
               // gotochat runs.
               if(canUse==0){
                   ToastUtils.showLongTast(ReasoN);
               }else{

                   if(i>0){

                       FriendManager.INSTANCE.findFriendId(fid,(friendId)->{

                           gotochat(id,fid,friendId,dialog);


                           return null;
                       });
                   }else{
                       ToastUtils.showLongTast("今日次数已用完");
                   }

               }





            }
        });




    }


    /**
     * Load-more calls getdate with the current preId, so each trigger fetches the page after the
     * last loaded row. Enabling load-more when the page is not full lets a short first page still
     * trigger loading.
     */
    private void initLoadMore(){
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
               getdate();
            }
        });
        adapter.getLoadMoreModule().setAutoLoadMore(true);
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(true);
    }

    /**
     * Counts only data rows; the header and footer do not hide the empty view.
     */
    private void showEmpty() {
        if (adapter.getData().size() > 0) emptyView.setVisibility(View.GONE);
        else emptyView.setVisibility(View.VISIBLE);

    }

    /**
     * Implements LoadMoreModule so getLoadMoreModule is available. The chat button is the only
     * child view registered for clicks, so the fragment's child-click listener fires only for it.
     */
    public class RewardAdapter extends BaseQuickAdapter<RecordVos, BaseViewHolder> implements LoadMoreModule {
        public RewardAdapter() {
            super(R.layout.reward_item);
            addChildClickViewIds(R.id.chat);
        }


        @Override
        protected void convert( BaseViewHolder holder, RecordVos item) {

            ImageUtils.INSTANCE.circle(getActivity(),item.getAccountVo().getHeadImg(),(ImageView) holder.getView(com.atech.staggedrv.R.id.img));

           // Gift text, count and image are cleared first because holders are recycled. A row
           // whose gift id has no match would otherwise show the previous row's gift.
           holder.setText(R.id.gift_text,"");
           holder.setText(R.id.count,"");
           Glide.with(getActivity()).clear((ImageView) holder.getView(R.id.gift));
           for(int i=0;i<gift.size();i++){
              if(gift.get(i).getId()==item.getThresholdRecord().getGiftId()){
                  holder.setText(R.id.gift_text,gift.get(i).getName());
                  holder.setText(R.id.count,gift.get(i).getDouCount()+"豆");
                  Glide.with(getActivity()).load(gift.get(i).getUrl()).into((ImageView) holder.getView(R.id.gift));
              }
           }

           // Sex value 2 gets the girl symbol, and any other value gets the boy symbol.
           if(item.getAccountVo().getSex()==2){
               holder.setBackgroundResource(R.id.sex,R.drawable.girl_symbol);
           }else{
               holder.setBackgroundResource(R.id.sex,R.drawable.boy_symbol);
           }

           // mType 1 gets the orange tag style; every other value gets the red one.
           if(item.getThresholdRecord().getMType()==1){
               holder.setBackgroundResource(R.id.tag,R.drawable.bg_ffaf0f_4dp);
               holder.setTextColor(R.id.tag,0xFFFFAF0F);
               holder.setText(R.id.tag,"悬赏");
           }else{
               holder.setBackgroundResource(R.id.tag,R.drawable.bg_f15c6c_4dp);
               holder.setTextColor(R.id.tag,0xFFF15C6C);
               holder.setText(R.id.tag,"门槛");
           }

           // State 0 is the only state that leaves the chat button enabled. States 1 and 2 show a
           // grey disabled button with their own label.
           if(item.getThresholdRecord().getState()==0){
               holder.setText(R.id.chat,"立即聊天");
               holder.setTextColor(R.id.chat,0xFF34AFD7);
               holder.setBackgroundResource(R.id.chat,R.drawable.details_button_bg);
               holder.setEnabled(R.id.chat,true);
           }else if(item.getThresholdRecord().getState()==1){
               holder.setText(R.id.chat,"进行中");
               holder.setTextColor(R.id.chat,0xFF99A0A8);
               holder.setBackgroundResource(R.id.chat,R.drawable.button_99a0a8_bg);
               holder.setEnabled(R.id.chat,false);
           }else if(item.getThresholdRecord().getState()==2){
               holder.setText(R.id.chat,"已完成");
               holder.setTextColor(R.id.chat,0xFF99A0A8);
               holder.setBackgroundResource(R.id.chat,R.drawable.button_99a0a8_bg);
               holder.setEnabled(R.id.chat,false);
           }



          holder.setText(R.id.content,item.getThresholdRecord().getContent());

        }
    }


    /**
     * Renders title choices for the release dialog. The selected look, background and text colour,
     * comes from each item's check flag, which the fragment's click listener toggles.
     */
    class TextAdapter extends BaseQuickAdapter<RewardText, BaseViewHolder>{
        public TextAdapter() {
            super(R.layout.reward_text_item);
            addChildClickViewIds(R.id.gift);
        }


        @Override
        protected void convert( BaseViewHolder holder, RewardText item) {
               holder.setText(R.id.text,item.getName());
               if(item.getCheck()){
                   holder.setBackgroundResource(R.id.gift,R.drawable.bg_4bade4_5dp);
                   holder.setTextColor(R.id.text,0xFF4BADE4);
               }else{
                   holder.setBackgroundResource(R.id.gift,R.drawable.bg_dae3ed_5dp);
                   holder.setTextColor(R.id.text,0xFFC6D2E0);
               }

               if(holder.getLayoutPosition()==getData().size()-1){
                   holder.setGone(R.id.view,false);
               }

        }
    }


    /**
     * Renders each catalogue gift with its name, amount and image. The background reflects the
     * item's check flag set by the fragment's single-selection listener.
     */
    class GiftAdapter extends BaseQuickAdapter<GiftInfoVos, BaseViewHolder>{
        public GiftAdapter() {
            super(R.layout.reward_gift_item);
            addChildClickViewIds(R.id.gift);
        }


        @Override
        protected void convert( BaseViewHolder holder, GiftInfoVos item) {
            holder.setText(R.id.name,item.getName());
            holder.setText(R.id.douCount,item.getDouCount()+"无影豆");
            Glide.with(getActivity()).load(item.getUrl()).into((ImageView) holder.getView(R.id.url));
            if(item.getCheck()){
                holder.setBackgroundResource(R.id.gift,R.drawable.bg_4bade4_5dp);
            }else{
                holder.setBackgroundResource(R.id.gift,R.drawable.bg_dae3ed_5dp);
            }
            if(holder.getLayoutPosition()==getData().size()-1){
                holder.setGone(R.id.view,false);
            }

        }
    }



}
