/*
 * Shows one question with its answers in a paged list, and lets the user like, report or quote an
 * answer and post a new answer. onCreate calls initViews, which wires the listeners, fetches the
 * first page through getdate and sends a view-count request. On the first page, record 0 is the
 * question and record 1 is the hot answer. When there are two or more records, these two go into a
 * RecyclerView header built by getheadview and the rest go into the adapter; when there is one
 * record, initTop fills the fixed top_view instead. Shared fields carry state between callbacks:
 * preId is the paging cursor, hotAnswerId is sent with each request, the quote fields hold the
 * reply target, and addAnswerCount counts rows appended locally after posting.
 */
package com.solveno.im.ui.main;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.solveno.im.AccountUserInfo;
import com.solveno.im.AccountVo;
import com.solveno.im.BaseResponseModel;
import com.solveno.im.QuestionAnswerRecordVos;
import com.solveno.im.R;
import com.solveno.im.Record;
import com.solveno.im.addAnswerInfo;
import com.solveno.im.addAnswerponseModel;
import com.solveno.im.data.APIKt;
import com.solveno.im.data.HTTPCallback;
import com.solveno.im.data.Keys;
import com.solveno.im.data.NetworkKt;
import com.solveno.im.data.RefreshQA;
import com.solveno.im.delQuestionInfo;
import com.solveno.im.getQuestionInfoInfo;
import com.solveno.im.getQuestionInfoResponseModel;
import com.solveno.im.setAnswerLikeInfo;
import com.solveno.im.ui.BaseActivity;
import com.solveno.im.ui.chat.MessageCenter;
import com.solveno.im.ui.user.SpeechComplaintActivity;
import com.solveno.im.ui.widget.ImageUtils;
import com.solveno.im.ui.widget.QFolderTextView;
import com.solveno.im.ui.widget.SoftKeyBoardListener;
import com.solveno.im.utils.ToastUtils;
import com.solveno.im.utils.Utils;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

import retrofit2.Response;

public class QADetailsActivity extends BaseActivity {

    /**
     * Account id of the question's author, copied from record 0 when the first page is bound;
     * while it is still 0 the report button does nothing.
     */
    private int question_id = 0;
    /**
     * Nickname of the question's author; only its first character is shown, followed by asterisks,
     * when reporting.
     */
    private String question_name = "";

    /**
     * Fixed panel used instead of a list header when the first page holds one record; combination
     * also reads its visibility to choose between reloading and appending.
     */
    private LinearLayout top_view;
    private QADetailsAdapter adapter;
    /**
     * Holds the first one or two records of the first page as a subList view over the response
     * list.
     */
    private List<QuestionAnswerRecordVos> headDate;
    private TextView go_jb;
    private AppCompatImageButton emotion_send;
    private EditText edit_text;
    private RecyclerView recycler;
    private View state;
    /**
     * Updated by SoftKeyBoardListener; it decides whether a drag hides the keyboard, whether an
     * answer tap opens the keyboard or only changes the hint, and whether addAnswer toggles the
     * keyboard closed.
     */
    private Boolean keyboardState = false;
    // 被回复内容的摘要
    private String selete_name ;

    //首次加载的preId是0
    private int preId = 0;
    //对方的userId
    private int relationUid = 0;
    //问题id
    private int questionId = 0;
    //热度最高的回答id
    private int hotAnswerId = 0;
    // 引用ID
    private int quoteId  = 0;
    //被引用回答的uid
    private int quoteUid = 0;
    /**
     * Full text of the answer being replied to, sent with addAnswer and stored on the locally
     * built record; it is empty when the user answers the question itself.
     */
    private String quoteContent = "";
    //新增回答数
    private int addAnswerCount = 0;

