/*
 * Runs a camera-based face liveness check and submits the captured images for verification.
 * doActivityCreated must build the helpers first, then open the camera, then create the detector,
 * because later steps read fields set by earlier ones. Preview frames go to the detector; its
 * callbacks advance through actionSequence's actions, update on-screen prompts, and on completion
 * hand the best and environment images to handleVerifyResult. That method encrypts the images with
 * one fresh key and submits them through the presenter, whose answer arrives in onAuthResult.
 * Follow-up actions (back, retry, deeplink) all go through actionHandler messages, so dialogs and
 * error paths share one exit route.
 */
package com.norlatix.facelive.ui;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.megvii.livenessdetection.Detector;
import com.megvii.livenessdetection.FaceFrameSource;
import com.megvii.livenessdetection.e.ResultBundle;
import com.norlatix.common.base.Presenter;
import com.norlatix.common.data.GifImageLoader;
import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.common.util.MiuiUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.common.ui.pub.BaseNfcAdapterFragment;
import com.norlatix.common.ui.pub.BasePaymentFragment;
import com.norlatix.facelive.R;
import com.norlatix.facelive.config.FaceSession;
import com.norlatix.facelive.crypto.CryptoHelper;
import com.norlatix.facelive.task.ActionSequence;
import com.norlatix.facelive.task.CameraHelper;
import com.norlatix.facelive.task.DeviceHelper;
import com.norlatix.facelive.task.DeviceSetup;
import com.norlatix.facelive.task.DotTracker;
import com.norlatix.facelive.task.FaceLiveCountdown;
import com.norlatix.facelive.task.FaceLiveNavigator;
import com.norlatix.facelive.task.ModelPathProvider;
import com.norlatix.facelive.task.SoundPlayer;
import com.norlatix.facelive.ui2.DialogListener;
import com.norlatix.facelive.ui2.FaceActionCallback;
import com.norlatix.facelive.ui2.FaceAuthPresenter;
import com.norlatix.facelive.ui2.FaceContract;
import com.norlatix.facelive.view.FaceDialogController;
import com.norlatix.facelive.view.FaceMask;
import com.xiaomi.jr.common.utils.MiuiSplitScreenUtils;
import com.xiaomi.jr.common.utils.Utils;
import com.xiaomi.jr.deeplink.DeeplinkUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FaceLiveFragment_Eid extends BaseNfcAdapterFragment implements FaceContract.View{
    /**
     * Message ids handled by actionHandler; dialogs pass them as their confirm and cancel
     * messages, and any other id, such as -1, matches no case and is ignored.
     */
    private static final int MSG_BACK = 0;
    private static final int MSG_NEXT = 1;
    private static final int MSG_DEEPLINK = 2;

    private static final String TAG = FaceLiveFragment_Eid.class.getSimpleName();


    private RelativeLayout rootLayout;
    private FaceMask faceMask;
    private TextView promptText;
    private Handler mainHandler;
    private TextureView textureView;
    private ImageView loadingIcon;
    private final String loadingGifName="norlatix_gif_loading.gif";
    private Detector detector;
    private HandlerThread encoderThread;
    private SoundPlayer soundPlayer;
    private ActionSequence actionSequence;
    private CameraHelper cameraHelper;
    private DeviceHelper deviceHelper;
    private boolean surfaceReady = false;
    /**
     * Set while a restart of the action sequence is in flight so repeated calls to showNextAction
     * do nothing; only setupCamera and MSG_NEXT clear it.
     */
    private boolean isTransitioning;
    /**
     * Index of the action currently expected; startDetection resets it to 0 and each detector
     * success callback increments it.
     */
    private int actionIndex = 0;
    /**
     * Frame counter that throttles prompt changes; a tip is written only once it exceeds 10, then
     * it resets to 0.
     */
    private int tipCounter = 0;
    private com.megvii.livenessdetection.c_2 qualityChecker;
    private LinearLayout bottomTipsHead;
    private RelativeLayout headLayout;
    private RelativeLayout bottomLayout;
    private FaceDialogController dialogController;
    /**
     * Filled from the launching intent's "LiveA" and "LiveV" extras; liveA selects the action set
     * and liveV equal to "0" turns on voice prompts.
     */
    private String liveA = "";
    private String liveV = "";
    /**
     * Kept from the 100015 auth result so the MSG_DEEPLINK handler can open it after the user
     * confirms.
     */
    private String deeplink = "";
    /**
     * True when the screen-size dialog was shown instead of setting up the camera; doDestroy then
     * skips releasing the helpers, which were never created.
     */
    private boolean showingSizeDialog = false;
    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // A frame is skipped when the camera or its parameters can't be read, since the
            // preview size is needed to describe the buffer.
            Camera.Parameters parameters = getParameters(camera);
            if (parameters == null) {
                return;
            }

            Camera.Size size = parameters.getPreviewSize();

            // The rotation is derived from the display rotation and the camera facing; for
            // example, a display rotation of 90 gives 270 for the front camera and 90 for the back
            // camera.
            int rotation = 360 - cameraHelper.getDisplayRotation(getActivity());
            if (cameraHelper.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                rotation -= 180;
            }

            detector.a(data, size.width, size.height, rotation);
        }
    };

    private Detector.b_2 detectorCallback = new Detector.b_2() {
        @Override
        public Detector.c_2 a(FaceFrameSource frameSource) {
            soundPlayer.reset();
            actionIndex++;

            faceMask.setFaceInfo(null);
            if (actionIndex == actionSequence.actions.size()) {
                onDetectionDone();
            } else {
                showAction(actionSequence.actions.get(actionIndex), 10);
            }

            return actionIndex >= actionSequence.actions.size() ? Detector.c_2.DONE : actionSequence.actions.get(actionIndex);
        }

        @Override
        public void a(Detector.a failureReason) {
            int errorStr = R.string.liveness_detection_failed;
            switch (failureReason) {
                case ACTIONBLEND:
                    errorStr = R.string.liveness_detection_failed_action_blend;
                    break;
                case NOTVIDEO:
                    errorStr = R.string.liveness_detection_failed_not_video;
                    break;
                case TIMEOUT:
                    errorStr = R.string.liveness_detection_failed_timeout;
                    break;
            }

            handleVerifyResult(errorStr,null,null);
        }

        @Override
        public void a(long faceId, FaceFrameSource frameSource) {
            updateFace(frameSource);
            faceMask.setFaceInfo(frameSource);
        }
    };

    private TextureView.SurfaceTextureListener surfaceListener =
            new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(
                        SurfaceTexture surface, int width, int height) {
                    // The listener depends on detector and cameraHelper already being set by
                    // doActivityCreated by the time the surface becomes available.
                    surfaceReady = true;
                    applyPreviewTexture();
                    detector.a(detectorCallback);
                    cameraHelper.setPreviewCallback(previewCallback);
                }

                @Override
                public void onSurfaceTextureSizeChanged(
                        SurfaceTexture surface, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    surfaceReady = false;
                    // Returning false leaves releasing the SurfaceTexture to the app, under
                    // TextureView's contract; clearing surfaceReady stops applyPreviewTexture from
                    // using it.
                    return false;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            };

    private void applyPreviewTexture() {
        // The camera can only be attached once a surface texture exists; before that the call does
        // nothing.
        if (!surfaceReady) {
            return;
        }

        cameraHelper.setPreviewTexture(textureView.getSurfaceTexture());
    }

    private Runnable restartRunnable = new Runnable() {

        @Override
        public void run() {

            //检测初始化
            startDetection();
            if (actionSequence.actions != null) {
                showAction(actionSequence.actions.get(0), 10);
            }
        }
    };

    private void initData() {
        // The detector is created from a default config; the boolean from the model-loading call
        // only triggers an init-failed toast, and setup continues either way.
        com.megvii.livenessdetection.a ac = new com.megvii.livenessdetection.a.a_2().a();
            detector = new Detector(getActivity(), ac);
            boolean livenessLicenseOK = detector.a(getActivity(),
                    ModelPathProvider.getModelPath(getActivity()),"");
            if (!livenessLicenseOK) {
                showToast(getString(R.string.meglive_detect_initfailed));
            }

        // The action sequence is prepared on a background thread so the UI thread isn't blocked.
        new Thread(new Runnable() {
            @Override
            public void run() {
                actionSequence.prepare();
            }
        }).start();
        // When the countdown of 20 runs out, the flow exits and the activity finishes unless it is
        // already gone; showNextAction stops this countdown.
        FaceLiveCountdown.start(20, new FaceActionCallback() {
            @Override
            public void execute() {
                if(mActivity == null || mActivity.isDestroyed() || mActivity.isFinishing()){
                    return;
                }
                FaceLiveNavigator.exit(getActivity());
                getActivity().finish();
            }
        });
    }

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.norlatix_liveness_layout_eid, container, false);
        rootLayout = view.findViewById(R.id.liveness_layout_rootRel);
        faceMask = view.findViewById(R.id.liveness_layout_facemask);
        promptText = view.findViewById(R.id.liveness_layout_promptText);
        textureView = view.findViewById(R.id.liveness_layout_textureview);
        loadingIcon = view.findViewById(R.id.icon_load);
        bottomTipsHead = view.findViewById(R.id.liveness_layout_bottom_tips_head);
        headLayout = view.findViewById(R.id.rl_liveness_layout_head);
        bottomLayout = view.findViewById(R.id.rl_liveness_layout_bottom);

        return view;
    }

    /**
     * Schedules the action, clears the face overlay, and plays voice prompts only when liveV is
     * "0": the first action gets its own sound, and later actions get a well-done sound followed
     * by the action prompt.
     */
    public void showAction(Detector.c_2 action, long delay) {
        actionSequence.schedule(action, delay);
        faceMask.setFaceInfo(null);
        if ("0".equals(liveV)) {
            if (actionIndex == 0) {
                soundPlayer.play(soundPlayer.resolveSound(action));
            } else {
                soundPlayer.play(R.raw.meglive_well_done);
                soundPlayer.playActionPrompt(action);
            }
        }
    }
    private void onDetectionDone() {
        // The detector result is read on a worker thread, and the handling is posted back to the
        // UI thread because handleVerifyResult touches views and dialogs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The bundle's name is passed on as the name and its data as the image map keyed
                // "image_best" and "image_env".
                ResultBundle bundle = detector.b();
                String name = bundle.name;
                Map images = bundle.data;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleVerifyResult(R.string.verify_success,name,images);
                    }
                });
            }
        }).start();

    }

    /**
     * A null or empty issue list means the frame passed, which triggers the transition to the
     * action run; otherwise only the first issue is turned into a tip.
     */
    public void onQualityResult(List<com.megvii.livenessdetection.c_2.a> result) {
        if (result == null || result.size() == 0) {
            showNextAction();
            return;
        }

        com.megvii.livenessdetection.c_2.a issue = result.get(0);
        String detectionFailedTip = "";
        // Not-found, position-deviated and non-integrity issues all share one message; an issue
        // not listed leaves the tip empty, which clears the prompt once the counter allows a
        // write.
        if (issue == com.megvii.livenessdetection.c_2.a.FACE_NOT_FOUND) {
            detectionFailedTip = getString(R.string.face_not_found);
        } else if (issue == com.megvii.livenessdetection.c_2.a.FACE_POS_DEVIATED) {
            detectionFailedTip = getString(R.string.face_not_found);
        } else if (issue == com.megvii.livenessdetection.c_2.a.FACE_NONINTEGRITY) {
            detectionFailedTip = getString(R.string.face_not_found);
        } else if (issue == com.megvii.livenessdetection.c_2.a.FACE_TOO_DARK) {
            detectionFailedTip = getString(R.string.face_too_dark);
        } else if (issue == com.megvii.livenessdetection.c_2.a.FACE_TOO_BRIGHT) {
            detectionFailedTip = getString(R.string.face_too_bright);
        } else if (issue == com.megvii.livenessdetection.c_2.a.FACE_TOO_SMALL) {
            detectionFailedTip = getString(R.string.face_too_small);
        } else if (issue == com.megvii.livenessdetection.c_2.a.FACE_TOO_LARGE) {
            detectionFailedTip = getString(R.string.face_too_large);
        } else if (issue == com.megvii.livenessdetection.c_2.a.FACE_TOO_BLURRY) {
            detectionFailedTip = getString(R.string.face_too_blurry);
        } else if (issue == com.megvii.livenessdetection.c_2.a.FACE_OUT_OF_RECT) {
            detectionFailedTip = getString(R.string.face_out_of_rect);
        }

        // Throttles tip changes: starting from 0, the counter must reach 11 before the prompt is
        // replaced.
        if (tipCounter > 10) {
            tipCounter = 0;
            promptText.setText(detectionFailedTip);
        }
    }

    private void showNextAction() {
        // The countdown is stopped before the guard, so every call cancels the exit timer, even
        // one that then returns early.
        FaceLiveCountdown.stop();
        if (isTransitioning) {
            return;
        }
        // The tips header slides out while the first step view slides in, and the restart is
        // posted right away rather than waiting for the animation to end.
        isTransitioning = true;
        Animation inAnim = AnimationUtils
                .loadAnimation(getActivity(), R.anim.norlatix_liveness_rightin);
        Animation outAnim = AnimationUtils
                .loadAnimation(getActivity(), R.anim.norlatix_liveness_leftout);
        bottomTipsHead.startAnimation(outAnim);
        actionSequence.stepViews[0].setVisibility(View.VISIBLE);
        actionSequence.stepViews[0].startAnimation(inAnim);
        outAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mainHandler.post(restartRunnable);
    }

    @Override
    public void doPause() {
        super.doPause();
        // The page start and end are tracked under the "faceLive" name, paired with doResume.
        TrackingUtils.recordPageEnd(getActivity(), "faceLive");
    }

    @Override
    public void doResume() {
        super.doResume();
        TrackingUtils.recordPageStart(getActivity(), "faceLive");
    }

    @Override
    public void doStop() {
        super.doStop();
    }

    @Override
    public void doBackPressed() {
        super.doBackPressed();
        // Back goes through the same MSG_BACK path as a dialog cancel, so the result carries the
        // "cleanId" status.
        actionHandler.sendEmptyMessage(MSG_BACK);
    }

    private Camera.Parameters getParameters(Camera camera) {
        Camera.Parameters parameters = null;
        if (camera == null) {
            return null;
        }

        try {
            // getParameters can throw while the camera is being released, so the exception is
            // logged and null is returned.
            parameters = camera.getParameters();
        } catch (Exception e) {
            WalletLogger.debug(TAG, "failed to get parameters", e);
        }
        return parameters;
    }

    @Override
    public void doDestroy() {
        super.doDestroy();
        // While the size dialog is showing, initComponents never ran, so only the dialog
        // controller is destroyed.
        if(showingSizeDialog){
            if (dialogController != null) {
                dialogController.destroy();
            }
        }else{
            releaseResources();
        }
    }

    private void releaseResources() {
        // Pending posts on mainHandler are removed before the camera is released, so a queued
        // restart can't start detection afterwards.
        dialogController.destroy();
        mainHandler.removeCallbacksAndMessages(null);
        cameraHelper.release();
        soundPlayer.release();
        if (detector != null) {
            detector.e();
        }
        actionSequence.release();
        deviceHelper.release();

        if (encoderThread != null) {
            // The encoder thread is stopped with quitSafely, which lets messages already due
            // finish first.
            encoderThread.quitSafely();
        }

        if (actionHandler != null){
            actionHandler.removeCallbacksAndMessages(null);
        }
    }

    private void initComponents() {
        // These helpers must exist before setupCamera and initData run; actionSequence takes the
        // root layout so it can add its own views to it.
        deviceHelper = new DeviceHelper(getActivity());
        DeviceSetup.configure(getActivity());
        mainHandler = new Handler();
        encoderThread = new HandlerThread("videoEncoder");
        encoderThread.start();
        soundPlayer = new SoundPlayer(getActivity());
        actionSequence = new ActionSequence(getActivity(), rootLayout);
        cameraHelper = new CameraHelper();
        // The surface listener is attached only after the helpers exist, because its callback uses
        // cameraHelper.
        textureView.setSurfaceTextureListener(surfaceListener);
        bottomTipsHead.setVisibility(View.VISIBLE);
        actionSequence.start();
    }

    /**
     * Back is disabled while the loader is shown and re-enabled in closeLoader, which onAuthResult
     * calls when the server answers.
     */
    private void showLoader() {
        loadingIcon.setVisibility(View.VISIBLE);
        GifImageLoader.with(getActivity())
                .load("file:///android_asset/" + loadingGifName)
                .placeholder(R.drawable.norlatix_loading_first_frame)
                .into(loadingIcon);
        setCanBack(false);
    }
    private void closeLoader() {
        loadingIcon.setVisibility(View.INVISIBLE);
        GifImageLoader.clearImage(getActivity(), loadingIcon);
        setCanBack(true);
    }
    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);
        setTitle(R.string.face_verify);
        dialogController = new FaceDialogController(getActivity());
        dialogController.create();
        // On the flagged device with a large screen layout, only a prompt and a dialog are shown;
        // both dialog messages are -1, so confirming just closes it, and setup is skipped.
        if (MiuiUtils.IS_CETUS) {
            if (!MiuiSplitScreenUtils.isSmallScreenLayout()){
                WalletLogger.debug(TAG, "is J18 size large，return");
                promptText.setText(getResources().getString(R.string.use_front_camera));
                Map data = buildDialogParams(
                        getResources().getString(R.string.dialog_default_title_txt),
                        getResources().getString(R.string.use_front_camera),
                        "",
                        getResources().getString(R.string.dialog_sure_txt));
                showDialog(data, -1, -1
                );
                showingSizeDialog = true;
                return;
            }
            WalletLogger.debug(TAG, "is J18 size normal");
            // Both sections have zero height and split the parent's height by weight, 1.7 to 2.3,
            // which is 42.5% and 57.5% when they are the only weighted children.
            LinearLayout.LayoutParams paramsHead = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0,
                    1.7f);
            headLayout.setLayoutParams(paramsHead);

            LinearLayout.LayoutParams paramsBottom = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0,
                    2.3f);
            bottomLayout.setLayoutParams(paramsBottom);
        }
        // The intent extras must be present, since getString is called on the bundle directly.
        Bundle bundle = getActivity().getIntent().getExtras();
        liveA = bundle.getString("LiveA");
        liveV = bundle.getString("LiveV");
        String processId = bundle.getString("processId");
        //setProcessId
        FaceSession.getInstance().setProcessId(processId);
        //初始化控件
        initComponents();
        //初始化摄像头信息
        setupCamera();
        //其他初始化
        initData();

        String dotId = DotTracker.getDotId("DOT_1");
        sendDot(dotId);
    }

    /**
     * The presenter is cast to the contract interface to reach sendAnalytics, so onCreatePresenter
     * must return a FaceContract.Presenter.
     */
    private void sendDot(String dotId){
        ((FaceContract.Presenter) getPresenter()).sendAnalytics(dotId);

    }
    /**
     * The front camera is used when one is available. If opening fails, the method shows a toast
     * and returns before the layout and quality checker are set up.
     */
    private void setupCamera() {
        isTransitioning = false;
        int cameraFacing = CameraHelper.isFrontCameraAvailable() ? Camera.CameraInfo.CAMERA_FACING_FRONT
                : Camera.CameraInfo.CAMERA_FACING_BACK;
        if (cameraHelper.openCamera(getActivity(), cameraFacing) == null) {
            showToast(getString(R.string.meglive_camera_initfailed));
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraFacing, info);
        faceMask.setFrontal(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
        // The texture view and the face mask get the same layout params so the overlay lines up
        // with the preview.
        RelativeLayout.LayoutParams params = cameraHelper.getPreviewLayoutParams();
        textureView.setLayoutParams(params);
        faceMask.setLayoutParams(params);
        qualityChecker = new com.megvii.livenessdetection.c_2(0.5f, 0.5f);
        actionSequence.currentIndex = -1;
    }

    private void startDetection() {
        // Detection can't start without an open camera.
        if (cameraHelper.camera == null) {
            return;
        }
        // The action list is rebuilt from liveA on each restart, and the index is reset before the
        // first action is given to the detector.
        actionSequence.init(liveA);
        actionIndex = 0;
        detector.f();
        detector.a(actionSequence.actions.get(0));
    }

    private void updateFace(FaceFrameSource frameSource) {
        // Frames that arrive after the activity starts finishing are ignored.
        if(mActivity == null || mActivity.isDestroyed() || mActivity.isFinishing()){
            return;
        }
        tipCounter++;
        if (frameSource != null) {
            com.megvii.livenessdetection.e.FaceInfo faceInfo = frameSource.getFaceInfo();
            if (faceInfo != null) {
                // When field x or y exceeds 0.5, the eyes-open prompt is shown. When field z
                // exceeds 0.5, the mouth prompt is shown. Either way the method returns before the
                // quality check.
                if (faceInfo.x > 0.5 || faceInfo.y > 0.5) {
                    if (tipCounter > 10) {
                        tipCounter = 0;
                        promptText.setText(R.string.meglive_keep_eyes_open);
                    }
                    return;
                }
                if (faceInfo.z > 0.5) {
                    if (tipCounter > 10) {
                        tipCounter = 0;
                        promptText.setText(R.string.meglive_keep_mouth_open);
                    }
                    return;
                }

                // Field B is passed to the action sequence as the face-covered flag.
                boolean covered = faceInfo.B;
                actionSequence.setFaceCovered(covered);
            }
        }

        List<com.megvii.livenessdetection.c_2.a> qualityResults = qualityChecker
                .a(frameSource);
        onQualityResult(qualityResults);
    }

    /**
     * The keys "titleStr", "msgStr", "cancelStr" and "confirmStr" are the ones the dialog
     * controller receives; an empty cancel string is used for the size dialog.
     */
    private Map buildDialogParams(String titleStr, String massageStr, String cancelStr, String confirmStr) {
        Map<String, String> data = new HashMap<>();
        data.put("titleStr", titleStr);
        data.put("msgStr", massageStr);
        data.put("cancelStr", cancelStr);
        data.put("confirmStr", confirmStr);
        return data;
    }

    private void showDialog(Map data, int confirmWhat, final int cancelWhat) {
        // The dialog is anchored to the bottom. Each button sends its message id to actionHandler
        // and then closes the dialog, so the dialog never decides the outcome itself.
        dialogController.bind(data, Gravity.BOTTOM, false, new DialogListener() {
            @Override
            public void onConfirm() {
                actionHandler.sendEmptyMessage(confirmWhat);
                dialogController.cancel();
            }

            @Override
            public void onCancel() {
                actionHandler.sendEmptyMessage(cancelWhat);
                dialogController.cancel();
            }
        });
        dialogController.show();
    }

    /**
     * The handler is created with no looper argument, so it uses the looper of the thread that
     * constructs the fragment.
     */
    private Handler actionHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_BACK:
                    // The "cleanId" status is returned on back as well as on the deeplink path.
                    FaceLiveNavigator.exit(getActivity());
                    Intent intentClean = new Intent();
                    intentClean.putExtra("status", "cleanId");
                    getActivity().setResult(BasePaymentFragment.RESULT_OK, intentClean);
                    getActivity().finish();
                    break;
                case MSG_NEXT:
                    // A retry reports an analytics dot and clears the transition guard, so
                    // showNextAction can run again and restart detection from the first action.
                    sendDot(DotTracker.getDotId("DOT_3"));
                    isTransitioning = false;
                    showNextAction();
                    break;
                case MSG_DEEPLINK:
                    // The deeplink is opened only when one was saved; either way the activity
                    // finishes with the "cleanId" status.
                    if(!TextUtils.isEmpty(deeplink)){
                        DeeplinkUtils.openDeeplink(getActivity(), null, deeplink, null,null);
                    }
                    Intent intent = new Intent();
                    intent.putExtra("status", "cleanId");
                    getActivity().setResult(BasePaymentFragment.RESULT_OK, intent);
                    FaceLiveNavigator.exit(getActivity());
                    getActivity().finish();
                    break;
            }
        }

    };

    @Override
    public void onAuthResult(int errCode, String msg, String deeplink ,String isXiaomiMobile,String xiaomiCarrierSn) {
        // Results that arrive after the activity is gone are dropped, before the loader is closed.
        if(mActivity == null|| mActivity.isDestroyed() || mActivity.isFinishing()){
            WalletLogger.debug(TAG, "mActivity not exist");
            return;
        }
        closeLoader();
        WalletLogger.debug(TAG, "errCode==" + errCode);
        String title = "";

        switch (errCode) {
            // Codes 200 and 200001 to 200003 all count as success: the activity finishes with
            // status "suc" plus the two carrier fields.
            case 200:
            case 200002:
            case 200003:
            case 200001:
                sendDot(DotTracker.getDotId("DOT_4"));
                Utils.showToast(getActivity(), getResources().getString(R.string.verify_success), Toast.LENGTH_SHORT);
                Intent intent = new Intent();
                intent.putExtra("status", "suc");
                intent.putExtra("isXiaomiMobile",isXiaomiMobile);
                intent.putExtra("xiaomiCarrierSn",xiaomiCarrierSn);
                getActivity().setResult(BasePaymentFragment.RESULT_OK, intent);
                getActivity().finish();
                break;
            // Code 200006 shows a dialog: confirm retries through MSG_NEXT, and cancel leaves
            // through MSG_BACK.
            case 200006:
                sendDot(DotTracker.getDotId("DOT_5"));
                title = getResources().getString(R.string.face_err_tv0);
                Map data = buildDialogParams(title,msg,
                        getResources().getString(R.string.dialog_cancel_txt),
                        getResources().getString(R.string.reRead_confirm_txt)
                );
                showDialog(data, MSG_NEXT, MSG_BACK);
                break;
            case 100002:
                title = getResources().getString(R.string.face_service_err);
                // A toast duration of 0 equals Toast.LENGTH_SHORT; the screen then exits through
                // MSG_BACK.
                Utils.showToast(getActivity(),title,0);
                actionHandler.sendEmptyMessage(MSG_BACK);
                break;
            case 100001:
                title = getResources().getString(R.string.face_service_err);
                Utils.showToast(getActivity(),title,0);
                actionHandler.sendEmptyMessage(MSG_BACK);
                break;
            case 100015:
                Map data1 = buildDialogParams("",msg,
                        getResources().getString(R.string.dialog_cancel_txt),
                        getResources().getString(R.string.clean_id_txt)
                );
                showDialog(data1, MSG_DEEPLINK, MSG_BACK);
                // The deeplink is saved right after the dialog is shown; a tap is handled later
                // through a message, so MSG_DEEPLINK reads the saved value. Codes not listed only
                // close the loader.
                this.deeplink = deeplink;
                break;
            case 200007:
                title = getResources().getString(R.string.service_fail);
                Utils.showToast(getActivity(),title,0);
                actionHandler.sendEmptyMessage(MSG_BACK);
                break;
        }
    }

    @Override
    public void onStepResult(int errCode, String msg) {
    }

    @Override
    public void onVerifyResult(int errCode, String msg, String data) {
    }

    @Override
    public Presenter onCreatePresenter() {
        return new FaceAuthPresenter();
    }

    @Override
    public void onDataSourceResult(int errCode, String msg) {
    }

    /**
     * The first parameter is a string resource id, not a server code, and success is detected by
     * comparing its text with the verify_success string.
     */
    private void handleVerifyResult(int errorCode,String name, Map<String, byte[]> data){
        String msg = getResources().getString(errorCode);
        // A missing name or image map means detection failed, so a toast is shown and the flow
        // exits.
        if(TextUtils.isEmpty(name) || data == null){
            Utils.showToast(getActivity(), msg, Toast.LENGTH_LONG);
            FaceLiveNavigator.exit(getActivity());
            getActivity().finish();
            return;
        }
        byte[] image_best = data.get("image_best");
        byte[] image_env = data.get("image_env");
        // Both images are encrypted with one freshly generated key, and that key is stored in the
        // session only when the best image's ciphertext is not empty.
        String uuid = CryptoHelper.generateKey();
        String image_best_base64 = CryptoHelper.encrypt("AES", image_best, uuid);
        if(!TextUtils.isEmpty(image_best_base64)){
            FaceSession.getInstance().setImageKey(uuid);
        }
        String image_env_base64 = CryptoHelper.encrypt("AES", image_env, uuid);

        // On success, a tip is shown, a dot is reported, and back is disabled while the presenter
        // submits; otherwise a retry-or-cancel dialog is shown.
        if (getResources().getString(R.string.verify_success).equals(msg)) {
            actionSequence.showTip(getResources().getString(R.string.verify_load));
            sendDot(DotTracker.getDotId("DOT_2"));
            showLoader();

            submitFace(image_best_base64,image_env_base64,name);
        } else {
            Map dialogParams = buildDialogParams(getResources().getString(R.string.face_err_tv0),
                    msg,
                    getResources().getString(R.string.dialog_cancel_txt),
                    getResources().getString(R.string.reRead_confirm_txt)
            );
            showDialog(dialogParams, MSG_NEXT, MSG_BACK);

        }

    }

    /** Sends the encrypted images and the detection's delta for checking; the eID flow binds them. */
    protected void submitFace(String imageBest, String imageEnv, String delta) {
        ((FaceContract.Presenter) getPresenter()).verifyFaceEid(imageBest, imageEnv, delta);
    }
}
