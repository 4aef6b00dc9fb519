/*
 * Shows the user's mailbox as a paged list. Any mail list cached in UserCache appears at once,
 * then getdate loads the first page from the server. Pages of 20 are requested with preId as a
 * cursor: 0 for the first page, otherwise the mail id of the last item received. Pull-to-refresh
 * resets the cursor and load-more requests the next page. Tapping a mail of type 2 or lower marks
 * it read on the server when unread and fetches its article for ContentDetailsActivity. The first
 * page and the unread count are mirrored into UserCache, and marking a mail read rewrites that
 * cache.
 */
package com.solveno.im.ui.main;

import com.solveno.im.BaseResponseModel;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.solveno.im.MailBoxVos;
import com.solveno.im.R;
import com.solveno.im.data.APIKt;
import com.solveno.im.data.HTTPCallback;
import com.solveno.im.data.NetworkKt;
import com.solveno.im.getArticleDetailModel;
import com.solveno.im.getArticleDetailResponseModel;
import com.solveno.im.getMailListResponseModel;
import com.solveno.im.getPublicArticleListModel;
import com.solveno.im.setMailReadedModel;
import com.solveno.im.ui.BaseActivity;
import com.solveno.im.ui.user.UserCache;
import com.solveno.im.ui.widget.CustomLoadMoreView;
import com.solveno.im.ui.widget.ImageUtils;
import com.solveno.im.utils.GsonUtils;
import com.solveno.im.utils.ToastUtils;
import com.netease.nim.uikit.common.media.imagepicker.loader.GlideImageLoader;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import retrofit2.Response;


public class MessageActivity extends BaseActivity {
    private RecyclerView  recycler;
    private SwipeRefreshLayout swipeLayout;
    private QAAdapter adapter;

