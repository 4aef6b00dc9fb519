/*
 * Shows the signed-in user's own question-and-answer list, loaded 20 at a time with
 * pull-to-refresh and scroll-triggered paging. getdate drives every load. The preId cursor holds
 * the id of the last question received, and 0 means the next reply replaces the list instead of
 * appending to it. Row clicks can delete a question, open its details, or toggle the like on its
 * answer, and each change is sent to the server. Successful deletes and like changes post
 * RefreshQA through EventBus. The activity is itself subscribed to that event, so it can trigger a
 * reload of the list or of a single row.
 */
package com.solveno.im.ui.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.solveno.im.BaseResponseModel;
import com.solveno.im.QuestionAndAnswerVos;
import com.solveno.im.R;
import com.solveno.im.data.APIKt;
import com.solveno.im.data.HTTPCallback;
import com.solveno.im.data.NetworkKt;
import com.solveno.im.data.QALikeChangedEvent;
import com.solveno.im.data.RefreshQA;
import com.solveno.im.delQuestionInfo;
import com.solveno.im.getPublicArticleListModel;
import com.solveno.im.getQuestionItemModel;
import com.solveno.im.getQuestionItemResponseModel;
import com.solveno.im.getQuestionLstResponseModel;
import com.solveno.im.setAnswerLikeInfo;
import com.solveno.im.ui.BaseActivity;
import com.solveno.im.ui.widget.ImageUtils;
import com.solveno.im.utils.ToastUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

