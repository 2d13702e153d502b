/*
 * Answers eID requests made through the SignEngine stub: an availability check, opening the eID,
 * digital-ID lookup, chip info, app version and signing. Each call returns a RespParams holding a
 * code (0 for success, -1 for failure) and a detail string, often JSON. Network lookups go through
 * requestAuth, which blocks the caller until the HTTP callback completes a future. Steps that need
 * the user, opening the eID and confirming a signature, start EidOnlineAuthActivity and block on a
 * future that a broadcast receiver completes. createEid depends on the eidStatus that
 * checkEidAvailable records, so the availability check must run first.
 */
package cn.telvotec.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.telvotec.service.api.EidApi;
import cn.telvotec.service.model.AuthQrResult;
import cn.telvotec.service.ui.EidOnlineAuthActivity;

import com.norlatix.common.account.AccountUtils;
import com.norlatix.common.base.SettableFutureTask;
import com.norlatix.common.data.HostManager;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.http.ServiceCache;
import com.norlatix.common.task.RxUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.eid.common.EidInstance;
import com.norlatix.eid.util.EidUtils;
import com.ixlano.eidapi.SeIDInfo;
import com.ixlano.eidapi.SessionResult;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Results pass between helpers and callers through instance fields such as hasPermission, qrCode,
 * resultMsg and eidStatus, so each public method reads them right after the helper that writes
 * them.
 */
public class SignEngineImpl extends SignEngine.SignEngineStub {
    /**
     * 请求权限码
     */
    public static final String TYPE_PERMISSION = "1";
    /**
     * 请求二维码
     */
    public static final String TYPE_QR_CODE = "2";
    private final String TAG = SignEngineImpl.class.getSimpleName();
    private Context context;

    private EidInstance eidInstance;

    /**
     * Written only by the requestAuth callback for TYPE_PERMISSION and read by checkEidAvailable
     * right after that request returns.
     */
    private boolean hasPermission = false;
    /**
     * Set true only by SignResultReceiver when the fingerprint broadcast carries keyType "2". sign
     * resets it under signLock, so an earlier pass is never reused.
     */
    private boolean fingerprintPassed = false;
    /**
     * Held by both createEid and sign while they wait for the user, so only one interactive flow,
     * and one live latch and receiver, runs at a time.
     */
    private final Object signLock = new Object();
    /**
     * An empty string marks a failed QR request, and getEidDigitalId tests for exactly that.
     */
    private String qrCode = "";

    /**
     * Each latch is created fresh for every flow and completed by SignResultReceiver. The value
     * set is always 1 and only signals that waiting can end.
     */
    private SettableFutureTask<Integer> eidAuthLatch;
    private SettableFutureTask<Integer> fungerAuthLatch;
    private SignResultReceiver eidReceiver;
    private SignResultReceiver fungerReceiver;
    /**
     * 接口返回消息
     */
    private String resultMsg;
    /**
     * eID状态
     */
    private String eidStatus = "";

    /**
     * Keeps the application context, so the receivers registered here and the activities started
     * from here are not tied to the caller's Activity.
     */
    public SignEngineImpl(Context context) {
        this.context = context.getApplicationContext();
        this.eidInstance = EidInstance.getInstance(this.context);
    }

