/*
 * Checks microphone permission through XXPermissions and probes the microphone by briefly opening
 * an AudioRecord. isHasPermission returns true only when RECORD_AUDIO is already granted;
 * otherwise it starts an asynchronous request and returns false, and a later full grant only runs
 * the probe. The static fields hold the probe's audio settings and its last buffer size.
 */
package com.solveno.im.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;

import java.util.List;

public class CheckPermissionUtils {
    public static int audioSource = MediaRecorder.AudioSource.MIC;
    public static int sampleRateInHz = 44100;
    public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    public static int bufferSizeInBytes = 0;


    /**
     * description：判断是否有录音权限
     *
     * @return
     */
    public static Boolean isHasPermission(Context context) {
        // The returned value never reflects the outcome of the request started below, which
        // arrives later through the callbacks.
        Boolean result = false;
        if (XXPermissions.isHasPermission(context, Manifest.permission.RECORD_AUDIO)) {
            result = true;
            start();
        } else {
            // The context is cast to Activity, so a caller without the permission must pass an
            // Activity context.
            XXPermissions.with((Activity) context)
                    .permission(Manifest.permission.RECORD_AUDIO)
                    .request(new OnPermission() {

                        @Override
                        public void hasPermission(List<String> granted, boolean isAll) {
                            if (isAll) {
                                start();
                            }
                        }

                        @Override
                        public void noPermission(List<String> denied, boolean quick) {
                            // quick is true when the denial is permanent, so the user is sent to
                            // the app's permission settings instead.
                            if (quick) {
                                ToastUtils.showLongTast("被永久拒绝授权，请手动授予录音权限");
                                // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                XXPermissions.gotoPermissionSettings(context);
                            } else {
                                ToastUtils.showLongTast("您禁止了录音权限，无法获取设备相关标识");
                            }
                        }

                    });

        }
        return result;
    }

    /**
     * 开始录制音频
     */
    private static void start() {
        // 获取缓冲区数据
        bufferSizeInBytes = 0;
        // Minimum buffer for 44100 Hz stereo 16-bit PCM, kept in the static field and used to size
        // the probe recorder.
        bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz,
                channelConfig, audioFormat);
        // 创建AudioRecord对象
        AudioRecord audioRecord = new AudioRecord(audioSource, sampleRateInHz,
                channelConfig, audioFormat, bufferSizeInBytes);
        try {
            // 开始录音
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            //禁止录音时startRecording会抛出异常
            e.printStackTrace();
        }
        // stop runs only while recording, and release runs even when startRecording threw, so the
        // probe always frees the microphone.
        if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            audioRecord.stop();
        }
        audioRecord.release();
    }
}
