package com.syvonix.lib.applet.media.encoder;

import android.graphics.ImageFormat;
import android.media.MediaMuxer;

import com.syvonix.lib.applet.media.audio.AudioRecorder;
import com.syvonix.lib.applet.media.yuv.RawFrame;
import com.syvonix.lib.applet.media.yuv.Transformers;
import com.syvonix.lib.applet.media.yuv.YuvTransform;

import kotlin.Metadata;
import kotlin.Unit;

@Metadata(bv = {1, 0, 3}, d1 = "\0x\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\b\n\0\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0010\u000b\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000e\n\0\n\u0002\u0018\u0002\n\u0002\b\u0006\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0010\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u0003\n\u0002\b\u0005\u0018\0 32\u00020\u0001:\u0003345B\r\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\u0002\u0010\u0004J\b\u0010\u001f\u001a\u00020\u0016H\u0002J\u0006\u0010\u0015\u001a\u00020\u0016J\b\u0010 \u001a\u00020\u0016H\u0002J\u0010\u0010!\u001a\u0004\u0018\u00010\n2\u0006\u0010\"\u001a\u00020#J\u0010\u0010$\u001a\u0004\u0018\u00010\n2\u0006\u0010%\u001a\u00020#J\u001e\u0010&\u001a\u00020'2\u0006\u0010\u0019\u001a\u00020\u001a2\u0006\u0010(\u001a\u00020\f2\u0006\u0010)\u001a\u00020\fJ\b\u0010*\u001a\u00020'H\u0002JL\u0010+\u001a\u00020'2!\u0010,\u001a\u001d\u0012\u0013\u0012\u00110\u001a\u00a2\u0006\f\b.\u0012\b\b/\u0012\u0004\b\b(\u0019\u0012\u0004\u0012\u00020'0-2!\u00100\u001a\u001d\u0012\u0013\u0012\u001101\u00a2\u0006\f\b.\u0012\b\b/\u0012\u0004\b\b(2\u0012\u0004\u0012\u00020'0-R\u0010\u0010\u0005\u001a\u0004\u0018\u00010\u0006X\u0082\u000e\u00a2\u0006\u0002\n\0R\u0010\u0010\u0007\u001a\u0004\u0018\u00010\bX\u0082\u000e\u00a2\u0006\u0002\n\0R\u0010\u0010\t\u001a\u0004\u0018\u00010\nX\u0082\u000e\u00a2\u0006\u0002\n\0R\u000e\u0010\u000b\u001a\u00020\fX\u0082\u000e\u00a2\u0006\u0002\n\0R\u000e\u0010\r\u001a\u00020\u000eX\u0082\u0004\u00a2\u0006\u0002\n\0R\u0011\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\b\n\0\u001a\u0004\b\u000f\u0010\u0010R\u0011\u0010\u0011\u001a\u00020\u0012\u00a2\u0006\b\n\0\u001a\u0004\b\u0013\u0010\u0014R\u000e\u0010\u0015\u001a\u00020\u0016X\u0082\u000e\u00a2\u0006\u0002\n\0R\u0010\u0010\u0017\u001a\u0004\u0018\u00010\u0018X\u0082\u000e\u00a2\u0006\u0002\n\0R\u0010\u0010\u0019\u001a\u0004\u0018\u00010\u001aX\u0082\u000e\u00a2\u0006\u0002\n\0R\u0010\u0010\u001b\u001a\u0004\u0018\u00010\u001cX\u0082\u000e\u00a2\u0006\u0002\n\0R\u0010\u0010\u001d\u001a\u0004\u0018\u00010\nX\u0082\u000e\u00a2\u0006\u0002\n\0R\u000e\u0010\u001e\u001a\u00020\fX\u0082\u000e\u00a2\u0006\u0002\n\0\u00a8\u00066", d2 = {"Lcom/syvonix/lib/applet/media/encoder/AVEncoderManager;",
        "", "context", "Landroid/content/Context;", "(Landroid/content/Context;)V", "audioCapture",
        "Lcom/syvonix/lib/applet/media/audio/AudioCapture;", "audioEncoder",
        "Lcom/syvonix/lib/applet/media/encoder/AudioEncoder;", "audioProxy",
        "Lcom/syvonix/lib/applet/media/encoder/AVEncoderManager$MediaMuxerProxy;", "audioTrackIndex", "",
        "captureListener", "Lcom/syvonix/lib/applet/media/audio/AudioCapture$AudioCaptureListener;", "getContext",
        "()Landroid/content/Context;", "frameHandler",
        "Lcom/syvonix/lib/applet/media/encoder/AVEncoderManager$FrameHandler;", "getFrameHandler",
        "()Lcom/syvonix/lib/applet/media/encoder/AVEncoderManager$FrameHandler;", "isStarted", "", "muxer",
        "Landroid/media/MediaMuxer;", "output", "", "videoEncoder",
        "Lcom/syvonix/lib/applet/media/encoder/VideoEncoder;", "videoProxy", "videoTrackIndex", "isPrepared",
        "isTracksReady", "setAudioTrack", "audioFormat", "Landroid/media/MediaFormat;", "setVideoTrack", "videoFormat",
        "start", "", "width", "height", "startIfTracksReady", "stop", "onSuccess", "Lkotlin/Function1;",
        "Lkotlin/ParameterName;", "name", "onError", "", "e", "Companion", "FrameHandler", "MediaMuxerProxy",
        "finapplet_release"}, k = 1, mv = {1, 1, 16})
