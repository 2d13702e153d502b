/*
 * Drives one camera on its own handler thread for preview, photo capture, video recording, frame
 * listening and barcode scanning. prepare stores the camera, config and callback and starts the
 * thread; onLooperPrepared then builds cameraHandler and reports readiness, and most later
 * operations post work to that handler so camera calls run on this thread in submission order.
 * Opening goes through OpenCameraTask and OpenCameraCallback, which record the active position,
 * resolution and flash mode, start the auto-focus cycle and run any pending openTask. Recording
 * feeds camera frames through a front or back YUV transform chain into an encoder created by
 * StartRecordTask.
 */
package com.syvonix.lib.applet.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.media.encoder.AVEncoderManager;
import com.syvonix.lib.applet.media.yuv.Transformers;
import com.syvonix.lib.applet.media.yuv.transforms.I420ToNv21Transform;
import com.syvonix.lib.applet.media.yuv.transforms.MaxCenterCropTransform;
import com.syvonix.lib.applet.media.yuv.transforms.MirrorTransform;
import com.syvonix.lib.applet.media.yuv.transforms.Nv12ToI420Transform;
import com.syvonix.lib.applet.media.yuv.transforms.RotateTransform;
import com.syvonix.lib.applet.media.yuv.transforms.ScaleTransform;
import com.syvonix.lib.applet.model.CameraParams;
import com.syvonix.lib.applet.page.components.camera.ZXingScanner;
import com.syvonix.lib.applet.display.BooleanUtils;
import com.google.zxing.Result;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CameraWrapper extends HandlerThread implements ICameraWrapper {
    private static final String TAG;
    /**
     * Maps a resolution name to the preview height passed to the camera; openCamera falls back to
     * 720 for any other name, so an unknown resolution behaves like "medium".
     */
    private static final Map<String, Integer> qualityHeights = MapsKt.mapOf(TuplesKt.to("low", Integer.valueOf(480)), TuplesKt.to("medium", Integer.valueOf(720)), TuplesKt.to("high", Integer.valueOf(1080)));
    /**
     * Non-null while a recording is active or stopping; isRecording reads it, and the stop
     * callbacks set it back to null.
     */
    private AVEncoderManager avEncoderManager;
    /**
     * Back-camera chain built in the constructor; it shares the scale and crop instances with
     * frontTransforms, so getTransformForRecording must configure them before either chain is
     * used.
     */
    private final Transformers backTransforms;
    /**
     * Swallows every Message sent to cameraHandler; work reaches the thread only as posted
     * Runnables.
     */
    private final Handler.Callback callback;
    /**
     * Created in onLooperPrepared, so every method that posts work needs prepare to have started
     * the thread and that callback to have run; before then this is still null.
     */
    private Handler cameraHandler;
    private CameraParams cameraParams;
    private Config config;
    /**
     * Held weakly so the wrapper does not keep the context alive; getContext and StartRecordTask
     * throw once it is empty, which close causes by clearing it.
     */
    private final WeakReference<Context> contextRef;
    /**
     * These last successfully opened settings are written by OpenCameraCallback and setFlashMode
     * and reused by resumeCamera and toggle to reopen the same way.
     */
    private String currentFlashMode;
    private String currentResolution;
    private String devicePosition;
    /**
     * Conversion buffer reused across frames until stopListenFrame drops it.
     */
    private byte[] frameCache;
    private OnFrameListener frameListener;
    private final Transformers frontTransforms;
    private ICamera iCamera;
    private final int id;
    /**
     * Set on the camera thread after pauseCamera closes the camera, and cleared inside
     * resumeCamera's open callback.
     */
    private boolean isPaused;
    /**
     * Guards regularFocusTask: a delayed run does nothing once stopRegularAutoFocus has cleared
     * this.
     */
    private boolean isRegularFocusing;
    /**
     * Scan flag copied at open time; unlike isScanCodeMode(), it survives close clearing
     * cameraParams, and resume and pause use it.
     */
    private boolean isScanCodeMode;
    private final MirrorTransform mirror;
    private String mFrameSize;
    private OnPrepareCallback onPrepared;
    /**
     * Runs once right after the next successful open, then OpenCameraCallback clears it; toggle
     * uses it to reattach the recorder to the new camera.
     */
    private Runnable openTask;
    private final AutoFocusCallback autoFocusCallback = new AutoFocusCallback(this);
    private final ZXingScanner.OnScanCallback scanCallback;
    private OnScanCodeListener scanCodeResultListener;
    private ZXingScanner zXingScanner;
    /**
     * Scale and crop parameters are overwritten by getTransformForRecording before any recording
     * uses them.
     */
    private final ScaleTransform scale = new ScaleTransform(0.0f, 1, null);
    private final MaxCenterCropTransform crop = new MaxCenterCropTransform(1, 1);
    private final I420ToNv21Transform i420ToNv21;
    private final ICamera.OnFrameCallback frameCallback = new ICamera.OnFrameCallback() {
        @Override
        public void onFrame(@NotNull byte[] nv21Frame, @NotNull ICamera.Size frameSize) {
            // Sized from the first frame at four bytes per pixel, e.g. 640x480 gives 1,228,800
            // bytes, and reused for later frames.
            if (frameCache == null) {
                frameCache = new byte[frameSize.getWidth() * frameSize.getHeight() * 4];
            }
            YuvUtil.Companion yuvUtil = YuvUtil.Companion;
            byte[] cache = frameCache;
            if (cache == null) {
                Intrinsics.throwNpe();
            }
            yuvUtil.convertNv21(nv21Frame, cache, frameSize.getWidth(), frameSize.getHeight());
            OnFrameListener listener = frameListener;
            if (listener != null) {
                // The listener gets a copy so it can keep the data while the shared cache is
                // overwritten by the next frame.
                listener.onFrame(cache.clone(), frameSize.getWidth(), frameSize.getHeight());
            }
        }
    };
    private final Nv12ToI420Transform nv21ToI420;
    private final Runnable regularFocusTask;
    private final RotateTransform rotate90;
    private final RotateTransform rotate270;

    public CameraWrapper(int id, @NotNull Context context) {
        super("camera");
        this.id = id;
        this.contextRef = new WeakReference<>(context);
        this.currentFlashMode = "off";
        this.currentResolution = "medium";
        this.callback = IgnoreMessageCallback.INSTANCE;
        // Re-triggers auto focus while previewing and regular focusing is active.
        this.regularFocusTask = new Runnable() {
            @Override
            public final void run() {
                if (!isPreviewingInternal()) {
                    return;
                }
                if (!isRegularFocusing) {
                    return;
                }
                ICamera camera = iCamera;
                if (camera != null) {
                    camera.autoFocus(autoFocusCallback);
                }
                // Clears the flag and any queued copy of this task; a successful focus result
                // restarts the 3 s cycle through startRegularAutoFocus, while a failure retries at
                // once through AutoFocusRunnable.
                stopRegularAutoFocus();
            }
        };
        this.nv21ToI420 = new Nv12ToI420Transform();
        this.rotate90 = new RotateTransform(90);
        this.rotate270 = new RotateTransform(270);
        this.i420ToNv21 = new I420ToNv21Transform();
        this.mirror = new MirrorTransform();
        // The back chain lists conversion to I420, a 90-degree rotation, scaling, cropping and
        // conversion to NV21; the front chain below uses 270 degrees and adds mirroring after the
        // crop.
        List backSteps = new ArrayList();
        backSteps.add(this.nv21ToI420);
        backSteps.add(this.rotate90);
        backSteps.add(this.scale);
        backSteps.add(this.crop);
        backSteps.add(this.i420ToNv21);
        this.backTransforms = new Transformers(backSteps, new Transformers.Debugger(context));
        List frontSteps = new ArrayList();
        frontSteps.add(this.nv21ToI420);
        frontSteps.add(this.rotate270);
        frontSteps.add(this.scale);
        frontSteps.add(this.crop);
        frontSteps.add(this.mirror);
        frontSteps.add(this.i420ToNv21);
        this.frontTransforms = new Transformers(frontSteps, new Transformers.Debugger(context));
        this.scanCallback = new ZXingScanner.OnScanCallback() {
            @Override
            public boolean onScanResult(@NotNull Result result) {
                // Forwards each result to the current listener and returns true whether or not a
                // listener is set.
                OnScanCodeListener listener = scanCodeResultListener;
                if (listener != null) {
                    listener.onScanCode(result);
                }
                return true;
            }
        };
    }

    @NotNull
    public Context getContext() {
        // Throws when the weak reference is empty, e.g. after close cleared it.
        Context context = this.contextRef.get();
        if (context == null) {
            Intrinsics.throwNpe();
        }
        return context;
    }

    @Override
    public int getCameraId() {
        return this.id;
    }

    @Override
    @Nullable
    public String getDevicePosition() {
        return this.devicePosition;
    }

    @Override
    @Nullable
    public String getFrameSize() {
        return this.mFrameSize;
    }

    @Override
    public boolean isScanCodeMode() {
        // Reads the live params, so this is false before open and after close.
        CameraParams params = this.cameraParams;
        if (params != null) {
            return params.isScanCodeMode();
        }
        return false;
    }

    @Override
    public boolean isPrepared() {
        // Prepared means a camera has been handed over; close and the end of the thread clear it
        // again.
        return this.iCamera != null;
    }

    @Override
    public boolean isRecording() {
        return this.avEncoderManager != null;
    }

    public boolean isPaused() {
        return this.isPaused;
    }

    @Override
    public void prepare(@NotNull ICamera camera, @NotNull Config config, @NotNull OnPrepareCallback onPrepared) {
        // A second call while a camera is set is ignored, so the thread is started only once per
        // wrapper.
        if (!isPrepared()) {
            this.iCamera = camera;
            this.config = config;
            this.onPrepared = onPrepared;
            // Starting the HandlerThread leads to onLooperPrepared, which creates cameraHandler
            // and calls onPrepared.
            start();
        }
    }

    @Override
    public void open(@NotNull final Context context, @NotNull final CameraParams params, @NotNull final Function1<? super Boolean, Unit> openResult) {
        Pair<String, String> pair;
        String flashMode;
        this.cameraParams = params;
        this.isScanCodeMode = params.isScanCodeMode();
        // An empty frame size falls back to "small".
        if (params.getFrameSize().length() > 0) {
            setFrameSize(params.getFrameSize());
        } else {
            setFrameSize("small");
        }
        // Scanning always uses the back camera, and "on" is turned into "torch"; other flash
        // values pass through unchanged.
        if (this.isScanCodeMode) {
            String flash = params.getFlash();
            if (flash.equals("on")) {
                flashMode = "torch";
            } else if (flash.equals("torch")) {
                flashMode = "torch";
            } else {
                flashMode = params.getFlash();
            }
            pair = new Pair<>("back", flashMode);
        } else {
            pair = new Pair<>(params.getDevicePosition(), params.getFlash());
        }
        openCamera(pair.component1(), params.getResolution(), pair.component2(), new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean success) {
                // The scanner is created only after a successful open, since it is built on the
                // opened camera.
                if (success && params.isScanCodeMode()) {
                    createZXingScanner(context);
                }
                openResult.invoke(success);
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public void takePhoto(@NotNull String quality, @NotNull final OnPhotoTaken onTaken) {
        int i;
        if (isPrepared()) {
            // Compression quality: only "high" gives 90 and only "low" gives 60; every other
            // string, including "normal", gives 75. Nothing happens when no camera is prepared.
            switch (quality.hashCode()) {
                case 3202466:
                    if (quality.equals("high")) {
                        i = 90;
                        break;
                    }
                    i = 75;
                    break;
                case 107348:
                    if (quality.equals("low")) {
                        i = 60;
                        break;
                    }
                    i = 75;
                    break;
                default:
                    quality.equals("normal");
                    i = 75;
                    break;
            }
            Handler handler = this.cameraHandler;
            final int compressQuality = i;
            // Capture and all bitmap work run on the camera thread.
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    ICamera camera = iCamera;
                    if (camera != null) {
                        camera.takePicture(new ICamera.OnPictureTaken() {
                            @Override
                            public boolean onPictureTaken(@NotNull byte[] jpeg, int orientation) {
                                try {
                                    ICamera currentCamera = iCamera;
                                    if (currentCamera == null) {
                                        Intrinsics.throwNpe();
                                    }
                                    ICamera.Size fixedSurfaceSize = currentCamera.getFixedSurfaceSize();
                                    Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                                    Matrix matrix = new Matrix();
                                    // Front images are rotated -90 degrees and flipped
                                    // horizontally, back images rotated 90 degrees, both about the
                                    // bitmap centre.
                                    if (Intrinsics.areEqual(devicePosition, "front")) {
                                        matrix.postRotate(-90.0F, bitmap.getWidth() / 2.0F, bitmap.getHeight() / 2.0F);
                                        matrix.postScale(-1.0F, 1.0F);
                                    } else {
                                        matrix.postRotate(90.0F, bitmap.getWidth() / 2.0F, bitmap.getHeight() / 2.0F);
                                    }
                                    Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                                            bitmap.getHeight(), matrix, true);
                                    bitmap.recycle();
                                    Pair<Integer, Integer> size;
                                    // Width and height are swapped unless the reported orientation
                                    // is 0 or 180, to match the rotated image.
                                    if (orientation != 0 && orientation != 180) {
                                        size = new Pair<>(bitmap.getHeight(), bitmap.getWidth());
                                    } else {
                                        size = new Pair<>(bitmap.getWidth(), bitmap.getHeight());
                                    }
                                    int width = size.component1().intValue();
                                    int height = size.component2().intValue();
                                    float surfaceWidth = fixedSurfaceSize.getWidth();
                                    float bitmapWidth = width;
                                    float surfaceHeight = fixedSurfaceSize.getHeight();
                                    float bitmapHeight = height;
                                    // Scaling by the larger ratio makes the image cover the
                                    // surface in both directions; e.g. 1080x1920 against a
                                    // 1080x2160 surface gives max(1.0, 1.125) = 1.125, so
                                    // 1215x2160, which the centred crop trims from x = 67 to width
                                    // 1080.
                                    float max = Math.max(surfaceWidth / bitmapWidth, surfaceHeight / bitmapHeight);
                                    Bitmap scaled = Bitmap.createScaledBitmap(rotated, (int) (bitmapWidth * max),
                                            (int) (bitmapHeight * max), true);
                                    rotated.recycle();
                                    Bitmap cropped = Bitmap.createBitmap(scaled,
                                            (scaled.getWidth() - fixedSurfaceSize.getWidth()) / 2,
                                            (scaled.getHeight() - fixedSurfaceSize.getHeight()) / 2,
                                            fixedSurfaceSize.getWidth(), fixedSurfaceSize.getHeight());
                                    scaled.recycle();
                                    // Named by the current time in milliseconds inside the
                                    // configured photo directory.
                                    File file = new File(config.getPhotoDir(), System.currentTimeMillis() + ".jpg");
                                    FileOutputStream stream = new FileOutputStream(file);
                                    cropped.compress(Bitmap.CompressFormat.JPEG, compressQuality, stream);
                                    stream.flush();
                                    stream.close();
                                    onTaken.onPhotoTaken(file.getAbsolutePath());
                                    cropped.recycle();
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                    onTaken.onPhotoError(e);
                                }
                                return true;
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void setScanCodeResultListener(@NotNull OnScanCodeListener listener) {
        this.scanCodeResultListener = listener;
    }

    @Override
    public void startListenFrame(@NotNull final OnFrameListener frameListener) {
        // Stored first so both the delayed retry and the frame callback use it.
        this.frameListener = frameListener;
        ICamera camera = this.iCamera;
        // If no camera is set yet or it is not open, subscribing is retried every second on the
        // caller's looper until it succeeds, so the calling thread must have a Looper.
        if (camera == null || BooleanUtils.isFalse(camera != null ? Boolean.valueOf(camera.isOpened()) : null)) {
            // Camera is not ready yet, retry later.
            new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                @Override
                public final void run() {
                    startListenFrame(frameListener);
                }
            }, 1000L);
            return;
        }
        ICamera currentCamera = this.iCamera;
        if (currentCamera != null) {
            currentCamera.subscribeFrameUpdate(this.frameCallback);
        }
    }

    @Override
    public void stopListenFrame() {
        ICamera camera = this.iCamera;
        if (camera != null) {
            camera.unsubscribeFrameUpdate(this.frameCallback);
        }
        // Dropping the cache lets the next subscription allocate a buffer for its own frame size.
        this.frameCache = null;
        this.frameListener = null;
    }

    @Override
    public void setFrameSize(@NotNull String frameSize) {
        this.mFrameSize = frameSize;
    }

    @Override
    public void resumeCamera(@Nullable final Function1<? super Boolean, Unit> openResult) {
        // Does nothing unless paused and a camera was opened before; it reopens with the
        // remembered position, resolution and flash mode.
        if (isPaused() && this.devicePosition != null) {
            openCamera(this.devicePosition, this.currentResolution, this.currentFlashMode, new Function1<Boolean, Unit>() {
                @Override
                public Unit invoke(Boolean success) {
                    if (success && isScanCodeMode) {
                        createZXingScanner(getContext());
                    }
                    if (openResult != null) {
                        openResult.invoke(success);
                    }
                    // Cleared even when reopening failed.
                    isPaused = false;
                    return Unit.INSTANCE;
                }
            });
        }
    }

    @Override
    public void toggle() {
        // Switching is disabled in scan mode, which is fixed to the back camera.
        if (!isScanCodeMode()) {
            Handler handler = this.cameraHandler;
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    // The current camera is closed, with flash off, before the other one is
                    // opened.
                    closeInternal();
                    if (isRecording()) {
                        // Reattach the recorder once the other camera has been opened.
                        setOpenTask(new Runnable() {
                            @Override
                            public final void run() {
                                AVEncoderManager manager = avEncoderManager;
                                if (manager == null) {
                                    Intrinsics.throwNpe();
                                }
                                // getTransformForRecording reads devicePosition, which
                                // OpenCameraCallback has already updated before running this task,
                                // so the chain matches the new camera.
                                manager.getFrameHandler().setFilter(getTransformForRecording());
                                ICamera camera = iCamera;
                                if (camera != null) {
                                    AVEncoderManager recorder = avEncoderManager;
                                    if (recorder == null) {
                                        Intrinsics.throwNpe();
                                    }
                                    camera.subscribeFrameUpdate(recorder.getFrameHandler());
                                }
                            }
                        });
                    }
                    // Any position other than "back", including null, switches to "back".
                    String position = Intrinsics.areEqual(devicePosition, "back") ? "front" : "back";
                    CameraParams params = cameraParams;
                    String resolution;
                    // Resolution comes from the open parameters, falling back to "medium"; the
                    // flash mode is kept and no result callback is given.
                    if (params == null || (resolution = params.getResolution()) == null) {
                        resolution = "medium";
                    }
                    openCamera(position, resolution, currentFlashMode, null);
                }
            });
        }
    }

    @Override
    public void stopRecord(@Nullable final OnVideoTaken onTaken) {
        if (isRecording()) {
            Handler handler = this.cameraHandler;
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    // The recorder may already be gone when this runs, for instance after two stop
                    // requests.
                    if (avEncoderManager == null) {
                        return;
                    }
                    // Frames are unsubscribed before stopping so none reach the encoder while it
                    // finishes.
                    ICamera camera = iCamera;
                    if (camera != null) {
                        AVEncoderManager recorder = avEncoderManager;
                        if (recorder == null) {
                            Intrinsics.throwNpe();
                        }
                        camera.unsubscribeFrameUpdate(recorder.getFrameHandler());
                    }
                    AVEncoderManager manager = avEncoderManager;
                    if (manager != null) {
                        manager.stop(new Function1<String, Unit>() {
                            @Override
                            public Unit invoke(String output) {
                                // With no receiver the finished file is deleted.
                                if (onTaken == null) {
                                    new File(output).delete();
                                } else {
                                    onTaken.onVideoTaken(output);
                                }
                                // isRecording stays true until one of these two callbacks clears
                                // the recorder.
                                avEncoderManager = null;
                                return Unit.INSTANCE;
                            }
                        }, new Function1<Throwable, Unit>() {
                            @Override
                            public Unit invoke(Throwable error) {
                                if (onTaken != null) {
                                    onTaken.onVideoError(error);
                                }
                                avEncoderManager = null;
                                return Unit.INSTANCE;
                            }
                        });
                    }
                    // Both chains are released, whichever camera was used.
                    backTransforms.release();
                    frontTransforms.release();
                }
            });
        }
    }

    @Override
    public void setFlashMode(@NotNull final String flashMode) {
        Handler handler = this.cameraHandler;
        handler.post(new Runnable() {
            @Override
            public final void run() {
                // Ignored unless the camera is previewing.
                if (!isPreviewingInternal()) {
                    return;
                }
                // In scan mode "on" and "torch" both become "torch"; otherwise the value passes
                // through. The chosen mode is remembered for later reopening.
                boolean scanCodeMode = isScanCodeMode();
                String mode = "torch";
                if (scanCodeMode) {
                    if (!flashMode.equals("on") && !flashMode.equals("torch")) {
                        mode = flashMode;
                    }
                } else {
                    mode = flashMode;
                }
                ICamera camera = iCamera;
                if (camera != null) {
                    camera.setFlashMode(mode);
                }
                currentFlashMode = mode;
            }
        });
    }

    @Override
    public void pauseCamera() {
        // Does nothing when already paused or not previewing.
        if (!isPaused() && isPreviewingInternal()) {
            if (isRecording()) {
                ICameraWrapper.DefaultImpls.stopRecord(this, null, 1, null);
            }
            // These posts run in order on the camera thread, so the scanner stops before the
            // camera closes and isPaused is set last.
            if (this.isScanCodeMode) {
                Handler handler = this.cameraHandler;
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        stopScan();
                    }
                });
            }
            Handler handler = this.cameraHandler;
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    closeInternal();
                    isPaused = true;
                }
            });
        }
    }

    @Override
    public void close() {
        Handler handler = this.cameraHandler;
        handler.post(new Runnable() {
            @Override
            public final void run() {
                // On the camera thread this stops the scanner and camera, stops any recording,
                // then clears the references so isPrepared becomes false.
                if (zXingScanner != null) {
                    ZXingScanner scanner = zXingScanner;
                    if (scanner != null) {
                        scanner.stop();
                    }
                }
                closeInternal();
                if (isRecording()) {
                    ICameraWrapper.DefaultImpls.stopRecord(CameraWrapper.this, null, 1, null);
                }
                contextRef.clear();
                cameraParams = null;
                zXingScanner = null;
                openTask = null;
                iCamera = null;
                // quitSafely lets messages already due run before the looper stops.
                quitSafely();
            }
        });
    }

    @Override
    public void startRecord() {
        // If paused, the camera is reopened first and recording starts from the open callback;
        // doStartRecord still checks that preview is running and nothing is recording.
        StartRecordAction startRecordAction = new StartRecordAction(this);
        if (isPaused()) {
            resumeCamera(new StartRecordCallback(startRecordAction));
        } else {
            startRecordAction.doStartRecord();
        }
    }

    @Override
    protected void onLooperPrepared() {
        // Runs on the new thread; the prepare callback is called once and then dropped.
        this.cameraHandler = new Handler(getLooper(), this.callback);
        OnPrepareCallback onPrepareCallback = this.onPrepared;
        if (onPrepareCallback != null) {
            onPrepareCallback.onPrepared(this);
        }
        this.onPrepared = null;
    }

    @Override
    public void run() {
        // super.run returns when the looper quits, after which the camera reference is cleared so
        // isPrepared reports false.
        super.run();
        clearICamera();
    }

    private final void clearICamera() {
        this.iCamera = null;
    }

    private final void openCamera(String devicePosition, String resolution, String flashMode, Function1<? super Boolean, Unit> openResult) {
        int height;
        // Without a camera the result is false at once and nothing is posted.
        if (!isPrepared()) {
            if (openResult != null) {
                openResult.invoke(false);
                return;
            }
            return;
        }
        // E.g. "high" gives 1080, while any unmapped name gives 720.
        Integer num = qualityHeights.get(resolution);
        if (num != null) {
            height = num.intValue();
        } else {
            height = 720;
        }
        Handler handler = this.cameraHandler;
        // OpenCameraTask picks the front or back id on the camera thread and OpenCameraCallback
        // records the outcome.
        handler.post(new OpenCameraTask(this, devicePosition, resolution, flashMode, openResult, height));
    }

    private final Triple<ICamera.Size, ICamera.Size, Float> getVideoSizeWithCrop() {
        ICamera camera = this.iCamera;
        if (camera == null) {
            Intrinsics.throwNpe();
        }
        ICamera.Size previewSize = camera.getPreviewSize();
        // Width and height are swapped because the chains rotate frames by 90 or 270 degrees
        // before scaling.
        ICamera.Size swap = new ICamera.Size(previewSize.getHeight(), previewSize.getWidth());
        FinAppTrace.d(TAG, "getVideoSizeWithCrop ps=" + previewSize + " psAfterCorrection=" + swap);
        ICamera camera2 = this.iCamera;
        if (camera2 == null) {
            Intrinsics.throwNpe();
        }
        ICamera.Size fixedSurfaceSize = camera2.getFixedSurfaceSize();
        FinAppTrace.d(TAG, "getVideoSizeWithCrop videoFixedSize=" + fixedSurfaceSize);
        // Example: preview 1280x720 becomes 720x1280; a 1080x1919 surface gives ratio 1.5 and
        // target 1080x1918. The triple holds the target size, the unswapped preview size and the
        // ratio.
        float scaleRatio = fixedSurfaceSize.getWidth() * 1.0F / swap.getWidth();
        int width = fixedSurfaceSize.getWidth();
        int height = fixedSurfaceSize.getHeight();
        // The encoder needs an even height.
        int evenHeight = height % 2 != 0 ? height - 1 : height;
        return new Triple<>(new ICamera.Size(width, evenHeight), previewSize, Float.valueOf(scaleRatio));
    }

    private final Triple<ICamera.Size, ICamera.Size, Float> getVideoSize() {
        return getVideoSizeWithCrop();
    }

    private final Transformers getTransformForRecording() {
        Triple<ICamera.Size, ICamera.Size, Float> videoSize = getVideoSize();
        // Sets the shared scale and crop steps first, then returns the back chain only for "back"
        // and the front chain for anything else, including null.
        this.scale.setScale(videoSize.getThird().floatValue());
        this.crop.setTargetSize(videoSize.getFirst().getWidth(), videoSize.getFirst().getHeight());
        String position = this.devicePosition;
        return (position != null && position.hashCode() == 3015911 && position.equals("back")) ? this.backTransforms : this.frontTransforms;
    }

    private final boolean isPreviewingInternal() {
        ICamera camera = this.iCamera;
        return (camera == null || !camera.isPreviewing()) ? false : true;
    }

    private final void startRegularAutoFocus() {
        // Schedules the next focus 3 s from now on the camera thread.
        this.isRegularFocusing = true;
        Handler handler = this.cameraHandler;
        handler.postDelayed(this.regularFocusTask, 3000L);
    }

    private final void stopRegularAutoFocus() {
        this.isRegularFocusing = false;
        Handler handler = this.cameraHandler;
        // Removing the queued task keeps a pending focus from firing.
        handler.removeCallbacks(this.regularFocusTask);
    }

    private final void createZXingScanner(Context context) {
        ICamera camera = this.iCamera;
        if (camera == null) {
            Intrinsics.throwNpe();
        }
        // Requires an opened camera; the scanner is started at once with scanCallback.
        this.zXingScanner = new ZXingScanner(context, camera, true, false);
        ZXingScanner scanner = this.zXingScanner;
        if (scanner != null) {
            scanner.start(this.scanCallback);
        }
    }

    private final void stopScan() {
        ZXingScanner scanner = this.zXingScanner;
        if (scanner != null) {
            scanner.stop();
        }
        // Cleared so a later resume creates a fresh scanner.
        this.zXingScanner = null;
    }

    private final void closeInternal() {
        ICamera camera = this.iCamera;
        if (camera != null) {
            // Flash is switched off before closing.
            camera.setFlashMode("off");
            camera.close();
        }
    }

    private final void setOpenTask(Runnable task) {
        this.openTask = task;
    }

    // Accessors used by the helper classes in this package.

    public static final ICamera getICamera(CameraWrapper cameraWrapper) {
        return cameraWrapper.iCamera;
    }

    public static final boolean isPreviewing(CameraWrapper cameraWrapper) {
        return cameraWrapper.isPreviewingInternal();
    }

    public static final void startRegularAutoFocus(CameraWrapper cameraWrapper) {
        cameraWrapper.startRegularAutoFocus();
    }

    public static final void stopRegularAutoFocus(CameraWrapper cameraWrapper) {
        cameraWrapper.stopRegularAutoFocus();
    }

    public static final Handler getCameraHandler(CameraWrapper cameraWrapper) {
        return cameraWrapper.cameraHandler;
    }

    public static final void setDevicePosition(CameraWrapper cameraWrapper, String devicePosition) {
        cameraWrapper.devicePosition = devicePosition;
    }

    public static final void setCurrentResolution(CameraWrapper cameraWrapper, String currentResolution) {
        cameraWrapper.currentResolution = currentResolution;
    }

    public static final void setCurrentFlashMode(CameraWrapper cameraWrapper, String currentFlashMode) {
        cameraWrapper.currentFlashMode = currentFlashMode;
    }

    public static final AutoFocusCallback getAutoFocusCallback(CameraWrapper cameraWrapper) {
        return cameraWrapper.autoFocusCallback;
    }

    public static final Runnable getOpenTask(CameraWrapper cameraWrapper) {
        return cameraWrapper.openTask;
    }

    /**
     * OpenCameraCallback passes null here after running the task, which makes it one-shot.
     */
    public static final void replaceOpenTask(CameraWrapper cameraWrapper, Runnable runnable) {
        cameraWrapper.openTask = runnable;
    }

    public static final Config getConfig(CameraWrapper cameraWrapper) {
        return cameraWrapper.config;
    }

    public static final Triple<ICamera.Size, ICamera.Size, Float> videoSizeOf(CameraWrapper cameraWrapper) {
        return cameraWrapper.getVideoSize();
    }

    public static final Transformers getTransformForRecording(CameraWrapper cameraWrapper) {
        return cameraWrapper.getTransformForRecording();
    }

    public static final WeakReference<Context> getContextRef(CameraWrapper cameraWrapper) {
        return cameraWrapper.contextRef;
    }

    public static final AVEncoderManager getVideoRecorder(CameraWrapper cameraWrapper) {
        return cameraWrapper.avEncoderManager;
    }

    /**
     * StartRecordTask stores a new encoder here; the stop callbacks clear the field directly.
     */
    public static final void setVideoRecorder(CameraWrapper cameraWrapper, AVEncoderManager avEncoderManager) {
        cameraWrapper.avEncoderManager = avEncoderManager;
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
        // TAG is the class's simple name, used in the video-size traces.
        String simpleName = CameraWrapper.class.getSimpleName();
        TAG = simpleName;
    }
}
