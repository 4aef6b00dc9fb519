/*
 * Lays out an outgoing multi-image message as a grid of up to nine image views, found once in the
 * constructor and reused on each bind. onBind sizes every view, shows one view per image URL
 * loaded through ImageUtils and hides the rest. It also wires tap and long-press on each view to
 * the adapter's callbacks. Send-status display comes from StatusOutcomingMessageViewHolder through
 * super.onBind.
 */
package com.solveno.im.ui.chat.holders;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.solveno.im.SolvenoApplication;
import com.solveno.im.R;
import com.solveno.im.data.model.Message;
import com.solveno.im.ui.widget.ImageUtils;
import com.solveno.im.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class OutcomingImagesMessageViewHolder extends StatusOutcomingMessageViewHolder {
    /**
     * Computed once at class load from the screen width: a 1080 px wide screen gives 360 px for a
     * lone image.
     */
    static int SINGLE_IMAGE_VIEW_HEIGHT =  SolvenoApplication.getContext().getResources().getDisplayMetrics().widthPixels/3;
    /**
     * Cell size when there are two or more images: on a 1080 px screen where dp2px(130) is 390,
     * (1080 - 390) / 3 = 230 px.
     */
    static int IMAGE_VIEW_HEIGHT = ((SolvenoApplication.getContext().getResources().getDisplayMetrics().widthPixels)- Utils.dp2px(130))/3;
    List<ImageView> imagesViews;

    public OutcomingImagesMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        imagesViews = new ArrayList<>();
        imagesViews.add((ImageView)itemView.findViewById(R.id.image1));
        imagesViews.add((ImageView)itemView.findViewById(R.id.image2));
        imagesViews.add((ImageView)itemView.findViewById(R.id.image3));
        imagesViews.add((ImageView)itemView.findViewById(R.id.image4));
        imagesViews.add((ImageView)itemView.findViewById(R.id.image5));
        imagesViews.add((ImageView)itemView.findViewById(R.id.image6));
        imagesViews.add((ImageView)itemView.findViewById(R.id.image7));
        imagesViews.add((ImageView)itemView.findViewById(R.id.image8));
        imagesViews.add((ImageView)itemView.findViewById(R.id.image9));
    }

    /**
     * Empty body, so the parent's position-based bubble backgrounds are never applied to the image
     * grid.
     */
    @Override
    public void updateMessageType(MessagePositionType type){

    }

    @Override
    public void onBind(Message message, Object position, Object payload) {
        super.onBind(message, position, payload);
        final List<String> images = message.getImages();
        // Only a count of exactly one gets the larger size; an empty list uses the grid size and
        // then hides every view.
        boolean isSingleImage = images.size()==1;
        for(ImageView imageView:imagesViews){
            imageView.getLayoutParams().width = isSingleImage ? SINGLE_IMAGE_VIEW_HEIGHT : IMAGE_VIEW_HEIGHT;
            imageView.getLayoutParams().height = isSingleImage ? SINGLE_IMAGE_VIEW_HEIGHT : IMAGE_VIEW_HEIGHT ;
            imageView.requestLayout();
        }
        for(int i=0; i< imagesViews.size(); i++){
            String urlTmp;
            // Images past the ninth are never shown, and the view's context must be an Activity
            // for the cast to succeed.
            if(i < images.size()) {
                imagesViews.get(i).setVisibility(View.VISIBLE);
                urlTmp = images.get(i);
                ImageUtils.INSTANCE.normal(((Activity)(itemView.getContext())), Uri.parse(images.get(i)), imagesViews.get(i));
            }else {
                imagesViews.get(i).setVisibility(View.GONE);
                urlTmp = "";
            }
            // Per-iteration copies let each listener capture its own slot's index and URL; hidden
            // slots pass an empty URL.
            int iTmp = i;
            imagesViews.get(i).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    messagesListAdapter.notifyImagesClicked(message, view, urlTmp, currentPosition, iTmp);
                }
            });
            imagesViews.get(i).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    messagesListAdapter.notifyLongPressListener(message, v);
                    return true;
                }
            });
        }
    }
}