public final class AVEncoderManager {

    private com.syvonix.lib.applet.media.encoder.AudioEncoder audioEncoder;

    private com.syvonix.lib.applet.media.encoder.VideoEncoder videoEncoder;

    private com.syvonix.lib.applet.media.encoder.AVEncoderManager.MediaMuxerProxy videoProxy;

    private com.syvonix.lib.applet.media.encoder.AVEncoderManager.MediaMuxerProxy audioProxy;

    private android.media.MediaMuxer muxer;

    private volatile int audioTrackIndex = -1;

    private volatile int videoTrackIndex = -1;

    private volatile boolean started;

    private com.syvonix.lib.applet.media.audio.AudioRecorder audioCapture;

    private java.lang.String output;

    @org.jetbrains.annotations.NotNull()
    private final com.syvonix.lib.applet.media.encoder.AVEncoderManager.FrameHandler frameHandler;

    private final com.syvonix.lib.applet.media.audio.AudioRecorder.OnAudioDataListener captureListener;

    static {
        new Companion(null);
        // The class tag is computed here but not kept.
        AVEncoderManager.class.getSimpleName();
    }

    @org.jetbrains.annotations.Nullable()
    public final com.syvonix.lib.applet.media.encoder.AVEncoderManager.MediaMuxerProxy setAudioTrack(@org.jetbrains.annotations.NotNull()
    android.media.MediaFormat audioFormat) {
        if (!isPrepared()) {
            return null;
        }
        audioTrackIndex = muxer.addTrack(audioFormat);
        startIfTracksReady();
        return audioProxy = new MediaMuxerProxy(muxer, audioTrackIndex);
    }

    @org.jetbrains.annotations.Nullable()
    public final com.syvonix.lib.applet.media.encoder.AVEncoderManager.MediaMuxerProxy setVideoTrack(@org.jetbrains.annotations.NotNull()
    android.media.MediaFormat videoFormat) {
        if (!isPrepared()) {
            return null;
        }
        videoTrackIndex = muxer.addTrack(videoFormat);
        startIfTracksReady();
        return videoProxy = new MediaMuxerProxy(muxer, videoTrackIndex);
    }

    private final boolean isPrepared() {
        return muxer != null;
    }

    private final boolean isTracksReady() {
        return audioTrackIndex >= 0 && videoTrackIndex >= 0;
    }

    public final boolean isStarted() {
        return started;
    }

    // The muxer may only start once both the audio and the video track have been added.
    private final void startIfTracksReady() {
        if (!isTracksReady()) {
            return;
        }
        muxer.start();
        started = true;
    }

    @org.jetbrains.annotations.NotNull()
    public final com.syvonix.lib.applet.media.encoder.AVEncoderManager.FrameHandler getFrameHandler() {
        return frameHandler;
    }

