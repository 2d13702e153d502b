/*
 * Connects a fingerprint helper, a backend and a data wrapper to callbacks that run on the main
 * thread. Identification goes through FingerprintHelper.authenticate with an authentication
 * callback that turns each outcome into a message for mUiHandler, which calls the registered
 * FPIdentifyCallback on the main looper. Register, bind and sign requests are posted to a lazily
 * started worker HandlerThread, which asks FPDataWrapper for the result and posts it back to
 * mUiHandler for the FPDataCallback. A result that arrives while the matching callback is null is
 * dropped, and startIdentify does nothing without an identify callback. The enrolled-finger list
 * is fetched once and cached.
 */
package com.norlatix.fingerprint.sdk.v23;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.norlatix.fingerprint.tida.TidaBackend;
import com.norlatix.fingerprint.tida.TidaBackendFactory;
import com.norlatix.fingerprint.sdk.common.FPDataCallback;
import com.norlatix.fingerprint.sdk.common.FPDataWrapper;
import com.norlatix.fingerprint.sdk.common.FPIdentifyCallback;
import com.norlatix.fingerprint.sdk.common.FPSignReqInfo;
import com.norlatix.fingerprint.sdk.common.FPSignRspInfo;
import com.norlatix.fingerprint.sdk.common.IFingerprintManager;

import fingerprint.FingerprintInfo;
import fingerprint.FingerprintHelper;

import java.util.List;

@TargetApi(23)
public class FingerprintManager implements IFingerprintManager {
    private static final String TAG = "Norlatix_Fingerprint";

    /**
     * Message codes for mUiHandler. The WorkerHandler codes reuse the values 1 to 3, which is
     * harmless only because the two handlers never receive each other's messages.
     */
    private static final int MSG_ON_IDENTIFIED = 1;
    private static final int MSG_ON_NO_MATCH = 2;
    private static final int MSG_ON_DATA_ACQUIRED = 3;
    private static final int MSG_ON_SIGN_ACQUIRED = 4;
    private static final int MSG_ON_ERROR = 5;

    private final Context mContext;
    private FingerprintHelper mFingerprintManager;
    private CancellationSignal mCancellationSignal;
    /**
     * Checked for null before use in getFingerprintSet and removeAllKey.
     */
    private TidaBackend mTida;
    /**
     * Cache of enrolled fingers, refilled only while it is null or empty, so changes to enrolment
     * are not seen once it holds entries.
     */
    private List<FingerprintInfo> mFingerprintList;

    /**
     * Created on the first register, bind or sign request by ensureWorkThread, and cleared by
     * release.
     */
    private HandlerThread mWorkerThread;
    private WorkerHandler mWorkerHandler;

    private FPDataWrapper mDataWrapper;

    public FingerprintManager(Context context) {
        mContext = context;
        mDataWrapper = new FPDataWrapper(mContext);

        mTida = TidaBackendFactory.getBackend();
    }

    /**
     * Runs on the main looper, so both kinds of callback are invoked on the main thread whichever
     * thread posted the message. The callback fields are read at delivery time, so unregistering
     * before delivery drops the result.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ON_IDENTIFIED:
                    if (mFPIdentifyCallback != null) {
                        mFPIdentifyCallback.onIdentified();
                    }
                    break;
                case MSG_ON_NO_MATCH:
                    if (mFPIdentifyCallback != null) {
                        mFPIdentifyCallback.onNoMatch();
                    }
                    break;
                case MSG_ON_DATA_ACQUIRED:
                    if (mFPDataCallback != null) {
                        mFPDataCallback.onDataAcquired((String) msg.obj);
                    }
                    break;
                case MSG_ON_SIGN_ACQUIRED:
                    // A null sign response still reaches the data callback, with both values null.
                    FPSignRspInfo rspInfo = (FPSignRspInfo) msg.obj;
                    if (mFPDataCallback != null) {
                        if (rspInfo != null) {
                            mFPDataCallback.onSignAcquired(rspInfo.mCipher, rspInfo.mFpId);
                        } else {
                            Log.e(TAG, "FPSignRspInfo is null");
                            mFPDataCallback.onSignAcquired(null, null);
                        }
                    }
                    break;
                // The error code travels in arg1, copied from errMsgId.
                case MSG_ON_ERROR:
                    if (mFPIdentifyCallback != null) {
                        mFPIdentifyCallback.onError(msg.arg1);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Maps each platform outcome to a mUiHandler message: success to MSG_ON_IDENTIFIED, failure
     * and the qualifying help codes to MSG_ON_NO_MATCH, and errors to MSG_ON_ERROR.
     */
    private final android.hardware.fingerprint.FingerprintManager.AuthenticationCallback mAuthenticationCallback = new android.hardware.fingerprint.FingerprintManager.AuthenticationCallback() {
        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            Log.i(TAG, "onAuthenticationError, error = " + errMsgId + " errString = " + errString);
            Message message = new Message();
            message.what = MSG_ON_ERROR;
            message.arg1 = errMsgId;
            mUiHandler.sendMessage(message);
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            Log.i(TAG, "onAuthenticationHelper, helpCode = " + helpMsgId);
            // Only help codes below ACQUIRED_VENDOR_BASE and not ACQUIRED_TOO_FAST count as a failed
            // match. All others are logged only.
            if (helpMsgId != FingerprintHelper.ACQUIRED_TOO_FAST && helpMsgId < FingerprintHelper.ACQUIRED_VENDOR_BASE) {
                mUiHandler.sendEmptyMessage(MSG_ON_NO_MATCH);
            }
        }

