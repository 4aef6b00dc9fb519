/*
 * Records microphone audio to AMR files in one folder and reports loudness, stop and errors to a
 * single listener. startRecord checks permission, configures a MediaRecorder and starts a polling
 * loop that updateMicStatus keeps alive every 100 ms through the Handler while the recorder is
 * non-null. stopRecord and cancelRecord end a session by releasing the recorder and setting it to
 * null, which ends the loop, and by clearing filePath. stopRecord passes duration and path to the
 * listener, while cancelRecord deletes the file. The listener must be set before starting or
 * stopping, because the error and stop paths call it without a null check.
 */
package com.solveno.im.utils;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class AudioRecorderUtils {

    public static final int MAX_LENGTH = 1000 * 60 * 10;// 最大录音时长1000*60*10;

    private MediaRecorder mMediaRecorder;
    private String FolderPath;// 文件夹路径

    /**
     * Set by each start; cleared after stop or cancel so a later cancel cannot delete a finished
     * recording.
     */
    private String filePath = "";// 文件路径
    private long startTime;
    private long endTime;
    private final String TAG = "fan";
    /**
     * 录音状态回调监听
     */
    private OnAudioStatusUpdateListener audioStatusUpdateListener;

    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs
     * this object, and the polling runnable runs there.
     */
    private final Handler mHandler = new Handler();
    private Runnable mUpdateMicStatusTimer = new Runnable() {
        public void run() {
            updateMicStatus();
        }
    };

    public AudioRecorderUtils() {
        this(Environment.getExternalStorageDirectory() + "/cadyd/record/");
    }

    /**
     * 指定文件夹
     *
     * @param fold
     */
    public AudioRecorderUtils(String fold) {
        File file = new File(fold);
        if (!file.exists()) {
            // 创建文件夹
            file.mkdirs();
        }
        this.FolderPath = fold;
    }

    /**
     * 开始录音，使用amr格式
     */
    public void startRecord(Context context) {
        if (CheckPermissionUtils.isHasPermission(context)) {
            //判断是否有录音权限
            if (mMediaRecorder == null) {
                // An existing recorder is reused. It is set back to null by stopRecord,
                // cancelRecord or a failed start.
                mMediaRecorder = new MediaRecorder();
            }
            try {
                // 设置音频录入源
                mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                // 设置录音输出格式
                mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                // 设置音频编码格式
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                // 创建录音文件
                filePath = FolderPath + Utils.getCurrentTime() + ".amr";
                mMediaRecorder.setOutputFile(filePath);
                // 最大录音时长
                mMediaRecorder.setMaxDuration(MAX_LENGTH);
                // prepare must come after source, format, encoder and output file are set, and
                // start after prepare, per the MediaRecorder state order.
                mMediaRecorder.prepare();
                mMediaRecorder.start();
                // Durations reported by onUpdate and stopRecord are measured from this moment.
                startTime = System.currentTimeMillis();
                // 启动定时器
                updateMicStatus();
                Log.e(TAG, "startTime" + startTime);
            } catch (
                    IllegalStateException e) {
                // The failed recorder is released and dropped so the next startRecord builds a new
                // one.
                mMediaRecorder.release();
                mMediaRecorder = null;
                audioStatusUpdateListener.onError();
                Log.i(TAG, "call startAmr(File mRecAudioFile) failed!" + e.getMessage());
            } catch (IOException io) {
                mMediaRecorder.release();
                mMediaRecorder = null;
                audioStatusUpdateListener.onError();
                Log.i(TAG, "call startAmr(File mRecAudioFile) failed!" + io.getMessage());
            }
        } else {
            //没有录音权限，如果回调为null就会报错
            audioStatusUpdateListener.onError();
        }
    }


    /**
     * 停止录音
     */
    public long stopRecord() {
        // Nothing is recording: returns 0 and does not call onStop.
        if (mMediaRecorder == null)
            return 0L;
        endTime = System.currentTimeMillis();
        mMediaRecorder.setOnErrorListener(null);
        mMediaRecorder.setPreviewDisplay(null);
        // stop throws a RuntimeException when no data was captured, for example right after start;
        // it is only logged, and the recorder is still reset and released below.
        try {
            mMediaRecorder.stop();
        } catch (IllegalStateException e) {
            Log.d("stopRecord", "" + e.getMessage());
        } catch (RuntimeException e) {
            Log.d("stopRecord", "" + e.getMessage());
        } catch (Exception e) {
            Log.d("stopRecord", "" + e.getMessage());
        }
        mMediaRecorder.reset();
        mMediaRecorder.release();
        // Null makes the next scheduled updateMicStatus tick do nothing, ending the polling loop.
        mMediaRecorder = null;
        // For example, start at 1000 ms and stop at 4500 ms gives 3500 ms, both sent to onStop and
        // returned.
        long intervalTime = endTime - startTime;
        audioStatusUpdateListener.onStop(intervalTime, filePath);
        filePath = "";
        return endTime - startTime;
    }


    /**
     * 取消录音并删除文件
     */
    public void cancelRecord() {
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                Log.d("cancelRecord", "" + e.getMessage());
            }
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        // Runs even when no recorder exists, deleting whatever path is still held from an
        // unfinished session.
        File file = new File(filePath);
        if (file.exists())
            file.delete();
        filePath = "";
    }

    /**
     * 设置音频记录监听回调
     *
     * @param audioStatusUpdateListener
     */
    public void setOnAudioStatusUpdateListener(OnAudioStatusUpdateListener audioStatusUpdateListener) {
        this.audioStatusUpdateListener = audioStatusUpdateListener;
    }

    private int BASE = 1;
    private int SPACE = 100;

    /**
     * 更新麦克风状态
     */
    private void updateMicStatus() {
        if (mMediaRecorder != null) {
            // BASE is 1, so ratio is the peak amplitude since the previous poll; a peak of 1000
            // gives 20·log10(1000) = 60 dB, while a peak of 0 or 1 sends no update but still
            // reschedules.
            double ratio = (double) mMediaRecorder.getMaxAmplitude() / BASE;
            double db = 0;
            if (ratio > 1) {
                db = 20 * Math.log10(ratio);
                if (null != audioStatusUpdateListener) {
                    audioStatusUpdateListener.onUpdate(db, System.currentTimeMillis() - startTime);
                }

            }
            // Removing first keeps at most one pending tick, so the call from startRecord cannot
            // start a second loop.
            mHandler.removeCallbacks(mUpdateMicStatusTimer);
            mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
        }
    }

    /**
     * onUpdate gets dB and elapsed ms per poll, onStop gets duration and file path, onError fires
     * on missing permission or a failed start.
     */
    public interface OnAudioStatusUpdateListener {

        public void onUpdate(double db, long time);

        public void onStop(long time, String filePath);

        public void onError();
    }
}
