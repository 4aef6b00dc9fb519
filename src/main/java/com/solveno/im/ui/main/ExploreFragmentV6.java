/*
 * Builds a two-column staggered grid of feature tiles, split by header rows into three groups,
 * above which sits a nickname row that opens MyDetailActivity when tapped. onCreateView inflates
 * the layout and fills the shared section list. The adapter, spacing and click handling are
 * attached only the first time the fragment is flagged visible through setUserVisibleHint. A tap
 * reads the tapped entry's ExploreV6 type number and starts the matching screen. The nickname, and
 * the invitation code on one tile, come from the account info cached in Hawk, and onResume
 * re-reads the nickname while the fragment is visible.
 */
package com.solveno.im.ui.main;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.solveno.im.AccountUserInfo;
import com.solveno.im.ExploreV6;
import com.solveno.im.R;
import com.solveno.im.data.Keys;
import com.solveno.im.ui.coins.CoinsMainActivity;
import com.solveno.im.ui.friends.MyDetailActivity;
import com.solveno.im.ui.lockscreen.LockScreenSettingActivity;
import com.solveno.im.ui.login.H5Activity;
import com.solveno.im.ui.user.ChangeLogoActivity;
import com.solveno.im.ui.user.FeedBackActivity;
import com.solveno.im.ui.user.InviteFriendActivity;
import com.solveno.im.ui.user.ParallelSpaceActivity;
import com.solveno.im.ui.widget.SpacesItemDecoration;
import com.solveno.im.utils.ToastUtils;
import com.netease.nim.avchatkit.activity.AVChatActivity;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.List;

