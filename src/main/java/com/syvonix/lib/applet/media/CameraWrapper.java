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
import com.syvonix.lib.applet.f.j.camera.ZXingScanner;
import com.syvonix.lib.applet.display.BooleanUtils;
import com.google.zxing.Result;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Metadata;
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

@Metadata(bv = {1, 0, 3}, d1 = "\0\u00f7\u0001\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\b\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\b\u0003\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000e\n\u0002\b\u0003\n\u0002\u0010\u0012\n\0\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0010\u000b\n\u0002\b\u0004\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\b\u0003\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\u0002\b\u0007\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0010\u0007\n\0\n\u0002\u0018\u0002\n\u0002\b\t\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0017\n\u0002\u0018\u0002\n\u0002\b\u0004\n\u0002\u0018\u0002\n\u0002\b\u0003*\u0003\t\"A\u0018\0 ~2\u00020\u00012\u00020\u0002:\u0001~B\u0015\u0012\u0006\u0010\u0003\u001a\u00020\u0004\u0012\u0006\u0010\u0005\u001a\u00020\u0006\u00a2\u0006\u0002\u0010\u0007J\b\u0010G\u001a\u00020HH\u0016J\b\u0010I\u001a\u00020HH\u0002J\b\u0010J\u001a\u00020\u0004H\u0016J\b\u0010K\u001a\u00020\u0006H\u0016J\n\u0010L\u001a\u0004\u0018\u00010\u001cH\u0016J\n\u0010M\u001a\u0004\u0018\u00010\u001cH\u0016J\b\u0010N\u001a\u00020\u000eH\u0002J\u001a\u0010O\u001a\u0014\u0012\u0004\u0012\u00020Q\u0012\u0004\u0012\u00020Q\u0012\u0004\u0012\u00020R0PH\u0002J\u0014\u0010S\u001a\u000e\u0012\u0004\u0012\u00020Q\u0012\u0004\u0012\u00020R0TH\u0002J\u001a\u0010U\u001a\u0014\u0012\u0004\u0012\u00020Q\u0012\u0004\u0012\u00020Q\u0012\u0004\u0012\u00020R0PH\u0002J\b\u0010-\u001a\u00020.H\u0016J\b\u0010V\u001a\u00020.H\u0016J\b\u0010W\u001a\u00020.H\u0002J\b\u0010X\u001a\u00020.H\u0016J\b\u00100\u001a\u00020.H\u0016J\b\u0010Y\u001a\u00020HH\u0014J\b\u0010Z\u001a\u00020HH\u0002J;\u0010[\u001a\u00020H2\u0006\u0010\u0005\u001a\u00020\u00062\u0006\u0010\\\u001a\u00020\u00142!\u0010]\u001a\u001d\u0012\u0013\u0012\u00110.\u00a2\u0006\f\b_\u0012\b\b`\u0012\u0004\b\b(a\u0012\u0004\u0012\u00020H0^H\u0016JG\u0010[\u001a\u00020H2\u0006\u0010\u001e\u001a\u00020\u001c2\u0006\u0010b\u001a\u00020\u001c2\u0006\u0010c\u001a\u00020\u001c2%\b\u0002\u0010\u000f\u001a\u001f\u0012\u0013\u0012\u00110.\u00a2\u0006\f\b_\u0012\b\b`\u0012\u0004\b\b(a\u0012\u0004\u0012\u00020H\u0018\u00010^H\u0002J\b\u0010d\u001a\u00020HH\u0016J \u0010e\u001a\u00020H2\u0006\u0010f\u001a\u00020*2\u0006\u0010\u0015\u001a\u00020\u00162\u0006\u00106\u001a\u000207H\u0016J-\u0010g\u001a\u00020H2#\u0010\u000f\u001a\u001f\u0012\u0013\u0012\u00110.\u00a2\u0006\f\b_\u0012\b\b`\u0012\u0004\b\b(a\u0012\u0004\u0012\u00020H\u0018\u00010^H\u0016J\b\u0010h\u001a\u00020HH\u0016J\u0010\u0010i\u001a\u00020H2\u0006\u0010c\u001a\u00020\u001cH\u0016J\u0010\u0010j\u001a\u00020H2\u0006\u0010k\u001a\u00020\u001cH\u0016J\u0010\u0010l\u001a\u00020H2\u0006\u0010m\u001a\u000209H\u0002J\u0010\u0010n\u001a\u00020H2\u0006\u0010o\u001a\u00020DH\u0016J\u0010\u0010p\u001a\u00020H2\u0006\u0010$\u001a\u00020%H\u0016J\b\u0010q\u001a\u00020HH\u0016J\b\u0010r\u001a\u00020HH\u0002J\u0010\u0010s\u001a\u00020H2\u0006\u0010\u0005\u001a\u00020\u0006H\u0002J\b\u0010t\u001a\u00020HH\u0016J\u0012\u0010u\u001a\u00020H2\b\u0010v\u001a\u0004\u0018\u00010wH\u0016J\b\u0010x\u001a\u00020HH\u0002J\b\u0010y\u001a\u00020HH\u0002J\u0018\u0010z\u001a\u00020H2\u0006\u0010{\u001a\u00020\u001c2\u0006\u0010v\u001a\u00020|H\u0016J\b\u0010}\u001a\u00020HH\u0016R\u0010\u0010\b\u001a\u00020\tX\u0082\u0004\u00a2\u0006\u0004\n\u0002\u0010\nR\u0010\u0010\u000b\u001a\u0004\u0018\u00010\fX\u0082\u000e\u00a2\u0006\u0002\n\0R\u000e\u0010\r\u001a\u00020\u000eX\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010\u000f\u001a\u00020\u0010X\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010\u0011\u001a\u00020\u0012X\u0082.\u00a2\u0006\u0002\n\0R\u0010\u0010\u0013\u001a\u0004\u0018\u00010\u0014X\u0082\u000e\u00a2\u0006\u0002\n\0R\u000e\u0010\u0015\u001a\u00020\u0016X\u0082.\u00a2\u0006\u0002\n\0R\u0014\u0010\u0017\u001a\b\u0012\u0004\u0012\u00020\u00060\u0018X\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010\u0019\u001a\u00020\u001aX\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010\u001b\u001a\u00020\u001cX\u0082\u000e\u00a2\u0006\u0002\n\0R\u000e\u0010\u001d\u001a\u00020\u001cX\u0082\u000e\u00a2\u0006\u0002\n\0R\u0010\u0010\u001e\u001a\u0004\u0018\u00010\u001cX\u0082\u000e\u00a2\u0006\u0002\n\0R\u0010\u0010\u001f\u001a\u0004\u0018\u00010 X\u0082\u000e\u00a2\u0006\u0002\n\0R\u0010\u0010!\u001a\u00020\"X\u0082\u0004\u00a2\u0006\u0004\n\u0002\u0010#R\u0010\u0010$\u001a\u0004\u0018\u00010%X\u0082\u000e\u00a2\u0006\u0002\n\0R\u000e\u0010&\u001a\u00020\u000eX\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010'\u001a\u00020(X\u0082\u0004\u00a2\u0006\u0002\n\0R\u0010\u0010)\u001a\u0004\u0018\u00010*X\u0082\u000e\u00a2\u0006\u0002\n\0R\u0011\u0010\u0003\u001a\u00020\u0004\u00a2\u0006\b\n\0\u001a\u0004\b+\u0010,R\u000e\u0010-\u001a\u00020.X\u0082\u000e\u00a2\u0006\u0002\n\0R\u000e\u0010/\u001a\u00020.X\u0082\u000e\u00a2\u0006\u0002\n\0R\u000e\u00100\u001a\u00020.X\u0082\u000e\u00a2\u0006\u0002\n\0R\u0010\u00101\u001a\u0004\u0018\u00010\u001cX\u0082\u000e\u00a2\u0006\u0002\n\0R\u000e\u00102\u001a\u000203X\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u00104\u001a\u000205X\u0082\u0004\u00a2\u0006\u0002\n\0R\u0010\u00106\u001a\u0004\u0018\u000107X\u0082\u000e\u00a2\u0006\u0002\n\0R\u0010\u00108\u001a\u0004\u0018\u000109X\u0082\u000e\u00a2\u0006\u0002\n\0R\u000e\u0010:\u001a\u000209X\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010;\u001a\u00020<X\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010=\u001a\u00020<X\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010>\u001a\u00020?X\u0082\u0004\u00a2\u0006\u0002\n\0R\u0010\u0010@\u001a\u00020AX\u0082\u0004\u00a2\u0006\u0004\n\u0002\u0010BR\u0010\u0010C\u001a\u0004\u0018\u00010DX\u0082\u000e\u00a2\u0006\u0002\n\0R\u0010\u0010E\u001a\u0004\u0018\u00010FX\u0082\u000e\u00a2\u0006\u0002\n\0\u00a8\u0006\u007f", d2 = {"Lcom/syvonix/lib/applet/media/CameraWrapper;",
        "Landroid/os/HandlerThread;", "Lcom/syvonix/lib/applet/media/ICameraWrapper;", "id", "", "context",
        "Landroid/content/Context;", "(ILandroid/content/Context;)V", "autoFocusCallback",
        "com/syvonix/lib/applet/media/CameraWrapper$autoFocusCallback$1",
        "Lcom/syvonix/lib/applet/media/CameraWrapper$autoFocusCallback$1;", "avEncoderManager",
        "Lcom/syvonix/lib/applet/media/encoder/AVEncoderManager;", "backTransforms",
        "Lcom/syvonix/lib/applet/media/yuv/Transformers;", "callback", "Landroid/os/Handler$Callback;",
        "cameraHandler", "Landroid/os/Handler;", "cameraParams", "Lcom/syvonix/lib/applet/model/CameraParams;",
        "config", "Lcom/syvonix/lib/applet/media/ICameraWrapper$Config;", "contextRef",
        "Ljava/lang/ref/WeakReference;", "crop",
        "Lcom/syvonix/lib/applet/media/yuv/transforms/MaxCenterCropTransform;", "currentFlashMode", "",
        "currentResolution", "devicePosition", "frameCache", "", "frameCallback",
        "com/syvonix/lib/applet/media/CameraWrapper$frameCallback$1",
        "Lcom/syvonix/lib/applet/media/CameraWrapper$frameCallback$1;", "frameListener",
        "Lcom/syvonix/lib/applet/media/ICameraWrapper$OnFrameListener;", "frontTransforms", "i420ToNv21",
        "Lcom/syvonix/lib/applet/media/yuv/transforms/I420ToNv21Transform;", "iCamera",
        "Lcom/syvonix/lib/applet/media/ICamera;", "getId", "()I", "isPaused", "", "isRegularFocusing",
        "isScanCodeMode", "mFrameSize", "mirror", "Lcom/syvonix/lib/applet/media/yuv/transforms/MirrorTransform;",
        "nv21ToI420", "Lcom/syvonix/lib/applet/media/yuv/transforms/Nv12ToI420Transform;", "onPrepared",
        "Lcom/syvonix/lib/applet/media/ICameraWrapper$OnPrepareCallback;", "openTask", "Ljava/lang/Runnable;",
        "regularFocusTask", "rotate270", "Lcom/syvonix/lib/applet/media/yuv/transforms/RotateTransform;", "rotate90",
        "scale", "Lcom/syvonix/lib/applet/media/yuv/transforms/ScaleTransform;", "scanCallback",
        "com/syvonix/lib/applet/media/CameraWrapper$scanCallback$1",
        "Lcom/syvonix/lib/applet/media/CameraWrapper$scanCallback$1;", "scanCodeResultListener",
        "Lcom/syvonix/lib/applet/media/ICameraWrapper$OnScanCodeListener;", "zXingScanner",
        "Lcom/syvonix/lib/applet/page/components/camera1/ZXingScanner;", "close", "", "closeInternal", "getCameraId",
        "getContext", "getDevicePosition", "getFrameSize", "getTransformForRecording", "getVideoSize",
        "Lkotlin/Triple;", "Lcom/syvonix/lib/applet/media/ICamera$Size;", "", "getVideoSizeNoCrop", "Lkotlin/Pair;",
        "getVideoSizeWithCrop", "isPrepared", "isPreviewing", "isRecording", "onLooperPrepared", "onLooperQuited",
        "open", "params", "openResult", "Lkotlin/Function1;", "Lkotlin/ParameterName;", "name", "success", "resolution",
        "flashMode", "pauseCamera", "prepare", "camera", "resumeCamera", "run", "setFlashMode", "setFrameSize",
        "frameSize", "setOpenTask", "task", "setScanCodeResultListener", "listener", "startListenFrame", "startRecord",
        "startRegularAutoFocus", "startScan", "stopListenFrame", "stopRecord", "onTaken",
        "Lcom/syvonix/lib/applet/media/ICameraWrapper$OnVideoTaken;", "stopRegularAutoFocus", "stopScan", "takePhoto",
        "quality", "Lcom/syvonix/lib/applet/media/ICameraWrapper$OnPhotoTaken;", "toggle", "Companion",
        "finapplet_release"}, k = 1, mv = {1, 1, 16})
