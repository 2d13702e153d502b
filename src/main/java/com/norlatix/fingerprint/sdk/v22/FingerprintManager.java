/*
 * Connects a fingerprint delegate, a tida backend and a data wrapper to the common fingerprint
 * manager interface, and delivers every result to the registered callbacks on the main thread.
 * Identification goes through the delegate, whose callback posts to mUiHandler. Register, bind and
 * sign requests go to a worker thread started on first use, which calls the data wrapper and posts
 * the result to mUiHandler. The set of enrolled fingers comes from the backend, or from the
 * delegate's template ids when the backend lacks that method. isFingerprintExist and
 * isHardwareDetected build on those lookups.
 */
package com.norlatix.fingerprint.sdk.v22;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import fingerprint.delegate.FingerprintCallbacks;
import fingerprint.delegate.FingerprintDelegate;

import com.norlatix.fingerprint.tida.TidaBackend;
import com.norlatix.fingerprint.tida.TidaBackendFactory;
import com.norlatix.fingerprint.sdk.common.FPDataCallback;
import com.norlatix.fingerprint.sdk.common.FPDataWrapper;
import com.norlatix.fingerprint.sdk.common.FPIdentifyCallback;
import com.norlatix.fingerprint.sdk.common.FPSignReqInfo;
import com.norlatix.fingerprint.sdk.common.FPSignRspInfo;
import com.norlatix.fingerprint.sdk.common.IFingerprintManager;
import com.norlatix.fingerprint.sdk.common.TEEUtils;

public class FingerprintManager implements IFingerprintManager {
    private static final String TAG = "Norlatix_Fingerprint";

    private static final int MSG_ON_IDENTIFIED = 1;
    private static final int MSG_ON_NO_MATCH = 2;
    private static final int MSG_ON_DATA_ACQUIRED = 3;
    private static final int MSG_ON_SIGN_ACQUIRED = 4;

    private FingerprintDelegate mFingerprintDelegate = null;
    private FPIdentifyCallback mFPIdentifyCallback;
    private FPDataCallback mFPDataCallback;
    private Context mContext;
    private FPDataWrapper mDataWrapper;
    private WorkerHandler mWorkerHandler;
    /**
     * Ids passed to startIdentify. They are cached once non-empty and fetched again while null or
     * empty.
     */
    private int[] mFpIds;
    /**
     * Template ids used by the fingerprint-set fallback and by the hardware check; cached the same
     * way as mFpIds.
     */
    private int[] mFpTemplateIds;
    private HandlerThread mWorkerThread;
    private TidaBackend mTida;
    /**
     * Created on the first isHardwareDetected call, inside its LinkageError guard.
     */
    private fingerprint.framework.compat.FingerprintSupport mFingerprintManager;
    /**
     * Bound to the main looper, so every callback below runs on the main thread whichever thread
     * posted the message.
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
     * Runs on mWorkerThread. Each case calls the data wrapper off the main thread and forwards its
     * return value to mUiHandler.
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
        // Obtained once here and reused by every getFingerprintSet call.
        mTida = TidaBackendFactory.getBackend();
    }

    @Override
    public void release() {
        if (mWorkerThread != null) {
            // quit() discards messages still queued, so a pending register, bind or sign request
            // is dropped; the next start call creates a new thread.
            mWorkerThread.quit();
            mWorkerThread = null;
        }
        if (mFingerprintDelegate != null) {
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
        String ret = "";
        try {
            ret = mTida.getFpIds();
        } catch (NoSuchMethodException e) {
            // fall back to the delegate's template ids when the backend lacks getFpIds
            int[] ids = getFpTemplateIds();
            StringBuilder fpSet = new StringBuilder();
            // Each id is written as an unsigned value followed by a comma; for ids {5, -2} the
            // builder holds "5,4294967294," before the trailing comma is removed.
            for (int i = 0; ids != null && i < ids.length; i++) {
                fpSet.append(parseTemplateId(ids[i])).append(",");
            }
            // Every appended id adds at least two characters, so this test only skips the empty
            // case. Null or empty template ids give an empty set.
            if (fpSet.length() > 1) {
                fpSet.deleteCharAt(fpSet.length() - 1);
            }
            ret = fpSet.toString();
            Log.d(TAG, "getFpIds is not existed");
        }
        Log.d(TAG, "getFingerprintSet: " + ret);
        return ret;
    }

    @Override
    public int removeAllKey() {
        return 0;
    }

    @Override
    public boolean isFingerprintExist() {
        // A null or empty set string counts as no enrolled finger.
        return !TextUtils.isEmpty(getFingerprintSet());
    }

    @Override
    public boolean isHardwareDetected() {
        try {
            if (mFingerprintManager == null) {
                mFingerprintManager = new fingerprint.framework.compat.FingerprintSupport(mContext);
            }
            // Checks run left to right and stop at the first false. A null template id array, from
            // a failed delegate lookup, returns false before the framework and tida checks run; an
            // empty array still passes this first test.
            return getFpTemplateIds() != null && mFingerprintManager.isAvailable() && TEEUtils.isTidaLibReady()
                    && mDataWrapper.isTidaProviderReady();
        } catch (LinkageError e) {
            Log.e(TAG, "Invalid version of framework, not to support fingerprint");
            Log.e(TAG, e.getMessage(), e);
            return false;
        }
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
                // On failure mFpIds keeps its previous value, null or empty, and startIdentify
                // then reports no match.
                Log.e(TAG, e.getMessage(), e);
            }
        }
        return mFpIds;
    }

    private int[] getFpTemplateIds() {
        // Same caching rule as getFpIds, kept separately for template ids.
        if (null == mFpTemplateIds || 0 == mFpTemplateIds.length) {
            initDelegate();
            try {
                mFpTemplateIds = mFingerprintDelegate.getTemplateIds();
            } catch (Exception e) {
                // On failure the previous value stays, so a first failure leaves null and
                // isHardwareDetected returns false.
                Log.e(TAG, e.getMessage(), e);
            }
        }
        return mFpTemplateIds;
    }

    // template ids are formatted as unsigned 32-bit values
    private String parseTemplateId(int templateId) {
        // The int is sign-extended to long and masked to its low 32 bits, so -1 becomes 4294967295
        // while non-negative ids keep their value.
        long temp = templateId & 0x00000000ffffffffL;
        return String.valueOf(temp);
    }
}
