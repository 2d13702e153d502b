package com.xiaomi.jr.facepp.liveness;

import android.app.Activity;
import android.graphics.Rect;

import com.megvii.livenessdetection.Detector;
import com.megvii.livenessdetection.FaceFrameSource;
import com.megvii.livenessdetection.e.ResultBundle;
import com.xiaomi.jr.common.utils.FileUtils;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.MifiLogAspect;
import com.xiaomi.jr.facepp.ui.ResourceUtils;

import java.io.File;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/** The liveness detector run by the embedded engine (the Megvii SDK) with its model from raw/meglive_model. */
public class EmbeddedDetection extends LivenessDetector implements Detector.b_2 {
    /**
     * Built once when the class loads and shared by every log call this class makes.
     */
    private static final JoinPoint.StaticPart logPoint;

    static {
        Factory factory = new Factory("EmbeddedDetection.java", EmbeddedDetection.class);
        logPoint = factory.makeSJP("method-call", factory.makeMethodSig("89", "d", "com.xiaomi.jr.common.utils.MifiLog",
                "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 30);
    }

    private final Detector detector;
    private final boolean ready;
    private long timestamp;
    private Detector.c_2 action = Detector.c_2.NONE;

    public EmbeddedDetection(Activity activity) {
        this.activity = activity;
        detector = new Detector(activity, new com.megvii.livenessdetection.a.a_2().a());
        byte[] model = ResourceUtils.readRawResource(activity, "meglive_model");
        // The path, not the bytes, is what gets passed on, so the model is written to a file
        // first.
        String path = new File(activity.getFilesDir(), "meglive_model").getAbsolutePath();
        // ready is true only when the raw model was found, written under getFilesDir and the
        // detector call on that path returned true. Otherwise the object still exists, but every
        // frame is refused.
        ready = model != null && FileUtils.writeBytes(path, model) && detector.a(activity, path, "");
        // Registered whether or not ready is true.
        detector.a(this);
    }

    @Override
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void setActionType(ActionType actionType) {
        log("action " + actionType);
        // Kept in a field so the completion callback can replace it.
        action = toEngineAction(actionType);
        detector.a(action);
    }

    @Override
    public boolean detectFrame(byte[] nv21Bytes, int previewWidth, int previewHeight) {
        // Without a ready model the frame is dropped, and false tells the caller nothing was fed.
        if (!ready) {
            return false;
        }
        // the front camera's frames of a portrait screen are turned by 270 degrees
        detector.a(nv21Bytes, previewWidth, previewHeight, 270);
        return true;
    }

    @Override
    public void release() {
        detector.e();
    }

    /** The delta of the detection, which the server checks the images against. */
    @Override
    public String convertToken(String token) {
        return detector.b().name;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public byte[] getFrameData() {
        return result().data.get("image_env");
    }

    @Override
    public byte[] getFaceImage() {
        return result().data.get("image_best");
    }

    private ResultBundle result() {
        return detector.b();
    }

    /**
     * Left/right yaw and up/down pitch each collapse into one engine action. Any type not listed
     * becomes NONE.
     */
    private static Detector.c_2 toEngineAction(ActionType type) {
        switch (type) {
            case BLINK: return Detector.c_2.BLINK;
            case MOUTH: return Detector.c_2.MOUTH;
            case POS_YAW: case POS_YAW_LEFT: case POS_YAW_RIGHT: return Detector.c_2.POS_YAW;
            case POS_PITCH: case POS_PITCH_UP: case POS_PITCH_DOWN: return Detector.c_2.POS_PITCH;
            case DONE: return Detector.c_2.DONE;
            default: return Detector.c_2.NONE;
        }
    }

    /** The engine saw the action done: the listener sets the next one, which goes back to the engine. */
    @Override
    public Detector.c_2 a(FaceFrameSource frame) {
        // Set to DONE before the listener runs. A setActionType call made from onComplete
        // overwrites it, and that new action is what gets returned.
        action = Detector.c_2.DONE;
        if (listener != null) {
            listener.onComplete();
        }
        return action;
    }

    @Override
    public void a(Detector.a reason) {
        log("detection failed: " + reason);
        if (listener != null) {
            // valueOf throws IllegalArgumentException when DetectionError has no constant with the
            // reason's name.
            listener.onError(DetectionError.valueOf(reason.name()));
        }
    }

    @Override
    public void a(long frameId, FaceFrameSource frame) {
        // With no face rect, an empty FaceData is still sent, so the listener hears of every
        // frame.
        FaceData face = new FaceData();
        Rect rect = frame.getRect();
        if (rect != null) {
            face.faceRect.set(rect);
            face.confidence = frame.getScore();
            face.imageData = frame.getFrameAt(90);
        }
        if (listener != null) {
            // This is the last value given to setTimestamp, not a time taken from the frame.
            listener.onFrame(timestamp, face);
        }
    }

    private void log(String message) {
        String[] options = new String[0];
        JoinPoint joinPoint = Factory.makeJP(logPoint, this, null, message, options);
        try {
            MifiLogAspect.aspectOf().aroundCallAutoTaggedMifiLog(
                    new DetectionCall(new Object[]{this, message, options, joinPoint}).linkClosureAndJoinPoint(4096));
        } catch (Throwable thrown) {
            // Unlike the page classes, a logging failure here is rethrown unchecked to whoever
            // called log.
            throw new RuntimeException(thrown);
        }
    }

    static final void logMessageBody(EmbeddedDetection detection, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }
}
