package com.megvii.livenessdetection;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import com.megvii.livenessdetection.e.ResultBundle;

import java.io.ByteArrayOutputStream;
import java.io.File;

/* Stand-in for the Megvii liveness SDK's (obfuscated) Detector, which is not served by Maven
 * Central. There is no face engine here: frames are tracked and handed back as frame sources with
 * no face, the current action is never seen as passed, and an action outlasting the settings'
 * timeout fails with TIMEOUT. The model loads only when its file is there to read. */
public class Detector {
    /** Detection actions. */
    public enum c_2 {
        NONE, BLINK, MOUTH, POS_YAW, POS_PITCH, DONE
    }

    /** Why a detection failed. */
    public enum a {
        ACTIONBLEND, NOTVIDEO, TIMEOUT
    }

    /** Detection callbacks: action passed (returns the next action), failure, tracked frame. */
    public interface b_2 {
        c_2 a(FaceFrameSource frame);

        void a(a reason);

        void a(long frameId, FaceFrameSource frame);
    }

    private final long timeout;
    private b_2 callback;
    private c_2 action = c_2.NONE;
    private long actionStart;
    private long frameId;
    private boolean modelLoaded;

    public Detector(Context context, com.megvii.livenessdetection.a settings) {
        timeout = settings.timeout;
    }

    /** Loads the model file; false when it can't be read. */
    public synchronized boolean a(Context context, String modelPath, String extra) {
        modelLoaded = modelPath != null && new File(modelPath).canRead();
        return modelLoaded;
    }

    public synchronized void a(b_2 callback) {
        this.callback = callback;
    }

    /** Makes action the current one; its timeout starts now. */
    public synchronized void a(c_2 action) {
        this.action = action;
        actionStart = System.currentTimeMillis();
    }

    /** Takes one NV21 preview frame. */
    public void a(byte[] nv21, int width, int height, int rotation) {
        b_2 target;
        boolean timedOut;
        long id;
        synchronized (this) {
            target = callback;
            if (target == null || action == c_2.NONE || action == c_2.DONE) {
                return;
            }
            timedOut = System.currentTimeMillis() - actionStart > timeout;
            if (timedOut) {
                action = c_2.NONE;
            }
            id = frameId++;
        }
        if (timedOut) {
            target.a(a.TIMEOUT);
        } else {
            target.a(id, new Frame(nv21, width, height));
        }
    }

    /** The detection result: the delta token and the best and environment images; none here. */
    public synchronized ResultBundle b() {
        return new ResultBundle();
    }

    /** Releases the engine. */
    public synchronized void e() {
        callback = null;
        action = c_2.NONE;
    }

    /** Resets for a new round. */
    public synchronized void f() {
        action = c_2.NONE;
        frameId = 0;
    }

    /** One camera frame, with no face found on it. */
    private static final class Frame extends FaceFrameSource {
        private final byte[] nv21;
        private final int width;
        private final int height;

        Frame(byte[] nv21, int width, int height) {
            this.nv21 = nv21;
            this.width = width;
            this.height = height;
        }

        private byte[] jpeg(Rect crop, int quality) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            new YuvImage(nv21, ImageFormat.NV21, width, height, null)
                    .compressToJpeg(crop != null ? crop : new Rect(0, 0, width, height),
                            quality < 0 ? 90 : quality, out);
            return out.toByteArray();
        }

        @Override
        public int getFrameCount() {
            return 1;
        }

        @Override
        public byte[] getFrameData(int index) {
            return nv21;
        }

        @Override
        public byte[] getCroppedFrame(int quality, int angle, Rect rect) {
            return jpeg(rect, quality);
        }

        @Override
        public int getFrameWidth() {
            return width;
        }

        @Override
        public byte[] getFrameCropped(int quality, Rect rect) {
            return jpeg(rect, quality);
        }

        @Override
        public byte[] getPreviewData() {
            return nv21;
        }

        @Override
        public byte[] getTemplate() {
            return null;
        }

        @Override
        public byte[] getCropData(Rect rect) {
            return jpeg(rect, -1);
        }

        @Override
        public int getFrameHeight() {
            return height;
        }

        @Override
        public byte[] getFrameWithOptions(Rect rect, boolean flag, int quality, int angle,
                boolean flipped, boolean sizeIsOverride, int extra) {
            return jpeg(rect, quality);
        }
    }
}