        @Override
        public void onAuthenticationSucceeded(android.hardware.fingerprint.FingerprintManager.AuthenticationResult result) {
            Log.i(TAG, "onAuthenticationSucceeded");
            // The result object is not read; only the fact of success is passed on.
            mUiHandler.sendEmptyMessage(MSG_ON_IDENTIFIED);
        }

        @Override
        public void onAuthenticationFailed() {
            Log.i(TAG, "onAuthenticationFailed");
            mUiHandler.sendEmptyMessage(MSG_ON_NO_MATCH);
        }

    };

    private FPDataCallback mFPDataCallback;
    private FPIdentifyCallback mFPIdentifyCallback;

    /**
     * Starts the thread once. After release clears mWorkerThread, the next request builds a fresh
     * thread and handler.
     */
    private void ensureWorkThread() {
        if (mWorkerThread == null) {
            mWorkerThread = new HandlerThread(TAG);
            mWorkerThread.start();
            mWorkerHandler = new WorkerHandler(mWorkerThread.getLooper());
        }
    }

    private List<FingerprintInfo> getEnrolledFingerprints() {
        initFingerprintManager();
        // The list is fetched again on every call while the helper keeps returning an empty or
        // null list.
        if (mFingerprintList == null || mFingerprintList.size() == 0) {
            mFingerprintList = mFingerprintManager.listFingerprints();
        }
        return mFingerprintList;
    }

    /**
     * Joins the finger ids with commas. For example, fingers with ids 3 and 7 plus one with a null
     * id give "3,7". A null or empty list gives "", as does a list whose ids are all null.
     */
    private String getFingerprintSetFromManager() {
        List<FingerprintInfo> list = getEnrolledFingerprints();
        if (list != null && list.size() > 0) {
            StringBuilder fingerprintSet = new StringBuilder();
            for (FingerprintInfo item : list
                    ) {
                Integer fingerId = item.getFingerId();
                if (fingerId != null) {
                    fingerprintSet.append(fingerId).append(",");
                } else {
                    Log.i(TAG, "fingerId is null");
                }
            }

            if (fingerprintSet.length() > 0) {
                // Drops the trailing comma left by the loop.
                fingerprintSet.deleteCharAt(fingerprintSet.length() - 1);
            }
            Log.i(TAG, "getFingerprintSetFromManager: " + fingerprintSet.toString());
            return fingerprintSet.toString();
        }
        return "";
    }

    /**
     * The helper and the cancellation signal are created together, once. The signal is shared by
     * later identify calls until it is cancelled; startIdentify then replaces it.
     */
    private void initFingerprintManager() {
        if (mFingerprintManager == null) {
            mFingerprintManager = new FingerprintHelper(mContext);
            mCancellationSignal = new CancellationSignal();
        }
    }

    /**
     * Does the FPDataWrapper calls on the worker looper and posts each result to mUiHandler.
     * Register and bind results both arrive as MSG_ON_DATA_ACQUIRED, so the data callback receives
     * only the string.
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
                    mUiHandler.obtainMessage(MSG_ON_DATA_ACQUIRED, mDataWrapper.getDeviceRegisterInfo()).sendToTarget();
                    break;
                case MSG_BIND:
                    // msg.obj carries the salt passed to startBind.
                    mUiHandler.obtainMessage(MSG_ON_DATA_ACQUIRED, mDataWrapper.getDeviceBindInfo((String) msg.obj)).sendToTarget();
                    break;
                case MSG_SIGN:
                    // msg.obj is the FPSignReqInfo built in startSign, holding the user id and the
                    // plain text.
                    FPSignReqInfo reqInfo = (FPSignReqInfo) msg.obj;
                    mUiHandler.obtainMessage(MSG_ON_SIGN_ACQUIRED, mDataWrapper.getSignInfo(reqInfo.mUserId, reqInfo.mPlainText)).sendToTarget();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public String getFingerprintSet() {
        initFingerprintManager();
        if (!mFingerprintManager.hasEnrolledFingerprints()) {
            return null;
        }
        if (mTida == null) {
            return null;
        }

        String fingerprintSet = null;
        try {
            fingerprintSet = mTida.getFpIds();
        } catch (NoSuchMethodException exception) {
            Log.i(TAG, "getFpIds is not existed");
        }

        if (TextUtils.isEmpty(fingerprintSet)) {
            fingerprintSet = getFingerprintSetFromManager();
        }

        try {
            if (TextUtils.isEmpty(fingerprintSet)) {
                Log.i(TAG, "getFingerprintSet:  is not existed");
            } else {
                // Logs only the count; for example, "3,7" logs 2.
                Log.i(TAG, "getFingerprintSet: " + fingerprintSet.split(",").length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fingerprintSet;
    }


    @Override
    public boolean isFingerprintExist() {
        // Null and "" both count as having no fingerprint.
        return !TextUtils.isEmpty(getFingerprintSet());
    }

    @Override
    public boolean isHardwareDetected() {
        initFingerprintManager();
        // Requires both the hardware check and the wrapper's provider readiness.
        return mFingerprintManager.checkHardwareDetected() && mDataWrapper.isTidaProviderReady();
    }

    @Override
    public void cancelIdentify() {
        // Does nothing if initFingerprintManager has not yet created a signal.
        if (mCancellationSignal != null) {
            mCancellationSignal.cancel();
        }
    }

    @Override
    public void startIdentify() {
        // Without an identify callback, the whole call is a no-op.
        if (mFPIdentifyCallback != null) {
            initFingerprintManager();
            // A cancelled signal cannot be used again, so a fresh one replaces it. Otherwise the
            // current signal is reused, so one cancelIdentify stops whichever run uses it.
            if (mCancellationSignal.isCanceled()) {
                mCancellationSignal = new CancellationSignal();
            }
            mFingerprintManager.authenticate(
                    null,  //进行指纹识别时应传空
                    mCancellationSignal, // 取消识别的信号对象
                    0,      // 没有选项，传0
                    mAuthenticationCallback,  // 识别回调
                    null);
        }
    }

    @Override
    public void startRegister() {
        // Requests queue in order on the worker thread, and each one produces one onDataAcquired
        // delivery.
        ensureWorkThread();
        mWorkerHandler.sendEmptyMessage(WorkerHandler.MSG_REGISTER);
    }

    @Override
    public void startBind(String randomSalt) {
        ensureWorkThread();
        mWorkerHandler.obtainMessage(WorkerHandler.MSG_BIND, randomSalt).sendToTarget();
    }

    @Override
    public void startSign(String userId, String plainText) {
        ensureWorkThread();
        mWorkerHandler.obtainMessage(WorkerHandler.MSG_SIGN, new FPSignReqInfo(userId, plainText)).sendToTarget();
    }

    @Override
    public void registerDataCallback(FPDataCallback cb) {
        // Holds a single callback; a later registration replaces the earlier one.
        mFPDataCallback = cb;
    }

    @Override
    public void unregisterDataCallback() {
        mFPDataCallback = null;
    }

    @Override
    public void registerIdentifyCallback(FPIdentifyCallback cb) {
        mFPIdentifyCallback = cb;
    }

    @Override
    public void unregisterIdentifyCallback() {
        mFPIdentifyCallback = null;
    }

    @Override
    public void release() {
        // Quitting the looper discards worker messages not yet handled, so pending requests get no
        // callback. The identify signal is not cancelled here.
        if (mWorkerThread != null) {
            mWorkerThread.quit();
            mWorkerThread = null;
        }
    }

    @Override
    public int removeAllKey() {
        // -1 reports a missing backend; any other value comes from the backend.
        if (mTida == null) {
            Log.d(TAG, "remove key tida is null");
            return -1;
        }
        return mTida.removeAllKey();
    }

}
