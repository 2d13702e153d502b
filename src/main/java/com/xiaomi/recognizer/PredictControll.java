/*
 * Feeds camera preview frames to the native bank card recognizer on a background handler thread
 * and reports results through RecogCallback. The preview callback throttles frames to one every
 * 500 ms and submits one only when the single recognition handler is idle. The handler rotates and
 * crops the frame and runs detection; on a valid final result it notifies, pauses recognition,
 * drops queued frames and sets mIsShowingResult, which blocks further work until resumePreview.
 * start builds the threads, setPreviewSize supplies the sizes the handler uses, and stop tears the
 * threads down.
 */
package com.xiaomi.recognizer;

import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class PredictControll {
    protected static final String TAG = "PredictControll";
    /**
     * True while stopped; start does its work only while this is set.
     */
    private boolean mQuit;
    private int mDegree;
    private int mPreviewWidth;
    private int mPreviewHeight;
    private int mPreviewCropWidth;
    private int mPreviewCropHeight;
    /**
     * True from a final result until resumePreview; while set, frames are neither submitted nor
     * processed.
     */
    private boolean mIsShowingResult = false;
    /**
     * Non-null between start and stop; stop tears down only when it is set.
     */
    private HandlerThread mCaptrueThread;
    private AsyncRecognizor mAsyncRecognizor;
    /**
     * Set at the beginning of stop so the handler and the preview callback refuse new work while
     * the threads shut down.
     */
    private boolean mQuiting;
    private static final int PREVIEW_FRAME_PARSE_INTERVAL = 500;
    /**
     * Time of the last submitted frame; frames arriving within 500 ms of it are dropped.
     */
    private long mLastPreviewFrameParseTimeMillis;

    private static final int MSG_RECOGNIZE = 0;

    public interface RecogCallback {
        void notifyFinalResult(RecognizeResult recogResult);

        void notifyResult(RecognizeResult recogResult);
    }

    private RecogCallback mNotifyCallback;

    public PredictControll(RecogCallback notifyCallback) {
        mQuit = true;
        mAsyncRecognizor = new AsyncRecognizor();
        mNotifyCallback = notifyCallback;
    }

    /**
     * Runs recognition for each message on its own looper thread; mIsBusy marks a frame in
     * progress so isFree can refuse new submissions.
     */
    private class RecognizorHander extends Handler {
        private int mId;
        private volatile boolean mIsBusy;

        public RecognizorHander(Looper looper, int id) {
            super(looper);

            mIsBusy = false;
            mId = id;
        }

        @Override
        public void dispatchMessage(Message msg) {
            // Checked again on the worker thread, because a frame may already be queued when stop
            // starts or a final result arrives.
            if (mQuiting || mIsShowingResult || !BankCard.isInstantialize()) {
                return;
            }
            mIsBusy = true;
            final byte[] srcbuf = (byte[]) msg.obj;
            int degree = msg.arg1;
            Log.d(TAG, "degree : " + degree
                    + " ; pw :" + mPreviewWidth
                    + " ; ph : " + mPreviewHeight
                    + " ; cw : " + mPreviewCropWidth
                    + " ; ch : " + mPreviewCropHeight);
            long currentTime = System.currentTimeMillis();
            // The frame is rotated by degree and cropped to the crop size, and detect receives the
            // crop size as both its source and its rotated dimensions.
            byte[] recogData = YuvUtil.rotateAndCrop(srcbuf, mPreviewWidth, mPreviewHeight, mPreviewCropWidth, mPreviewCropHeight, degree);
            final RecognizeResult result = BankCard.detect(recogData, mPreviewCropWidth, mPreviewCropHeight, mPreviewCropWidth, mPreviewCropHeight);
            // A null result, or one with no card area, goes to notifyResult as null.
            if (result != null && result.cardArea.length > 0) {
                result.recogData = recogData;
                result.raw = srcbuf;
                result.degree = degree;
                // Final result: notify once, pause native recognition, drop queued frames, then
                // set the flag that blocks later frames. notifyResult still runs for this frame.
                if (result.hasResult == true && !mIsShowingResult && result.resultValid) {
                    mNotifyCallback.notifyFinalResult(result);
                    BankCard.pause();
                    mAsyncRecognizor.clearAllMessages();
                    mIsShowingResult = true;
                }
                mNotifyCallback.notifyResult(result);
                Log.d(TAG, "RecognizorHander[" + mId + "]. BankCard.detect cost time:" + (System.currentTimeMillis() - currentTime)
                        + "\tresult:" + result.result());
            } else {
                mNotifyCallback.notifyResult(null);
            }
            mIsBusy = false;
        }

        public boolean isFree() {
            // Free only when no frame is running and none is queued, which keeps at most one frame
            // in flight per handler.
            return mIsBusy == false && !hasMessages(MSG_RECOGNIZE);
        }

        public void destroyNative() {
        }
    }

    /**
     * Rejects zero or negative sizes; with no arguments it returns true.
     */
    private boolean isValidateDimension(int... dimensions) {
        for (int dimension : dimensions) {
            if (dimension <= 0) {
                return false;
            }
        }
        return true;
    }

    private class AsyncRecognizor {
        /**
         * One thread means one handler, so frames are recognized strictly one after another.
         */
        private static final int THREAD_NUM = 1;
        HandlerThread[] mThreads;
        RecognizorHander[] mHandlers;

        void clearAllMessages() {
            for (int i = 0; i < THREAD_NUM; ++i) {
                mHandlers[i].removeMessages(MSG_RECOGNIZE);
            }
        }

        synchronized boolean hasFreeThread() {
            for (int i = 0; i < THREAD_NUM; i++) {
                if (mHandlers[i].isFree()) {
                    return true;
                }
            }

            return false;
        }

        synchronized void start() {
            // New arrays and threads are built on each call, so a start after stop gets fresh
            // threads.
            mThreads = new HandlerThread[THREAD_NUM];
            mHandlers = new RecognizorHander[THREAD_NUM];
            for (int i = 0; i < THREAD_NUM; ++i) {
                mThreads[i] = new HandlerThread("xiaomi_digit_recognizing_thread" + i);
                mThreads[i].start();
                // getLooper waits until the started thread's looper exists.
                mHandlers[i] = new RecognizorHander(mThreads[i].getLooper(), i);
            }
        }

        synchronized void stop() {
            for (int i = 0; i < THREAD_NUM; ++i) {
                mHandlers[i].removeMessages(MSG_RECOGNIZE);
                mThreads[i].quit();
            }

            for (int i = 0; i < THREAD_NUM; i++) {
                try {
                    // Waits for a running detect to finish; if interrupted, the failure is only
                    // logged.
                    mThreads[i].join();
                } catch (InterruptedException e) {
                    Log.d(TAG, "Stop digit recognizing thread " + i + " failed!");
                }
                mHandlers[i].destroyNative();
            }
        }

        synchronized boolean submit(byte[] srcbuf, int degree) {
            for (int i = 0; i < THREAD_NUM; i++) {
                // The first free handler gets the frame; mQuiting is checked again under the
                // recognizor lock.
                if (mHandlers[i].isFree() && !mQuiting) {
                    Message msg = mHandlers[i].obtainMessage(MSG_RECOGNIZE);
                    // The camera buffer itself is sent, and the handler later stores it in the
                    // result as raw.
                    msg.obj = srcbuf;
                    msg.arg1 = degree;
                    msg.sendToTarget();
                    return true;
                }
            }
            return false;
        }
    }

    private Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(final byte[] srcbuf, Camera camera) {
            // Throttle: if the last submission was at t=1000 ms, every frame before t=1500 ms
            // returns here.
            if (System.currentTimeMillis() - mLastPreviewFrameParseTimeMillis < PREVIEW_FRAME_PARSE_INTERVAL) {
                return;
            }

            if (srcbuf != null && !mIsShowingResult && !mQuiting && srcbuf.length != 0) {
                if (mAsyncRecognizor == null) {
                    return;
                }

                // Checked before the time is stamped, so a busy handler does not push the next
                // attempt back by 500 ms.
                if (!mAsyncRecognizor.hasFreeThread()) {
                    return;
                }

                mLastPreviewFrameParseTimeMillis = System.currentTimeMillis();
                // submit runs inside this log call, so deleting the line would also stop frames
                // from being submitted.
                Log.d("PredictControll", "mAsyncRecognizor.submit(data):" + mAsyncRecognizor.submit(srcbuf, mDegree));
            }
        }
    };

    public Camera.PreviewCallback getPreviewCallback() {
        return mPreviewCallback;
    }

    public void resumePreview() {
        // Clearing the flag lets frames flow again; the native recognizer is then reset.
        mIsShowingResult = false;
        BankCard.reset();
    }

    public void setPreviewSize(int previewWidth, int previewHeight,
                               int previewCropWidth, int previewCropHeight) {
        if (!isValidateDimension(previewWidth, previewHeight,
                previewCropWidth, previewCropHeight)) {
            return;
        }
        // An unchanged preview size returns here and keeps the old crop size, even when the new
        // crop values differ.
        if (mPreviewWidth == previewWidth && mPreviewHeight == previewHeight) {
            return;
        }
        mPreviewWidth = previewWidth;
        mPreviewHeight = previewHeight;
        mPreviewCropWidth = previewCropWidth;
        mPreviewCropHeight = previewCropHeight;
    }

    public void updateDegree(int degree) {
        mDegree = degree;
    }

    public void start() {
        synchronized (this) {
            if (mQuit) {
                // Recognition threads are built before the flags are cleared and the native
                // recognizer is reset for the new session.
                mAsyncRecognizor.start();

                mIsShowingResult = false;
                mCaptrueThread = new HandlerThread("xiaomi_digit_recognizing_captrue_thread");
                mCaptrueThread.start();
                mQuiting = false;
                resumePreview();
                mQuit = false;
            }
        }
    }

    public void stop() {
        synchronized (this) {
            if (mCaptrueThread != null) {
                // Set before any joining, so the handler and the callback stop taking frames.
                mQuiting = true;
                mCaptrueThread.quit();
                try {
                    mCaptrueThread.join();
                } catch (InterruptedException e) {
                    Log.d(TAG, "Stop captrue thread failed!");
                }
                // Recognition threads are stopped only after the capture thread has been joined.
                mAsyncRecognizor.stop();
                mCaptrueThread = null;
            }
            // Set even when nothing was started, so the next start always rebuilds.
            mQuit = true;
        }
    }
}
