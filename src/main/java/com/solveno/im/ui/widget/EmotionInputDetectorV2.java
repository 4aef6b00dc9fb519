package com.solveno.im.ui.widget;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.haozhang.lib.AnimatedRecordingView;

/**
 * The input panel of the "release dynamic" screen: EmotionInputDetector with no chat behind it
 * (bound with bindToEditText(EditText): no draft, no stranger checks, no red envelope), the album
 * limited to one media kind through setSelectType. Its bind methods return this type for chaining.
 */
public class EmotionInputDetectorV2 extends EmotionInputDetector {

    public static EmotionInputDetectorV2 with(Activity activity) {
        return setUp(new EmotionInputDetectorV2(), activity);
    }

    @Override
    public EmotionInputDetectorV2 bindToSendImagesListener(OnSendImagesListener listener) {
        super.bindToSendImagesListener(listener);
        return this;
    }

    @Override
    public EmotionInputDetectorV2 bindToContent(View view) {
        super.bindToContent(view);
        return this;
    }

    @Override
    public EmotionInputDetectorV2 bindToSendTextListener(OnSendTextListener listener) {
        super.bindToSendTextListener(listener);
        return this;
    }

    @Override
    public EmotionInputDetectorV2 bindToSendVoiceListener(OnSendVoiceListener listener) {
        super.bindToSendVoiceListener(listener);
        return this;
    }

    @Override
    public EmotionInputDetectorV2 bindToSendAtTextListener(OnSendAtTextListener listener) {
        super.bindToSendAtTextListener(listener);
        return this;
    }

    @Override
    public EmotionInputDetectorV2 bindToEditText(EditText editText) {
        super.bindToEditText(editText);
        return this;
    }

    @Override
    public EmotionInputDetectorV2 bindToEmotionButton(View emotionButton) {
        super.bindToEmotionButton(emotionButton);
        return this;
    }

    @Override
    public EmotionInputDetectorV2 bindToCaptureAndPicAndBackButton(View captureButton, View picButton, View backButton) {
        super.bindToCaptureAndPicAndBackButton(captureButton, picButton, backButton);
        return this;
    }

    @Override
    public EmotionInputDetectorV2 bindToSelectPicLayout(View loadingView, View picLayout, RecyclerView recyclerView, View picSelectLayout,
                                                        RecyclerView recyclerViewPickSelect, View button, int maxPic) {
        super.bindToSelectPicLayout(loadingView, picLayout, recyclerView, picSelectLayout, recyclerViewPickSelect, button, maxPic);
        return this;
    }

    @Override
    public EmotionInputDetectorV2 bindToSendButton(ImageView button) {
        super.bindToSendButton(button);
        return this;
    }

    @Override
    public EmotionInputDetectorV2 bindToVoiceButton(ImageView button, View microLayout, AnimatedRecordingView recordingView,
                                                    ImageView microCancelLayout, ProgressBar microLengthView) {
        super.bindToVoiceButton(button, microLayout, recordingView, microCancelLayout, microLengthView);
        return this;
    }

    @Override
    public EmotionInputDetectorV2 setEmotionView(View emotionView) {
        super.setEmotionView(emotionView);
        return this;
    }

    @Override
    public EmotionInputDetectorV2 setViewPager(ViewPager viewPager) {
        super.setViewPager(viewPager);
        return this;
    }

    @Override
    public EmotionInputDetectorV2 build() {
        super.build();
        return this;
    }
}