    /**
     * Synchronized on this so that two requests cannot overwrite the shared hasPermission or
     * qrCode fields before their callers read them. The method returns only after the callback has
     * completed the latch.
     */
    private void requestAuth(String requestType, String appId) {
        synchronized (this) {
            final SettableFutureTask<Integer> latch = new SettableFutureTask<Integer>();
            retrofit2.Call<AuthQrResult> call = null;
            String timestamp = System.currentTimeMillis() + "";
            if (TextUtils.equals(requestType, TYPE_PERMISSION)) {
                call = ServiceCache.getInstance(EidApi.class, HostManager.getCertifyHost()).acquireAccessSdk(timestamp, appId);
            } else if (TextUtils.equals(requestType, TYPE_QR_CODE)) {
                String carrierSn = EidInstance.getInstance(context).getCarrierSn();
                // The pattern yields a 14-digit local time string, in year, month, day, hour,
                // minute, second order, for the QR request.
                String time = new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime());
                call = ServiceCache.getInstance(EidApi.class, HostManager.getCertifyHost()).getQrCode(timestamp, carrierSn, time);
            }
            // Both handleSuccess and handleError complete the latch. Without that, latch.get()
            // below would block the caller forever on a failed request.
            RxUtils.executeCall(call, new ApiCallback<AuthQrResult>(context) {

                @Override
                protected void handleSuccess(AuthQrResult result) {
                    super.handleSuccess(result);
                    if (TextUtils.equals(requestType, TYPE_PERMISSION)) {
                        hasPermission = true;
                    } else if (TextUtils.equals(requestType, TYPE_QR_CODE)) {
                        qrCode = result.mQrCode;
                    }
                    latch.set(1);
                }

                @Override
                protected void handleError(int errorCode, String errorDesc, Throwable throwable) {
                    super.handleError(errorCode, errorDesc, throwable);
                    if (TextUtils.equals(requestType, TYPE_PERMISSION)) {
                        hasPermission = false;
                    } else if (TextUtils.equals(requestType, TYPE_QR_CODE)) {
                        qrCode = "";
                    }
                    latch.set(1);
                }
            });
            try {
                latch.get();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The appAuth extra tells the activity which flow to run: "open", "login", or the app name and
     * provider joined by "-". FLAG_ACTIVITY_NEW_TASK is needed because the start comes from a
     * non-Activity context.
     */
    private void launchAuthActivity(String appAuth) {
        Intent intent = new Intent(context, EidOnlineAuthActivity.class);
        intent.putExtra("appAuth", appAuth);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 获取数字身份标识
     *
     * @return
     * @throws RemoteException
     */
    @Override
    public RespParams getEidDigitalId() throws RemoteException {
        WalletLogger.debug(TAG, "geteIDDigitalId==");
        int resultCode = -1;
        // Called before the QR request, whose body reads the carrier serial through getCarrierSn.
        // The return value is not used here.
        eidInstance.geteIDcarrierSn();
        requestAuth(TYPE_QR_CODE, "");
        if (TextUtils.isEmpty(qrCode)) {
            resultMsg = "get eID Digital fail";
        } else {
            JSONObject json = new JSONObject();
            try {
                // On success the detail is, for example, {"eid_digital_id":"<qr code>"}.
                json.put("eid_digital_id", qrCode);
                resultMsg = json.toString();
                resultCode = 0;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return buildResult(resultCode, resultMsg);
    }

    /**
     * 创建数字身份
     *
     * @return
     * @throws RemoteException
     */
    @Override
    public RespParams createEid() throws RemoteException {
        WalletLogger.debug(TAG, "createeID==");
        int resultCode = 0;
        String detail;
        // "04" (supported but not opened) and "20" (opened) come from checkEidAvailable. Any other
        // value, including "" before any check or "00", falls to "eid does not support".
        WalletLogger.debug(TAG, "mEidStatus==" + eidStatus);
        if ("04".equals(eidStatus)) {
            synchronized (signLock) {
                eidReceiver = new SignResultReceiver();
                eidAuthLatch = new SettableFutureTask<Integer>();
                // The worker thread registers the receiver before it launches the activity, so the
                // result broadcast cannot arrive before a receiver is listening. Meanwhile this
                // thread blocks on the latch.
                new Thread(() -> {
                    registerAuthReceiver("android.net.conn.EID.AUTH", eidReceiver);
                    launchAuthActivity("open");
                }).start();
                try {
                    eidAuthLatch.get();
                } catch (ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                }
                // Unregistered once the wait ends, whether the latch completed or get() threw.
                unregisterAuthReceiver(eidReceiver);
            }
            int status = eidInstance.geteIDState();
            WalletLogger.debug(TAG, status + "");
            // The same 0x03 test used by checkEidAvailable. Recording "20" makes a repeated
            // createEid return "eid has been opened" without showing the UI again.
            if (status == 0x03) {
                eidStatus = "20";
                detail = "eid open success";
            } else {
                resultCode = -1;
                detail = "eid open fail";
            }
        } else if ("20".equals(eidStatus)) {
            detail = "eid has been opened";
        } else {
            resultCode = -1;
            detail = "eid does not support";
        }
        WalletLogger.debug(TAG, "createeID---resultCode==" + resultCode + "\ndetail==" + detail);
        return buildResult(resultCode, detail);
    }

    /**
     * 获取版本号
     *
     * @return
     * @throws RemoteException
     */
    @Override
    public RespParams getVersion() throws RemoteException {
        WalletLogger.debug(TAG, "getVersion==");
        int resultCode = 0;
        JSONObject json = new JSONObject();
        // Preset so that a failure in the try block returns this text with code -1.
        resultMsg = "get version fail";
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            String name = packageInfo.versionName;
            int versionNumber = packageInfo.versionCode;
            // The version code is sent as a string, giving for example
            // {"version_code":"12","version_name":"1.2"}.
            json.put("version_code", versionNumber + "");
            json.put("version_name", name);
            resultMsg = json.toString();
        } catch (PackageManager.NameNotFoundException | JSONException e) {
            e.printStackTrace();
            resultCode = -1;
        }
        return buildResult(resultCode, resultMsg);
    }

    /**
     * 获取eID信息
     *
     * @return
     * @throws RemoteException
     */
    @Override
    public RespParams geteIDInfo() throws RemoteException {
        WalletLogger.debug(TAG, "geteIDInfo==");
        int resultCode = -1;
        JSONObject json = new JSONObject();
        // When geteIDInfo returns null, this preset text is returned with the initial code of -1.
        resultMsg = "get eID info fail";
        SeIDInfo eidInfo = eidInstance.geteIDInfo();
        if (eidInfo != null) {
            JSONObject eIdInfojson = new JSONObject();
            try {
                eIdInfojson.put("idcarrier", eidInfo.getIdCarrier());
                eIdInfojson.put("issuerOrg", eidInfo.getIssuerOrg());
                eIdInfojson.put("carrierType", eidInfo.getCarrierType());
                eIdInfojson.put("cosVersion", eidInfo.getCosVersion());
                eIdInfojson.put("fwVersion", eidInfo.getFwVersion());
                eIdInfojson.put("developer", eidInfo.getDeveloper());
                eIdInfojson.put("appletVersion", eidInfo.getAppletVersion());
                json.put("eidinfo", eIdInfojson);
                resultMsg = json.toString();
                resultCode = 0;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        WalletLogger.debug(TAG, "geteIDInfo---resultCode==" + resultCode);
        return buildResult(resultCode, resultMsg);
    }

    /**
     * 检查eID是否可用
     *
     * @param appId
     * @return
     * @throws RemoteException
     */
    @Override
    public RespParams checkEidAvailable(String appId) throws RemoteException {
        WalletLogger.debug(TAG, "eIDAvailable==");
        int resultCode = -1;
        // The checks run in a fixed order: login, then app permission, then chip state. When the
        // user is not logged in, the login screen is started and -1 is returned at once, without
        // waiting for the login.
        if (!AccountUtils.isLoggedIn()) {
            launchAuthActivity("login");
            WalletLogger.debug(TAG, "Norlatix is not logged in,please log in first");
            return buildResult(resultCode, "Norlatix is not logged in,please log in first");
        }
        requestAuth(TYPE_PERMISSION, appId);
        if (!hasPermission) {
            WalletLogger.debug(TAG, appId + "：App has no permissions");
            return buildResult(resultCode, "App has no permissions");
        }
        JSONObject json = new JSONObject();
        try {
            // With support and state 0x03 the status is "20". With support and any other state it
            // is "04", and without support it is "00". The code is 0 in all three cases, because
            // the state is reported rather than judged.
            int status = eidInstance.geteIDState();
            if (EidUtils.checkEidSupport(context)) {
                if (status == 0x03) {
                    eidStatus = "20";
                } else {
                    eidStatus = "04";
                }
            } else {
                eidStatus = "00";
            }
            resultCode = 0;
            json.put("eid_state", eidStatus);
            resultMsg = json.toString();
        } catch (JSONException e) {
            resultMsg = "service error";
            e.printStackTrace();
        }
        WalletLogger.debug(TAG, "eIDAvailable---resultCode==" + resultCode + "\nmEidStatus==" + eidStatus);
        return buildResult(resultCode, resultMsg);
    }

    /**
     * 基于数字身份的签名
     *
     * @param extra
     * @return
     * @throws RemoteException
     */
    @Override
    public RespParams sign(String extra) throws RemoteException {
        WalletLogger.debug(TAG, "sign==");
        int resultCode = -1;
        resultMsg = "sign fail";
        // The SessionResult supplies the session id that finishSign needs later, plus the app name
        // and provider shown to the user.
        SessionResult result = eidInstance.initSign(extra);
        if (result == null) {
            WalletLogger.debug(TAG, "result is null");
            return buildResult(resultCode, resultMsg);
        }
        String appN = result.getAppName();
        long sess = result.getSession();
        String appP = result.getAppProvider();
        WalletLogger.debug(TAG, "appN==" + appN + "\nsess==" + sess + "\nappP==" + appP);
        boolean passed;
        synchronized (signLock) {
            // 每次签名都需重新校验指纹
            fingerprintPassed = false;
            fungerReceiver = new SignResultReceiver();
            fungerAuthLatch = new SettableFutureTask<Integer>();
            new Thread(() -> {
                registerAuthReceiver("android.net.conn.FUNGER.AUTH", fungerReceiver);
                // For app name "A" and provider "B", the activity receives "A-B".
                launchAuthActivity(appN + "-" + appP);
            }).start();
            try {
                fungerAuthLatch.get();
            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
            }
            unregisterAuthReceiver(fungerReceiver);
            // Copied while signLock is held, so a later sign call resetting the field cannot
            // change this call's outcome.
            passed = fingerprintPassed;
        }
        if (!passed) {
            return buildResult(resultCode, "Fingerprint verification failed");
        }
        // Completes the session opened by initSign. A null or empty result leaves the code at -1
        // with "sign fail".
        String msg = eidInstance.finishSign(sess, 1);
        if (!TextUtils.isEmpty(msg)) {
            JSONObject json = new JSONObject();
            try {
                json.put("signed_data", msg);
                resultMsg = json.toString();
                resultCode = 0;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            WalletLogger.debug(TAG, "msg finishSign is null");
        }
        return buildResult(resultCode, resultMsg);
    }

    /**
     * The int codes used by callers are widened to long here.
     */
    private RespParams buildResult(long resultCode, String resultMesg) {
        RespParams resp = new RespParams();
        resp.setResultCode(resultCode);
        resp.setResultDetail(resultMesg);
        return resp;
    }

    private void registerAuthReceiver(String action, SignResultReceiver signResultReceiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(action);
        // From API 33 (TIRAMISU) the RECEIVER_NOT_EXPORTED flag limits delivery to this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(signResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Only senders holding this signature permission (this app) reach the receiver.
            context.registerReceiver(signResultReceiver, filter,
                    context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    private void unregisterAuthReceiver(SignResultReceiver signResultReceiver) {
        // The null check lets the method accept a receiver field that was never assigned.
        if (signResultReceiver != null) {
            context.unregisterReceiver(signResultReceiver);
        }
    }

    /**
     * One receiver class serves both flows and dispatches on the broadcast action.
     */
    private class SignResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reports the broadcast to the analytics SDK before any handling.
            PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
            String action = intent.getAction();
            String flag = intent.getStringExtra("keyType");
            WalletLogger.debug(TAG, "onReceive--action==" + action + "\nflag==" + flag);
            if (action.equals("android.net.conn.FUNGER.AUTH")) {
                // Only keyType "2" counts as a pass. Any other value still completes the latch, so
                // sign returns "Fingerprint verification failed" instead of hanging.
                if ("2".equals(flag)) {
                    fingerprintPassed = true;
                }
                fungerAuthLatch.set(1);
            } else if (action.equals("android.net.conn.EID.AUTH")) {
                // The keyType extra is not read here. After the wait, createEid judges success
                // from the chip state itself.
                eidAuthLatch.set(1);
            }
        }
    }

}
