// Stand-in for wavelibrary's SoundFile (cokus, not served): decodes an audio file (MediaExtractor +
// MediaCodec) to 16-bit PCM and keeps one loudness value (gain) per frame of samples for WaveformView.
package com.cokus.wavelibrary.utils;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Arrays;

public class SoundFile {

    public interface ProgressListener {
        /** {@code fraction} 0..1; return false to stop decoding. */
        boolean reportProgress(double fraction);
    }

    private static final int SAMPLES_PER_FRAME = 1024;

    private int sampleRate;
    private int channels;
    private int numFrames;
    private int[] frameGains = new int[0];

    private SoundFile() {
    }

    public static SoundFile create(String path, ProgressListener listener) throws IOException {
        SoundFile file = new SoundFile();
        file.decode(path, listener);
        return file;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getSamplesPerFrame() {
        return SAMPLES_PER_FRAME;
    }

    public int getNumFrames() {
        return numFrames;
    }

    public int[] getFrameGains() {
        return frameGains;
    }

    /** Length in milliseconds. */
    public long getDurationMillis() {
        return sampleRate == 0 ? 0 : (long) numFrames * SAMPLES_PER_FRAME * 1000L / sampleRate;
    }

    private void decode(String path, ProgressListener listener) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(path);
        MediaFormat format = null;
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat f = extractor.getTrackFormat(i);
            String mime = f.getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("audio/")) {
                extractor.selectTrack(i);
                format = f;
                break;
            }
        }
        if (format == null) {
            extractor.release();
            throw new IOException("no audio track in " + path);
        }
        sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        long durationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;

        MediaCodec codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        codec.configure(format, null, null, 0);
        codec.start();
        int[] gains = new int[64];
        int frames = 0;
        long frameSum = 0;
        int frameCount = 0;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean inputDone = false;
        boolean outputDone = false;
        try {
            while (!outputDone) {
                if (!inputDone) {
                    int in = codec.dequeueInputBuffer(10000);
                    if (in >= 0) {
                        ByteBuffer buffer = codec.getInputBuffer(in);
                        int size = extractor.readSampleData(buffer, 0);
                        if (size < 0) {
                            codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
                            if (listener != null && durationUs > 0
                                    && !listener.reportProgress(Math.min(1.0, extractor.getSampleTime() / (double) durationUs))) {
                                break;
                            }
                            extractor.advance();
                        }
                    }
                }
                int out = codec.dequeueOutputBuffer(info, 10000);
                if (out >= 0) {
                    ByteBuffer buffer = codec.getOutputBuffer(out);
                    buffer.position(info.offset);
                    buffer.limit(info.offset + info.size);
                    ShortBuffer samples = buffer.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                    while (samples.remaining() >= channels) {
                        // The loudest channel of each sample counts.
                        int value = 0;
                        for (int c = 0; c < channels; c++) {
                            value = Math.max(value, Math.abs(samples.get()));
                        }
                        frameSum += value;
                        if (++frameCount == SAMPLES_PER_FRAME) {
                            if (frames == gains.length) {
                                gains = Arrays.copyOf(gains, frames * 2);
                            }
                            gains[frames++] = (int) Math.sqrt(frameSum / (double) SAMPLES_PER_FRAME);
                            frameSum = 0;
                            frameCount = 0;
                        }
                    }
                    codec.releaseOutputBuffer(out, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        outputDone = true;
                    }
                }
            }
        } finally {
            codec.stop();
            codec.release();
            extractor.release();
        }
        if (frameCount > 0) {
            if (frames == gains.length) {
                gains = Arrays.copyOf(gains, frames + 1);
            }
            gains[frames++] = (int) Math.sqrt(frameSum / (double) frameCount);
        }
        numFrames = frames;
        frameGains = Arrays.copyOf(gains, frames);
    }
}
