/*
 * Feeds data into a MediaCodec and drains the encoded output into a muxer proxy, using two
 * threads. On the encoder thread, prepareEncoder configures and starts the codec, then starts a
 * separate output thread. handleData copies each item into a codec input buffer on that same
 * thread, while the output thread polls for encoded buffers and writes them with rebased
 * timestamps. releaseEncoder raises the volatile stopped flag and joins the output thread before
 * it tears down the codec, since both threads share mediaCodec, outputCallback and firstPtsUs.
 */
package com.syvonix.lib.applet.media.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.SystemClock;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.ByteBuffer;

/**
 * 基于 MediaCodec 的编码器
 */
public abstract class MediaCodecEncoder<D> extends AsyncEncoderThread<D> {
    private final AVEncoderManager avManager;
    private MediaCodec mediaCodec;
    private AVEncoderManager.MediaMuxerProxy outputCallback;
    /**
     * Zero means no output has been written yet; the first output timestamp is stored and
     * subtracted from every sample, so 5,000,000 then 5,033,000 are written as 0 and 33,000.
     */
    private long firstPtsUs;
    /**
     * Written by the encoder thread in releaseEncoder and read by the output thread's loops, hence
     * volatile.
     */
    private volatile boolean stopped;
    private Thread outputThread;

    public MediaCodecEncoder(@NotNull AVEncoderManager avManager, @NotNull String name) {
        super(name);
        this.avManager = avManager;
    }

    @Override
    public void prepareEncoder() {
        MediaFormat format = createMediaFormat();
        MediaCodec codec;
        try {
            codec = createMediaCodec();
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (Throwable t) {
            codec = createMediaCodec();
            format = createSpareMediaFormat();
            if (format != null) {
                codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            } else {
                throw new IllegalStateException("No media format created by onCreateMediaFormat nor onCreateSpareMediaFormat");
            }
        }
        mediaCodec = codec;
        if (mediaCodec != null) {
            mediaCodec.start();
        }
        // The output thread starts only after the codec is started, because it dequeues from it at
        // once.
        startOutputThread();
    }

    private void startOutputThread() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                // Polls with a zero timeout, so the thread spins rather than blocking until
                // stopped is set.
                while (!stopped) {
                    // Stays -1 (INFO_TRY_AGAIN_LATER) if dequeue throws, so that case also just
                    // retries.
                    int index = -1;
                    try {
                        // noinspection ConstantConditions
                        index = mediaCodec.dequeueOutputBuffer(info, 0);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }

                    if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        if (outputCallback == null) {
                            // The proxy is created once, from the codec's actual output format;
                            // the negative index then skips the inner loop.
                            outputCallback = createOutputCallback(avManager, mediaCodec.getOutputFormat());
                        }
                    } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER || index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        continue;
                    }

                    // 能运行到这里说明已经正常编码
                    while (index >= 0 && !stopped) {
                        // Until the manager has started, the same output buffer is held and
                        // rechecked every 10 ms.
                        if (!avManager.isStarted()) {
                            SystemClock.sleep(10);
                            continue;
                        }

                        if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            // Codec-config buffers are passed on with zero length.
                            info.size = 0;
                        }

                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            // Leaves the inner loop; the outer loop keeps polling until stopped is
                            // set.
                            break;
                        }

                        // noinspection ConstantConditions
                        ByteBuffer outputBuffer = mediaCodec.getOutputBuffers()[index];
                        // Restricts the buffer to the valid bytes, e.g. offset 0 and size 1200
                        // give position 0 and limit 1200.
                        outputBuffer.position(info.offset);
                        outputBuffer.limit(info.offset + info.size);

                        if (firstPtsUs == 0L) {
                            firstPtsUs = info.presentationTimeUs;
                        }

                        info.presentationTimeUs -= firstPtsUs;
                        // After writing and releasing, the next buffer is dequeued right away, and
                        // a negative index ends the inner loop.
                        try {
                            // noinspection ConstantConditions
                            outputCallback.writeSampleData(outputBuffer, info);
                            // noinspection ConstantConditions
                            mediaCodec.releaseOutputBuffer(index, false);
                            // noinspection ConstantConditions
                            index = mediaCodec.dequeueOutputBuffer(info, 0L);
                        } catch (Throwable t) {
                            // After a failed write or release, the inner loop is left and the
                            // outer loop dequeues afresh.
                            t.printStackTrace();
                            break;
                        }
                    }
                }
            }
        });
        thread.setName(this.getName() + "-data-waiter");
        outputThread = thread;
        thread.start();
    }

    public abstract boolean isEndOfStream(D data);

    @Override
    public void releaseEncoder() {
        // Set before the join so both loops exit; the join means the output thread no longer
        // touches the codec when it is flushed, stopped and released.
        stopped = true;
        if (outputThread != null) {
            try {
                outputThread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag that join cleared.
                Thread.currentThread().interrupt();
            }
            outputThread = null;
        }
        if (mediaCodec != null) {
            mediaCodec.flush();
            mediaCodec.stop();
            mediaCodec.release();
        }
        mediaCodec = null;
        outputCallback = null;
        // Cleared so the next prepareEncoder rebases timestamps from its own first output.
        firstPtsUs = 0L;
    }

    @Override
    public void handleData(D data) {
        // Data arriving before prepareEncoder or after release is ignored.
        if (mediaCodec != null) {
            final byte[] content = parseData(data);

            // noinspection ConstantConditions
            int inputBufferId = mediaCodec.dequeueInputBuffer(0L);
            // With a zero timeout, the item is dropped when no input buffer is free.
            if (inputBufferId < 0) {
                return;
            }
            ByteBuffer inputBuffer;
            // getInputBuffer exists only from API 21; older devices index the buffer array.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // noinspection ConstantConditions
                inputBuffer = mediaCodec.getInputBuffer(inputBufferId);
            } else {
                // noinspection ConstantConditions
                inputBuffer = mediaCodec.getInputBuffers()[inputBufferId];
            }

            if (inputBuffer == null) {
                return;
            }

            // clear resets the position to 0 so put writes from the start; content larger than the
            // buffer's capacity makes put throw BufferOverflowException.
            inputBuffer.clear();
            inputBuffer.put(content);
            long timestamp = computePresentationTimeUs(data);
            // An end-of-stream item is queued with size 0, so its copied bytes are not submitted.
            if (isEndOfStream(data)) {
                // noinspection ConstantConditions
                mediaCodec.queueInputBuffer(inputBufferId, 0, 0, timestamp, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            } else {
                // noinspection ConstantConditions
                mediaCodec.queueInputBuffer(inputBufferId, 0, content.length, timestamp, 0);
            }
        }
    }

    @NotNull
    public abstract AVEncoderManager.MediaMuxerProxy createOutputCallback(@NotNull AVEncoderManager avManager, @NotNull MediaFormat format);

    // 主格式配置失败时使用的备用格式，默认没有
    @Nullable
    public MediaFormat createSpareMediaFormat() {
        // Returning null makes a primary configuration failure fatal.
        return null;
    }

    @NotNull
    public abstract byte[] parseData(D data);

    public abstract long computePresentationTimeUs(D data);

    @NotNull
    public abstract MediaFormat createMediaFormat();

    @NotNull
    public abstract MediaCodec createMediaCodec();

    public static final class Companion {
        private Companion() {
        }
    }
}
