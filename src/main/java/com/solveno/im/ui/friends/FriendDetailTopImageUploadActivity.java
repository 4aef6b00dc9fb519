/*
 * Lets the user arrange up to nine profile photos in a three-column grid: add, replace, delete and
 * drag to reorder them, then save. The list date mirrors the adapter: real photo URLs first,
 * followed by empty strings that act as add-slots. PhotoSize counts the photos and emptySize
 * counts the placeholders, and every edit updates both counters. Tapping an empty slot opens the
 * album picker (request 101); tapping a photo offers edit, which replaces it (request 102), or
 * delete. Picked files go through FileUploader, and the returned URLs are written into the slots.
 * Saving sends the non-empty entries to the server, stores the first one as the head image in
 * Hawk, posts RefreshTopImage and closes the screen.
 */
package com.solveno.im.ui.friends;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.chad.library.adapter.base.module.DraggableModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.solveno.im.AccountUserInfo;
import com.solveno.im.BaseResponseModel;
import com.solveno.im.R;
import com.solveno.im.data.APIKt;
import com.solveno.im.data.FileUploader;
import com.solveno.im.data.HTTPCallback;
import com.solveno.im.data.Keys;
import com.solveno.im.data.NetworkKt;
import com.solveno.im.data.RefreshTopImage;
import com.solveno.im.data.UploadType;
import com.solveno.im.saveMyPhotosModel;
import com.solveno.im.ui.BaseActivity;
import com.solveno.im.ui.widget.DialogUtils;
import com.solveno.im.ui.widget.GlideEngine;
import com.solveno.im.utils.ToastUtils;
import com.solveno.im.utils.Utils;
import com.netease.nim.uikit.common.media.imagepicker.loader.GlideImageLoader;
import com.orhanobut.hawk.Hawk;
import com.release.alert.Alert;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

import retrofit2.Response;

public class FriendDetailTopImageUploadActivity extends BaseActivity {

