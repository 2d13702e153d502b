package com.xiaomi.jr.qrcodescanner.capture;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.xiaomi.jr.qrcodescanner.R;
import com.xiaomi.jr.qrcodescanner.activity.CaptureActivity;
import com.xiaomi.jr.qrcodescanner.decode.CameraManager;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Runs the scan loop of CaptureActivity: asks the camera for a frame, decodes it with zxing on a
 * decode thread, retries until a code is found, and refocuses every few seconds.
 */
public final class CaptureHandler extends Handler {
    /**
     * SUCCESS means no frame is pending, so a restart may request one. PREVIEW means a frame
     * request or decode is in flight. DONE is set on quit.
     */
    private enum State {
        PREVIEW,
        SUCCESS,
        DONE
    }

    private final CaptureActivity activity;
    private final DecodeThread decodeThread;
    private State state;

    public CaptureHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet,
                          boolean startScan) {
        // The main looper delivers results and focus callbacks to the activity on the UI thread,
        // whichever thread builds the handler.
        super(Looper.getMainLooper());
        this.activity = activity;
        decodeThread = new DecodeThread(this, decodeFormats, characterSet);
        decodeThread.start();
        // Starting in SUCCESS lets the first restartPreviewAndDecode go through.
        state = State.SUCCESS;
        CameraManager.getInstance().startPreview();
        if (startScan) {
            restartPreviewAndDecode();
        }
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.auto_focus) {
            // Focus is requested again only while scanning, so the focus cycle ends after a decode
            // or a quit.
            if (state == State.PREVIEW) {
                CameraManager.getInstance().requestAutoFocus(this, R.id.auto_focus);
            }
        } else if (message.what == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (message.what == R.id.decode_succeeded) {
            state = State.SUCCESS;
            activity.handleDecodeResult((Result) message.obj, null);
        } else if (message.what == R.id.decode_failed) {
            // A frame without a code asks for the next one. This is the retry loop.
            state = State.PREVIEW;
            CameraManager.getInstance().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
        }
    }

    /**
     * Stops the preview, tells the decode thread to quit and waits up to 500 ms for it. It then
     * drops queued results so none reaches the activity after quitting.
     */
    public void quitSynchronously() {
        state = State.DONE;
        CameraManager.getInstance().stopPreview();
        // Blocks until the decode thread has made its handler; it is null only when this thread is
        // interrupted.
        Handler decodeHandler = decodeThread.getHandler();
        if (decodeHandler != null) {
            Message.obtain(decodeHandler, R.id.quit).sendToTarget();
        }
        try {
            decodeThread.join(500L);
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
        // Results already posted before the decode thread stopped would otherwise still be
        // handled.
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }

    private void restartPreviewAndDecode() {
        // Only from SUCCESS, so a restart while a frame is pending doesn't request a second frame.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            CameraManager.getInstance().startPreview();
            CameraManager.getInstance().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
            CameraManager.getInstance().requestAutoFocus(this, R.id.auto_focus);
            activity.startScanLineAnimation();
        }
    }

    /** The decode thread: decodes the frames it is sent and reports to the capture handler. */
    static final class DecodeThread extends Thread {
        private final CaptureHandler captureHandler;
        private final MultiFormatReader reader = new MultiFormatReader();
        private volatile Handler handler;
        private final Object ready = new Object();

        DecodeThread(CaptureHandler captureHandler, Vector<BarcodeFormat> decodeFormats, String characterSet) {
            this.captureHandler = captureHandler;
            // With no formats given, only QR codes are decoded.
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            Vector<BarcodeFormat> formats = decodeFormats;
            if (formats == null || formats.isEmpty()) {
                formats = new Vector<>();
                formats.add(BarcodeFormat.QR_CODE);
            }
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
            if (characterSet != null) {
                hints.put(DecodeHintType.CHARACTER_SET, characterSet);
            }
            reader.setHints(hints);
        }

        /**
         * Callers may come before run() has made the handler, so they wait on the lock until it is
         * published.
         */
        Handler getHandler() {
            synchronized (ready) {
                while (handler == null) {
                    try {
                        ready.wait();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return null;
                    }
                }
            }
            return handler;
        }

        @Override
        public void run() {
            // The looper must exist before a handler is made on it. The handler is published under
            // the lock, and waiters are woken.
            Looper.prepare();
            synchronized (ready) {
                handler = new Handler(Looper.myLooper()) {
                    @Override
                    public void handleMessage(Message message) {
                        if (message.what == R.id.decode) {
                            decode((byte[]) message.obj, message.arg1, message.arg2);
                        } else if (message.what == R.id.quit) {
                            // Ends Looper.loop(), so run() returns and join() in quitSynchronously
                            // can finish.
                            Looper.myLooper().quit();
                        }
                    }
                };
                ready.notifyAll();
            }
            Looper.loop();
        }

        private void decode(byte[] data, int width, int height) {
            Result result = null;
            // A crop outside the frame makes the luminance source throw IllegalArgumentException,
            // which counts as no code, the same as a ReaderException.
            try {
                BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                        CameraManager.getInstance().buildLuminanceSource(data, width, height)));
                result = reader.decodeWithState(bitmap);
            } catch (ReaderException | RuntimeException e) {
                // no code in this frame
            } finally {
                // Runs also after a failed decode, so each frame starts with a cleared reader.
                reader.reset();
            }
            // Every frame gets exactly one reply, so the capture handler always either retries or
            // finishes.
            if (result != null) {
                Message.obtain(captureHandler, R.id.decode_succeeded, result).sendToTarget();
            } else {
                Message.obtain(captureHandler, R.id.decode_failed).sendToTarget();
            }
        }
    }
}
