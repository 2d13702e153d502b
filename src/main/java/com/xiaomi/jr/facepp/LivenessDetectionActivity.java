package com.xiaomi.jr.facepp;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.TextureView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.norlatix.facelive.task.CameraHelper;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.MifiLogAspect;
import com.xiaomi.jr.common.utils.Utils;
import com.xiaomi.jr.facepp.liveness.ActionType;
import com.xiaomi.jr.facepp.liveness.DetectionError;
import com.xiaomi.jr.facepp.liveness.DetectionListener;
import com.xiaomi.jr.facepp.liveness.EmbeddedDetection;
import com.xiaomi.jr.facepp.liveness.FaceData;
import com.xiaomi.jr.facepp.ui.ActionPromptManager;
import com.xiaomi.jr.facepp.ui.SoundPlayer;
import com.xiaomi.jr.verification.VerificationConfig;

import java.util.Collections;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

/**
 * The face-liveness page of LivenessDetector: runs the camera frames through the liveness engine
 * (the Megvii SDK) for the required actions, then hands the best image, the environment image and
 * the delta to VerificationConfig. Without a licensed engine the page reports the prepare failure.
 */
public class LivenessDetectionActivity extends FragmentActivity
        implements DetectionListener, TextureView.SurfaceTextureListener {
    public enum FailReason {
        PREPARE_FAIL,
        TIMEOUT,
        ACTION_FAIL,
        CANCEL
    }

    /** The time an action may take: the engine's action timeout. */
    private static final int ACTION_DURATION = 10000;
    private static final JoinPoint.StaticPart logPoint;

    static {
        Factory factory = new Factory("LivenessDetectionActivity.java", LivenessDetectionActivity.class);
        logPoint = factory.makeSJP("method-call", factory.makeMethodSig("89", "d", "com.xiaomi.jr.common.utils.MifiLog",
                "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 60);
    }

    private Object callbackData;
    private ActionPromptManager prompts;
    private SoundPlayer soundPlayer;
    private EmbeddedDetection detection;
    private FaceScanView faceScanView;
    private TextView promptView;
    private final CameraHelper cameraHelper = new CameraHelper();
    private int actionIndex;
    private int passedCount;
    private int passActionCount;
    private DetectionError lastError;
    private boolean done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbackData = LivenessDetector.getInstance().getCallbackData();
        if (new com.megvii.livenessdetection.LivenessLicenseManager(this).a() <= 0) {
            MifiLog.d("liveness engine has no licence");
            VerificationConfig.onVerifyFailed(this, callbackData, FailReason.PREPARE_FAIL.name());
            finish();
            return;
        }
        setContentView(R.layout.activity_liveness_detection);
        faceScanView = findViewById(R.id.liveness_face_scan);
        promptView = findViewById(R.id.liveness_prompt);
        prompts = new ActionPromptManager(this);
        prompts.actionCount = Math.min(getIntent().getIntExtra("total_action_count",
                ActionPromptManager.DEFAULT_ACTION_COUNT), ActionPromptManager.DEFAULT_ACTION_COUNT);
        passActionCount = Math.min(getIntent().getIntExtra("pass_action_count", prompts.actionCount), prompts.actionCount);
        prompts.pickRandomActions();
        soundPlayer = new SoundPlayer(this);
        detection = new EmbeddedDetection(this);
        detection.setListener(this);
        if (!detection.isReady()) {
            Utils.showToast(this, prompts.getPrepareFailText(FailReason.PREPARE_FAIL), Toast.LENGTH_LONG);
            fail(FailReason.PREPARE_FAIL);
            return;
        }
        log(1, "liveness actions " + prompts.selectedActions + ", " + passActionCount + " to pass");
        ((TextureView) findViewById(R.id.liveness_preview)).setSurfaceTextureListener(this);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Camera camera = cameraHelper.openCamera(this, Camera.CameraInfo.CAMERA_FACING_FRONT);
        if (camera == null) {
            MifiLog.d("front camera failed");
            fail(FailReason.PREPARE_FAIL);
            return;
        }
        final Camera.Size size = camera.getParameters().getPreviewSize();
        detection.setPreviewSize(size.width, size.height);
        cameraHelper.setPreviewCallback((data, c) -> {
            detection.setTimestamp(System.currentTimeMillis());
            detection.detectFrame(data, size.width, size.height);
        });
        cameraHelper.setPreviewTexture(surface);
        faceScanView.setMaskCircle(width / 2f, height / 2f, Math.min(width, height) * 0.4f);
        faceScanView.setProgressAnimator(ACTION_DURATION);
        showAction();
    }

    private void showAction() {
        ActionType action = prompts.selectedActions.get(actionIndex);
        promptView.setText(prompts.getPromptText(action));
        soundPlayer.play(soundPlayer.toResourceId(action));
        faceScanView.setState(FaceScanView.MODE_RESET);
        faceScanView.setState(FaceScanView.MODE_START);
        detection.setActionType(action);
    }

    @Override
    public void onFrame(long timestamp, FaceData face) {
        runOnUiThread(() -> {
            if (!done) {
                promptView.setText(face.faceRect.isEmpty() ? prompts.getAdviceText(DetectionError.FACE_MOVE_OUT)
                        : prompts.getPromptText(prompts.selectedActions.get(actionIndex)));
            }
        });
    }

    @Override
    public void onComplete() {
        runOnUiThread(() -> {
            if (done) {
                return;
            }
            log(2, "action passed: " + prompts.selectedActions.get(actionIndex));
            passedCount++;
            faceScanView.setState(FaceScanView.MODE_SWEEP);
            nextAction();
        });
    }

    @Override
    public void onError(DetectionError error) {
        runOnUiThread(() -> {
            if (done) {
                return;
            }
            log(3, "action failed: " + prompts.selectedActions.get(actionIndex) + " " + error);
            lastError = error;
            String advice = prompts.getAdviceText(error);
            if (advice != null) {
                Utils.showToast(this, advice, Toast.LENGTH_SHORT);
            }
            nextAction();
        });
    }

    /** Passed enough actions: done; too few actions left to pass: failed; otherwise the next action. */
    private void nextAction() {
        if (done) {
            return;
        }
        actionIndex++;
        if (passedCount >= passActionCount) {
            done = true;
            faceScanView.setState(FaceScanView.MODE_DONE);
            log(4, "liveness passed");
            VerificationConfig.trackEvent(this, R.string.stat_verification_success, Collections.singletonMap("action",
                    prompts.getStatActionText(prompts.selectedActions.get(actionIndex - 1))));
            VerificationConfig.onVerified(getApplicationContext(), callbackData,
                    detection.getFaceImage(), detection.getFrameData(), detection.convertToken(null));
            finish();
        } else if (prompts.selectedActions.size() - actionIndex < passActionCount - passedCount) {
            fail(lastError == DetectionError.TIMEOUT ? FailReason.TIMEOUT : FailReason.ACTION_FAIL);
        } else {
            showAction();
        }
    }

    private void fail(FailReason reason) {
        if (done) {
            return;
        }
        done = true;
        log(4, "liveness failed: " + reason);
        VerificationConfig.trackEvent(this, R.string.stat_verification_failure, Collections.singletonMap("reason", reason.name()));
        VerificationConfig.onVerifyFailed(this, callbackData, reason.name());
        finish();
    }

    @Override
    public void onBackPressed() {
        fail(FailReason.CANCEL);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cameraHelper.release();
        if (detection != null) {
            detection.release();
        }
        if (soundPlayer != null) {
            soundPlayer.release();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        cameraHelper.release();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /** The page's four logged steps: start, action passed, action failed, end. */
    private void log(int step, String message) {
        String[] options = new String[0];
        Object[] state = {this, message, options, Factory.makeJP(logPoint, this, null, message, options)};
        AroundClosure closure = step == 1 ? new LivenessFirstLogInvoker(state) : step == 2 ? new LivenessSecondLogInvoker(state)
                : step == 3 ? new LivenessThirdLogInvoker(state) : new LivenessFourthLogInvoker(state);
        try {
            MifiLogAspect.aspectOf().aroundCallAutoTaggedMifiLog(closure.linkClosureAndJoinPoint(4096));
        } catch (Throwable thrown) {
            throw new RuntimeException(thrown);
        }
    }

    static final void logFirstMessage(LivenessDetectionActivity activity, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void logSecondMessage(LivenessDetectionActivity activity, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void logThirdMessage(LivenessDetectionActivity activity, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void logFourthMessage(LivenessDetectionActivity activity, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }
}
