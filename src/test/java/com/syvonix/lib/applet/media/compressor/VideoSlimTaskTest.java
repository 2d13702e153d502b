package com.syvonix.lib.applet.media.compressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/** A compression that fails reports the error and leaves nothing of its own open. */
@RunWith(RobolectricTestRunner.class)
public class VideoSlimTaskTest {

    @Test
    public void encoderRefusingTheSizeFailsTheCompressionAndItsMuxerIsReleased() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        String src = new File(dir, "in.mp4").getPath();
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(src),
                MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240), new byte[16]);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1024, 1024,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override public void process(ByteBuffer in, ByteBuffer out) { }
                    @Override public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                        throw new IllegalArgumentException("size not supported");
                    }
                }));
        Set<Object> openBefore = new HashSet<>(openCloseGuards());
        List<String> heard = new CopyOnWriteArrayList<>();
        VideoSlimmer.INSTANCE.compress(src, new File(dir, "out.mp4").getPath(), new CompressOptions(160, 120, 100000, null),
                new VideoSlimmer.SlimCallback() {
                    @Override public void onStart() { }
                    @Override public void onSuccess(File outFile) { heard.add("success"); }
                    @Override public void onError(Throwable throwable) { heard.add("error"); }
                    @Override public void onCancel() { heard.add("cancel"); }
                    @Override public void onProgress(float percent, long time) { }
                    @Override public void onComplete(long timeCost) { }
                }).join(10000);

        assertEquals("[error]", heard.toString());
        // the muxer made for the output before the encoder refused is released (its close guard closed)
        assertTrue(openBefore.containsAll(openCloseGuards()));
    }

    private static Set<?> openCloseGuards() {
        return ReflectionHelpers.getStaticField(ShadowCloseGuard.class, "openCloseGuards");
    }
}
