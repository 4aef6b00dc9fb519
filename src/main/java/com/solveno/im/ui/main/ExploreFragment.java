/*
 * Shows the signed-in user beside one recommended user from the server, lets the user filter
 * recommendations by their own tags, and animates a swap each time a new match appears. On start,
 * tags are fetched and stored into the cached account info under Hawk. The dropdown, the set-tags
 * tip and the first pair request are then all rebuilt from that cache. pair fills pairList;
 * matching fades the result panel out, flies the rocket with Translate and fills the match fields
 * from the head of the list; Translate's end brings the panel back and re-enables its buttons. The
 * chosen tag ids in check, friendUid and pairList are shared state read by the click handlers and
 * by the RefreshExplore subscriber.
 */
package com.solveno.im.ui.main;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solveno.im.AccountUserInfo;
import com.solveno.im.BaseRequestModel;
import com.solveno.im.SolvenoApplication;
import com.solveno.im.MarchedReason;
import com.solveno.im.R;
import com.solveno.im.RecommendUserRequest;
import com.solveno.im.RecommendUsers;
import com.solveno.im.Tags;
import com.solveno.im.data.APIKt;
import com.solveno.im.data.HTTPCallback;
import com.solveno.im.data.Keys;
import com.solveno.im.data.NetworkChangeEvent;
import com.solveno.im.data.NetworkKt;
import com.solveno.im.data.RefreshExplore;
import com.solveno.im.data.pipeline.FriendManager;
import com.solveno.im.ui.chat.MessageCenter;
import com.solveno.im.ui.friends.AddFriendsActivity;
import com.solveno.im.ui.friends.FriendDetailActivityV2;
import com.solveno.im.ui.main.adapter.MyDropListContent;
import com.solveno.im.ui.main.adapter.MyTextViewHeader;
import com.solveno.im.ui.user.UserCache;
import com.solveno.im.ui.user.UserLabelActivity;
import com.solveno.im.ui.widget.CircleProgressView;
import com.solveno.im.ui.widget.ImageUtils;
import com.orhanobut.hawk.Hawk;
import com.norbevex.dropdownmenu.DropdownMenu;
import com.norbevex.dropdownmenu.listener.OnChooseListener;
import com.zhengsr.tablib.view.flow.LabelFlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A Fragment whose views are looked up once in initViews and then reused by every click handler,
 * network callback and animation listener below.
 */
public class ExploreFragment extends Fragment {

    /**
     * rocket is the view that Translate flies across the progress layout for each new match.
     */
    private ImageView star,rocket,delete;
    private TextView searchFriendMask,go_near,recommend_text;
    private TextView matching_degree;
    private TextView myname;
    private ImageView img_head_my,img_gender;
    private ImageView matching_img_gender;
    private TextView matching_name;
    private ImageView img_head_matching;
    private LabelFlowLayout singleflow;
    private AppCompatImageButton back;
    private LinearLayout exploreLayout,circleLayout;
    private CircleProgressView circle;
    private TextView circle_text,tip,another;
    /**
     * Three progress captions, split on the full-width stop. Text_Animation fades in entries 0 and
     * 1, and only sets entry 2 as its last step.
     */
    private List<String> explore_text=new ArrayList<>(Arrays.asList("正在分析海量用户数据...。正在为您精心挑选好友...。您的知心好友正在赶来...".split("。")));
    /**
     * Index into explore_text for Text_Animation. showExplore resets it to 0 before each run.
     */
    private int animationIndex=0;
    /**
     * Tag ids picked in the dropdown, sent with every pair request. It is empty when nothing is
     * picked or after delete is tapped.
     */
    private List<Integer> check=new ArrayList<>();
    private List<Tags> tag=new ArrayList<>();

    /**
     * Account id of the user now shown, 0 until the first match. The chat button and the match
     * avatar both act on it.
     */
    private Long friendUid=0l;

    /**
     * Reloaded from Hawk by each method that reads it, so it mirrors the latest cached copy rather
     * than holding state of its own.
     */
    private AccountUserInfo userCenterInfo=null;
    private MyDropListContent myDropListContent;

    /**
     * Recommendations from the last pair response. Element 0 is the user on screen, and "another"
     * drops it to show the next.
     */
    private List<RecommendUsers> pairList=new ArrayList<>();

    /**
     * Five captions, split on the full-width stop. Callers pick one with nextInt(5), which yields
     * 0 to 4 and so stays inside the list.
     */
    private List<String> mTitle=new ArrayList<>(Arrays.asList("茫茫人海，在聊无影相识相知。海内存知己，一起聊无影。人之相识，贵在相知。人之相知，贵在知心。相知无远近，万里尚为邻".split("。")));

