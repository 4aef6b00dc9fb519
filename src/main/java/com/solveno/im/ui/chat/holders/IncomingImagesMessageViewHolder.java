/*
 * Shows an incoming message of up to nine images. On each bind it resizes all nine fixed
 * ImageViews, using a larger square for a single image and grid tiles otherwise. It then shows and
 * loads one view per URL in order and hides the rest. Every view gets a click listener that
 * reports the URL and index to the adapter, and a long press that reports the message.
 */
package com.solveno.im.ui.chat.holders;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solveno.im.SolvenoApplication;
import com.solveno.im.R;
import com.solveno.im.data.model.Message;
import com.solveno.im.ui.widget.ImageUtils;
import com.solveno.im.utils.Utils;
import com.stfalcon.chatkit.messages.MessageHolders;

import java.util.ArrayList;
import java.util.List;

public class IncomingImagesMessageViewHolder extends CustomIncomingTextMessageViewHolder {


    /**
     * Tile side is the screen width minus 130 dp, split three ways. For example, a 1080 px screen
     * at density 3 gives (1080 − 390) / 3 = 230 px. Static fields are computed once when the class
     * loads, so later width changes do not reach them.
     */
    static int IMAGE_VIEW_HEIGHT = (SolvenoApplication.getContext().getResources().getDisplayMetrics().widthPixels - Utils.dp2px(40 * 2 + 50)) / 3;
    /**
     * One image gets a third of the full width, for example 1080 / 3 = 360 px, used for both width
     * and height.
     */
    static int SINGLE_IMAGE_VIEW_HEIGHT = (SolvenoApplication.getContext().getResources().getDisplayMetrics().widthPixels) / 3;



    /**
     * Views are held in order image1 to image9, so index i shows images.get(i).
     */
    List<ImageView> imagesViews;

    public IncomingImagesMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        imagesViews = new ArrayList<>();
        imagesViews.add(itemView.findViewById(R.id.image1));
        imagesViews.add(itemView.findViewById(R.id.image2));
        imagesViews.add(itemView.findViewById(R.id.image3));
        imagesViews.add(itemView.findViewById(R.id.image4));
        imagesViews.add(itemView.findViewById(R.id.image5));
        imagesViews.add(itemView.findViewById(R.id.image6));
        imagesViews.add(itemView.findViewById(R.id.image7));
        imagesViews.add(itemView.findViewById(R.id.image8));
        imagesViews.add(itemView.findViewById(R.id.image9));
    }

    @Override
    public void onBind(Message message, Object viewType, Object payload) {
        super.onBind(message, viewType, payload);
        List<String> images = message.getImages();

        // An empty list counts as not single, so all views get tile size and all are hidden below.
        boolean isSingleImage = images.size() == 1;

        // All nine views are resized, hidden ones too, so a reused holder never keeps the size
        // from its previous message.
        for (ImageView imageView : imagesViews) {
            ViewGroup.LayoutParams imageLayoutParams = imageView.getLayoutParams();
            imageLayoutParams.width = isSingleImage ? SINGLE_IMAGE_VIEW_HEIGHT : IMAGE_VIEW_HEIGHT;
            imageLayoutParams.height = isSingleImage ? SINGLE_IMAGE_VIEW_HEIGHT :  IMAGE_VIEW_HEIGHT;
            imageView.requestLayout();
        }


        // The loop runs over the nine views, so a list with more than nine URLs shows only the
        // first nine.
        for (int i = 0; i < imagesViews.size(); i++) {
            // Views past the image count keep an empty URL. They are GONE, so they receive no
            // taps.
            String urlTmp = "";
            // Copied into a final local because the anonymous listener can only capture
            // effectively final values.
            final int iTmp = i;
            if (i < images.size())   {
                imagesViews.get(i).setVisibility(View.VISIBLE);
                urlTmp = images.get(i);
                ImageUtils.INSTANCE.normal((Activity)itemView.getContext(), Uri.parse(images.get(i)), imagesViews.get(i));
            } else {
                imagesViews.get(i).setVisibility(View.GONE);
            }
            final String finalUrlTmp = urlTmp;
            imagesViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // currentPosition is read when the tap happens, not when the row is bound.
                    messagesListAdapter.notifyImagesClicked(message, v, finalUrlTmp, currentPosition, iTmp);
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

    @Override
    public void updateMessageType(MessageHolders.BaseMessageViewHolder.MessagePositionType messagePositionType) {
    }

}
