package com.syvonix.lib.applet.media.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.Metadata;

import org.jetbrains.annotations.NotNull;

@Metadata(bv = {1, 0, 3}, d1 = {"\0P\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\b\n\u0002\b\u0002\n\u0002\u0010\t\n\u0002\b\u0002\n\u0002\u0010\u000b\n\u0002\b\u0003\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u0012\n\u0002\b\u0003\u0018\0 \u001b2\b\u0012\u0004\u0012\u00020\u00020\u0001:\u0002\u001b\u001cB\r\u0012\u0006\u0010\u0003\u001a\u00020\u0004\u00a2\u0006\u0002\u0010\u0005J\u0010\u0010\f\u001a\u00020\r2\u0006\u0010\u000e\u001a\u00020\u0002H\u0016J\u0010\u0010\u000f\u001a\u00020\n2\u0006\u0010\u000e\u001a\u00020\u0002H\u0016J\b\u0010\u0010\u001a\u00020\u0011H\u0016J\b\u0010\u0012\u001a\u00020\u0013H\u0016J\b\u0010\u0014\u001a\u00020\u0015H\u0016J\u0018\u0010\u0016\u001a\u00020\u00172\u0006\u0010\u0003\u001a\u00020\u00042\u0006\u0010\u0018\u001a\u00020\u0013H\u0016J\u0010\u0010\u0019\u001a\u00020\u001a2\u0006\u0010\u000e\u001a\u00020\u0002H\u0016R\u000e\u0010\u0006\u001a\u00020\u0007X\u0082D\u00a2\u0006\u0002\n\0R\u000e\u0010\b\u001a\u00020\u0007X\u0082D\u00a2\u0006\u0002\n\0R\u000e\u0010\t\u001a\u00020\nX\u0082\u000e\u00a2\u0006\u0002\n\0R\u000e\u0010\u000b\u001a\u00020\u0007X\u0082D\u00a2\u0006\u0002\n\0\u00a8\u0006\u001d"}, d2 = {"Lcom/syvonix/lib/applet/media/encoder/AudioEncoder;", "Lcom/syvonix/lib/applet/media/encoder/AbsAVEncoder;", "Lcom/syvonix/lib/applet/media/encoder/AudioEncoder$SizedBytes;", "avManager", "Lcom/syvonix/lib/applet/media/encoder/AVEncoderManager;", "(Lcom/syvonix/lib/applet/media/encoder/AVEncoderManager;)V", "bitRate", "", "channelCount", "presentationTimeUs", "", "sampleRate", "isEndStream", "", "data", "onComputePresentationTimeUs", "onCreateMediaCodec", "Landroid/media/MediaCodec;", "onCreateMediaFormat", "Landroid/media/MediaFormat;", "onEncodeStoppedAsync", "", "onSetMediaTrack", "Lcom/syvonix/lib/applet/media/encoder/AVEncoderManager$MediaMuxerProxy;", "outputFormat", "parseData", "", "Companion", "SizedBytes", "finapplet_release"}, k = 1, mv = {1, 1, 16})
public final class AudioEncoder extends MediaCodecEncoder<AudioEncoder.SizedBytes> {
    private final int bitRate = 64000;
    private final int channelCount = 1;
    private long presentationTimeUs;
    private final int sampleRate = 44100;

    public static final class SizedBytes {
        @NotNull
        private final byte[] bytes;
        private final int size;

        public SizedBytes(int size, @NotNull byte[] bytes) {
            Intrinsics.checkParameterIsNotNull(bytes, "bytes");
            this.size = size;
            this.bytes = bytes;
            if (getSize() > bytes.length) {
                throw new IllegalArgumentException("size can not be larger than bytes.size".toString());
            }
        }

        public final int getSize() {
            return this.size;
        }

        @NotNull
        public final byte[] getBytes() {
            return this.bytes;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    static {
        new Companion(null);
        Intrinsics.checkExpressionValueIsNotNull(AudioEncoder.class.getSimpleName(), "AudioEncoder::class.java.simpleName");
    }

    public AudioEncoder(@NotNull AVEncoderManager avManager) {
        super(avManager, "video-encoder");
        Intrinsics.checkParameterIsNotNull(avManager, "avManager");
    }

    @Override
    @NotNull
    public AVEncoderManager.MediaMuxerProxy createOutputCallback(@NotNull AVEncoderManager avManager, @NotNull MediaFormat mediaFormat) {
        Intrinsics.checkParameterIsNotNull(avManager, "avManager");
        Intrinsics.checkParameterIsNotNull(mediaFormat, "outputFormat");
        AVEncoderManager.MediaMuxerProxy addAudioTrack = avManager.setAudioTrack(mediaFormat);
        if (addAudioTrack == null) {
            Intrinsics.throwNpe();
        }
        return addAudioTrack;
    }

    @Override
    public long computePresentationTimeUs(@NotNull SizedBytes sizedBytes) {
        Intrinsics.checkParameterIsNotNull(sizedBytes, "data");
        long previousTimeUs = this.presentationTimeUs;
        this.presentationTimeUs = ((long) (((((double) sizedBytes.getSize()) * 1.0d) / ((double) ((this.sampleRate * this.channelCount) * 2))) * 1000000.0d)) + previousTimeUs;
        return this.presentationTimeUs;
    }

    @Override
    @NotNull
    public MediaCodec createMediaCodec() {
        try {
            MediaCodec createEncoderByType = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            Intrinsics.checkExpressionValueIsNotNull(createEncoderByType, "MediaCodec.createEncoderByType(MIME_TYPE)");
            return createEncoderByType;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    @NotNull
    public MediaFormat createMediaFormat() {
        MediaFormat createAudioFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, this.sampleRate, this.channelCount);
        createAudioFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
        createAudioFormat.setInteger(MediaFormat.KEY_BIT_RATE, this.bitRate);
        createAudioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        createAudioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 8192);
        Intrinsics.checkExpressionValueIsNotNull(createAudioFormat, "MediaFormat.createAudioF\u2026MAX_INOUT_SIZE)\n        }");
        return createAudioFormat;
    }

    @Override
    public boolean isEndOfStream(@NotNull SizedBytes sizedBytes) {
        Intrinsics.checkParameterIsNotNull(sizedBytes, "data");
        return sizedBytes.getBytes().length > sizedBytes.getSize();
    }

    @Override
    @NotNull
    public byte[] parseData(@NotNull SizedBytes sizedBytes) {
        Intrinsics.checkParameterIsNotNull(sizedBytes, "data");
        if (sizedBytes.getBytes().length == sizedBytes.getSize()) {
            return sizedBytes.getBytes();
        }
        byte[] trimmed = new byte[sizedBytes.getSize()];
        System.arraycopy(sizedBytes.getBytes(), 0, trimmed, 0, sizedBytes.getSize());
        return trimmed;
    }

    @Override
    public void releaseEncoder() {
        super.releaseEncoder();
        this.presentationTimeUs = 0;
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