    private RecyclerView reason;
    /**
     * Reasons shown for the current match. matching replaces this reference, and the adapter reads
     * this field rather than its own copy.
     */
    private List<MarchedReason> marchedReasonList=new ArrayList<>();
    private reasonAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ///inflate layout
        View view= inflater.inflate(R.layout.fragment_chat_explore_layout, container,false);
        // Registers the two @Subscribe methods below. onDestroy unregisters, so events reach this
        // fragment only between the two calls.
        EventBus.getDefault().register(this);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void NetworkChange(NetworkChangeEvent e) {
        e.getConnected();
    }

    /**
     * Runs on the main thread because both calls touch views. It rechecks the tip and asks for new
     * matches with the current tag choice.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(RefreshExplore e) {
        setTip();

        pair(check);
    }

    private void initViews(View view){
        star=(ImageView)view.findViewById(R.id.star);
        rocket=(ImageView)view.findViewById(R.id.rocket);
        searchFriendMask=(TextView)view.findViewById(R.id.searchFriendMask);
        matching_degree=(TextView)view.findViewById(R.id.matching_degree);
        myname=(TextView)view.findViewById(R.id.myname);
        img_head_my=(ImageView)view.findViewById(R.id.img_head_my);
        img_gender=(ImageView)view.findViewById(R.id.img_gender);
        matching_name=(TextView)view.findViewById(R.id.matching_name);
        img_head_matching=(ImageView)view.findViewById(R.id.img_head_matching);
        matching_img_gender=(ImageView)view.findViewById(R.id.matching_img_gender);
        singleflow = (LabelFlowLayout)view.findViewById(R.id.singleflow);
        delete=(ImageView)view.findViewById(R.id.delete);
        reason=(RecyclerView)view.findViewById(R.id.reason);
        go_near=(TextView)view.findViewById(R.id.go_near);
        recommend_text=(TextView)view.findViewById(R.id.recommend_text);

        exploreLayout=(LinearLayout)view.findViewById(R.id.exploreLayout);
        circleLayout=(LinearLayout)view.findViewById(R.id.circleLayout);
        circle=(CircleProgressView)view.findViewById(R.id.circle);
        circle_text=(TextView)view.findViewById(R.id.circle_text);
        tip=(TextView)view.findViewById(R.id.tip);
        another=(TextView)view.findViewById(R.id.another);
        back=(AppCompatImageButton)view.findViewById(R.id.back);

        reason.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter is built once over the initial list. Later updates reach it through
        // notifyDataSetChanged in matching.
        adapter=new reasonAdapter(getActivity(),marchedReasonList);
        reason.setAdapter(adapter);

        ImageUtils.INSTANCE.circle(getActivity(),UserCache.INSTANCE.getUserAvatar(),img_head_my);

        Random random=new Random();
        recommend_text.setText(mTitle.get(random.nextInt(5)));

        // Opens a chat with friendUid, which is still 0 before the first match arrives.
        view.findViewById(R.id.chat).setOnClickListener(v -> {
            SolvenoApplication.getContext().vibrate();
            MessageCenter.INSTANCE.createSession(getActivity(), friendUid, true);
        });

        //更多搜索
        another.setOnClickListener(view1 -> {
            SolvenoApplication.getContext().vibrate();

            Random ran=new Random();
            recommend_text.setText(mTitle.get(ran.nextInt(5)));
            // Disabled so repeated taps can't start overlapping swaps. Translate's end re-enables
            // it, and pair does so when no user comes back or the call fails.
            another.setClickable(false);

            // With at least two users left, the shown one is dropped and the next is animated in
            // without a request. For example, 3 users become 2 and the former second is shown.
            // With one left, a new request is made with the same tags.
            if(pairList.size()>1){
                pairList.remove(0);
                matching(pairList);
            }else {
                pair(check);
            }
        });

        //删除多条件
        delete.setOnClickListener(view12 -> {
            // Resets the filter UI and the chosen ids, then requests matches with the now empty
            // list.
            searchFriendMask.setText("");
            delete.setVisibility(View.GONE);
            singleflow.setVisibility(View.GONE);
            myDropListContent.DeleteCheck();
            check.clear();

            pair(check);
        });

        //收索用户信息
        img_head_matching.setOnClickListener(view13 -> {
            // Loads the match's profile from the server, calls save on it and opens the detail
            // screen. A failure is ignored.
            FriendManager.INSTANCE.getUserInfoFromServer(friendUid, (i)->{
                i.save();
                FriendDetailActivityV2.Companion.startFrom(getActivity(), i, true);
                return null;
            }, (e) -> null);
        });

        go_near.setOnClickListener(view14 -> {
            AddFriendsActivity.Companion.startFrom(getActivity());
        });

        back.setOnClickListener(view15 -> {
            getActivity().finish();
        });

        // initTop builds the dropdown from whatever labels are cached now. getTags later refreshes
        // the cache and builds it again.
        initTop();
        getTags();
    }

    private void showExplore(){
        animationIndex=0;

        // Drives the ring from 0 to 100 over 3 s at a steady rate. Each frame's value is cut to an
        // int, so the ring moves in whole steps.
        ValueAnimator anima=ValueAnimator.ofFloat(0,100);
        anima.setDuration(3000);
        anima.setInterpolator(new LinearInterpolator());
        anima.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentValue = (Float) animation.getAnimatedValue();
                circle.setmCurrent((int) currentValue);
            }
        });
        anima.start();
        // The captions run alongside the ring: two rounds of fade-in plus fade-out, at 750 ms
        // each, take 3 s, the same as the ring.
        Text_Animation();

        // When the progress view reports completion, the result panel fades in over 500 ms and the
        // progress layout is hidden. The filter and "another" controls then accept taps again.
        circle.setOnLoadingCompleteListener(new CircleProgressView.OnLoadingCompleteListener() {
            @Override
            public void complete() {
                //  UI change
                AlphaAnimation alphaExplore=new AlphaAnimation(0.0f,1.0f);
                alphaExplore.setDuration(500);
                exploreLayout.startAnimation(alphaExplore);

                circleLayout.setVisibility(View.GONE);
                exploreLayout.setVisibility(View.VISIBLE);

                //设置控件可点击
                delete.setClickable(true);
                searchFriendMask.setClickable(true);
                another.setClickable(true);
            }
        });

    }

    private void Text_Animation(){
        // Stops after two rounds. explore_text has three entries, so indexes 0 and 1 are faded
        // while index 2 is only set as text.
        if(animationIndex>1){
            return;
        }else {

            AlphaAnimation alphaTextShow=new AlphaAnimation(0.0f,1.0f);
            alphaTextShow.setDuration(750);
            AlphaAnimation alphaAniHide=new AlphaAnimation(1.0f,0.0f);
            alphaAniHide.setDuration(750);

            circle_text.setText(explore_text.get(animationIndex));
            circle_text.startAnimation(alphaTextShow);

            // The fade-out is chained from the fade-in's end, so the text reaches full opacity
            // before it starts to disappear.
            alphaTextShow.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    circle_text.startAnimation(alphaAniHide);

                    alphaAniHide.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Trace: the first call shows 0, this bumps it to 1 and recurses to
                            // fade that entry. The next bump gives 2 and sets the third text, and
                            // the recursive call returns at once.
                            animationIndex++;
                            circle_text.setText(explore_text.get(animationIndex));

                            Text_Animation();

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

        }
    }

    private void getTags(){
            //根据获取的Tags数据更新本地数据
            BaseRequestModel theRequestModel = new BaseRequestModel();
            // Fetches the full tag set for the signed-in user. The reply replaces the label list
            // in the cached account info.
            APIKt.userService().getAll(theRequestModel)
                    .compose(NetworkKt.mainCompose())
                    .subscribe(new HTTPCallback<>(response -> {

                        userCenterInfo=Hawk.get(Keys.USER_CENTER_INFO.toString());

                        userCenterInfo.setLabel(response.body().getTags());
                        // Written back before initTop and setTip run, since both read the labels
                        // from Hawk rather than from this field.
                        Hawk.put(Keys.USER_CENTER_INFO.toString(),userCenterInfo);

                        initTop();

                        setTip();

                        // The screen's first pair request is made only after tags arrive. A failed
                        // tag call is ignored and makes no request here.
                        pair(check);

                        return null;
                    }, failure -> null));

    }

    private void setTip(){
        // Hidden up front, so a missing account or label list leaves it hidden.
        tip.setVisibility(View.GONE);

        userCenterInfo= Hawk.get(Keys.USER_CENTER_INFO.toString());

        if(userCenterInfo==null||userCenterInfo.getLabel()==null){
            return;
        }else {
            // The tip ends up shown only when no label has isMyTag equal to "1". Each label
            // without it makes the tip visible, and the first one with it hides the tip and ends
            // the loop. An empty label list never enters the loop, so the tip stays hidden.
            for(int i=0;i<userCenterInfo.getLabel().size();i++){
                if(userCenterInfo.getLabel().get(i).isMyTag()!=null && userCenterInfo.getLabel().get(i).isMyTag().equals("1")){
                    tip.setVisibility(View.GONE);
                    break;
                }
                tip.setVisibility(View.VISIBLE);
            }

            // Only offsets 14 to 17 of the 17-character prompt, its last three characters, are
            // clickable and open the label settings screen.
            SpannableStringBuilder sp=new SpannableStringBuilder();
            sp.append("完善标签信息，推荐更精确哦~去设置");

            sp.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    startActivity(new Intent(getActivity(), UserLabelActivity.class));
                }
            },14,17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tip.setText(sp);

            // The same range is colored and the text set again so the view picks up the added
            // span. LinkMovementMethod is what lets the clickable span receive taps.
            sp.setSpan(new ForegroundColorSpan(Color.parseColor("#34AFD7")),14,17,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tip.setMovementMethod(LinkMovementMethod.getInstance());
            tip.setText(sp);

        }

    }

    private void initTop(){
        // Returns without a dropdown when the account or its labels are not cached yet. getTags
        // calls this again once labels arrive.
        userCenterInfo=Hawk.get(Keys.USER_CENTER_INFO.toString());

        if(userCenterInfo==null){
            return;
        }else if(userCenterInfo.getLabel()==null){
            return;
        }else{
            // The dropdown content is built over the cached labels and receives singleflow. delete
            // later resets it through DeleteCheck.
            myDropListContent=new MyDropListContent(getActivity(), userCenterInfo.getLabel(), singleflow);

            DropdownMenu dropdownMenu = new DropdownMenu.Builder<String>()
                    .header(new MyTextViewHeader(searchFriendMask))
                    .content(myDropListContent)
                    .build();
            dropdownMenu.setOnChooseListener(new OnChooseListener<String>() {
                @Override
                public void onChoose(String s) {
                    // s is a comma-separated list of tag ids, e.g. "3,7" becomes check [3, 7]. An
                    // empty string means nothing is chosen.
                    if(s.length()>0){
                        delete.setVisibility(View.VISIBLE);
                        // Set to a single space while tags are chosen. delete and the empty branch
                        // below reset it to empty.
                        searchFriendMask.setText(" ");
                        List<String> tag= Arrays.asList(s.split(","));
                        //set records
                        check.clear();
                        for(String a:tag){
                            check.add(Integer.valueOf(a));
                        }

                        //开始搜索
                        pair(check);

                    }else {
                        check.clear();
                        delete.setVisibility(View.GONE);
                        searchFriendMask.setText("");

                        pair(check);
                    }


                }
            });

        }
    }

    public void pair(List<Integer> tagList){
        // Sends the chosen ids with the fixed values 1 and 10.
        RecommendUserRequest request=new RecommendUserRequest(tagList,1,10);

        APIKt.userService().recommendUser(request)
                .compose(NetworkKt.mainCompose())
                .subscribe(new HTTPCallback<>(response->{

                    // The old list is cleared and then replaced by the response's list. Its first
                    // element is what matching shows.
                    pairList.clear();
                    pairList=response.body().getRecommendUsers();

                    // An empty batch keeps the current match on screen and only re-enables
                    // "another", so the user can ask again.
                    if(pairList.isEmpty()){
                        another.setClickable(true);
                        return null;
                    }
                    matching(pairList);

                    return null;
                },failure->{
                    // A failed request changes nothing on screen but re-enables "another".
                    another.setClickable(true);
                    return null;
                }));

    }

    /**
     * Moves the view 1.5 parent widths right and 0.4 parent heights up over 1.5 s, once. Its end
     * re-enables "another", delete and the search mask after matching disabled them; pair
     * re-enables "another" itself when it has no user to match or the request fails.
     */
    public void Translate(View v){
        TranslateAnimation translateAnimation=new TranslateAnimation(Animation.RELATIVE_TO_PARENT,0f,
                Animation.RELATIVE_TO_PARENT,1.5f,Animation.RELATIVE_TO_PARENT,0f,Animation.RELATIVE_TO_PARENT,-0.4f);
        translateAnimation.setDuration(1500);
        // Plays once; RESTART has no effect when there are no repeats.
        translateAnimation.setRepeatCount(0);
        translateAnimation.setRepeatMode(Animation.RESTART);
        v.startAnimation(translateAnimation);

        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //  UI change
                AlphaAnimation alphaExplore=new AlphaAnimation(0.0f,1.0f);
                alphaExplore.setDuration(500);
                exploreLayout.startAnimation(alphaExplore);

                // Swaps back from the progress layout to the result panel with a 500 ms fade-in,
                // undoing what matching did at its start.
                circleLayout.setVisibility(View.GONE);
                exploreLayout.setVisibility(View.VISIBLE);

                //设置控件可点击
                delete.setClickable(true);
                searchFriendMask.setClickable(true);
                another.setClickable(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    private void matching(List<RecommendUsers> exploreDate){
        // Filter controls are locked during the swap, and Translate's end unlocks them.
        delete.setClickable(false);
        searchFriendMask.setClickable(false);

        AlphaAnimation alphasearch=new AlphaAnimation(1.0f,0.0f);
        alphasearch.setDuration(500);
        // The result panel fades out over 500 ms. All updates wait for the fade's end, so the old
        // data is never seen changing.
        exploreLayout.startAnimation(alphasearch);

        alphasearch.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                exploreLayout.setVisibility(View.GONE);
                circleLayout.setVisibility(View.VISIBLE);

                // The rocket flight starts while the new user's fields are filled behind the
                // progress layout.
                Translate(rocket);
                // exploreDate is never empty here: pair skips empty batches, and "another" only
                // removes an entry when two or more remain.
                ImageUtils.INSTANCE.circle(getActivity(), exploreDate.get(0).getHeadImg(), img_head_matching);
                matching_name.setText(exploreDate.get(0).getNickname());

                // Sex 2 shows the girl symbol and any other value the boy symbol. The user's own
                // gender elsewhere uses the opposite test, with 1 meaning the boy symbol.
                if(exploreDate.get(0).getSex()==2){
                    matching_img_gender.setBackgroundResource(R.drawable.girl_symbol);
                }else {
                    matching_img_gender.setBackgroundResource(R.drawable.boy_symbol);
                }

                Random ran=new Random();
                // The shown degree is random and not taken from the response: 70 plus 0 to 29, so
                // 70% to 99%.
                int number=70+ran.nextInt(30);
                matching_degree.setText(number+"%");

                // Kept for the chat button and the avatar click.
                friendUid = exploreDate.get(0).getAccountId();

               marchedReasonList.clear();
               // The old list is cleared, then this field points at the new user's reasons. Since
               // onBindViewHolder and getItemCount read this field, notifyDataSetChanged shows
               // them.
               marchedReasonList=exploreDate.get(0).getMarchedReason();
               adapter.notifyDataSetChanged();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Updates the user's own name and gender symbol when the page becomes visible, as onResume
        // does. Sex 1 gives the boy symbol and any other value the girl symbol.
        if(getUserVisibleHint()){
            AccountUserInfo center_data=Hawk.get(Keys.USER_CENTER_INFO.toString());
            if(center_data!=null){
                myname.setText(UserCache.INSTANCE.getUIName());
                if(center_data.getSex()==1){
                    img_gender.setBackgroundResource(R.drawable.boy_symbol);
                }else {
                    img_gender.setBackgroundResource(R.drawable.girl_symbol);
                }

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reads the cached account again on each resume, so the name and gender symbol reflect the
        // latest copy.
        AccountUserInfo center_data=Hawk.get(Keys.USER_CENTER_INFO.toString());
        if(center_data!=null){
            myname.setText(UserCache.INSTANCE.getUIName());

            if(center_data.getSex()==1){
                img_gender.setBackgroundResource(R.drawable.boy_symbol);
            }else {
                img_gender.setBackgroundResource(R.drawable.girl_symbol);
            }
        }
    }

    /**
     * Lists the title and content of each match reason. It counts and binds from the fragment's
     * marchedReasonList field, so swapping that field and notifying is enough to show new data.
     */
    class reasonAdapter extends RecyclerView.Adapter<reasonAdapter.ViewHolder>{
        private Context context;
        private List<MarchedReason> list;

        public reasonAdapter(Context context, List<MarchedReason> list) {
            this.context = context;
            this.list = list;
        }

        @NonNull
        @Override
        public reasonAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with no parent, so the inflater applies no layout params from the item's
            // root.
            View view = LayoutInflater.from(context).inflate(R.layout.item_reason, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull reasonAdapter.ViewHolder holder, final int position) {
            holder.title.setText(marchedReasonList.get(position).getRecommendTitle());
            holder.body.setText(marchedReasonList.get(position).getRecommendContent());
        }

        @Override
        public int getItemCount() {
            return marchedReasonList.size();
        }

       class ViewHolder extends RecyclerView.ViewHolder{
            TextView title,body;

           /**
            * Looks up the two text views once per holder, so binding only has to set text.
            */
           ViewHolder(@NonNull View itemView) {
               super(itemView);
               title=(TextView)itemView.findViewById(R.id.title);
                body=(TextView)itemView.findViewById(R.id.body);
           }
       }

    }

 }
