/*
 * Connects a fingerprint delegate and a data wrapper to the common fingerprint manager interface,
 * and delivers every result to the registered callbacks on the main thread. For identification,
 * startIdentify fetches the enrolled ids and passes them, with mIdentifyCallback, to the delegate;
 * that callback then posts to mUiHandler. Register, bind and sign requests are posted to a worker
 * thread that starts on first use; its handler calls the data wrapper there and posts the result
 * to mUiHandler. Callback fields are read only when a message is handled, so a callback
 * unregistered before delivery gets nothing.
 */
package com.norlatix.fingerprint.sdk.hennessy;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import fingerprint.delegate.FingerprintCallbacks;
import fingerprint.delegate.FingerprintDelegate;

import com.norlatix.fingerprint.sdk.common.FPDataCallback;
import com.norlatix.fingerprint.sdk.common.FPDataWrapper;
import com.norlatix.fingerprint.sdk.common.FPIdentifyCallback;
import com.norlatix.fingerprint.sdk.common.FPSignReqInfo;
import com.norlatix.fingerprint.sdk.common.FPSignRspInfo;
import com.norlatix.fingerprint.sdk.common.IFingerprintManager;
import com.norlatix.fingerprint.sdk.common.TEEUtils;

public class FingerprintManager implements IFingerprintManager {
    private static final String TAG = "Norlatix_Fingerprint";

    /**
     * Message codes for mUiHandler. They reuse the numbers 1 to 3 of WorkerHandler's codes, which
     * is harmless because each set goes to its own handler.
     */
    private static final int MSG_ON_IDENTIFIED = 1;
    private static final int MSG_ON_NO_MATCH = 2;
    private static final int MSG_ON_DATA_ACQUIRED = 3;
    private static final int MSG_ON_SIGN_ACQUIRED = 4;