    public final void start(@org.jetbrains.annotations.NotNull()
    java.lang.String output, int width, int height) {
        try {
            this.output = output;
            muxer = new MediaMuxer(output, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            AudioEncoder audioEncoder = new AudioEncoder(this);
            this.audioEncoder = audioEncoder;
            audioEncoder.startEncoding();
            VideoEncoder videoEncoder = new VideoEncoder(this, width, height);
            this.videoEncoder = videoEncoder;
            videoEncoder.startEncoding();
            AudioRecorder audioCapture = new AudioRecorder();
            audioCapture.setListener(captureListener);
            this.audioCapture = audioCapture;
            audioCapture.start();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final void stop(@org.jetbrains.annotations.NotNull()
    kotlin.jvm.functions.Function1<? super java.lang.String, kotlin.Unit> onSuccess, @org.jetbrains.annotations.NotNull()
    kotlin.jvm.functions.Function1<? super java.lang.Throwable, kotlin.Unit> onError) {
        final boolean wasStarted = started;
        // Finishes the file once both encoders have been released.
        final Runnable releaseMuxer = () -> {
            MediaMuxer muxer = this.muxer;
            if (muxer != null) {
                try {
                    if (!wasStarted) {
                        muxer.release();
                        onError.invoke(new IllegalStateException("Not recording"));
                        return;
                    }
                    muxer.stop();
                    muxer.release();
                    onSuccess.invoke(output);
                } catch (Throwable e) {
                    e.printStackTrace();
                    onError.invoke(e);
                } finally {
                    this.muxer = null;
                    started = false;
                    output = null;
                }
            }
        };
        if (!started && this.muxer == null) {
            onError.invoke(new IllegalStateException("Not recording"));
            return;
        }
        audioProxy = null;
        videoProxy = null;
        AudioRecorder audioCapture = this.audioCapture;
        if (audioCapture != null) {
            audioCapture.stop();
        }
        this.audioCapture = null;
        VideoEncoder videoEncoder = this.videoEncoder;
        if (videoEncoder != null) {
            videoEncoder.stopEncoding(() -> {
                this.videoEncoder = null;
                if (this.audioEncoder == null) {
                    releaseMuxer.run();
                }
                return Unit.INSTANCE;
            });
        }
        AudioEncoder audioEncoder = this.audioEncoder;
        if (audioEncoder != null) {
            audioEncoder.stopEncoding(() -> {
                this.audioEncoder = null;
                if (this.videoEncoder == null) {
                    releaseMuxer.run();
                }
                return Unit.INSTANCE;
            });
        }
        started = false;
    }

    public AVEncoderManager(@org.jetbrains.annotations.NotNull()
    android.content.Context context) {
        super();
        frameHandler = new FrameHandler() {
            @Override
            public void onFrame(@org.jetbrains.annotations.NotNull() RawFrame yuvFrame) {
                VideoEncoder videoEncoder = AVEncoderManager.this.videoEncoder;
                if (videoEncoder != null) {
                    videoEncoder.pushData(yuvFrame.getData());
                }
            }
        };
        captureListener = new AudioRecorder.OnAudioDataListener() {
            @Override
            public final void onAudioData(byte[] data, int size) {
                if (data != null) {
                    AudioEncoder audioEncoder = AVEncoderManager.this.audioEncoder;
                    if (audioEncoder != null) {
                        audioEncoder.pushData(new AudioEncoder.SizedBytes(size, data));
                    }
                }
            }
        };
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class MediaMuxerProxy {

        private android.media.MediaMuxer muxer;

        private final int trackIndex;

        public final void writeSampleData(@org.jetbrains.annotations.NotNull()
        java.nio.ByteBuffer data, @org.jetbrains.annotations.NotNull()
        android.media.MediaCodec.BufferInfo bufferInfo) {
            muxer.writeSampleData(trackIndex, data, bufferInfo);
        }

        public MediaMuxerProxy(@org.jetbrains.annotations.NotNull()
        android.media.MediaMuxer muxer, int trackIndex) {
            super();
            this.muxer = muxer;
            this.trackIndex = trackIndex;
        }
    }

    public static abstract class FrameHandler implements com.syvonix.lib.applet.media.ICamera.OnFrameCallback {

        private com.syvonix.lib.applet.media.yuv.Transformers filter;

        public final void setFilter(@org.jetbrains.annotations.NotNull()
        com.syvonix.lib.applet.media.yuv.Transformers filter) {
            this.filter = filter;
        }

        public abstract void onFrame(@org.jetbrains.annotations.NotNull()
        com.syvonix.lib.applet.media.yuv.RawFrame yuvFrame);

        @java.lang.Override()
        public void onFrame(@org.jetbrains.annotations.NotNull()
        byte[] nv21Frame, @org.jetbrains.annotations.NotNull()
        com.syvonix.lib.applet.media.ICamera.Size frameSize) {
            Transformers filter = this.filter;
            RawFrame yuvFrame;
            if (filter != null) {
                YuvTransform.SizedBytes result = filter.transform(nv21Frame, frameSize.getWidth(), frameSize.getHeight());
                yuvFrame = new RawFrame(result.getBytes(), result.getWidth(), result.getHeight(), ImageFormat.NV21);
            } else {
                yuvFrame = new RawFrame(nv21Frame, frameSize.getWidth(), frameSize.getHeight(), ImageFormat.NV21);
            }
            onFrame(yuvFrame);
        }

        public FrameHandler() {
            super();
        }
    }

    public static final class Companion {

        private Companion() {
            super();
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
}