    /**
     * The layout must be set before initViews runs, because initViews looks up every view by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the layout whose ids (state, recycler, edit_text, top_view and the top_ views) are
        // looked up in this class.
        setContentView(R.layout.activity_qa_details);
        initViews();
    }

    private void initViews() {
        setTransStatusBar();
        // Both extras default to -1 when missing, and that value is passed unchanged into the
        // report, fetch, post and view-count requests.
        relationUid = getIntent().getIntExtra("relationUid",-1);
        questionId = getIntent().getIntExtra("questionId",-1);
        state = findViewById(R.id.state);
        recycler = findViewById(R.id.recycler);
        emotion_send = findViewById(R.id.emotion_send);
        edit_text = findViewById(R.id.edit_text);
        go_jb = findViewById(R.id.go_jb);
        go_jb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // question_id is filled only when the first page is bound, so a tap before the
                // data arrives is ignored.
                if(question_id==0){
                    return;
                }
                // Reports the question's author under type "questionanswer" with the question id
                // as a string; the nickname is masked to its first character, so substring(0,1)
                // expects a non-empty nick.
                SpeechComplaintActivity.Companion.open(QADetailsActivity.this,relationUid,question_name.substring(0,1)+"*****","questionanswer",questionId +"");
            }
        });
        top_view = findViewById(R.id.top_view);
        emotion_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Input that is only whitespace is rejected with a toast, and the trimmed text is
                // what gets posted.
                if(TextUtils.isEmpty(edit_text.getText().toString().trim())){
                    ToastUtils.showTast("回答问题不能为空");
                    return;
                }
                addAnswer(edit_text.getText().toString().trim());
            }
        });
        //设置占位状态栏高度
        if(QADetailsActivity.this.getStatusBarHeight(QADetailsActivity.this)>0){
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.height = QADetailsActivity.this.getStatusBarHeight(QADetailsActivity.this);
            state.setLayoutParams(layoutParams);
        }
        // Answers are listed top to bottom, so locally appended answers land at the end, where
        // combination scrolls.
        recycler.setLayoutManager(new LinearLayoutManager(this));
        //此recycleView 展示数据忽略 第一个和第二个
        adapter = new QADetailsAdapter();
        recycler.setAdapter(adapter);
        // Starting a finger drag closes the soft keyboard, but only while keyboardState says it is
        // open.
        recycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
            /**
             * 屏幕状态的改变的时候回调
             *
             * 下面方法newState参数说明：
             * SCROLL_STATE_IDLE    = 屏幕停止滚动
             * SCROLL_STATE_DRAGGING= 手指正在拖动屏幕的时状态
             * SCROLL_STATE_SETTLING= 手指迅速拖动屏幕之后放开的状态
             */
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if(keyboardState){
                        hideKeyboard(edit_text.getWindowToken(),edit_text,QADetailsActivity.this);
                    }
                }
            }
        });
        // Load-more must be configured before the first getdate, which marks the load as complete
        // or ended.
        initLoadMore();
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // The position indexes adapter data, which excludes the header, so header rows
                // never reach this handler.
                QuestionAnswerRecordVos item = (QuestionAnswerRecordVos) adapter.getData().get(position);
                // The like toggle is applied to the model and the row views at once, then sent as
                // setAnswerLike with 1 to like or 0 to unlike; for example, a count of 4 becomes 5
                // on like and returns to 4 on unlike.
                if(view.getId() == R.id.like){
                    if(item.isLike() == 1){
                        item.setLike(0);
                        view.findViewById(R.id.like_img).setBackgroundResource(R.drawable.icon_qa_heart);
                        item.getRecord().setLikeCount(item.getRecord().getLikeCount()-1);
                        ((TextView)view.findViewById(R.id.AlikeCount)).setText(item.getRecord().getLikeCount()+"");
                        setAnswerLike(0,item.getRecord().getId());
                    }else {
                        item.setLike(1);
                        view.findViewById(R.id.like_img).setBackgroundResource(R.drawable.icon_qa_heart_selete);
                        item.getRecord().setLikeCount(item.getRecord().getLikeCount()+1);
                        ((TextView)view.findViewById(R.id.AlikeCount)).setText(item.getRecord().getLikeCount()+"");
                        setAnswerLike(1,item.getRecord().getId());
                    }
                }else if(view.getId() == R.id.jb){
                    // Reports the answer's author with a masked nickname, using the answer id as
                    // the target.
                    SpeechComplaintActivity.Companion.open(QADetailsActivity.this,item.getAccountVo().getId(),item.getAccountVo().getNick().substring(0,1)+"*****","questionanswer",item.getRecord().getId() +"");
                }else if(view.getId() == R.id.ALL){
                    // The quote target is replaced only while the input is empty, so a half-typed
                    // reply keeps its target. A summary is built for the hint: content "abcdefgh"
                    // (8 characters) becomes "abcdef...", and 6 characters or fewer are used
                    // whole.
                    if(TextUtils.isEmpty(edit_text.getText().toString())){
                        if(item.getRecord().getMyContent().length()>6){
                            selete_name = item.getRecord().getMyContent().substring(0,6)+"...";
                        }else {
                            selete_name = item.getRecord().getMyContent() ;
                        }
                        quoteId  = item.getRecord().getId();
                        quoteUid = item.getAccountVo().getId();
                        quoteContent = item.getRecord().getMyContent();
                    }
                    // When the keyboard is closed, the input takes focus and the keyboard opens
                    // after a short delay, and keyBoardShow then sets the hint; when it is already
                    // open, the hint is updated here instead.
                    if(!keyboardState){
                        edit_text.setFocusable(true);
                        edit_text.setFocusableInTouchMode(true);
                        edit_text.requestFocus();
                        // A one-shot Timer waits 200 ms after requestFocus before asking for the
                        // keyboard, then cancels itself so its background thread ends.
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                InputMethodManager inputManager = (InputMethodManager)edit_text.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.showSoftInput(edit_text, 0);
                                timer.cancel();
                            }
                        }, 200);
                    }else {
                        if(!TextUtils.isEmpty(selete_name)){
                            edit_text.setHint("回复:"+selete_name);
                        }else {
                            edit_text.setHint("回复楼主:");
                        }
                    }
                }else if(view.getId() == R.id.AImage){
                    // An avatar tap opens the profile dialog; show returns without a dialog for
                    // the user's own account.
                    show(item.getAccountVo().getNick(),item.getAccountVo().getSex(),item.getAccountVo().getHeadImg(),item.getAccountVo().getId());
                }
            }
        });
        // Loads the first page with preId still 0; the view-count request below runs at the same
        // time and its result is ignored.
        getdate();

        addViewCount();

        // Keeps keyboardState and the input hint in step with the keyboard's visibility.
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener(){
            @Override
            public void keyBoardShow(int height) {
                // The hint names the quoted answer's summary when a reply target is set, otherwise
                // it addresses the question's author.
                keyboardState = true;
                if(!TextUtils.isEmpty(selete_name)){
                    edit_text.setHint("回复:"+selete_name);
                }else {
                    edit_text.setHint("回复楼主:");
                }
            }
            @Override
            public void keyBoardHide(int height) {
                // Hiding the keyboard with an empty input drops the reply target, so the next post
                // answers the question; if text remains, the target and hint are kept.
                keyboardState = false;
                if(TextUtils.isEmpty(edit_text.getText().toString())){
                    selete_name = "";
                    quoteId  = 0;
                    quoteUid = 0;
                    quoteContent = "";
                    edit_text.setHint("回复楼主:");
                }else {
                    if(TextUtils.isEmpty(selete_name)){
                        edit_text.setHint("回复楼主:");
                    }else {
                        edit_text.setHint("回复:"+selete_name);
                    }
                }
            }
        });
    }

    /**
     * Builds the list header from record 0, the question, and record 1, the hot answer; getdate
     * calls it only with two records, so the answer branch runs there. The view is inflated
     * against the recycler without attaching it, so the RecyclerView's layout params apply.
     */
    private View getheadview(List<QuestionAnswerRecordVos> items) {
        View head_view = getLayoutInflater().inflate(R.layout.head_qa_details_view, recycler, false);
        ImageView QImage     = head_view.findViewById(R.id.QImage);
        ImageView AImage     = head_view.findViewById(R.id.AImage);
        TextView QContent    = head_view.findViewById(R.id.QContent);
        TextView QviewCount  = head_view.findViewById(R.id.QviewCount);
        TextView QanswerCount= head_view.findViewById(R.id.QanswerCount);
        TextView Ano         = head_view.findViewById(R.id.Ano);
        TextView AContent    = head_view.findViewById(R.id.AContent);
        TextView AlikeCount  = head_view.findViewById(R.id.AlikeCount);
        TextView AanswerCount= head_view.findViewById(R.id.AanswerCount);
        TextView quoteContent= head_view.findViewById(R.id.quoteContent);
        LinearLayout All     = head_view.findViewById(R.id.All);
        LinearLayout like    = head_view.findViewById(R.id.like);
        LinearLayout jb      = head_view.findViewById(R.id.jb);
        LinearLayout answer  = head_view.findViewById(R.id.answer);
        ImageView like_img   = head_view.findViewById(R.id.like_img);
        //取圆形边框图片
        ImageUtils.INSTANCE.circleNormalBorder(QADetailsActivity.this,items.get(0).getAccountVo().getHeadImg(),QImage,2,"#FFFFFF");
        QImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show(items.get(0).getAccountVo().getNick(),items.get(0).getAccountVo().getSex(),items.get(0).getAccountVo().getHeadImg(),items.get(0).getAccountVo().getId());
            }
        });
        QContent.setText("问："+items.get(0).getRecord().getMyContent());
        QviewCount.setText("热度 "+items.get(0).getRecord().getViewCount());
        QanswerCount.setText(items.get(0).getRecord().getAnswerCount()+"个回答");
        // These come from the question author's account and unlock the report button.
        question_id = items.get(0).getAccountVo().getId();
        question_name = items.get(0).getAccountVo().getNick();
        // With only the question, the "no answer" label is shown and the answer block, like and
        // report are hidden.
        if(items.size()>1){
            All.setVisibility(View.VISIBLE);
            Ano.setVisibility(View.GONE);
            like.setVisibility(View.VISIBLE);
            jb.setVisibility(View.VISIBLE);
            // The answer avatar gets a grey border, matching the list rows.
            ImageUtils.INSTANCE.circleNormalBorder(QADetailsActivity.this,items.get(1).getAccountVo().getHeadImg(),AImage,2,"#D1D1D1");
            AImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    show(items.get(1).getAccountVo().getNick(),items.get(1).getAccountVo().getSex(),items.get(1).getAccountVo().getHeadImg(),items.get(1).getAccountVo().getId());
                }
            });
            AlikeCount.setText(""+items.get(1).getRecord().getLikeCount());
            AanswerCount.setText(""+items.get(1).getRecord().getAnswerCount());
            if(items.get(1).isLike() == 1){
                like_img.setBackgroundResource(R.drawable.icon_qa_heart_selete);
            }else {
                like_img.setBackgroundResource(R.drawable.icon_qa_heart);
            }
            // An answer that quotes another is shown as a reply with the quoted text above it;
            // otherwise it gets the plain answer prefix.
            if(TextUtils.isEmpty(items.get(1).getRecord().getQuoteContent())){
                quoteContent.setVisibility(View.GONE);
                AContent.setText("答："+items.get(1).getRecord().getMyContent());
            }else {
                quoteContent.setVisibility(View.VISIBLE);
                quoteContent.setText(items.get(1).getRecord().getQuoteContent());
                AContent.setText("回复："+items.get(1).getRecord().getMyContent());
            }
            // The header like updates items.get(1) in place, which is the same object held in
            // headDate, and then sends the like or unlike request.
            like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(items.get(1).isLike() == 1){
                        items.get(1).setLike(0);
                        like_img.setBackgroundResource(R.drawable.icon_qa_heart);
                        items.get(1).getRecord().setLikeCount(items.get(1).getRecord().getLikeCount()-1);
                        AlikeCount.setText(items.get(1).getRecord().getLikeCount()+"");
                        setAnswerLike(0,items.get(1).getRecord().getId());
                    }else {
                        items.get(1).setLike(1);
                        like_img.setBackgroundResource(R.drawable.icon_qa_heart_selete);
                        items.get(1).getRecord().setLikeCount(items.get(1).getRecord().getLikeCount()+1);
                        AlikeCount.setText(items.get(1).getRecord().getLikeCount()+"");
                        setAnswerLike(1,items.get(1).getRecord().getId());
                    }
                }
            });
            // Unlike the list's reply tap, this button always requests focus and schedules the
            // keyboard, whatever keyboardState holds.
            answer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    edit_text.setFocusable(true);
                    edit_text.setFocusableInTouchMode(true);
                    edit_text.requestFocus();
                    // As in the list, the target and its 6-character summary change only when
                    // nothing has been typed yet.
                    if(TextUtils.isEmpty(edit_text.getText().toString())){
                        if(items.get(1).getRecord().getMyContent().length()>6){
                            selete_name = items.get(1).getRecord().getMyContent().substring(0,6)+"...";
                        }else {
                            selete_name = items.get(1).getRecord().getMyContent() ;
                        }
                        quoteId  = items.get(1).getRecord().getId();
                        quoteUid = items.get(1).getAccountVo().getId();
                        QADetailsActivity.this.quoteContent = items.get(1).getRecord().getMyContent();
                    }
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            InputMethodManager inputManager = (InputMethodManager)edit_text.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.showSoftInput(edit_text, 0);
                            timer.cancel();
                        }
                    }, 200);
                }
            });
            // Reports the hot answer's author, with the answer id as the target.
            jb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SpeechComplaintActivity.Companion.open(QADetailsActivity.this,items.get(1).getAccountVo().getId(),items.get(1).getAccountVo().getNick().substring(0,1)+"*****","questionanswer",items.get(1).getRecord().getId() +"");
                }
            });
        }else {
            Ano.setVisibility(View.VISIBLE);
            All.setVisibility(View.GONE);
            like.setVisibility(View.GONE);
            jb.setVisibility(View.GONE);
        }
        return head_view;
    }

    /**
     * Binds the same content as getheadview into the fixed top_ views of the activity layout.
     * getdate calls it only when the first page holds exactly one record, so the "no answer"
     * branch is the one that runs there.
     */
    private void initTop(List<QuestionAnswerRecordVos> items) {
        ImageView QImage     = findViewById(R.id.top_QImage);
        ImageView AImage     = findViewById(R.id.top_AImage);
        TextView QContent    = findViewById(R.id.top_QContent);
        TextView QviewCount  = findViewById(R.id.top_QviewCount);
        TextView QanswerCount= findViewById(R.id.top_QanswerCount);
        TextView Ano         = findViewById(R.id.top_Ano);
        TextView AContent    = findViewById(R.id.top_AContent);
        TextView AlikeCount  = findViewById(R.id.top_AlikeCount);
        TextView AanswerCount= findViewById(R.id.top_AanswerCount);
        TextView quoteContent= findViewById(R.id.top_quoteContent);
        LinearLayout All     = findViewById(R.id.top_All);
        LinearLayout like    = findViewById(R.id.top_like);
        LinearLayout jb      = findViewById(R.id.top_jb);
        LinearLayout answer  = findViewById(R.id.top_answer);
        ImageView like_img   = findViewById(R.id.top_like_img);
        //取圆形边框图片
        ImageUtils.INSTANCE.circleNormalBorder(QADetailsActivity.this,items.get(0).getAccountVo().getHeadImg(),QImage,2,"#FFFFFF");
        QImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show(items.get(0).getAccountVo().getNick(),items.get(0).getAccountVo().getSex(),items.get(0).getAccountVo().getHeadImg(),items.get(0).getAccountVo().getId());
            }
        });
        QContent.setText("问："+items.get(0).getRecord().getMyContent());
        QviewCount.setText("热度 "+items.get(0).getRecord().getViewCount());
        QanswerCount.setText(items.get(0).getRecord().getAnswerCount()+"个回答");
        // Sets the same fields as getheadview, so the report button works in this layout too.
        question_id = items.get(0).getAccountVo().getId();
        question_name = items.get(0).getAccountVo().getNick();
        if(items.size()>1){
            All.setVisibility(View.VISIBLE);
            Ano.setVisibility(View.GONE);
            like.setVisibility(View.VISIBLE);
            jb.setVisibility(View.VISIBLE);
            ImageUtils.INSTANCE.circleNormalBorder(QADetailsActivity.this,items.get(1).getAccountVo().getHeadImg(),AImage,2,"#D1D1D1");
            AImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    show(items.get(1).getAccountVo().getNick(),items.get(1).getAccountVo().getSex(),items.get(1).getAccountVo().getHeadImg(),items.get(1).getAccountVo().getId());
                }
            });
            AlikeCount.setText(""+items.get(1).getRecord().getLikeCount());
            AanswerCount.setText(""+items.get(1).getRecord().getAnswerCount());
            if(items.get(1).isLike() == 1){
                like_img.setBackgroundResource(R.drawable.icon_qa_heart_selete);
            }else {
                like_img.setBackgroundResource(R.drawable.icon_qa_heart);
            }
            if(TextUtils.isEmpty(items.get(1).getRecord().getQuoteContent())){
                quoteContent.setVisibility(View.GONE);
                AContent.setText("答："+items.get(1).getRecord().getMyContent());
            }else {
                quoteContent.setVisibility(View.VISIBLE);
                quoteContent.setText(items.get(1).getRecord().getQuoteContent());
                AContent.setText("回复："+items.get(1).getRecord().getMyContent());
            }
            like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(items.get(1).isLike() == 1){
                        items.get(1).setLike(0);
                        like_img.setBackgroundResource(R.drawable.icon_qa_heart);
                        items.get(1).getRecord().setLikeCount(items.get(1).getRecord().getLikeCount()-1);
                        AlikeCount.setText(items.get(1).getRecord().getLikeCount()+"");
                        setAnswerLike(0,items.get(1).getRecord().getId());
                    }else {
                        items.get(1).setLike(1);
                        like_img.setBackgroundResource(R.drawable.icon_qa_heart_selete);
                        items.get(1).getRecord().setLikeCount(items.get(1).getRecord().getLikeCount()+1);
                        AlikeCount.setText(items.get(1).getRecord().getLikeCount()+"");
                        setAnswerLike(1,items.get(1).getRecord().getId());
                    }
                }
            });
            // Same reply flow as the header's answer button, bound to the fixed panel's views.
            answer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    edit_text.setFocusable(true);
                    edit_text.setFocusableInTouchMode(true);
                    edit_text.requestFocus();
                    if(TextUtils.isEmpty(edit_text.getText().toString())){
                        if(items.get(1).getRecord().getMyContent().length()>6){
                            selete_name = items.get(1).getRecord().getMyContent().substring(0,6)+"...";
                        }else {
                            selete_name = items.get(1).getRecord().getMyContent() ;
                        }
                        quoteId  = items.get(1).getRecord().getId();
                        quoteUid = items.get(1).getAccountVo().getId();
                        QADetailsActivity.this.quoteContent = items.get(1).getRecord().getMyContent();
                    }
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            InputMethodManager inputManager = (InputMethodManager)edit_text.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.showSoftInput(edit_text, 0);
                            timer.cancel();
                        }
                    }, 200);
                }
            });
            jb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SpeechComplaintActivity.Companion.open(QADetailsActivity.this,items.get(1).getAccountVo().getId(),items.get(1).getAccountVo().getNick().substring(0,1)+"*****","questionanswer",items.get(1).getRecord().getId() +"");
                }
            });
        }else {
            Ano.setVisibility(View.VISIBLE);
            All.setVisibility(View.GONE);
            like.setVisibility(View.GONE);
            jb.setVisibility(View.GONE);
        }
    }

    /**
     * Each load-more trigger fetches the next page after preId; auto-load is switched back on here
     * because addAnswer turns it off after a post.
     */
    private void initLoadMore(){
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Re-enabling auto-load here restores paging after a post switched it off.
                adapter.getLoadMoreModule().setAutoLoadMore(true);
                getdate();
            }
        });
        //开启自动加载功能
        adapter.getLoadMoreModule().setAutoLoadMore(true);
        //当自动加载开启，同时数据不满一屏时，是否继续执行自动加载更多
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
    }

    /**
     * Before each fetch, rows appended locally by combination are removed from the end, because
     * posting does not move preId. For example, after two posts the last two rows are removed and
     * the counter is reset to 0.
     */
    private void getdate(){
        if(addAnswerCount>0){
            for (int i=0; i<addAnswerCount; i++) {
                adapter.removeAt(adapter.getData().size() - 1);
            }
            addAnswerCount = 0;
        }
        // The request carries questionId, the preId cursor, a page size of 20 and hotAnswerId.
        APIKt.userService().getQuestionInfo(new getQuestionInfoInfo(0,questionId,preId,20,hotAnswerId))
                .compose(NetworkKt.mainCompose())
                .subscribe(new HTTPCallback<getQuestionInfoResponseModel>(new Function1<Response<getQuestionInfoResponseModel>, Unit>() {
                    @Override
                    public Unit invoke(Response<getQuestionInfoResponseModel> response) {
                        // A non-empty page completes the load and keeps load-more on; an empty
                        // page ends it and disables further loads.
                        if(response.body().getQuestionAnswerRecordVos().size()>0){
                            adapter.getLoadMoreModule().loadMoreComplete();
                            adapter.getLoadMoreModule().setEnableLoadMore(true);
                        }else {
                            adapter.getLoadMoreModule().loadMoreEnd();
                            adapter.getLoadMoreModule().setEnableLoadMore(false);
                        }
                        if(response.body().getQuestionAnswerRecordVos().size()>0){
                            // preId 0 marks the first page, so the header is rebuilt. With 20
                            // records, 2 go to the header and 18 into the list; with 1 record,
                            // top_view shows it and the list stays as it was.
                            if(preId == 0){
                                adapter.removeAllHeaderView();
                                if(response.body().getQuestionAnswerRecordVos().size() >=2){
                                    top_view.setVisibility(View.GONE);
                                    headDate = response.body().getQuestionAnswerRecordVos().subList(0, 2);
                                    adapter.addHeaderView(getheadview(response.body().getQuestionAnswerRecordVos().subList(0, 2)));
                                    adapter.setList(response.body().getQuestionAnswerRecordVos().subList(2, response.body().getQuestionAnswerRecordVos().size()));
                                }else {
                                    top_view.setVisibility(View.VISIBLE);
                                    headDate = response.body().getQuestionAnswerRecordVos().subList(0, response.body().getQuestionAnswerRecordVos().size());
                                    initTop(headDate);
                                }
                                // The hot answer's id is remembered and sent with every later page
                                // request.
                                if(response.body().getQuestionAnswerRecordVos().size()>1){
                                    hotAnswerId = response.body().getQuestionAnswerRecordVos().get(1).getRecord().getId();
                                }
                            }else {
                                // Later pages are appended after the existing rows.
                                adapter.addData(response.body().getQuestionAnswerRecordVos());
                            }
                            // The cursor moves to the id of the page's last record; for example,
                            // if the last id is 57, the next request sends preId 57.
                            preId = response.body().getQuestionAnswerRecordVos().get(response.body().getQuestionAnswerRecordVos().size()-1).getRecord().getId();
                        }
                        return null;
                    }
                }, new Function1<Throwable, Unit>() {
                    @Override
                    public Unit invoke(Throwable throwable) {
                        // On failure the message is shown and the load is marked failed, so
                        // load-more can be retried.
                        ToastUtils.showLongTast(throwable.getMessage());
                        adapter.getLoadMoreModule().loadMoreFail();
                        return null;
                    }
                }));

    }

    /**
     * Posts the answer with the current quote fields. On success it turns auto-load off, adds the
     * new answer through combination, clears the input and the reply target, posts RefreshQA on
     * EventBus and closes the keyboard if it is open.
     */
    private void addAnswer(final String ans){
        APIKt.userService().addAnswer(new addAnswerInfo(questionId,ans,quoteId,quoteUid,quoteContent))
                .compose(NetworkKt.mainCompose())
                .subscribe(new HTTPCallback<addAnswerponseModel>(new Function1<Response<addAnswerponseModel>, Unit>() {
                    @Override
                    public Unit invoke(Response<addAnswerponseModel> response) {
                        adapter.getLoadMoreModule().setAutoLoadMore(false);
                        // combination must run before the quote fields are cleared below, because
                        // it copies quoteContent into the new record.
                        combination(response.body().getAnswerId(), ans);
                        edit_text.setText("");
                        selete_name = "";
                        quoteId  = 0;
                        quoteUid = 0;
                        quoteContent = "";
                        edit_text.setHint("回复楼主:");
                        ToastUtils.showTast("回答问题成功");
                        EventBus.getDefault().post(new RefreshQA());
                        if(keyboardState){
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            // toggleSoftInput flips the keyboard's state, which is why it is
                            // called only while keyboardState reports the keyboard as open.
                            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
                        }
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
     * Builds a list row for a just-posted answer from the server's answerId, the posted text, zero
     * counts, the current quoteContent and the signed-in user's profile stored in Hawk.
     */
    private void combination(int answerId, String ans) {
        // 组合刚发的回复数据记录到recyclerView上
        List<QuestionAnswerRecordVos> qards = new ArrayList<>();
        Record record = new Record(answerId,ans,0,0,0, quoteContent);
        AccountUserInfo accountUserInfo = Hawk.get(Keys.USER_CENTER_INFO.toString());
        // The stored user id is turned into an int through its string form.
        AccountVo accountVo = new AccountVo(Integer.parseInt(accountUserInfo.getId()+""),accountUserInfo.getNick(),accountUserInfo.getHeadImg(),accountUserInfo.getSex());
        // The new row starts with like state 0.
        QuestionAnswerRecordVos items = new QuestionAnswerRecordVos(record,0,accountVo);
        qards.add(items);
        // With the fixed panel showing, there is no list header, so the first page is reloaded
        // from the server with preId reset to 0. Otherwise the row is appended, counted so getdate
        // can remove it later, and scrolled into view.
        if(top_view.getVisibility()==View.VISIBLE){
            addAnswerCount = 0;
            preId = 0;
            getdate();
        }else {
            addAnswerCount+=1;
            adapter.addData(qards);
            // Scrolls to the last position, where the new row was just added.
            recycler.scrollToPosition(adapter.getItemCount()-1);
        }
    }

    /**
     * type is 1 to like and 0 to unlike, as the callers pass; on success RefreshQA is posted so
     * other screens can reload.
     */
    private void setAnswerLike(int type,int answerId){
        APIKt.userService().setAnswerLike(new setAnswerLikeInfo(type,answerId))
                .compose(NetworkKt.mainCompose())
                .subscribe(new HTTPCallback<BaseResponseModel>(new Function1<Response<BaseResponseModel>, Unit>() {
                    @Override
                    public Unit invoke(Response<BaseResponseModel> response) {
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

    /**
     * Sends the question id, wrapped in a delQuestionInfo request, to count a view; both success
     * and failure are ignored.
     */
    private void addViewCount(){
        APIKt.userService().addViewCount(new delQuestionInfo(questionId))
                .compose(NetworkKt.mainCompose())
                .subscribe(new HTTPCallback<BaseResponseModel>(new Function1<Response<BaseResponseModel>, Unit>() {
                    @Override
                    public Unit invoke(Response<BaseResponseModel> response) {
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
     * Binds answer rows from qa_details_item. The registered child ids route taps on like, report,
     * reply and avatar to the OnItemChildClickListener set in initViews, and implementing
     * LoadMoreModule provides getLoadMoreModule.
     */
    public class QADetailsAdapter extends BaseQuickAdapter<QuestionAnswerRecordVos, BaseViewHolder> implements LoadMoreModule {
        public QADetailsAdapter() {
            super(R.layout.qa_details_item);
            addChildClickViewIds(R.id.like,R.id.jb,R.id.ALL,R.id.AImage);
        }
        @Override
        protected void convert(@NotNull final BaseViewHolder holder, final QuestionAnswerRecordVos item) {
            //取圆形边框图片
            ImageUtils.INSTANCE.circleNormalBorder(QADetailsActivity.this,item.getAccountVo().getHeadImg(),(ImageView) holder.getView(R.id.AImage),2,"#D1D1D1");
            // This plain text is replaced by the prefixed text set below in either branch.
            holder.setText(R.id.QContent,item.getRecord().getMyContent());
            QFolderTextView textView = holder.getView(R.id.QContent);
            // Recycled rows keep earlier state, so each branch sets quote visibility, text, fold
            // settings and counts again: text folds after 5 lines with an expand label.
            if(TextUtils.isEmpty(item.getRecord().getQuoteContent())){
                holder.setGone(R.id.quoteContent,true);
                textView.setText("答："+item.getRecord().getMyContent());
                textView.setForbidFold(false);
                textView.setFoldLine(5);
                textView.setUnfoldText(" 展开");
                textView.setFoldColor(Color.parseColor("#34AFD7"));
                holder.setText(R.id.AlikeCount,""+item.getRecord().getLikeCount());
                holder.setText(R.id.AanswerCount,""+item.getRecord().getAnswerCount());
            }else {
                holder.setGone(R.id.quoteContent,false);
                holder.setText(R.id.quoteContent,item.getRecord().getQuoteContent());
                textView.setText("回复："+item.getRecord().getMyContent());
                textView.setForbidFold(false);
                textView.setFoldLine(5);
                textView.setUnfoldText(" 展开");
                textView.setFoldColor(Color.parseColor("#34AFD7"));
                holder.setText(R.id.AlikeCount,""+item.getRecord().getLikeCount());
                holder.setText(R.id.AanswerCount,""+item.getRecord().getAnswerCount());
            }
            // The like icon is reset on every bind for the same recycling reason.
            if(item.isLike() == 1){
                holder.setBackgroundResource(R.id.like_img,R.drawable.icon_qa_heart_selete);
            }else {
                holder.setBackgroundResource(R.id.like_img,R.drawable.icon_qa_heart);
            }
        }
    }

    /**
     * Shows a small profile dialog for another user, with the nickname masked to its first
     * character, a gender icon (sex 2 shows the girl icon, any other value the boy icon) and a
     * chat button; it returns early when accountId is the signed-in user's id.
     */
    public void show(String name, int sex,String headImg,int accountId){
        if(accountId == Hawk.<AccountUserInfo>get(Keys.USER_CENTER_INFO.toString()).getId()){
            return;
        }
        final Dialog dialog = new Dialog(this, R.style.dialogNormal);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_qa, null);
        dialog.setContentView(view);
        // The dialog width is set to 258 dp, converted to pixels, before it is shown.
        dialog.getWindow().getAttributes().width = Utils.dp2px(258);
        dialog.show();
        TextView nickName = (TextView) view.findViewById(com.netease.nim.demo.R.id.name);
        ImageView imageHead = (ImageView) view.findViewById(R.id.img_head);
        ImageView gender= view.findViewById(R.id.img_gender);
        nickName.setText(name.substring(0,1)+"*****");
        ImageUtils.INSTANCE.circle(headImg,imageHead);
        if(sex == 2){
            gender.setBackgroundResource(R.drawable.girl_symbol);
        }else {
            gender.setBackgroundResource(R.drawable.boy_symbol);
        }
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a Q&A chat session with the tapped account, then closes the dialog.
                MessageCenter.INSTANCE.createQASession(QADetailsActivity.this, accountId);
                dialog.dismiss();
            }
        });
    }

    /**
     * @param windowToken
     * @param view
     * @param context
     */
    public static void hideKeyboard(IBinder windowToken, View view, Context context) {
        // A null token means no window to close the keyboard from, so nothing happens. Otherwise
        // the view is refocused and the keyboard is hidden with HIDE_NOT_ALWAYS.
        if (windowToken != null) {
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(QADetailsActivity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
