/*
 * Derives the width, height and bitrate for compressing a video from the source file's own
 * metadata. Builder reads the source dimensions and bitrate once, and the scale methods shrink
 * them by factors capped at 1. On API 21 and later, build() then clamps them into what the
 * device's H.264 ("video/avc") encoder supports before wrapping them in an immutable
 * CompressOptions. fromPath chains these steps with fixed factors.
 */
package com.syvonix.lib.applet.media.compressor;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.util.Range;

import com.syvonix.lib.applet.media.camera.CameraUtilsKt;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * @param width   the width of the output video
 * @param height  the height of the output video
 * @param bitrate the average bitrate (in bits/sec)
 */
public final class CompressOptions {
    public static final Companion Companion = new Companion(null);

    private final int bitrate;
    private final int height;
    private final int width;

    public static final class Builder {
        /**
         * Targets stay 0 until a scale method sets them; build() only clamps them.
         */
        private int targetBitrate;
        private int targetHeight;
        private int targetWidth;
        private final int originBitrate;
        private final int originHeight;
        private final int originWidth;

        /**
         * Reads the source width, height and bitrate once; Integer.valueOf throws
         * NumberFormatException when a key is missing and extractMetadata returns null.
         */
        public Builder(@Nullable String path) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            this.originWidth = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)).intValue();
            this.originHeight = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)).intValue();
            this.originBitrate = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)).intValue();
            CameraUtilsKt.closeCompat(retriever);
        }

        @NotNull
        public final Builder scaleDimensions(float scale) {
            float maxScale = 1.0f;
            // Rejects zero, negatives and NaN, since every comparison with NaN is false and the
            // expression then yields -1.
            if (!((scale > 0.0f ? 1 : (scale == 0.0f ? 0 : -1)) > 0)) {
                throw new IllegalArgumentException("scale must > 0.0".toString());
            }
            // Factors above 1 are capped, so the size never grows here: a 1366x768 source at 0.5
            // gives 683x384, and the odd 683 is rounded down to 682 below.
            float min = Math.min(maxScale, scale);
            this.targetWidth = (int) (((float) this.originWidth) * min);
            this.targetHeight = (int) (((float) this.originHeight) * min);
            int width = this.targetWidth;
            if (width % 2 != 0) {
                this.targetWidth = width - 1;
            }
            int height = this.targetHeight;
            if (height % 2 != 0) {
                this.targetHeight = height - 1;
            }
            return this;
        }

        @NotNull
        public final Builder scaleForWidth(float scale, int width) {
            float wantedWidth = ((float) width) * 1.0f;
            float origin = (float) this.originWidth;
            float widthScale = wantedWidth / origin;
            // Raises scale to at least width/originWidth so the output is no narrower than the
            // requested width; when the source is already narrower than width, the given scale is
            // used unchanged. A 1280-wide source with width 176 and scale 0.1 gives 0.1375 and an
            // output width of 176.
            if (widthScale <= 1) {
                scale = Math.max(scale, widthScale);
            }
            return scaleDimensions(scale);
        }

        @NotNull
        public final Builder scaleBitrate(float scale) {
            if (!((scale > 0.0f ? 1 : (scale == 0.0f ? 0 : -1)) > 0)) {
                throw new IllegalArgumentException("scale must > 0.0".toString());
            }
            // Capped at 1 and rounded: an 8,000,000 bit/s source at 0.1 yields 800,000.
            this.targetBitrate = Math.round(((float) this.originBitrate) * Math.min(1.0f, scale));
            return this;
        }

        @NotNull
        public final CompressOptions build() {
            // Encoder capabilities are queried only from API 21; below that the scaled targets are
            // used as they are.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    // If no AVC encoder can be created, the IOException is logged and the scaled
                    // targets are returned unclamped.
                    MediaCodec codec = MediaCodec.createEncoderByType("video/avc");
                    MediaCodecInfo codecInfo = codec.getCodecInfo();
                    MediaCodecInfo.CodecCapabilities avcCapabilities = codecInfo.getCapabilitiesForType("video/avc");
                    MediaCodecInfo.VideoCapabilities videoCapabilities = avcCapabilities.getVideoCapabilities();

                    // Clamp the targets into the ranges the encoder supports
                    Range<Integer> bitrateRange = videoCapabilities.getBitrateRange();
                    this.targetBitrate = Math.min(Math.max(bitrateRange.getLower(), this.targetBitrate), bitrateRange.getUpper());
                    Range<Integer> widthRange = videoCapabilities.getSupportedWidths();
                    this.targetWidth = Math.min(Math.max(widthRange.getLower(), this.targetWidth), widthRange.getUpper());
                    Range<Integer> heightRange = videoCapabilities.getSupportedHeights();
                    this.targetHeight = Math.min(Math.max(heightRange.getLower(), this.targetHeight), heightRange.getUpper());

                    // Step the width towards the far end of its range until the encoder accepts it
                    boolean growWidth = this.targetWidth < (widthRange.getLower() + widthRange.getUpper()) / 2;
                    Range<Integer> heightRangeForWidth = null;
                    // growWidth holds when the target lies in the lower half of the width range.
                    // getSupportedHeightsFor throws for a width the encoder rejects, so the width
                    // steps by 2 upward or downward accordingly, wrapping to the opposite bound
                    // when it passes one, until a width is accepted or the target reaches the
                    // source width.
                    while (heightRangeForWidth == null && this.targetWidth < this.originWidth) {
                        try {
                            heightRangeForWidth = videoCapabilities.getSupportedHeightsFor(this.targetWidth);
                        } catch (Throwable e) {
                            if (growWidth) {
                                this.targetWidth += 2;
                                if (this.targetWidth > widthRange.getUpper()) {
                                    this.targetWidth = widthRange.getLower();
                                }
                                continue;
                            }
                            this.targetWidth -= 2;
                            if (this.targetWidth < widthRange.getLower()) {
                                this.targetWidth = widthRange.getUpper();
                            }
                        }
                    }

                    // No per-width range was found, so the overall height range bounds the search
                    // below.
                    if (heightRangeForWidth == null) {
                        heightRangeForWidth = heightRange;
                    }

                    // Step the height until the size is supported for the chosen width
                    int height = this.targetHeight;
                    // Height moves by 2 away from the half of its range it starts in, until
                    // isSizeSupported accepts it or it reaches a bound; upward steps also stop at
                    // the source height.
                    if (this.targetHeight < (heightRangeForWidth.getLower() + heightRangeForWidth.getUpper()) / 2) {
                        for (; !videoCapabilities.isSizeSupported(this.targetWidth, height) && height < this.originHeight; height += 2) {
                            if (height >= heightRangeForWidth.getUpper()) {
                                break;
                            }
                        }
                    } else {
                        for (; !videoCapabilities.isSizeSupported(this.targetWidth, height); height -= 2) {
                            if (height <= heightRangeForWidth.getLower()) {
                                break;
                            }
                        }
                    }
                    this.targetHeight = height;
                    codec.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The marker argument is unused and only selects the forwarding constructor.
            return new CompressOptions(this.targetWidth, this.targetHeight, this.targetBitrate, null);
        }
    }

    /** The options of a video compressed from the file at path (CameraModule's compressVideo). */
    public static CompressOptions fromPath(@Nullable String path) {
        return Companion.fromPath(path);
    }

    public static final class Companion {
        private Companion() {
        }

        @NotNull
        public final Builder newBuilder(@Nullable String path) {
            return new Builder(path);
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        @NotNull
        public final CompressOptions fromPath(@Nullable String path) {
            // Aims at 176 pixels wide with factor 0.1: a 1920x1080 source gives 192x108 (176/1920
            // is under 0.1) and a tenth of the bitrate, before encoder clamping.
            return newBuilder(path).scaleForWidth(0.1f, 176).scaleBitrate(0.1f).build();
        }
    }

    private CompressOptions(int width, int height, int bitrate) {
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
    }

    public CompressOptions(int width, int height, int bitrate, DefaultConstructorMarker marker) {
        this(width, height, bitrate);
    }

    public final int getBitrate() {
        return this.bitrate;
    }

    public final int getHeight() {
        return this.height;
    }

    public final int getWidth() {
        return this.width;
    }
}
