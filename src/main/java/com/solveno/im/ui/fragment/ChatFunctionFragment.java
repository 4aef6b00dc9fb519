package com.solveno.im.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.solveno.im.ui.widget.EmotionInputDetector;

/**
 * "More" panel of the chat input: picking a picture hands its uri to the listener; backing out
 * of the picker reports a cancel.
 */
public class ChatFunctionFragment extends Fragment {
    private static final int PICK_IMAGE = 21;
    private EmotionInputDetector.OnSendImageListener onSendImageListener;

    public void setOnSendImageListener(EmotionInputDetector.OnSendImageListener onSendImageListener) {
        this.onSendImageListener = onSendImageListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView pick = new TextView(inflater.getContext());
        pick.setText("图片");
        pick.setGravity(Gravity.CENTER);
        pick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
            }
        });
        return pick;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE || onSendImageListener == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            onSendImageListener.sendImage(data.getData().toString());
        } else {
            onSendImageListener.cancelChooseImage();
        }
    }
}
