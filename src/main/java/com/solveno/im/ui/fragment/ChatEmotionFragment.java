package com.solveno.im.ui.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.solveno.im.ui.widget.emoji.Emojicon;
import com.solveno.im.ui.widget.emoji.Objects;

import java.util.ArrayList;
import java.util.List;

/**
 * Emoji panel of the chat input: one text cell per entry of Objects.DATA and a delete key
 * (an ImageView) at the end. Every tap goes to the listener, which tells the two apart by view
 * class.
 */
public class ChatEmotionFragment extends Fragment {
    private View.OnClickListener onClickListener;

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final List<Emojicon> emojis = new ArrayList<>();
        for (Emojicon emojicon : Objects.DATA) {
            emojis.add(emojicon);
        }
        GridView grid = new GridView(inflater.getContext());
        grid.setNumColumns(7);
        grid.setGravity(Gravity.CENTER);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return emojis.size() + 1;
            }

            @Override
            public Object getItem(int position) {
                return position < emojis.size() ? emojis.get(position) : null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View cell;
                if (position < emojis.size()) {
                    TextView text = new TextView(parent.getContext());
                    text.setText(emojis.get(position).getEmoji());
                    text.setTextSize(24);
                    text.setGravity(Gravity.CENTER);
                    cell = text;
                } else {
                    ImageView delete = new ImageView(parent.getContext());
                    delete.setImageResource(android.R.drawable.ic_input_delete);
                    cell = delete;
                }
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onClickListener != null) {
                            onClickListener.onClick(v);
                        }
                    }
                });
                return cell;
            }
        });
        return grid;
    }
}
