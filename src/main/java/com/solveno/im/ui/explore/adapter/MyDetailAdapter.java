/*
 * Binds the user's own danmaku entries, showing the creation time, text and a view-count badge
 * tinted by a heat level from 0 to 3. Each row's delete button opens a confirmation dialog. On
 * confirm, DialogUtils.delete is called with the entry id, and a result of 1 removes the row and
 * tells the hosting MyDetailActivity to refresh through change(). The adapter must be attached in
 * a MyDetailActivity, because the callback casts its context to that class.
 */
package com.solveno.im.ui.explore.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.solveno.im.BaseResponseModel;
import com.solveno.im.R;
import com.solveno.im.clickitemModel;
import com.solveno.im.data.APIKt;
import com.solveno.im.data.HTTPCallback;
import com.solveno.im.data.NetworkKt;
import com.solveno.im.rainList;
import com.solveno.im.ui.friends.MyDetailActivity;
import com.solveno.im.ui.widget.DialogUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import retrofit2.Response;

public class MyDetailAdapter extends BaseQuickAdapter<rainList, BaseViewHolder> implements LoadMoreModule {


    public MyDetailAdapter() {
        super(R.layout.my_detail_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, rainList s) {
        helper.setText(R.id.createTime, s.getCreateTime());
        helper.setText(R.id.sendContent, s.getSendContent());
        TextView count = helper.getView(R.id.count);
        ImageView fier = helper.getView(R.id.fire);
        ImageButton delete = helper.getView(R.id.delete);
        LinearLayout hot_ll = helper.getView(R.id.hot_ll);
        // The badge shows only for a positive count, so a count of 0 hides the whole hot_ll block.
        if (s.getViewCount() > 0) {
            helper.setText(R.id.count, s.getViewCount() + "热度");
            hot_ll.setVisibility(View.VISIBLE);
        } else {
            hot_ll.setVisibility(View.GONE);
        }

        // The heat level picks a matching fire icon and text colour. A level outside 0 to 3
        // changes neither, so a recycled row keeps the icon and colour it last showed. Level 0
        // does not set visibility, and nothing here hides the icon.
        if (s.isHot() == 0) {//灰色
            fier.setBackgroundResource(R.drawable.ic_gray_fire);
            count.setTextColor(Color.parseColor("#BBBBBB"));
        } else if (s.isHot() == 1) {//黄色
            fier.setVisibility(View.VISIBLE);
            fier.setBackgroundResource(R.drawable.ic_yellow_fire);
            count.setTextColor(Color.parseColor("#FED82B"));
        } else if (s.isHot() == 2) {//橙色
            fier.setVisibility(View.VISIBLE);
            fier.setBackgroundResource(R.drawable.ic_orange_fire);
            count.setTextColor(Color.parseColor("#F8A43F"));
        } else if (s.isHot() == 3) {//红色
            fier.setVisibility(View.VISIBLE);
            fier.setBackgroundResource(R.drawable.ic_red_fire);
            count.setTextColor(Color.parseColor("#F74C66"));
        }

        // The listener is replaced on every bind, so its closure always holds the entry currently
        // bound to this row, not an earlier one.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(getContext())
                        .setMessage("确定删除此条弹幕？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The Integer passed back is the delete result, and only 1 counts
                                // as success. It is unboxed in the comparison, so a null value
                                // would throw.
                                DialogUtils.INSTANCE.delete(s.getId(), new Function1<Integer, Unit>() {
                                    @Override
                                    public Unit invoke(Integer integer) {
                                        // Only on success is the row removed and the activity told
                                        // to refresh; any other result leaves the list as it was.
                                        if (integer == 1) {
                                            // The position of this item is looked up when the
                                            // callback runs, so rows that shifted or views that
                                            // were rebound meanwhile are taken into account.
                                            int position = getData().indexOf(s);
                                            if (position != -1) {
                                                remove(position);
                                            }
                                            ((MyDetailActivity) getContext()).change();
                                        }
                                        // Dismissed in every result, so a failed delete also
                                        // closes the confirmation dialog.
                                        dialog.dismiss();
                                        return null;
                                    }
                                });
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                        .show();
            }
        });
    }

    private void delete(int id, int position) {
        APIKt.userService()
                .delitem(new clickitemModel(id))
                .compose(NetworkKt.computeCompose())
                .subscribe(new HTTPCallback<BaseResponseModel>(
                        new Function1<Response<BaseResponseModel>, Unit>() {
                            @Override
                            public Unit invoke(Response<BaseResponseModel> baseRequestModelResponse) {
                                return null;
                            }
                        },
                        new Function1<Throwable, Unit>() {
                            @Override
                            public Unit invoke(Throwable throwable) {
                                return null;
                            }
                        }));
    }
}