    private RecyclerView recycler;
    private Adapter adapter;
    /**
     * Backing list handed to the adapter; entries must stay in the same order as the adapter's
     * data.
     */
    private ArrayList<String> date;
    /**
     * Number of real photos at the front of date; a batch of new uploads is written starting at
     * this index.
     */
    private int PhotoSize = 0;
    /**
     * Number of empty placeholders after the photos; it starts at 9 - PhotoSize.
     */
    private int emptySize = 0;
    /**
     * Slot tapped before the picker opens; it is read back in onActivityResult because the picker
     * result carries no position.
     */
    private int clickPosition = 0;
    /**
     * Scale animator from the current drag, kept so that drag end can cancel it.
     */
    private ValueAnimator dragAnimator;
    private TextView save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_detail_image_upload);
        initViews();
    }

    /**
     * Passes the current list under "date", the key that initViews reads.
     */
    public static void startFrom(Activity activity, ArrayList<String> list) {
        Intent intent = new Intent(activity, FriendDetailTopImageUploadActivity.class);
        intent.putStringArrayListExtra("date", list);
        activity.startActivity(intent);
    }

    private void initViews() {
        date = getIntent().getStringArrayListExtra("date");
        // A leading "d" marker is dropped so it is not counted as a photo; for example, ["d"]
        // becomes empty, giving PhotoSize 0 and emptySize 9.
        if (date.get(0).equals("d")) {
            date.remove(0);
        }
        PhotoSize = date.size();
        emptySize = 9 - date.size();
        OnItemDragListener listener = new OnItemDragListener() {
            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {

                BaseViewHolder holder = ((BaseViewHolder) viewHolder);
                // 拖动开始时，item缩小
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {


                    // Animating from 0.8 to 0.8 holds the dragged cell at 80% scale while it
                    // moves.
                    final ValueAnimator va = ValueAnimator.ofFloat(0.8f, 0.8f);
                    dragAnimator = va;
                    va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            animation.setDuration(600);
                            animation.setRepeatCount(0);
                            holder.itemView.setScaleX((Float) animation.getAnimatedValue());
                            holder.itemView.setScaleY((Float) animation.getAnimatedValue());
                        }
                    });
                    va.start();
                }
            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {

            }

            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
                // 拖动结束时，item恢复原大小
                BaseViewHolder holder = ((BaseViewHolder) viewHolder);
                if (dragAnimator != null) {
                    dragAnimator.cancel();
                    dragAnimator = null;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {


                    // Animates from 1.0 to 1.0, which restores the cell to full size.
                    final ValueAnimator va = ValueAnimator.ofFloat(1.0f, 1.0f);
                    va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            animation.setDuration(600);
                            animation.setRepeatCount(0);
                            holder.itemView.setScaleX((Float) animation.getAnimatedValue());
                            holder.itemView.setScaleY((Float) animation.getAnimatedValue());
                        }
                    });
                    va.start();
                }

                // Rebuilds date in the adapter's new order, strips the placeholders, then re-pads
                // them at the end, so photos dragged past empty cells return to the front; for
                // example, [a, "", b, ...] becomes [a, b, "", ...].
                date.clear();
                date.addAll(adapter.getData());
                // Iterates backwards so each removal does not shift indices that are still to be
                // checked.
                for (int i = date.size() - 1; i > -1; i--) {
                    if (TextUtils.isEmpty(date.get(i))) {
                        date.remove(i);
                    }
                }

                if (date.size() < 9) {
                    for (int i = 0; i < emptySize; i++) {
                        date.add("");
                    }
                }
                adapter.setList(date);
            }
        };

        // Initial padding: with 3 photos, emptySize is 6 and six empty strings fill the grid to
        // nine cells.
        if (date.size() < 9) {
            for (int i = 0; i < emptySize; i++) {
                date.add("");
            }
        }
        recycler = findViewById(R.id.recycler);
        save = findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveMyPhotos();
            }
        });
        recycler.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new Adapter();
        adapter.setList(date);
        adapter.getDraggableModule().setDragEnabled(true);
        adapter.getDraggableModule().setOnItemDragListener(listener);
        adapter.getDraggableModule().getItemTouchHelperCallback().setSwipeMoveFlags(ItemTouchHelper.START | ItemTouchHelper.END);
        recycler.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // The picker allows up to 9 - PhotoSize images, which is exactly the number of
                // remaining placeholders.
                if (TextUtils.isEmpty(date.get(position))) {
                    clickPosition = position;
                    EasyPhotos.createAlbum(FriendDetailTopImageUploadActivity.this, true, GlideEngine.getInstance())
                            .setFileProviderAuthority("com.huantansheng.easyphotos.demo.fileprovider")
                            .setCount(9 - PhotoSize)
                            .setPuzzleMenu(false)
                            .setCleanMenu(false)
                            .start(101);
                } else {
                    new Alert(FriendDetailTopImageUploadActivity.this).builder(Alert.Type.BOTTOM)
                            .addItem("编辑")
                            .addItem("删除")
                            .setOnItemClickListener(new Alert.OnAlertItemClickListener() {
                                @Override
                                public void onItemClick(View itemView, int position1) {
                                    // Menu index 1 is delete and index 0 is edit; deletion removes
                                    // the slot from both date and the adapter and appends a fresh
                                    // placeholder, so the grid keeps the same cell count.
                                    if (position1 == 1) {
                                        date.remove(position);
                                        FriendDetailTopImageUploadActivity.this.adapter.remove(position);
                                        FriendDetailTopImageUploadActivity.this.adapter.addData("");
                                        date.add("");
                                        emptySize++;
                                        PhotoSize--;
                                    } else {
                                        // Edit picks exactly one image, which replaces the photo
                                        // in this slot.
                                        clickPosition = position;
                                        EasyPhotos.createAlbum(FriendDetailTopImageUploadActivity.this, true, GlideEngine.getInstance())
                                                .setFileProviderAuthority("com.huantansheng.easyphotos.demo.fileprovider")
                                                .setCount(1)
                                                .setPuzzleMenu(false)
                                                .setCleanMenu(false)
                                                .start(102);
                                    }
                                }
                            }).show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ResultCode0k-1  CANCELED0
        if (RESULT_OK == resultCode) {
            // Request 101 is a batch add, so index -1 tells upload to append after the existing
            // photos.
            if (requestCode == 101) {
                ArrayList<Photo> resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
                ArrayList<String> list = new ArrayList<>();
                for (int i = 0; i < resultPhotos.size(); i++) {
                    Photo photo = resultPhotos.get(i);
                    list.add(photo.path);
                }

                upload(list, -1);
            } else if (requestCode == 102) {
                ArrayList<Photo> resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
                ArrayList<String> list = new ArrayList<>();
                Photo photo = resultPhotos.get(0);
                list.add(photo.path);
                upload(list, clickPosition);
            }
        }
    }

    /**
     * Shows a non-cancellable loading dialog and uploads the local paths; the callback receives a
     * map from each local path to its remote URL. If any path is missing from the map, the whole
     * batch is reported as failed and date is left unchanged.
     */
    private void upload(List<String> url, int index) {
        DialogUtils.INSTANCE.showLoading(FriendDetailTopImageUploadActivity.this, false);
        FileUploader.INSTANCE.uploadList(UploadType.UPLOAD_PIC, url, new Function1<Map<String, String>, Unit>() {
            @Override
            public Unit invoke(Map<String, String> stringStringMap) {
                DialogUtils.INSTANCE.hideLoading();
                ArrayList<String> newList = new ArrayList<>();
                boolean flag = false;
                for (int i = 0; i < url.size(); i++) {
                    // Looking results up by path keeps newList in the same order as the picked
                    // files.
                    if (stringStringMap.containsKey(url.get(i))) {
                        newList.add(stringStringMap.get(url.get(i)));
                    } else {
                        flag = true;
                    }
                }
                if (flag) {
                    ToastUtils.showLongTast("上传失败");
                } else {
                    if (index == -1) {
                        // Each URL overwrites the placeholder at PhotoSize + i; for example, with
                        // PhotoSize 2, two uploads fill slots 2 and 3, after which PhotoSize
                        // becomes 4 and emptySize becomes 5.
                        for (int i = 0; i < newList.size(); i++) {
                            date.remove(PhotoSize + i);
                            date.add(PhotoSize + i, newList.get(i));
                            adapter.setList(date);
                        }
                        emptySize -= newList.size();
                        PhotoSize += newList.size();
                    } else {
                        // Replacement updates both date and the adapter entry at the same slot so
                        // the two stay in step.
                        date.set(index , newList.get(0));
                        adapter.setData(index, newList.get(0));
                    }
                }
                return null;
            }
        });
    }

    private void saveMyPhotos() {
        // Saving is refused while no real photo is present.
        if (PhotoSize == 0) {
            ToastUtils.showTast("图片必须大于1张");
            return;
        }
        // Works on a copy stripped of placeholders, so the server receives only real URLs in grid
        // order.
        ArrayList<String> photos = new ArrayList<>(date);
        for (int i = photos.size() - 1; i >= 0; i--) {
            if (TextUtils.isEmpty(photos.get(i))) {
                photos.remove(i);
            }
        }
        APIKt.userService().saveMyPhotos(new saveMyPhotosModel(photos)).compose(NetworkKt.mainCompose()).subscribe(new HTTPCallback<BaseResponseModel>(new Function1<Response<BaseResponseModel>, Unit>() {
            @Override
            public Unit invoke(Response<BaseResponseModel> baseResponseModelResponse) {
                // On success, the first photo becomes the cached head image under
                // USER_CENTER_INFO, and the event carries the full list to its subscribers.
                AccountUserInfo infoModel = Hawk.get(Keys.USER_CENTER_INFO.toString());
                infoModel.setHeadImg(photos.get(0));
                Hawk.put(Keys.USER_CENTER_INFO.toString(), infoModel);
                EventBus.getDefault().post(new RefreshTopImage(photos));
                finish();
                return null;
            }
        }, new Function1<Throwable, Unit>() {
            @Override
            public Unit invoke(Throwable throwable) {
                // On failure, the error message is shown as a toast and the screen stays open.
                ToastUtils.showTast(throwable.getMessage());
                return null;
            }
        }));
    }


    /**
     * Binds each grid cell; implementing DraggableModule is what makes getDraggableModule provide
     * the drag support used in initViews.
     */
    public class Adapter extends BaseQuickAdapter<String, BaseViewHolder> implements DraggableModule {

        public Adapter() {
            super(R.layout.item_topimage_upload);
        }

        @Override
        protected void convert(@NotNull BaseViewHolder holder, String s) {
            ImageView iv = holder.getView(com.atech.staggedrv.R.id.img);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv.getLayoutParams();
            // The cell width is the screen width minus 10dp and three 4dp gaps, divided by 3, and
            // the height is 4/3 of the width; for example, if dp2px(10) is 30 and dp2px(4) is 12
            // on a 1080px screen, the cell is (1080-30-36)/3 = 338 wide and 450 high.
            int width = (((Activity) getContext()).getWindowManager().getDefaultDisplay().getWidth() - Utils.dp2px(10) - Utils.dp2px(4) * 3) / 3;
            layoutParams.width = width;
            layoutParams.height = width * 4 / 3;
            iv.setLayoutParams(layoutParams);
            if (!TextUtils.isEmpty(s)) {
                iv.setBackgroundResource(0);
                GlideImageLoader.loadImgRound(s, iv, 8);
                // The label appears only on the first cell that holds a photo, which is the photo
                // saveMyPhotos stores as the head image.
                if (holder.getLayoutPosition() == 0) {
                    holder.setVisible(R.id.text, true);
                } else {
                    holder.setVisible(R.id.text, false);
                }
            } else {
                // Empty strings render as add-image tiles without the label.
                GlideImageLoader.loadImgRound(R.drawable.top_add_image, iv, 8);
                holder.setVisible(R.id.text, false);
            }
        }
    }
}
