/*
 * Shows one photo from a list in a header image and, on tap, opens a full-screen pager over the
 * whole list at that same photo. The list and the starting index come in through fragment
 * arguments set by newInstance. A "d" entry stands for the bundled default head image, both in the
 * header and inside the viewer. The viewer is wired with callbacks that download an item, render
 * it with Glide and hand it to UserManager for collection. It is started on the hosting activity,
 * which must be an AppCompatActivity for the cast to succeed.
 */
package com.solveno.im.ui.friends;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.solveno.im.R;
import com.solveno.im.data.pipeline.UserManager;
import com.solveno.im.ui.widget.ArcImageView;
import com.solveno.im.utils.DownVideo;
import com.netease.nim.uikit.common.media.imagepicker.loader.GlideImageLoader;
import com.wanglu.photoviewerlibrary.MediaContent;
import com.wanglu.photoviewerlibrary.PhotoViewer;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class FriendDetailTopFragment extends Fragment {

    private ArcImageView iv_scale;


    /**
     * Packs the list and index into arguments so they survive fragment re-creation; initViews
     * reads them back under the same "url" and "index" keys.
     */
    public static FriendDetailTopFragment newInstance(ArrayList<String> url, int index) {
        Bundle args = new Bundle();
        args.putStringArrayList("url", url);
        args.putInt("index", index);

        FriendDetailTopFragment fragment = new FriendDetailTopFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friend_detail_top, container, false);
        initViews(view);
        return view;
    }

    /**
     * Assumes the fragment was built by newInstance, so the arguments exist and index is within
     * the bounds of url.
     */
    private void initViews(View view) {
        Bundle bundle = getArguments();
        ArrayList<String> url = bundle.getStringArrayList("url");
        int index = bundle.getInt("index");

        iv_scale = view.findViewById(R.id.iv_scale);
        // A list holding only "d" means there are no real photos, so the default drawable is
        // shown; otherwise, for example, index 2 loads url.get(2).
        if (url.size() == 1 && url.get(0).equals("d")) {
            GlideImageLoader.loadImg(R.drawable.default_head_img, iv_scale);
        } else {
            GlideImageLoader.loadImg(url.get(index), iv_scale);
        }

        iv_scale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One image item is built per URL on each tap, so viewer pages line up one-to-one
                // with list positions.
                List<MediaContent> mData = new ArrayList<>();
                for (int i = 0; i < url.size(); i++) {
                    MediaContent iamgeBean = new MediaContent(MediaContent.TYPE_IMAGE, url.get(i));
                    mData.add(iamgeBean);
                }

                // The first item and this header view serve as the tap origin, while
                // setCurrentPage opens the pager on the same index the header displays.
                PhotoViewer.INSTANCE.setClickSingleImg(mData.get(0), iv_scale)
                        .setData(mData).setFrom(PhotoViewer.FROM_NETWORK)
                        .setCurrentPage(index)
                        .setDownInterface(new PhotoViewer.DownViewInterface() {
                            @Override
                            public void down(@NotNull String path, int type) {
                                if (type == MediaContent.TYPE_IMAGE) { //图片
                                    // The "d" marker has no file behind it, so no download is
                                    // attempted for it.
                                    if (!path.equals("d"))
                                        DownVideo.downLoadImage(getContext(), path);
                                } else {
                                    // Any type other than image is downloaded as a video.
                                    DownVideo.downLoadVideo(getContext(), path);
                                }
                            }
                        }).setShowImageViewInterface(new PhotoViewer.ShowImageViewInterface() {

                    @Override
                    public void show(@NonNull ImageView iv, @NotNull Bitmap url) {
                        Glide.with(iv.getContext()).load(url).into(iv);
                    }

                    @Override
                    public void show(@NonNull ImageView iv, @NotNull String url) {
                        // Same marker rule as the header: "d" renders the bundled default head
                        // drawable.
                        if (url.equals("d")) {
                            Glide.with(iv.getContext()).load(R.drawable.default_head_img).into(iv);
                        } else {
                            Glide.with(iv.getContext()).load(url).into(iv);
                        }
                    }
                }).setCollectionViewInterface(new PhotoViewer.CollectionViewInterface() {
                    @Override
                    public void collection(@NonNull MediaContent item) {
                        // Collecting an item passes it to UserManager storage.
                        UserManager.INSTANCE.addStoreContent(item);
                    }

                }).start((AppCompatActivity) getActivity());
            }
        });
    }
}