    /**
     * Created on demand by initDelegate and set back to null by cancelIdentify and release, so the
     * next identify or id lookup gets a new instance from FingerprintDelegate.getInstance.
     */
    private FingerprintDelegate mFingerprintDelegate = null;
    private FPIdentifyCallback mFPIdentifyCallback;
    private FPDataCallback mFPDataCallback;
    private Context mContext;
    private FPDataWrapper mDataWrapper;
    private WorkerHandler mWorkerHandler;
    /**
     * Cached enrolled ids. getFpIds keeps a non-empty array for reuse but asks the delegate again
     * while this is null or empty.
     */
    private int[] mFpIds;
    private HandlerThread mWorkerThread;
    /**
     * Bound to the main looper, so every callback below runs on the main thread no matter which
     * thread posted the message.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ON_IDENTIFIED:
                    if (null != mFPIdentifyCallback) {
                        mFPIdentifyCallback.onIdentified();
                    }
                    break;
                case MSG_ON_NO_MATCH:
                    if (null != mFPIdentifyCallback) {
                        mFPIdentifyCallback.onNoMatch();
                    }
                    break;
                case MSG_ON_DATA_ACQUIRED:
                    if (null != mFPDataCallback) {
                        mFPDataCallback.onDataAcquired((String) msg.obj);
                    }
                    break;
                case MSG_ON_SIGN_ACQUIRED:
                    if (null != mFPDataCallback) {
                        FPSignRspInfo signInfo = (FPSignRspInfo) msg.obj;
                        // A null response is still reported as onSignAcquired(null, null), so a
                        // caller with a data callback hears back even when the wrapper produced
                        // nothing.
                        if (null != signInfo) {
                            mFPDataCallback.onSignAcquired(signInfo.mCipher, signInfo.mFpId);
                        } else {
                            mFPDataCallback.onSignAcquired(null, null);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs on mWorkerThread. Each case calls the data wrapper there, off the main thread, and then
     * forwards its return value to mUiHandler.
     */
    private class WorkerHandler extends Handler {
        private static final int MSG_REGISTER = 1;
        private static final int MSG_BIND = 2;
        private static final int MSG_SIGN = 3;

        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REGISTER:
                    mUiHandler.obtainMessage(MSG_ON_DATA_ACQUIRED,
                            mDataWrapper.getDeviceRegisterInfo()).sendToTarget();
                    break;
                case MSG_BIND:
                    mUiHandler.obtainMessage(MSG_ON_DATA_ACQUIRED,
                            mDataWrapper.getDeviceBindInfo((String) msg.obj)).sendToTarget();
                    break;
                case MSG_SIGN:
                    // This is the FPSignReqInfo built in startSign.
                    FPSignReqInfo signInfo = (FPSignReqInfo) msg.obj;
                    mUiHandler.obtainMessage(MSG_ON_SIGN_ACQUIRED,
                            mDataWrapper.getSignInfo(signInfo.mUserId, signInfo.mPlainText))
                            .sendToTarget();
                    break;
            }
        }
    }

    private final FingerprintCallbacks.IdentifyCallback mIdentifyCallback =
        new FingerprintCallbacks.IdentifyCallback() {
            @Override
            public void onIdentified(int id) {
                // The matched id is dropped; clients only learn that some enrolled finger matched.
                mUiHandler.sendEmptyMessage(MSG_ON_IDENTIFIED);
            }

            @Override
            public void onNoMatch() {
                mUiHandler.sendEmptyMessage(MSG_ON_NO_MATCH);
            }
        };

    public FingerprintManager(Context context) {
        mContext = context;
        mDataWrapper = new FPDataWrapper(context);
    }

    @Override
    public void release() {
        if (mWorkerThread != null) {
            // quit() discards messages still queued, so a pending register, bind or sign request
            // is dropped; the next start call builds a new thread through ensureWorkThread.
            mWorkerThread.quit();
            mWorkerThread = null;
        }
        if (mFingerprintDelegate != null) {
            // Only the reference is cleared here; stopping a running identification is done by
            // cancelIdentify.
            mFingerprintDelegate = null;
        }
    }

    @Override
    public void cancelIdentify() {
        if (mFingerprintDelegate != null) {
            mFingerprintDelegate.cancelIdentify();
            // Cleared so that the next startIdentify gets a new instance through initDelegate.
            mFingerprintDelegate = null;
        }
    }

    @Override
    public String getFingerprintSet() {
        return mDataWrapper.getFingerprintSet();
    }

    @Override
    public int removeAllKey() {
        // Always reports 0 and removes nothing.
        return 0;
    }

    @Override
    public boolean isFingerprintExist() {
        int[] ids = getFpIds();
        // A null array (the delegate lookup threw) and an empty array both count as no enrolled
        // finger.
        return null != ids && ids.length > 0;
    }

    @Override
    public boolean isHardwareDetected() {
        return TEEUtils.isTidaLibReady() && mDataWrapper.isTidaProviderReady();
    }

    @Override
    public void startBind(String bindPubkey) {
        ensureWorkThread();
        mWorkerHandler.obtainMessage(WorkerHandler.MSG_BIND, bindPubkey).sendToTarget();
    }

    @Override
    public void startIdentify() {
        // Without an identify callback the call does nothing, because there would be nowhere to
        // deliver a result.
        if (null != mFPIdentifyCallback) {
            initDelegate();
            int[] ids = getFpIds();
            // With no enrolled ids, onNoMatch is called at once on the caller's thread rather than
            // through mUiHandler.
            if (null == ids || ids.length == 0) {
                // no user finger
                mFPIdentifyCallback.onNoMatch();
            } else {
                mFingerprintDelegate.startIdentify(mIdentifyCallback, ids);
            }
        }
    }

    @Override
    public void startRegister() {
        ensureWorkThread();
        mWorkerHandler.sendEmptyMessage(WorkerHandler.MSG_REGISTER);
    }

    @Override
    public void startSign(String userId, String plainText) {
        ensureWorkThread();
        mWorkerHandler.obtainMessage(WorkerHandler.MSG_SIGN, new FPSignReqInfo(userId, plainText))
                .sendToTarget();
    }

    @Override
    public void registerDataCallback(FPDataCallback cb) {
        mFPDataCallback = cb;
    }

    @Override
    public void registerIdentifyCallback(FPIdentifyCallback cb) {
        mFPIdentifyCallback = cb;
    }

    @Override
    public void unregisterDataCallback() {
        mFPDataCallback = null;
    }

    @Override
    public void unregisterIdentifyCallback() {
        mFPIdentifyCallback = null;
    }

    private void ensureWorkThread() {
        if (mWorkerThread == null) {
            // The thread is started on first use; after release sets it to null, a new one is
            // created here.
            mWorkerThread = new HandlerThread(TAG);
            mWorkerThread.start();
            mWorkerHandler = new WorkerHandler(mWorkerThread.getLooper());
        }
    }

    private void initDelegate() {
        if (mFingerprintDelegate == null) {
            mFingerprintDelegate = FingerprintDelegate.getInstance(mContext);
        }
    }

    private int[] getFpIds() {
        // A lookup runs only when the cache is absent or empty, so a failed or empty fetch is
        // retried on every call.
        if (null == mFpIds || 0 == mFpIds.length) {
            initDelegate();
            try {
                mFpIds = mFingerprintDelegate.getIds();
            } catch (Exception e) {
                // On failure mFpIds keeps its previous value, null or empty, and callers treat
                // that as no fingerprint.
                Log.e(TAG, e.getMessage(), e);
            }
        }
        return mFpIds;
    }
}