public final class CameraWrapper extends HandlerThread implements ICameraWrapper {
    private static final String TAG;
    private static final Map<String, Integer> qualityHeights = MapsKt.mapOf(TuplesKt.to("low", Integer.valueOf(480)), TuplesKt.to("medium", Integer.valueOf(720)), TuplesKt.to("high", Integer.valueOf(1080)));
    private AVEncoderManager avEncoderManager;
    private final Transformers backTransforms;
    private final Handler.Callback callback;
    private Handler cameraHandler;
    private CameraParams cameraParams;
    private Config config;
    private final WeakReference<Context> contextRef;
    private String currentFlashMode;
    private String currentResolution;
    private String devicePosition;
    private byte[] frameCache;
    private OnFrameListener frameListener;
    private final Transformers frontTransforms;
    private ICamera iCamera;
    private final int id;
    private boolean isPaused;
    private boolean isRegularFocusing;
    private boolean isScanCodeMode;
    private final MirrorTransform mirror;
    private String mFrameSize;
    private OnPrepareCallback onPrepared;
    private Runnable openTask;
    private final AutoFocusCallback autoFocusCallback = new AutoFocusCallback(this);
    private final ZXingScanner.ScanCallback scanCallback;
    private OnScanCodeListener scanCodeResultListener;
    private ZXingScanner zXingScanner;
    private final ScaleTransform scale = new ScaleTransform(0.0f, 1, (DefaultConstructorMarker) null);
    private final MaxCenterCropTransform crop = new MaxCenterCropTransform(1, 1);
    private final I420ToNv21Transform i420ToNv21;
    private final ICamera.OnFrameCallback frameCallback = new ICamera.OnFrameCallback() {
        @Override
        public void onFrame(@NotNull byte[] nv21Frame, @NotNull ICamera.Size frameSize) {
            if (frameCache == null) {
                frameCache = new byte[frameSize.getWidth() * frameSize.getHeight() * 4];
            }
            YuvUtil yuvUtil = YuvUtil.INSTANCE;
            byte[] cache = frameCache;
            if (cache == null) {
                Intrinsics.throwNpe();
            }
            yuvUtil.convertNv21(nv21Frame, cache, frameSize.getWidth(), frameSize.getHeight());
            OnFrameListener listener = frameListener;
            if (listener != null) {
                listener.onFrame(nv21Frame, frameSize.getWidth(), frameSize.getHeight());
            }
        }
    };
    private final Nv12ToI420Transform nv21ToI420;
    private final Runnable regularFocusTask;
    private final RotateTransform rotate90;
    private final RotateTransform rotate270;

