/*
 * Shows a paged list of questions, each with at most one answer, fetched 20 at a time using the id
 * of the last shown question as a cursor. Pull-to-refresh resets the cursor to 0 and replaces the
 * list, while load-more continues from the cursor and appends. Tapping a row opens its detail
 * screen and remembers the row position in click. The like control flips the answer's like state
 * on screen and sends it to the server without waiting for the reply. Two EventBus events then
 * either reload the remembered row alone or, when no row is remembered, reload the list from the
 * start.
 */
package com.solveno.im.ui.main;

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
import com.solveno.im.getPublicArticleListModel;
import com.solveno.im.getQuestionItemModel;
import com.solveno.im.getQuestionItemResponseModel;
import com.solveno.im.getQuestionLstResponseModel;
import com.solveno.im.setAnswerLikeInfo;
import com.solveno.im.ui.BaseActivity;
import com.solveno.im.ui.widget.CustomLoadMoreView;
import com.solveno.im.ui.widget.ImageUtils;
import com.solveno.im.utils.ToastUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

public class QAActivity extends BaseActivity{
    private SwipeRefreshLayout swipeLayout;
    private RecyclerView recycler;
    private QAAdapter adapter;
    /**
     * Paging cursor: 0 asks for the first page, and after each non-empty page it holds the
     * question id of that page's last item.
     */
    private int preId = 0;
    private TextView release;
    private TextView emptyView;
    /**
     * Adapter position of the row last opened in detail, or -1 when none. The event handlers use
     * it to choose between refreshing one row and reloading the list.
     */
    private int click = -1;
    private TextView go_my;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qa);
        // Registered before any screen started from here can post, and paired with the unregister
        // in onDestroy.
        EventBus.getDefault().register(this);
        initViews();
    }

    private void initViews() {
        swipeLayout = (SwipeRefreshLayout)findViewById(R.id.swipeLayout);
        recycler = (RecyclerView) findViewById(R.id.qa_recycler);
        release = (TextView)findViewById(R.id.release);
        emptyView = (TextView)findViewById(R.id.empty);
        go_my = (TextView)findViewById(R.id.go_my);
        go_my.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                click = -1;
                Intent intent = new Intent(QAActivity.this,MyQAActivity.class);
                startActivity(intent);
            }
        });
        release.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing click makes the RefreshQA posted after publishing take the full-reload
                // branch of Refresh, instead of replacing a row at an old position.
                click = -1;
                Intent intent = new Intent(QAActivity.this, ReleaseQAActivity.class);
                startActivity(intent);
            }
        });
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Load-more is switched off so no scroll request runs alongside the first-page
                // request; the reply turns it back on when it brings a full page.
                adapter.getLoadMoreModule().setEnableLoadMore(false);
                // A cursor of 0 makes getdate ask for the first page, and makes its reply replace
                // the list rather than append to it.
                preId = 0;
                getdate();
            }
        });
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new QAAdapter();
        recycler.setAdapter(adapter);
        initLoadMore();
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter baseQuickAdapter, @NonNull View view, int i) {
                final QuestionAndAnswerVos questionAndAnswerVos = ((QuestionAndAnswerVos) baseQuickAdapter.getData().get(i));
                if (view.getId() == R.id.ll) {
                    // Kept so that an event arriving after the detail screen returns refreshes
                    // this row only.
                    click = i;
                    Intent intent = new Intent(QAActivity.this, QADetailsActivity.class);
                    intent.putExtra("relationUid", questionAndAnswerVos.getQuestionRecord().getAccountVo().getId());
                    intent.putExtra("questionId", questionAndAnswerVos.getQuestionRecord().getRecord().getId());
                    startActivity(intent);
                } else if (view.getId() == R.id.like) {
                    // Rows without an answer have the like control hidden by convert, and this
                    // check also guards the toggle.
                    if (questionAndAnswerVos.getAnswerRecord()!=null){
                        // Model and views change at once: a liked answer with 5 likes becomes
                        // unliked with 4, and status 0 is sent. A failed request only shows a
                        // toast, and the local change stays.
                        if (questionAndAnswerVos.getAnswerRecord().isLike()==1){
                            questionAndAnswerVos.getAnswerRecord().setLike(0);
                            // The view here is the clicked like container, so findViewById
                            // searches only inside that row.
                            view.findViewById(R.id.like_img).setBackgroundResource(R.drawable.icon_qa_heart);
                            questionAndAnswerVos.getAnswerRecord().getRecord().setLikeCount(questionAndAnswerVos.getAnswerRecord().getRecord().getLikeCount() - 1);
                            ((TextView)view.findViewById(R.id.AlikeCount)).setText(questionAndAnswerVos.getAnswerRecord().getRecord().getLikeCount()+"");
                            setAnswerLike(0,questionAndAnswerVos.getAnswerRecord().getRecord().getId());
                        }else {
                            questionAndAnswerVos.getAnswerRecord().setLike(1);
                            view.findViewById(R.id.like_img).setBackgroundResource(R.drawable.icon_qa_heart_selete);
                            questionAndAnswerVos.getAnswerRecord().getRecord().setLikeCount(questionAndAnswerVos.getAnswerRecord().getRecord().getLikeCount() + 1);
                            ((TextView)view.findViewById(R.id.AlikeCount)).setText(questionAndAnswerVos.getAnswerRecord().getRecord().getLikeCount()+"");
                            setAnswerLike(1,questionAndAnswerVos.getAnswerRecord().getRecord().getId());
                        }
                    }
                }else if (view.getId()==R.id.comment_ll){
                    ToastUtils.showTast("回答");
                }
            }
        });
        // First load, with preId still 0.
        getdate();
    }


    private void initLoadMore() {
        // Each load-more request reads the current preId, so it continues after the last item
        // already shown.
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getdate();
            }
        });
        adapter.getLoadMoreModule().setAutoLoadMore(true);
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(true);
        adapter.getLoadMoreModule().setLoadMoreView(new CustomLoadMoreView());
        adapter.addFooterView(getFooterView());
    }

    private View getFooterView() {
        // Inflated against the RecyclerView without attaching, so the layout params from the XML
        // are applied.
        View view = getLayoutInflater().inflate(R.layout.footer_90view, recycler, false);
        return view;
    }

    private void getdate() {
        // Captured for the reply check: a load-more sent with preId 57 whose reply arrives after a
        // refresh has set preId to 0 is dropped.
        final int requestPreId = preId;
        APIKt.userService().getQuestionLst(new getPublicArticleListModel(preId, 20))
                .compose(NetworkKt.mainCompose())
                .subscribe(new HTTPCallback<>(new Function1<Response<getQuestionLstResponseModel>, Unit>() {
                    @Override
                    public Unit invoke(Response<getQuestionLstResponseModel> getQuestionLstResponseModelResponse) {
                        // A reply for a cursor that has since been reset belongs to an older load.
                        if (requestPreId != preId) {
                            return null;
                        }
                        swipeLayout.setRefreshing(false);
                        // A page shorter than 20 means no more data, so the footer shows the end
                        // state and load-more stays off. A page of exactly 20 keeps load-more on,
                        // so the next request may come back empty. An empty page leaves preId as
                        // it was, and clears the list only when it is the first page.
                        if (getQuestionLstResponseModelResponse.body().getQuestionAndAnswerVos().size() < 20) {
                            adapter.getLoadMoreModule().loadMoreEnd();
                            adapter.getLoadMoreModule().setEnableLoadMore(false);
                        } else {
                            adapter.getLoadMoreModule().loadMoreComplete();
                            adapter.getLoadMoreModule().setEnableLoadMore(true);
                        }
                        // A non-empty first page replaces the list, and a later page is appended.
                        if (getQuestionLstResponseModelResponse.body().getQuestionAndAnswerVos().size()>0){
                            if (preId==0){
                                adapter.setList(getQuestionLstResponseModelResponse.body().getQuestionAndAnswerVos());
                            }else {
                                adapter.addData(getQuestionLstResponseModelResponse.body().getQuestionAndAnswerVos());
                            }
                            // The next cursor is the question id of this page's last item, so a
                            // page ending at id 57 makes the next request send 57.
                            preId = getQuestionLstResponseModelResponse.body().getQuestionAndAnswerVos().get(getQuestionLstResponseModelResponse.body().getQuestionAndAnswerVos().size() - 1).getQuestionRecord().getRecord().getId();
                        } else if (preId==0){
                            adapter.setList(getQuestionLstResponseModelResponse.body().getQuestionAndAnswerVos());
                        }
                        // Run after every reply so the empty text matches the list.
                        showEmpty();
                        return null;
                    }
                }, new Function1<Throwable, Unit>() {
                    @Override
                    public Unit invoke(Throwable throwable) {
                        ToastUtils.showLongTast(throwable.getMessage());
                        swipeLayout.setRefreshing(false);
                        // Shows the load-more failure state. The cursor is unchanged, so a retry
                        // asks for the same page.
                        adapter.getLoadMoreModule().loadMoreFail();
                        showEmpty();
                        return null;
                    }
                }));
    }
    /**
     * Status 1 likes and 0 unlikes, as the toggle passes them. A successful reply is ignored
     * because the row was already updated.
     */
    private  void setAnswerLike(int status,int answerId){
        APIKt.userService().setAnswerLike(new setAnswerLikeInfo(status,answerId))
                .compose(NetworkKt.mainCompose())
                .subscribe(new HTTPCallback<>(new Function1<Response<BaseResponseModel>, Unit>() {
                    @Override
                    public Unit invoke( Response<BaseResponseModel> baseResponseModelResponse) {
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

    /**
     * Inner class so it can load images with the activity as context. It implements LoadMoreModule
     * so getLoadMoreModule is available to the activity.
     */
    public class QAAdapter extends BaseQuickAdapter<QuestionAndAnswerVos, BaseViewHolder> implements LoadMoreModule{

        public QAAdapter() {
            super(R.layout.qa_item);
            // Only these child ids reach the activity's OnItemChildClickListener.
            addChildClickViewIds(R.id.ll,R.id.like,R.id.comment_ll);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, QuestionAndAnswerVos questionAndAnswerVos) {
            ImageUtils.INSTANCE.circleNormalBorder(QAActivity.this,questionAndAnswerVos.getQuestionRecord().getAccountVo().getHeadImg(),(ImageView) baseViewHolder.getView(R.id.QImage),2,"#D1D1D1");
            baseViewHolder.setText(R.id.QContent,"问："+questionAndAnswerVos.getQuestionRecord().getRecord().getMyContent());
            baseViewHolder.setText(R.id.QviewCount,"热度 "+questionAndAnswerVos.getQuestionRecord().getRecord().getViewCount());
            baseViewHolder.setText(R.id.QanswerCount,questionAndAnswerVos.getQuestionRecord().getRecord().getAnswerCount()+"个回答");
            if (questionAndAnswerVos.getAnswerRecord()!=null){
                baseViewHolder.setGone(R.id.All,false);
                baseViewHolder.setGone(R.id.Ano,true);
                baseViewHolder.setGone(R.id.like,false);
                ImageUtils.INSTANCE.circleNormalBorder(QAActivity.this,questionAndAnswerVos.getAnswerRecord().getAccountVo().getHeadImg(),(ImageView) baseViewHolder.getView(R.id.AImage),2,"#D1D1D1");
                baseViewHolder.setText(R.id.AlikeCount,questionAndAnswerVos.getAnswerRecord().getRecord().getLikeCount()+"");
                baseViewHolder.setText(R.id.AanswerCount,questionAndAnswerVos.getAnswerRecord().getRecord().getAnswerCount()+"");
                if (questionAndAnswerVos.getAnswerRecord().isLike()==1){
                    baseViewHolder.setBackgroundResource(R.id.like_img,R.drawable.icon_qa_heart_selete);
                }else {
                    baseViewHolder.setBackgroundResource(R.id.like_img,R.drawable.icon_qa_heart);
                }
                // Without quoted text the quote view is hidden and the content gets the answer
                // prefix. With quoted text the quote is shown and the content gets the reply
                // prefix.
                if (TextUtils.isEmpty(questionAndAnswerVos.getAnswerRecord().getRecord().getQuoteContent())){
                    baseViewHolder.setGone(R.id.quoteContent,true);
                    baseViewHolder.setText(R.id.AContent,"答："+questionAndAnswerVos.getAnswerRecord().getRecord().getMyContent());
                }else {
                    baseViewHolder.setGone(R.id.quoteContent,false);
                    baseViewHolder.setText(R.id.quoteContent,questionAndAnswerVos.getAnswerRecord().getRecord().getQuoteContent());
                    baseViewHolder.setText(R.id.AContent,"回复："+questionAndAnswerVos.getAnswerRecord().getRecord().getMyContent());
                }
            }else {
                baseViewHolder.setGone(R.id.All,true);
                baseViewHolder.setGone(R.id.Ano,false);
                baseViewHolder.setGone(R.id.like,true);
            }
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void LikeChangedEvent(QALikeChangedEvent event){
        // With no remembered row the event is ignored.
        if (click!=-1){
            RefreshItem();
        }
    }

    private  void RefreshItem(){
        // The position is taken from click when the request starts, and the row at that
        // position is replaced with the fetched item.
        final int position = click;
        // click must still be an index into the current data. The row's question id is read now,
        // before the list can change.
        QuestionAndAnswerVos questionAndAnswerVos = adapter.getData().get(position);
        APIKt.userService().getQuestionItem(new getQuestionItemModel(questionAndAnswerVos.getQuestionRecord().getRecord().getId()))
                .compose(NetworkKt.mainCompose())
                .subscribe(new HTTPCallback<>(new Function1<Response<getQuestionItemResponseModel>, Unit>() {
                    @Override
                    public Unit invoke(Response<getQuestionItemResponseModel> getQuestionItemResponseModelResponse) {
                        // The row is replaced in the backing list and then redrawn, so the order
                        // and the paging cursor stay as they were.
                        adapter.getData().set(position,getQuestionItemResponseModelResponse.body().getQuestionAndAnswerVo());
                        adapter.notifyItemChanged(position);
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
    private void showEmpty(){
        // The empty text is shown only when the adapter holds no rows.
        if (adapter.getData().size()>0){
            emptyView.setVisibility(View.GONE);
        }else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void  Refresh(RefreshQA refreshQA){
        // RefreshQA is posted by ReleaseQAActivity after publishing. click stays set after the row
        // refresh, so a later event again reloads the same row.
        if (click!=-1){
            RefreshItem();
        }else {
            adapter.getLoadMoreModule().setEnableLoadMore(false);
            preId = 0;
            getdate();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