    private TextView emptyView;
    /**
     * Paging cursor shared by getdate and the refresh and load-more listeners: 0 asks for the
     * newest page, otherwise it holds the id of the last mail already loaded.
     */
    private int preId=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initViews();
    }

    private void initViews() {
        emptyView=findViewById(R.id.emptyView);
        swipeLayout=findViewById(R.id.swipeLayout);
        recycler=findViewById(R.id.recycler);
        // A refresh turns load-more off and restarts from the first page, and getdate turns
        // load-more back on if a full page arrives.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                adapter.getLoadMoreModule().setEnableLoadMore(false);
                preId=0;
                getdate();
            }
        });
        recycler.setLayoutManager(new LinearLayoutManager(this));
      adapter=new QAAdapter();
        recycler.setAdapter(adapter);
        initLoadMore();
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // Mails of type 2 or lower open an article, and other types ignore the tap. The
                // read mark and the article request are sent independently, so the detail screen
                // can open whether or not the read mark succeeds.
                MailBoxVos mailBoxVos =(MailBoxVos)adapter.getData().get(position);
                if(mailBoxVos.getMailType()<=2){
                    if(mailBoxVos.isRead()==0){
                        setMailReaded(mailBoxVos.getMailId(),position);
                    }
                    getArticleDetail(mailBoxVos.getRelationId(),mailBoxVos.getRelationUid(),mailBoxVos.getMailType());
                }
            }
        });

        // The cached JSON list is shown before the network reply arrives, and nothing is taken
        // from the cache when it is null or empty.
        if(!TextUtils.isEmpty(UserCache.INSTANCE.getMailList())){
            List<MailBoxVos>  mailBoxVos  = GsonUtils.INSTANCE.getGson().fromJson(UserCache.INSTANCE.getMailList(), new TypeToken< List<MailBoxVos>>() {}.getType());
            adapter.setList(mailBoxVos);

        }
        getdate();
    }

    /**
     * 加載更多
     */
    private void initLoadMore() {

        // Load-more starts with auto-loading off and no loading on a page that does not fill the
        // screen; getdate enables both once a full page of 20 has arrived.
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getdate();
            }
        });
        adapter.getLoadMoreModule().setLoadMoreView(new CustomLoadMoreView());
        adapter.getLoadMoreModule().setAutoLoadMore(false);
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
    }

    /**
     * Requests one page at the current cursor. For example, a first page of 20 mails ending with
     * id 480 replaces the list, sets preId to 480 and enables auto load-more. A following page of
     * 7 is appended, moves preId to its last id and ends load-more because 7 is below 20.
     */
    private void getdate(){
        // Keeps the cursor as it was at send time so the reply can be checked against the current
        // cursor.
        final int requestId=preId;
        APIKt.userService().getMailList(new getPublicArticleListModel(preId,20)).compose(NetworkKt.mainCompose())
                .subscribe(new HTTPCallback<getMailListResponseModel>(r -> {
                    // A reply for a cursor that is no longer current (e.g. after a refresh) is dropped.
                    if (requestId!=preId) {
                        return null;
                    }
                    swipeLayout.setRefreshing(false);
                    // An empty page changes neither the list nor the cursor.
                    if(r.body().getMailBoxVos().size()>0){
                        // Cursor 0 means this is the first page, so it replaces the list,
                        // including any cached one, and only this page and the unread count are
                        // written to the cache. Later pages are appended.
                        if (preId==0) {
                            adapter.setList(r.body().getMailBoxVos());
                            UserCache.INSTANCE.updateMailList(GsonUtils.INSTANCE.getGson().toJson(r.body().getMailBoxVos()));
                            UserCache.INSTANCE.updateMessageNumber(r.body().getUnreadCount());
                        } else {
                            adapter.addData(r.body().getMailBoxVos());
                        }
                        preId = r.body().getMailBoxVos().get(r.body().getMailBoxVos().size()-1).getMailId();
                    }


                    // The empty state follows the whole list rather than just this page, so an
                    // empty later page keeps earlier mails visible.
                    if (adapter.getData().size() != 0) {
                        emptyView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    // Fewer than 20 results is taken as the last page.
                    if(r.body().getMailBoxVos().size()<20){
                        adapter.getLoadMoreModule().loadMoreEnd();
                        adapter.getLoadMoreModule().setEnableLoadMore(false);
                        adapter.getLoadMoreModule().setAutoLoadMore(false);
                    } else {
                        adapter.getLoadMoreModule().loadMoreComplete();
                        adapter.getLoadMoreModule().setEnableLoadMore(true);
                        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(true);
                        adapter.getLoadMoreModule().setAutoLoadMore(true);
                    }
                    return null;
                }, e -> {
                    // On failure the spinner stops and the load-more footer shows its failed
                    // state.
                    ToastUtils.showLongTast(e.getMessage());
                    swipeLayout.setRefreshing(false);
                    adapter.getLoadMoreModule().loadMoreFail();
                    return null;
                }));
    }

    /**
     * On success every loaded entry with that mail id is marked read and redrawn. The whole loaded
     * list, later pages included, then replaces the cached list, and the cached unread count drops
     * by one. On failure nothing changes, so the mail stays unread.
     */
    private void setMailReaded(int mailId,int index){
        APIKt.userService().setMailReaded(new setMailReadedModel(mailId)).compose(NetworkKt.mainCompose())
                .subscribe(new HTTPCallback<BaseResponseModel>(r -> {
                    for (int i=0;i<adapter.getData().size();i++) {
                        if (adapter.getData().get(i).getMailId()==mailId) {
                            adapter.getData().get(i).setRead(1);
                            adapter.notifyItemChanged(i);
                        }
                    }
                    UserCache.INSTANCE.updateMailList(GsonUtils.INSTANCE.getGson().toJson(adapter.getData()));
                    UserCache.INSTANCE.updateMessageNumber(UserCache.INSTANCE.getMessageNumber()-1);
                    return null;
                }, e -> {

                    return null;
                }));
    }
    /**
     * Fetches the article linked to a mail and opens it. The article goes to
     * ContentDetailsActivity as JSON under the date extra, with relationUid added only for mail
     * type 1; a failure shows the error message instead.
     */
    private void getArticleDetail(int relationId,int uid,int mailType){
        APIKt.userService().getArticleDetail(new getArticleDetailModel(relationId)).compose(NetworkKt.mainCompose())
                .subscribe(new HTTPCallback<getArticleDetailResponseModel>(r -> {
                    Intent intent=new Intent(MessageActivity.this,ContentDetailsActivity.class);
                    intent.putExtra("date", GsonUtils.INSTANCE.getGson().toJson(r.body().getArticleVo()));
                    if(mailType==1){
                        intent.putExtra("relationUid", uid);
                    }
                    startActivity(intent);
                    return null;
                }, e -> {
                    ToastUtils.showTast(e.getMessage());
                    return null;
                }));
    }

    /**
     * Draws each mail row, and implementing LoadMoreModule is what gives the adapter the load-more
     * module used throughout this activity.
     */
    public class QAAdapter extends BaseQuickAdapter<MailBoxVos, BaseViewHolder> implements LoadMoreModule {
        public QAAdapter() {
            super(R.layout.message_item);
        }

        /**
         * Unread mails get dark text and the loadImgRound thumbnail, while read mails get grey
         * text and the loadImgRoundWhiteBlack thumbnail. Color and visibility are set in every
         * branch because rows are reused.
         */
        @Override
        protected void convert(@NonNull BaseViewHolder holder, MailBoxVos mailBoxVos) {
            holder.setText(R.id.content,mailBoxVos.getContent());
            if(mailBoxVos.isRead()==0){
                holder.setTextColor(R.id.content, 0xff03081a);
                if(!TextUtils.isEmpty(mailBoxVos.getMediaUrl())){
                    holder.setVisible(R.id.mediaUrl,true);
                    GlideImageLoader.loadImgRound(mailBoxVos.getMediaUrl(),(ImageView)holder.getView(R.id.mediaUrl),8);
                }else{
                    holder.setVisible(R.id.mediaUrl,false);
                }
            }else{

                holder.setTextColor(R.id.content,  0xffbbbbbb);
                if(!TextUtils.isEmpty(mailBoxVos.getMediaUrl())){
                    holder.setVisible(R.id.mediaUrl,true);
                    GlideImageLoader.loadImgRoundWhiteBlack(mailBoxVos.getMediaUrl(),(ImageView)holder.getView(R.id.mediaUrl),8);
                }else{
                    holder.setVisible(R.id.mediaUrl,false);
                }
            }
           // Anonymous mails (isAnony not 0) show the default head drawable in place of the
           // sender's image.
           if(mailBoxVos.isAnony()==0){
               ImageUtils.INSTANCE.circle(mailBoxVos.getHeadImg(),(ImageView)holder.getView(R.id.headImg));
           }else{
               ImageUtils.INSTANCE.circle(R.drawable.ic_head,(ImageView)holder.getView(R.id.headImg));

           }



        }
    }
}