    public CameraWrapper(int i, @NotNull Context context) {
        super("camera");
        this.id = i;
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
                stopRegularAutoFocus();
            }
        };
        this.nv21ToI420 = new Nv12ToI420Transform();
        this.rotate90 = new RotateTransform(90);
        this.rotate270 = new RotateTransform(270);
        this.i420ToNv21 = new I420ToNv21Transform();
        this.mirror = new MirrorTransform();
        List arrayList = new ArrayList();
        arrayList.add(this.nv21ToI420);
        arrayList.add(this.rotate90);
        arrayList.add(this.scale);
        arrayList.add(this.crop);
        arrayList.add(this.i420ToNv21);
        this.backTransforms = new Transformers(arrayList, new Transformers.Debugger(context));
        List arrayList2 = new ArrayList();
        arrayList2.add(this.nv21ToI420);
        arrayList2.add(this.rotate270);
        arrayList2.add(this.scale);
        arrayList2.add(this.crop);
        arrayList2.add(this.mirror);
        arrayList2.add(this.i420ToNv21);
        this.frontTransforms = new Transformers(arrayList2, new Transformers.Debugger(context));
        this.scanCallback = new ZXingScanner.ScanCallback() {
            @Override
            public boolean onScanResult(@NotNull Result result) {
                OnScanCodeListener listener = scanCodeResultListener;
                if (listener != null) {
                    listener.onScanCodeResult(result);
                }
                return true;
            }
        };
    }

    @NotNull
    public Context getContext() {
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
        CameraParams params = this.cameraParams;
        if (params != null) {
            return params.isScanCodeMode();
        }
        return false;
    }

    @Override
    public boolean isPrepared() {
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
        if (!isPrepared()) {
            this.iCamera = camera;
            this.config = config;
            this.onPrepared = onPrepared;
            start();
        }
    }

    @Override
    public void open(@NotNull final Context context, @NotNull final CameraParams params, @NotNull final Function1<? super Boolean, Unit> openResult) {
        Pair<String, String> pair;
        String flashMode;
        this.cameraParams = params;
        this.isScanCodeMode = params.isScanCodeMode();
        if (params.getFrameSize().length() > 0) {
            setFrameSize(params.getFrameSize());
        } else {
            setFrameSize("small");
        }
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
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    ICamera camera = iCamera;
                    if (camera != null) {
                        camera.takePicture(new ICamera.OnPictureTakenCallback() {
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
                                    float max = Math.max(surfaceWidth / bitmapWidth, surfaceHeight / bitmapHeight);
                                    Bitmap scaled = Bitmap.createScaledBitmap(rotated, (int) (bitmapWidth * max),
                                            (int) (bitmapHeight * max), true);
                                    rotated.recycle();
                                    Bitmap cropped = Bitmap.createBitmap(scaled,
                                            (scaled.getWidth() - fixedSurfaceSize.getWidth()) / 2,
                                            (scaled.getHeight() - fixedSurfaceSize.getHeight()) / 2,
                                            fixedSurfaceSize.getWidth(), fixedSurfaceSize.getHeight());
                                    scaled.recycle();
                                    File file = new File(config.getPhotoDir(), System.currentTimeMillis() + ".jpg");
                                    FileOutputStream stream = new FileOutputStream(file);
                                    cropped.compress(Bitmap.CompressFormat.JPEG, compressQuality, stream);
                                    stream.flush();
                                    stream.close();
                                    onTaken.onSuccess(file.getAbsolutePath());
                                    cropped.recycle();
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                    onTaken.onFailure(e);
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
        this.frameListener = frameListener;
        ICamera camera = this.iCamera;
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
        this.frameCache = null;
        this.frameListener = null;
    }

    @Override
    public void setFrameSize(@NotNull String frameSize) {
        this.mFrameSize = frameSize;
    }

    @Override
    public void resumeCamera(@Nullable final Function1<? super Boolean, Unit> openResult) {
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
                    isPaused = false;
                    return Unit.INSTANCE;
                }
            });
        }
    }

    @Override
    public void toggle() {
        if (!isScanCodeMode()) {
            Handler handler = this.cameraHandler;
            handler.post(new Runnable() {
                @Override
                public final void run() {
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
                                manager.getFrameHandler().setTransformers(getTransformForRecording());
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
                    String position = Intrinsics.areEqual(devicePosition, "back") ? "front" : "back";
                    CameraParams params = cameraParams;
                    String resolution;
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
                    if (avEncoderManager == null) {
                        return;
                    }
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
                                if (onTaken == null) {
                                    new File(output).delete();
                                } else {
                                    onTaken.onSuccess(output);
                                }
                                avEncoderManager = null;
                                return Unit.INSTANCE;
                            }
                        }, new Function1<Throwable, Unit>() {
                            @Override
                            public Unit invoke(Throwable error) {
                                if (onTaken != null) {
                                    onTaken.onFailure(error);
                                }
                                return Unit.INSTANCE;
                            }
                        });
                    }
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
                if (!isPreviewingInternal()) {
                    return;
                }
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
        if (!isPaused() && isPreviewingInternal()) {
            if (isRecording()) {
                ICameraWrapper.DefaultImpls.stopRecord$default(this, (OnVideoTaken) null, 1, (Object) null);
            }
            if (this.isScanCodeMode) {
                Handler handler = this.cameraHandler;
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        stopScan();
                    }
                });
            }
            Handler handler2 = this.cameraHandler;
            handler2.post(new Runnable() {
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
                if (zXingScanner != null) {
                    ZXingScanner scanner = zXingScanner;
                    if (scanner != null) {
                        scanner.stop();
                    }
                }
                closeInternal();
                if (isRecording()) {
                    ICameraWrapper.DefaultImpls.stopRecord$default(CameraWrapper.this, (OnVideoTaken) null, 1, (Object) null);
                }
                contextRef.clear();
                cameraParams = null;
                zXingScanner = null;
                openTask = null;
                iCamera = null;
                quitSafely();
            }
        });
    }

    @Override
    public void startRecord() {
        StartRecordAction startRecordAction = new StartRecordAction(this);
        if (isPaused()) {
            resumeCamera(new StartRecordCallback(startRecordAction));
        } else {
            startRecordAction.doStartRecord();
        }
    }

    @Override
    protected void onLooperPrepared() {
        this.cameraHandler = new Handler(getLooper(), this.callback);
        OnPrepareCallback onPrepareCallback = this.onPrepared;
        if (onPrepareCallback != null) {
            onPrepareCallback.onPrepared(this);
        }
        this.onPrepared = null;
    }

    @Override
    public void run() {
        super.run();
        clearICamera();
    }

    private final void clearICamera() {
        this.iCamera = null;
    }

    private final void openCamera(String devicePosition, String resolution, String flashMode, Function1<? super Boolean, Unit> openResult) {
        int i;
        if (!isPrepared()) {
            if (openResult != null) {
                openResult.invoke(false);
                return;
            }
            return;
        }
        Integer num = qualityHeights.get(resolution);
        if (num != null) {
            i = num.intValue();
        } else {
            i = 720;
        }
        Handler handler = this.cameraHandler;
        handler.post(new OpenCameraTask(this, devicePosition, resolution, flashMode, openResult, i));
    }

    private final Triple<ICamera.Size, ICamera.Size, Float> getVideoSizeWithCrop() {
        ICamera camera = this.iCamera;
        if (camera == null) {
            Intrinsics.throwNpe();
        }
        ICamera.Size previewSize = camera.getPreviewSize();
        ICamera.Size swap = new ICamera.Size(previewSize.getHeight(), previewSize.getWidth());
        FinAppTrace.d(TAG, "getVideoSizeWithCrop ps=" + previewSize + " psAfterCorrection=" + swap);
        ICamera camera2 = this.iCamera;
        if (camera2 == null) {
            Intrinsics.throwNpe();
        }
        ICamera.Size fixedSurfaceSize = camera2.getFixedSurfaceSize();
        FinAppTrace.d(TAG, "getVideoSizeWithCrop videoFixedSize=" + fixedSurfaceSize);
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
        this.isRegularFocusing = true;
        Handler handler = this.cameraHandler;
        handler.postDelayed(this.regularFocusTask, 3000L);
    }

    private final void stopRegularAutoFocus() {
        this.isRegularFocusing = false;
        Handler handler = this.cameraHandler;
        handler.removeCallbacks(this.regularFocusTask);
    }

    private final void createZXingScanner(Context context) {
        ICamera camera = this.iCamera;
        if (camera == null) {
            Intrinsics.throwNpe();
        }
        this.zXingScanner = new ZXingScanner(context, camera, true, false);
        ZXingScanner scanner = this.zXingScanner;
        if (scanner != null) {
            scanner.startScan(this.scanCallback);
        }
    }

    private final void stopScan() {
        ZXingScanner scanner = this.zXingScanner;
        if (scanner != null) {
            scanner.stop();
        }
        this.zXingScanner = null;
    }

    private final void closeInternal() {
        ICamera camera = this.iCamera;
        if (camera != null) {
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
        String simpleName = CameraWrapper.class.getSimpleName();
        TAG = simpleName;
    }
}
