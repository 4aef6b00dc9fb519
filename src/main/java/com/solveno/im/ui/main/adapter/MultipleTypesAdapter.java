/*
 * Binds DataBean entries to pages of the banner library, all inflated from one layout. Each page
 * shows its title, and tapping the row container logs an analytics event and opens a screen. The
 * target is chosen by the page position, not by the data, so the order of the data list decides
 * where each title leads.
 */
package com.solveno.im.ui.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solveno.im.R;
import com.solveno.im.ui.lockscreen.LockScreenSettingActivity;
import com.solveno.im.ui.login.H5Activity;
import com.solveno.im.ui.user.ChangeLogoActivity;
import com.solveno.im.ui.user.ParallelSpaceActivity;
import com.solveno.im.utils.GsMangerUtils;
import com.youth.banner.adapter.BannerAdapter;
import com.youth.banner.util.BannerUtils;

import java.util.List;

public class MultipleTypesAdapter extends BannerAdapter<DataBean, MultipleTypesAdapter.ImageHolder> {



    private Context context ;

    public MultipleTypesAdapter(Context context, List<DataBean> datas) {
        //设置数据，也可以调用banner提供的方法,或者自己在adapter中实现
        super(datas);
        this.context = context ;

    }

    //创建ViewHolder，可以用viewType这个字段来区分不同的ViewHolder
    @Override
    public ImageHolder onCreateHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every page uses the same layout and holder.
        ImageHolder holder = new ImageHolder(BannerUtils.getView(parent, R.layout.banner_image));
        return holder;
    }

    @Override
    public void onBindView(ImageHolder holder, DataBean data, int position, int size) {
            holder.text.setText(data.title);
        // A new listener is set on every bind, replacing the one left on a recycled holder, so the
        // captured position always matches the current page.
        holder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (position==0){
                    GsMangerUtils.onEvent(GsMangerUtils.BTN_DANMU_PARALLEL);
                    context.startActivity(new Intent(context, ParallelSpaceActivity.class));
                }else if (position == 1){
                    GsMangerUtils.onEvent(GsMangerUtils.BTN_DANMU_LOCK);
                    context.startActivity(new Intent(context, ChangeLogoActivity.class));
                }else if (position == 2){
                    GsMangerUtils.onEvent(GsMangerUtils.BTN_DANMU_CHANGELOCK);
                    context.startActivity(new Intent(context, LockScreenSettingActivity.class));
                }else {
                    GsMangerUtils.onEvent(GsMangerUtils.BTN_DANMU_INTRODUCE);
                    H5Activity.Companion.startFrom(context, "http://h5.example/tutorial.html");
                }

            }
        });
    }

    class ImageHolder extends RecyclerView.ViewHolder {
        public TextView text;
        public TextView bt;
        public ImageView img;
        public LinearLayout ll;
        /**
         * If the layout lacks one of these ids the field stays null, and binding throws when text
         * or ll is null.
         */
        public ImageHolder(View view) {
            super(view);
            this.text = (TextView) view.findViewById(R.id.text);
            this.bt = (TextView) view.findViewById(R.id.bt);
            this.img = (ImageView) view.findViewById(R.id.img);
            this.ll = (LinearLayout) view.findViewById(R.id.ll);
        }
    }

}