public class ExploreFragmentV6 extends Fragment {
    private RecyclerView recycler;
    /**
     * Stays null until the fragment is first shown; setUserVisibleHint uses it as the sign that
     * the grid has already been wired, so that setup happens once.
     */
    private ExploreAdapter adapter;
    /**
     * Backs the grid with three header entries and eleven tiles. The click listener indexes it
     * with adapter positions, so header rows count toward those positions.
     */
    List<MySection> date =new ArrayList<>();
    private RelativeLayout my;
    private TextView   name;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.fragment_chat_explore_layout6,container,false);
        initViews(view);
        return view;
    }

    /**
     * Fills date in display order, so the tile order here is the grid order; each tile's third
     * argument is the type number the click listener dispatches on.
     */
    private void initViews(View view) {
        recycler=view.findViewById(R.id.friendList);
        my = view.findViewById(R.id.my);
        name =(TextView)view.findViewById(com.netease.nim.demo.R.id.name);


        // Two columns scrolling vertically.
        recycler.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // A header entry is built without an ExploreV6, which is why only tiles reach convert and
        // the click listener ignores these rows.
        date.add(new MySection(true,""));
        date.add(new MySection(false,  new ExploreV6("聊天招募",R.drawable.ic_zm,9)));
        date.add(new MySection(false,  new ExploreV6("语音匹配",R.drawable.ic_yypp,10)));
        date.add(new MySection(false,  new ExploreV6("好友推荐",R.drawable.ic_hy,1)));
        date.add(new MySection(false,  new ExploreV6("真心问答",R.drawable.ic_zxwd,11)));
        date.add(new MySection(true,""));
        date.add(new MySection(false,  new ExploreV6("无影豆",R.drawable.ic_wyd,6)));
        date.add(new MySection(false,  new ExploreV6("隐私锁屏",R.drawable.ic_ys,5)));
        date.add(new MySection(false,  new ExploreV6("平行空间",R.drawable.ic_px,4)));
        date.add(new MySection(false,  new ExploreV6("更换图标",R.drawable.ic_tpq,13)));


        date.add(new MySection(true,""));

        // The invitation tile (type 12) is drawn differently by convert, which shows the user's
        // code text in place of its icon.
        date.add(new MySection(false,  new ExploreV6("邀请码",R.drawable.ic_jc,12)));

        date.add(new MySection(false,  new ExploreV6("使用教程",R.drawable.ic_jc,7)));
        // the public danmaku screen (type 0) has no other entry
        date.add(new MySection(false,  new ExploreV6("公屏",R.drawable.ic_danmu,0)));

        // The nickname row opens the user's own detail screen.
        my.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MyDetailActivity.class));
            }
        });
    }

    /**
     * Runs when a pager shows or hides this fragment, and expects initViews to have run because
     * name and recycler are set there. Each time it becomes visible, the nickname is refreshed
     * from the cached account info. The first time, it also attaches the adapter, decoration and
     * click listener, and the early return keeps later calls from stacking another decoration or
     * listener.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()){
            AccountUserInfo accountUserInfo=Hawk.get(Keys.USER_CENTER_INFO.toString());
            name.setText(accountUserInfo.getNick());
            if(adapter!=null){
                return;
            }
            // The item layout is used for tiles and the head layout for header rows, and both are
            // bound from the same date list.
            adapter=new ExploreAdapter(R.layout.explore_fragment_item,R.layout.explore_fragment_item_head,date);
            recycler.setAdapter(adapter);
            SpacesItemDecoration decoration=new SpacesItemDecoration(getActivity(),0,0,0);
            recycler.addItemDecoration(decoration);
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                    // The adapter was built on date, so the adapter position is also the index
                    // into date, headers included.
                    Object object = date.get(position).getObject();
                    if (!(object instanceof ExploreV6)) {
                        return;
                    }
                    // Each type number maps to one screen; for example, tapping the tile built
                    // with type 6 opens CoinsMainActivity.
                    ExploreV6 exploreModel= (ExploreV6) object;
                    // Types 2, 3 and 8 are handled here, but no tile in initViews uses them, so
                    // they are reached only if tiles are added.
                    if(exploreModel.getType()==0){

                        startActivity(new Intent(getActivity(), PublicScreenActivity.class));
                    }else if(exploreModel.getType()==1){

                        startActivity(new Intent(getActivity(), MatchingActivity.class));
                    }

                    else if(exploreModel.getType()==2){

                        startActivity(new Intent(getActivity(), PhotoWallActivity.class));
                    }else if(exploreModel.getType()==3){
                        // type 3 has no action
                    }else if(exploreModel.getType()==4){
                        startActivity(new Intent(getActivity(), ParallelSpaceActivity.class));
                    }
                    else if(exploreModel.getType()==5){
                        startActivity(new Intent(getActivity(), LockScreenSettingActivity.class));
                    }
                    else if(exploreModel.getType()==6){
                        startActivity(new Intent(getActivity(), CoinsMainActivity.class));
                    }
                    else if(exploreModel.getType()==7){
                        // Type 7 opens the tutorial as a web page in H5Activity in place of a
                        // native screen.
                        com.solveno.im.ui.login.H5Activity.Companion.startFrom(getActivity(),"http://api.example/tutorial.html");
                    }
                    else if(exploreModel.getType()==8){
                        startActivity(new Intent(getActivity(), FeedBackActivity.class));
                    }  else if(exploreModel.getType()==9){
                        startActivity(new Intent(getActivity(), RewardActivity.class));
                    }
                    else if(exploreModel.getType()==10){
                        // The voice matching screen is refused while AVChatActivity.needFinish is
                        // false, with a toast saying a call is in progress.
                        if (!AVChatActivity.needFinish) {
                            ToastUtils.showLongTast("正在通话中，暂时无法使用该功能");
                            return;
                        }
                        startActivity(new Intent(getActivity(), SpeechMatchingActivity.class));
                    }
                    else if(exploreModel.getType()==11){
                        startActivity(new Intent(getActivity(), QAActivity.class));
                    }
                    else if(exploreModel.getType()==12){
                        startActivity(new Intent(getActivity(), InviteFriendActivity.class));
                    }
                    else if(exploreModel.getType()==13){
                        startActivity(new Intent(getActivity(), ChangeLogoActivity.class));
                    }

                }
            });
        }

    }

    /**
     * Refreshes the nickname on return from another screen, such as MyDetailActivity, and the
     * visibility check keeps a hidden page from updating.
     */
    @Override
    public void onResume() {
        super.onResume();
        AccountUserInfo accountUserInfo=Hawk.get(Keys.USER_CENTER_INFO.toString());
        if (getUserVisibleHint()) {
            name.setText(accountUserInfo.getNick());
        }
    }

    /**
     * Binds the section list: tiles through convert and header rows through convertHeader.
     */
    public  class  ExploreAdapter extends BaseSectionQuickAdapter<MySection, BaseViewHolder> {



        public ExploreAdapter(int layoutResId, int sectionHeadResId, List<MySection> data) {
            super(sectionHeadResId, data);
            setNormalLayout(layoutResId);
        }

        /**
         * Binds one tile. Every visibility is set in both branches because holders are reused, so
         * a holder last used for the invitation tile would otherwise keep its icon hidden.
         */
        @Override
        protected void convert(@NonNull BaseViewHolder helper, MySection item) {
            ExploreV6 exploreModel= (ExploreV6) item.getObject();
            helper.setBackgroundResource(com.atech.staggedrv.R.id.img,exploreModel.getImg());
            helper.setText(R.id.title,exploreModel.getTitle());
            // Only types 9 and 10 show the hot badge, because setGone(false) makes it visible.
            if(exploreModel.getType()==9||exploreModel.getType()==10){
                helper.setGone(R.id.hot,false);
            }else{
                helper.setGone(R.id.hot,true);
            }
            // For type 12 the icon is hidden and the cached invitation code is shown in the
            // arial.ttf asset font, which is loaded again on each bind.
            if(exploreModel.getType()==12){
                helper.setGone(R.id.code,false);
                helper.setGone(com.atech.staggedrv.R.id.img,true);
                TextView code = helper.getView(R.id.code);
                AccountUserInfo accountUserInfo=Hawk.get(Keys.USER_CENTER_INFO.toString());
                helper.setText(R.id.code,accountUserInfo.getInvitation());
                code.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "arial.ttf"));
            }else{
                helper.setGone(R.id.code,true);
                helper.setGone(com.atech.staggedrv.R.id.img,false);
            }


        }

        /**
         * Header rows get no data, so their layout is shown as is.
         */
        @Override
        protected void convertHeader(@NonNull BaseViewHolder helper, MySection item) {

        }
    }
}
