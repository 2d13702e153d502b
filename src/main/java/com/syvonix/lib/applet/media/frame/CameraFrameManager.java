package com.syvonix.lib.applet.media.frame;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;

import com.syvonix.lib.applet.api.CallbackHandlerKt;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.media.CameraManager;
import com.syvonix.lib.applet.media.ICameraWrapper;
import com.syvonix.lib.applet.utils.FinFileResourceUtil;
import com.syvonix.lib.applet.display.MainHandler;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.Metadata;
import kotlin.Unit;
import kotlin.Triple;
import kotlin.TuplesKt;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.concurrent.LinkedBlockingDeque;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import org.json.JSONObject;

public final class CameraFrameManager {
    private final FinAppHomeActivity activity;
    private long availableBytes;
    private File cacheFile;
    private final String event;
    private volatile FileOutputStream fos;
    private boolean isInit;
    private Handler processHandler;
    private final LinkedBlockingDeque<Triple<String, Integer, Integer>> urlQueue = new LinkedBlockingDeque<>();

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    static {
        new Companion(null);
    }

    public CameraFrameManager(@NotNull FinAppHomeActivity activity, @NotNull String event) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Intrinsics.checkParameterIsNotNull(event, "event");
        this.activity = activity;
        this.event = event;
    }

    private final void startProcessThread() {
        @Metadata(bv = {1, 0, 3}, d1 = {"\0\b\n\0\n\u0002\u0010\u0002\n\0\u0010\0\u001a\u00020\u0001H\n\u00a2\u0006\u0002\b\u0002"}, d2 = {"<anonymous>", "", "invoke"}, k = 3, mv = {1, 1, 16})
        final class ProcessThreadBody extends Lambda implements kotlin.jvm.functions.Function0 {
            @Override
            public Object invoke() {
                runLooper();
                return Unit.INSTANCE;
            }

            public final void runLooper() {
                Looper.prepare();
                Looper looper = Looper.myLooper();
                if (looper != null) {
                    Intrinsics.checkExpressionValueIsNotNull(looper, "Looper.myLooper() ?: return@thread");
                    processHandler = new Handler(looper) {
                        @Override
                        public void handleMessage(@NotNull Message msg) {
                            try {
                                Intrinsics.checkParameterIsNotNull(msg, "msg");
                                // arg1 == -1 is the stop signal sent by stop()
                                if (msg.arg1 == -1) {
                                    FileOutputStream stream = (FileOutputStream) msg.obj;
                                    if (stream != null) {
                                        stream.close();
                                    }
                                    getLooper().quit();
                                    return;
                                }
                                Object obj = msg.obj;
                                byte[] frame = obj instanceof byte[] ? (byte[]) obj : null;
                                String devicePosition = msg.getData().getString("devicePosition");
                                if (devicePosition == null) {
                                    return;
                                }
                                Intrinsics.checkExpressionValueIsNotNull(devicePosition, "msg.data.getString(KEY_DEVICE_POSITION) ?: return");
                                String frameSize = msg.getData().getString("frameSize");
                                if (frameSize == null) {
                                    return;
                                }
                                Intrinsics.checkExpressionValueIsNotNull(frameSize, "msg.data.getString(KEY_FRAME_SIZE) ?: return");
                                int originWidth = msg.getData().getInt("width");
                                int originHeight = msg.getData().getInt("height");
                                // The output width is bounded by the origin height and the output height by the origin width.
                                int width;
                                int height;
                                switch (frameSize) {
                                    case "small":
                                        width = originHeight <= 288 ? originHeight : 288;
                                        height = originWidth <= 384 ? originWidth : 384;
                                        break;
                                    case "medium":
                                        width = originHeight <= 480 ? originHeight : 480;
                                        height = originWidth > 640 ? 640 : originWidth;
                                        break;
                                    case "large":
                                        width = originHeight <= 720 ? originHeight : 720;
                                        height = originWidth > 960 ? 960 : originWidth;
                                        break;
                                    default:
                                        return;
                                }
                                File file = cacheFile;
                                if ((file != null ? file.length() : 0L) >= availableBytes / 2) {
                                    JSONObject object = new JSONObject();
                                    object.put("errMsg", event + ":fail frame cache is up to limit");
                                    subscribeHandler(object);
                                    return;
                                }
                                if (frame != null) {
                                    FileOutputStream stream = fos;
                                    if (stream != null) {
                                        stream.write(frame);
                                    }
                                    FileOutputStream flushStream = fos;
                                    if (flushStream != null) {
                                        flushStream.flush();
                                    }
                                    File cache = cacheFile;
                                    if (cache != null) {
                                        long skip = cache.length() - frame.length;
                                        String url = FinFileResourceUtil.createTempUrl(cache,
                                                TuplesKt.to("skip", String.valueOf(skip)),
                                                TuplesKt.to("length", String.valueOf(frame.length)),
                                                TuplesKt.to("devicePosition", devicePosition),
                                                TuplesKt.to("originWidth", String.valueOf(originWidth)),
                                                TuplesKt.to("originHeight", String.valueOf(originHeight)),
                                                TuplesKt.to("width", String.valueOf(width)),
                                                TuplesKt.to("height", String.valueOf(height)), TuplesKt.to("event", event));
                                        urlQueue.put(new Triple<>(url, width, height));
                                        // The first frame written to the cache starts the url delivery.
                                        if (skip == 0L) {
                                            sendUrlFromQueue((ICallback) null);
                                        }
                                    }
                                }
                            } catch (Throwable throwable) {
                                throw sneakyThrow(throwable);
                            }
                        }

                        // Rethrows checked exceptions without declaring them.
                        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                            throw (T) thrown;
                        }
                    };
                    Looper.loop();
                }
            }

            ProcessThreadBody() {
                super(0);
            }
        }
        kotlin.concurrent.ThreadsKt.thread(true, false, null, null, -1, new ProcessThreadBody());
    }

    public final boolean isInit() {
        return this.isInit;
    }

    public final void stop() {
        Handler handler = this.processHandler;
        if (handler != null) {
            Message obtainMessage = handler.obtainMessage();
            obtainMessage.arg1 = -1;
            obtainMessage.obj = this.fos;
            this.fos = null;
            this.processHandler = null;
            obtainMessage.sendToTarget();
        }
        this.isInit = false;
        MainHandler.getHandler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                File file = isInit ? null : cacheFile;
                if (file != null) {
                    file.delete();
                }
            }
        }, 1000L);
    }

    public final void init() throws FileNotFoundException {
        if (!this.isInit) {
            File tempFinFile = FinFileResourceUtil.getTempFinFile(this.activity, "cameraframe.tmp");
            if (tempFinFile.exists()) {
                tempFinFile.delete();
            }
            this.fos = new FileOutputStream(tempFinFile, true);
            this.cacheFile = tempFinFile;
            File dataDirectory = Environment.getDataDirectory();
            Intrinsics.checkExpressionValueIsNotNull(dataDirectory, "dataDirectory");
            this.availableBytes = new StatFs(dataDirectory.getAbsolutePath()).getAvailableBytes();
            this.urlQueue.clear();
            startProcessThread();
            this.isInit = true;
        }
    }

    public final void pushFrameToProcess(@NotNull byte[] rawFrame, int width, int height, @NotNull String devicePosition, @NotNull String frameSize) {
        Intrinsics.checkParameterIsNotNull(rawFrame, "rawFrame");
        Intrinsics.checkParameterIsNotNull(devicePosition, "devicePosition");
        Intrinsics.checkParameterIsNotNull(frameSize, "frameSize");
        Handler handler = this.processHandler;
        if (handler != null) {
            Message obtainMessage = handler.obtainMessage();
            obtainMessage.obj = rawFrame;
            Bundle bundle = new Bundle();
            bundle.putInt("width", width);
            bundle.putInt("height", height);
            bundle.putString("devicePosition", devicePosition);
            bundle.putString("frameSize", frameSize);
            Intrinsics.checkExpressionValueIsNotNull(obtainMessage, "msg");
            obtainMessage.setData(bundle);
            obtainMessage.sendToTarget();
        }
    }

    /** pushFrameToProcess for the camera of cameraId, at the device position it shows. */
    public final void pushFrameToProcess(@NotNull byte[] rawFrame, int width, int height, @NotNull String frameSize, int cameraId) {
        ICameraWrapper camera = CameraManager.INSTANCE.theCamera();
        String devicePosition = camera.getCameraId() == cameraId ? camera.getDevicePosition() : null;
        pushFrameToProcess(rawFrame, width, height, devicePosition == null ? "back" : devicePosition, frameSize);
    }

    public final void sendUrlFromQueue(@Nullable final ICallback callback) {
        @Metadata(bv = {1, 0, 3}, d1 = {"\0\b\n\0\n\u0002\u0010\u0002\n\0\u0010\0\u001a\u00020\u0001H\n\u00a2\u0006\u0002\b\u0002"}, d2 = {"<anonymous>", "", "invoke"}, k = 3, mv = {1, 1, 16})
        final class SendUrlTask extends Lambda implements kotlin.jvm.functions.Function0 {
            @Override
            public Object invoke() {
                sendNextUrl();
                return Unit.INSTANCE;
            }

            public final void sendNextUrl() {
                try {
                    // Waits up to about two seconds for a url before blocking on the queue.
                    for (int i = 0; i < 10; i++) {
                        if (urlQueue.isEmpty()) {
                            Thread.sleep(200L);
                        }
                    }
                    Triple<String, Integer, Integer> entry = urlQueue.take();
                    JSONObject object = new JSONObject();
                    object.put("url", entry.getFirst());
                    object.put("width", ((Number) entry.getSecond()).intValue());
                    object.put("height", ((Number) entry.getThird()).intValue());
                    subscribeHandler(object);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            if (callback != null) {
                                callback.onSuccess(CallbackHandlerKt.apiOk("cameraFrameListenerRemove"));
                            }
                        }
                    });
                } catch (Throwable throwable) {
                    throw sneakyThrow(throwable);
                }
            }

            SendUrlTask() {
                super(0);
            }

            // Rethrows checked exceptions without declaring them.
            private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }
        kotlin.concurrent.ThreadsKt.thread(true, false, null, null, -1, new SendUrlTask());
    }

    private final void subscribeHandler(final JSONObject jsonObject) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                activity.subscribeHandler("cameraFrameListener", jsonObject.toString(), 0, null);
            }
        });
    }
}
