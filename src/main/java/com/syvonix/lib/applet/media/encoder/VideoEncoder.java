package com.syvonix.lib.applet.media.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;

/**
 * Encodes the camera's YUV 4:2:0 semi-planar frames to H.264 for the recording muxer; an empty
 * frame ends the stream.
 */
public final class VideoEncoder extends MediaCodecEncoder<byte[]> {
    private static final String MIME_TYPE = "video/avc";
    private final int width;
    private final int height;
    private long startTimeUs = -1;

    public VideoEncoder(@NotNull AVEncoderManager avManager, int width, int height) {
        super(avManager, "video-encoder");
        this.width = width;
        this.height = height;
    }

    @Override
    @NotNull
    public AVEncoderManager.MediaMuxerProxy createOutputCallback(@NotNull AVEncoderManager avManager, @NotNull MediaFormat format) {
        return avManager.setVideoTrack(format);
    }

    @Override
    public boolean isEndOfStream(byte[] data) {
        return data.length == 0;
    }

    @Override
    @NotNull
    public byte[] parseData(byte[] data) {
        return data;
    }

    /** Time since the first frame, from the wall clock. */
    @Override
    public long computePresentationTimeUs(byte[] data) {
        long now = getCurrentTimeUs();
        if (startTimeUs < 0) {
            startTimeUs = now;
        }
        return now - startTimeUs;
    }

    @Override
    @NotNull
    public MediaFormat createMediaFormat() {
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        return format;
    }

    @Override
    @NotNull
    public MediaCodec createMediaCodec() {
        try {
            return MediaCodec.createEncoderByType(MIME_TYPE);
        } catch (IOException e) {
            throw new IllegalStateException("No H.264 encoder", e);
        }
    }
}
