// Stand-in for lcw ImagePicker (modified, not served): grid cells (built in code) for a list of media files:
// the picture, a video's length, and a mark with the pick order on picked ones.
package com.lcw.library.imagepicker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lcw.library.imagepicker.ImagePicker;
import com.lcw.library.imagepicker.data.MediaFile;
import com.lcw.library.imagepicker.manager.SelectionManager;
import com.lcw.library.imagepicker.view.SquareImageView;

import java.util.ArrayList;
import java.util.Locale;

public class ImagePickerAdapter extends RecyclerView.Adapter<ImagePickerAdapter.MediaHolder> {

    public interface OnItemClickListener {
        void onMediaClick(View view, int position);

        void onMediaCheck(View view, int position);
    }

    private final Context context;
    private final ArrayList<MediaFile> mediaFiles;
    private OnItemClickListener listener;

    public ImagePickerAdapter(Context context, ArrayList<MediaFile> mediaFiles) {
        this.context = context;
        this.mediaFiles = mediaFiles;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public MediaFile getMediaFile(int position) {
        return position >= 0 && position < mediaFiles.size() ? mediaFiles.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return mediaFiles.size();
    }

    @NonNull
    @Override
    public MediaHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        float density = context.getResources().getDisplayMetrics().density;
        FrameLayout cell = new FrameLayout(context);
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int gap = (int) density;
        cell.setPadding(gap, gap, gap, gap);
        SquareImageView image = new SquareImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView check = new TextView(context);
        check.setGravity(Gravity.CENTER);
        check.setTextColor(Color.WHITE);
        int size = (int) (22 * density);
        FrameLayout.LayoutParams checkParams = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END);
        checkParams.setMargins(gap * 4, gap * 4, gap * 4, gap * 4);
        cell.addView(check, checkParams);
        TextView duration = new TextView(context);
        duration.setTextColor(Color.WHITE);
        duration.setShadowLayer(2, 0, 0, Color.BLACK);
        FrameLayout.LayoutParams durationParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        durationParams.setMargins(gap * 4, gap * 4, gap * 4, gap * 4);
        cell.addView(duration, durationParams);
        return new MediaHolder(cell, image, check, duration);
    }

    @Override
    public void onBindViewHolder(@NonNull final MediaHolder holder, int position) {
        MediaFile file = mediaFiles.get(position);
        if (ImagePicker.getInstance().getImageLoader() != null) {
            ImagePicker.getInstance().getImageLoader().loadImage(holder.image, file.getPath());
        }
        int order = SelectionManager.getInstance().getAllMediaSelectPaths().indexOf(file);
        holder.check.setText(order >= 0 ? String.valueOf(order + 1) : "");
        holder.check.setBackgroundColor(order >= 0 ? Color.parseColor("#388dd3") : Color.argb(80, 0, 0, 0));
        boolean video = file.getMime() != null && file.getMime().contains("video");
        long seconds = file.getDuration() / 1000;
        holder.duration.setText(video ? String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60) : "");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMediaClick(v, holder.getAdapterPosition());
                }
            }
        });
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMediaCheck(v, holder.getAdapterPosition());
                }
            }
        });
    }

    public static class MediaHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView check;
        final TextView duration;

        MediaHolder(View itemView, ImageView image, TextView check, TextView duration) {
            super(itemView);
            this.image = image;
            this.check = check;
            this.duration = duration;
        }
    }
}