public class MyQAActivity extends BaseActivity {
    private QAAdapter adapter;
    private SwipeRefreshLayout swipeLayout;
    private RecyclerView recycler;
    private TextView release;
    private TextView go_my;
    private TextView title;
    /**
     * Paging cursor sent with each request: 0 asks for the first page, otherwise it is the
     * question id of the last loaded row.
     */
    private int preId=0;
    private TextView emptyView;
    /**
     * Adapter position of the row that event handlers update in place; -1 makes Refresh reload the
     * whole list instead.
     */
    private int click=-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qa);
        // Registered before any load starts and unregistered in onDestroy, so the @Subscribe
        // handlers below run only while this activity is alive.
        EventBus.getDefault().register(this);
        initViews();
    }

    private void initViews() {
        swipeLayout = findViewById(R.id.swipeLayout);
        recycler=findViewById(R.id.recycler);
        release=findViewById(R.id.release);
        go_my=findViewById(R.id.go_my);
        title=findViewById(R.id.title);
        emptyView =findViewById(R.id.emptyView);
        // Both toolbar actions are hidden because this screen only lists and manages existing
        // entries.
        release.setVisibility(View.GONE);
        go_my.setVisibility(View.GONE);
        title.setText("我的问答");
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Paging stays off while the first page reloads; the reply turns it back on only
                // if a full page of 20 arrives.
                adapter.getLoadMoreModule().setEnableLoadMore(false);
                preId=0;
                getdate();
            }
        });
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new QAAdapter();
        recycler.setAdapter(adapter);
        initLoadMore();
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                // The clicked row's model object is changed directly by the like branch, so the
                // adapter data and the row views stay in step without a rebind.
                QuestionAndAnswerVos vos= (QuestionAndAnswerVos) adapter.getData().get(position);
                if(view.getId()==R.id.delete){
                    AlertDialog.Builder builder = new AlertDialog.Builder(MyQAActivity.this);
                    builder.setMessage("确定删除此条问答？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The position is captured at click time and reused by delQuestion to
                            // remove the row once the server confirms.
                            delQuestion(vos.getQuestionRecord().getRecord().getId(),position);
                            dialog.dismiss();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }else if(view.getId()==R.id.ll){
                    Intent intent = new Intent(MyQAActivity.this, QADetailsActivity.class);
                    // The details screen receives the question author's account id and the
                    // question record id, not the answer id.
                    intent.putExtra("relationUid",vos.getQuestionRecord().getAccountVo().getId());
                    intent.putExtra("questionId",vos.getQuestionRecord().getRecord().getId());
                    startActivity(intent);
                }else if(view.getId()==R.id.like){
                    if(vos.getAnswerRecord()!=null){
                        // A value of 1 means liked; any other value is treated as not liked.
                        if(vos.getAnswerRecord().isLike()==1){
                            // Optimistic toggle: the model, heart icon and count change before the
                            // request is sent, e.g. a liked answer with 5 likes shows 4 and sends
                            // setAnswerLike(0, id).
                            vos.getAnswerRecord().setLike(0);
                            view.findViewById(R.id.like_img).setBackgroundResource(R.drawable.icon_qa_heart);
                            vos.getAnswerRecord().getRecord().setLikeCount(vos.getAnswerRecord().getRecord().getLikeCount()-1);
                            ((TextView)view.findViewById(R.id.AlikeCount)).setText(""+vos.getAnswerRecord().getRecord().getLikeCount());
                            setAnswerLike(0,vos.getAnswerRecord().getRecord().getId());
                        }else {
                            // Reverse case: an unliked answer with 5 likes becomes liked with 6
                            // and sends setAnswerLike(1, id).
                            vos.getAnswerRecord().setLike(1);
                            view.findViewById(R.id.like_img).setBackgroundResource(R.drawable.icon_qa_heart_selete);
                            vos.getAnswerRecord().getRecord().setLikeCount(vos.getAnswerRecord().getRecord().getLikeCount()+1);
                            ((TextView)view.findViewById(R.id.AlikeCount)).setText(""+vos.getAnswerRecord().getRecord().getLikeCount());
                            setAnswerLike(1,vos.getAnswerRecord().getRecord().getId());
                        }
                    }
                }else if(view.getId()==R.id.comment_ll){
                    ToastUtils.showTast("回答");
                }
            }
        });
        // First load with preId still 0, so its reply fills the list through setList.
        getdate();
    }

    private void initLoadMore() {
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getdate();
            }
        });
        // Auto load-more calls getdate when the list is scrolled to its end, and the next flag
        // lets that fire even when the first page does not fill the screen.
        adapter.getLoadMoreModule().setAutoLoadMore(true);
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(true);
    }

    /**
     * Binds one row per QuestionAndAnswerVos; implementing LoadMoreModule gives it the footer that
     * getLoadMoreModule controls.
     */
    public class QAAdapter extends BaseQuickAdapter<QuestionAndAnswerVos, BaseViewHolder> implements LoadMoreModule {

        public QAAdapter() {
            super(R.layout.qa_item);
            // Only views registered here are reported to onItemChildClick in initViews.
            addChildClickViewIds(R.id.delete,R.id.ll,R.id.like,R.id.comment_ll,R.id.delete);
        }

        @Override
        protected void convert(BaseViewHolder helper, QuestionAndAnswerVos vos) {
            //问
            helper.setGone(R.id.delete,false);
            // The question part always binds from getQuestionRecord, so every item must carry a
            // question record, its account and its record.
            ImageUtils.INSTANCE.circleNormalBorder(MyQAActivity.this,vos.getQuestionRecord().getAccountVo().getHeadImg(), (ImageView) helper.getView(R.id.QImage),2,"#D1D1D1");
            helper.setText(R.id.QContent,"问："+vos.getQuestionRecord().getRecord().getMyContent());
            helper.setText(R.id.QviewCount,"热度 "+vos.getQuestionRecord().getRecord().getViewCount());
            helper.setText(R.id.QanswerCount,vos.getQuestionRecord().getRecord().getAnswerCount()+"个回答");
            //答
            if(vos.getAnswerRecord()!=null){
                // With setGone, true hides a view and false shows it. A row with an answer shows
                // the answer block and like button and hides the Ano view.
                helper.setGone(R.id.All,false);
                helper.setGone(R.id.Ano,true);
                helper.setGone(R.id.like,false);
                helper.setText(R.id.AContent,vos.getAnswerRecord().getRecord().getMyContent());
                ImageUtils.INSTANCE.circleNormalBorder(MyQAActivity.this,vos.getAnswerRecord().getAccountVo().getHeadImg(), (ImageView) helper.getView(R.id.AImage),2,"#D1D1D1");
                helper.setText(R.id.AlikeCount, ""+vos.getAnswerRecord().getRecord().getLikeCount());
                helper.setText(R.id.AanswerCount, ""+vos.getAnswerRecord().getRecord().getAnswerCount());
                // The heart icon is set on every bind because rows are recycled and could
                // otherwise keep a previous item's icon.
                if(vos.getAnswerRecord().isLike()==1){
                    helper.setBackgroundResource(R.id.like_img,R.drawable.icon_qa_heart_selete);
                }else {
                    helper.setBackgroundResource(R.id.like_img,R.drawable.icon_qa_heart);
                }
                // An answer without quoted text is shown as a plain answer. One with a quote shows
                // the quote above it and prefixes the text as a reply.
                if(TextUtils.isEmpty(vos.getAnswerRecord().getRecord().getQuoteContent())){
                    helper.setGone(R.id.quoteContent,true);
                    helper.setText(R.id.AContent,"答："+vos.getAnswerRecord().getRecord().getMyContent());
                }else {
                    helper.setGone(R.id.quoteContent,false);
                    helper.setText(R.id.quoteContent,vos.getAnswerRecord().getRecord().getQuoteContent());
                    helper.setText(R.id.AContent,"回复："+vos.getAnswerRecord().getRecord().getMyContent());
                }

            }else {
                // With no answer record, the answer block and like button are hidden so the like
                // click branch never fires for this row.
                helper.setGone(R.id.All,true);
                helper.setGone(R.id.Ano,false);
                helper.setGone(R.id.like,true);
            }

        }
    }

    private void getdate() {
        // The cursor is copied before the request so the reply can tell whether a refresh reset
        // preId while it was in flight.
        final int requestPreId=preId;
        // The second argument is the page size; the size < 20 check below depends on this same
        // number.
        APIKt.userService().getMyQuestionLst(new getPublicArticleListModel(preId,20)).compose(NetworkKt.mainCompose())
                .subscribe(new HTTPCallback<>(new Function1<Response<getQuestionLstResponseModel>, Unit>() {
                    @Override
                    public Unit invoke(Response<getQuestionLstResponseModel> getQuestionLst) {
                        // A reply for a cursor that has since been reset belongs to an older load.
                        if(requestPreId!=preId){
                            return null;
                        }
                        swipeLayout.setRefreshing(false);
                        // A page shorter than 20 counts as the last one, e.g. 7 rows ends paging,
                        // while exactly 20 keeps it enabled for another request.
                        if(getQuestionLst.body().getQuestionAndAnswerVos().size()<20){
                            adapter.getLoadMoreModule().loadMoreEnd();
                            adapter.getLoadMoreModule().setEnableLoadMore(false);
                        }else {
                            adapter.getLoadMoreModule().loadMoreComplete();
                            adapter.getLoadMoreModule().setEnableLoadMore(true);
                        }
                        // An empty page leaves the cursor unchanged, and clears the list only when
                        // it is the first page.
                        if(getQuestionLst.body().getQuestionAndAnswerVos().size()>0){
                            // preId is still the cursor this request used, so 0 here means the
                            // reply is a first page and replaces the list.
                            if(preId==0){
                                adapter.setList(getQuestionLst.body().getQuestionAndAnswerVos());
                            }else {
                                adapter.addData(getQuestionLst.body().getQuestionAndAnswerVos());
                            }
                            // Advances the cursor to the question id of the last row received,
                            // e.g. rows with ids 40…21 leave preId at 21 for the next request.
                            preId=getQuestionLst.body().getQuestionAndAnswerVos().get(getQuestionLst.body().getQuestionAndAnswerVos().size()-1).getQuestionRecord().getRecord().getId();
                        }else if(preId==0){
                            adapter.setList(getQuestionLst.body().getQuestionAndAnswerVos());
                        }
                        // Called after every reply so the empty view follows the list's current
                        // size.
                        showEmpty();
                        return null;
                    }
                }, new Function1<Throwable, Unit>() {
                    @Override
                    public Unit invoke(Throwable throwable) {
                        ToastUtils.showLongTast(throwable.getMessage());
                        // The cursor is not changed on failure, so a retry asks for the same page
                        // again.
                        swipeLayout.setRefreshing(false);
                        // Marks the load-more footer as failed rather than ended, so paging is not
                        // closed off by a network error.
                        adapter.getLoadMoreModule().loadMoreFail();
                        showEmpty();
                        return null;
                    }
                }));
    }

    private void setAnswerLike(int like,int id) {
        // The local like state was already changed in the click handler; this call only reports it
        // to the server.
        APIKt.userService().setAnswerLike(new setAnswerLikeInfo(like,id)).compose(NetworkKt.mainCompose())
                .subscribe(new HTTPCallback<>(new Function1<Response<BaseResponseModel>, Unit>() {
                    @Override
                    public Unit invoke(Response<BaseResponseModel> info) {
                        // Because this activity is subscribed, the event also reaches its own
                        // Refresh handler, which reloads the list from the first page when click
                        // is -1.
                        EventBus.getDefault().post(new RefreshQA());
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

    private void delQuestion(int id,int position) {
        APIKt.userService().delQuestion(new delQuestionInfo(id)).compose(NetworkKt.mainCompose())
                .subscribe(new HTTPCallback<>(new Function1<Response<BaseResponseModel>, Unit>() {
                    @Override
                    public Unit invoke(Response<BaseResponseModel> info) {
                        ToastUtils.showTast("删除成功");
                        // removeAt uses the position captured when the delete button was clicked,
                        // and showEmpty runs after it so removing the last row shows the empty
                        // view.
                        adapter.removeAt(position);
                        // As with likes, this event also returns to Refresh here, which reloads
                        // the list when click is -1.
                        EventBus.getDefault().post(new RefreshQA());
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



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void LikeChangedEvent(QALikeChangedEvent event) {
        // Updates happen only when a row is selected through click; otherwise the event is
        // ignored.
        if(click!=-1){
            // Only the like flag depends on the event id matching the row's answer id. The count
            // is copied from the event either way, and the row is then rebound.
            if(event.getId()==adapter.getData().get(click).getAnswerRecord().getRecord().getId()){
                adapter.getData().get(click).getAnswerRecord().setLike(event.getLike());
            }
            adapter.getData().get(click).getAnswerRecord().getRecord().setLikeCount(event.getCount());
            adapter.notifyItemChanged(click);
            EventBus.getDefault().post(new RefreshQA());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Refresh(RefreshQA event) {
       // With a selected row, only that row is refetched. Otherwise the whole list restarts from
       // the first page, the same way a swipe refresh does.
       if(click!=-1){
           EventBus.getDefault().post(new RefreshQA());
               RefreshItem();
       }else {
           adapter.getLoadMoreModule().setEnableLoadMore(false);
           preId=0;
           getdate();
       }
    }

    private void RefreshItem() {
        // Looks up the selected row's question id and asks the server for that single item.
        APIKt.userService().getQuestionItem(new getQuestionItemModel(adapter.getData().get(click).getQuestionRecord().getRecord().getId())).compose(NetworkKt.mainCompose())
                .subscribe(new HTTPCallback<>(new Function1<Response<getQuestionItemResponseModel>, Unit>() {
                    @Override
                    public Unit invoke(Response<getQuestionItemResponseModel> getQuestionLst) {
                        // Replaces the model at click with the server's copy and rebinds just that
                        // row, leaving the cursor and the other rows unchanged.
                        adapter.getData().set(click,getQuestionLst.body().getQuestionAndAnswerVo());
                        adapter.notifyItemChanged(click);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without unregistering, EventBus would keep a reference to this destroyed activity and
        // keep calling its handlers.
        EventBus.getDefault().unregister(this);
    }

    private void showEmpty() {
        // Runs after loads, load failures and deletes, so the empty message always matches the
        // adapter's current data.
        if(adapter.getData().size()>0){
            emptyView.setVisibility(View.GONE);
        }else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }
}
