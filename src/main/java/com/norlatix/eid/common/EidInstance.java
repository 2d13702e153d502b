/*
 * Wraps, as a process-wide singleton, an EidManager SDK object and a bound IMiTransitOpenService,
 * and keeps per-flow strings such as process id and help URLs for callers. Construction starts a
 * background task that creates the manager and binds the service. Until that task runs and
 * onServiceConnected fires, the wrappers return "", null or -1 instead of calling through. Card
 * reads and deletes send the map from getMapParam and read the resultCode of the JSON reply, while
 * geteIDState and deleteCardJs hand work to a worker thread and block the caller for the result.
 */
package com.norlatix.eid.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.norlatix.common.base.SettableFutureTask;
import com.norlatix.common.util.WalletLogger;
import com.miui.dalmedor.open.IMiTransitOpenService;
import com.ixlano.eidapi.EidManager;
import com.ixlano.eidapi.SeIDIDCard;
import com.ixlano.eidapi.SeIDInfo;
import com.ixlano.eidapi.SessionResult;
import com.xiaomi.jr.common.utils.ThreadUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class EidInstance {
    /**
     * Set only by the background task in initSDK; each wrapper checks it for null first.
     */
    private static EidManager sEidManager;
    private static Context sCtx;
    private final String TAG = "EidInstance";
    private String eidHelpUrl;
    private String walletHelpUrl;
    /**
     * Set in onServiceConnected; onServiceDisconnected only logs, so the last reference is kept
     * after a disconnect.
     */
    private IMiTransitOpenService mIMiService;
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {


            mIMiService = IMiTransitOpenService.Stub.asInterface(iBinder);
            WalletLogger.debug(TAG, "TSM-Connected==");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            WalletLogger.debug(TAG, "TSM-Disconnected==");
        }
    };
    private String processId;
    private String xiaomiCarrierSn;
    private String liveActType;
    private String liveVoice;//语音播报
    private String isXiaomiMobile;

    private static EidInstance sInstance;

    private EidInstance() {
        initSDK();
    }

    private void bindTSMService() {
        Intent intent = new Intent("com.miui.dalmedor.action.TRANSIT_OPEN_SERVICE");   //TSM提供服务的Action
        intent.setPackage("com.miui.dalmedor");        //TSM提供服务的包名
        // BIND_AUTO_CREATE starts the service if needed; the binder arrives later through
        // mServiceConnection, not here.
        sCtx.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public static EidInstance getInstance(Context context) {
        // The static context is replaced on every call, before the instance check, with the
        // application context, so no Activity is held.
        sCtx = context.getApplicationContext();
        if (sInstance != null)
            return sInstance;

        // Only the first caller past the lock builds the instance, which runs initSDK once.
        synchronized (EidInstance.class) {
            if (sInstance == null) {
                sInstance = new EidInstance();
            }
        }
        return sInstance;
    }

    /**
     * Every service call gets cardType EID and spId set to this app's package name, or an empty
     * spId when no context is set.
     */
    private Map getMapParam() {
        Map map = new HashMap();
        map.put("cardType", "EID");
        String pkg = sCtx != null ? sCtx.getPackageName() : "";
        WalletLogger.debug(TAG, "pkgName==" + pkg);
        map.put("spId", pkg);
        return map;
    }

    private String getResultCode(JSONObject json) {
        return json.optString("resultCode");
    }

    private void initSDK() {
        // The manager is built and the service bound off the calling thread, so right after
        // getInstance both may still be missing.
        ThreadUtils.execute(() -> {
            sEidManager = new EidManager(sCtx);
            bindTSMService();
        });

    }

    public String applyeIDCertificate() {
        WalletLogger.debug(TAG, "applyeIDCertificate==");
        return sEidManager != null ? sEidManager.applyeIDCertificate() : "";
    }

    /**
     * Cache for geteIDcarrierSn: once it holds a non-empty value, later calls return it without
     * asking the service.
     */
    private String carrierSn = "";

    public String getCarrierSn() {
        return carrierSn;
    }

    /**
     * Success needs a resultCode of "0" and a data string holding JSON with a cplc field; for
     * example, data whose JSON has cplc AB12 returns AB12 and caches it. Another code or empty
     * data gives "". A null or empty reply is returned as it came. A missing cplc caches "", so
     * the next call asks the service again.
     */
    public String geteIDcarrierSn() {
        WalletLogger.debug(TAG, "geteIDcarrierSn==");
        if (mIMiService == null) return "";

        if (!TextUtils.isEmpty(carrierSn))
            return carrierSn;

        Map map = getMapParam();
        try {
            String resultSn = mIMiService.getSeid(map);
            if (!TextUtils.isEmpty(resultSn)) {
                JSONObject result1 = new JSONObject(resultSn);
                String code = getResultCode(result1);
                WalletLogger.debug(TAG, "code==" + code);
                if (!TextUtils.isEmpty(code) && "0".equals(code)) {
                    String data = result1.optString("data");
                    if (TextUtils.isEmpty(data))
                        return "";

                    JSONObject result = new JSONObject(data);
                    return carrierSn = result.optString("cplc");
                }
                WalletLogger.debug(TAG, "resultSn==" + resultSn);
                return "";
            }
            return resultSn;
        } catch (RemoteException | JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * A missing manager, missing info or missing id carrier all map to an empty string.
     */
    public String geteIDcarrier() {
        WalletLogger.debug(TAG, "geteIDcarrier==");
        if (sEidManager != null) {
            SeIDInfo seinfo = sEidManager.geteIDInfo();
            if (seinfo != null) {
                String _eIDCarrier = seinfo.getIdCarrier();
                return _eIDCarrier != null ? _eIDCarrier : "";
            }
        }
        return "";
    }

    public SeIDInfo geteIDInfo() {
        WalletLogger.debug(TAG, "geteIDInfo==");
        return sEidManager != null ? sEidManager.geteIDInfo() : null;
    }

    public SeIDIDCard getEidPersonInfo(int isPhoto) {
        WalletLogger.debug(TAG, "getEidPersonInfo==");
        return sEidManager != null ? sEidManager.geteIDIDCard(isPhoto) : null;
    }

    /**
     * The SDK call runs on a worker and the caller waits at most one second. A timeout,
     * interruption or failure returns -1, as does a missing manager, and the worker is left to
     * finish on its own.
     */
    public int geteIDState() {
        WalletLogger.debug(TAG, "geteIDState==");
        if (sEidManager == null) return -1;

        SettableFutureTask<Integer> futureTask = new SettableFutureTask<>();
        ThreadUtils.execute(() -> futureTask.set(sEidManager.geteIDState()));
        try {
            return futureTask.get(1, TimeUnit.SECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            WalletLogger.warn(TAG, "geteIDState.error==" + e.getMessage());
        }
        return -1;
    }

    public String installeIDCertificate(String certificate) {
        WalletLogger.debug(TAG, "installeIDCertificate==");
        return sEidManager != null ? sEidManager.installeIDCertificate(certificate) : "";
    }

    public SessionResult initSign(String initPacket) {
        WalletLogger.debug(TAG, "initSign==");
        return sEidManager != null ? sEidManager.initSign(initPacket) : null;
    }

    public String finishSign(long session, int signed) {
        WalletLogger.debug(TAG, "finishSign==");
        return sEidManager != null ? sEidManager.finishSign(session, signed) : "";
    }

    public String getEidHelpUrl() {
        return eidHelpUrl;
    }

    public void setEidHelpUrl(String eidHelpUrl) {
        this.eidHelpUrl = eidHelpUrl;
    }

    public String getWalletHelpUrl() {
        return walletHelpUrl;
    }

    public void setWalletHelpUrl(String walletHelpUrl) {
        this.walletHelpUrl = walletHelpUrl;
    }

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public String getXiaomiCarrierSn() {
        return xiaomiCarrierSn;
    }

    public void setXiaomiCarrierSn(String xiaomiCarrierSn) {
        this.xiaomiCarrierSn = xiaomiCarrierSn;
    }

    public String getLiveActType() {
        return liveActType;
    }

    public void setLiveActType(String liveActType) {
        this.liveActType = liveActType;
    }

    public String getLiveVoice() {
        return liveVoice;
    }

    public void setLiveVoice(String liveVoice) {
        this.liveVoice = liveVoice;
    }

    public String getIsXiaomiMobile() {
        return isXiaomiMobile;
    }

    public void setIsXiaomiMobile(String isXiaomiMobile) {
        this.isXiaomiMobile = isXiaomiMobile;
    }

    private boolean protocol;

    public boolean isProtocol() {
        return protocol;
    }

    public void setProtocol(boolean protocol) {
        this.protocol = protocol;
    }

    /**
     * Returns the resultCode from the JSON reply. An empty reply comes back as is, and a reply
     * that is not valid JSON is returned raw, since result was already assigned.
     */
    public String deleteCard() {
        WalletLogger.debug(TAG, "deleteCard==");
        if (mIMiService == null) return "";

        Map map = getMapParam();
        String result = "";
        try {
            result = mIMiService.deleteCard(map);
            if (!TextUtils.isEmpty(result)) {
                JSONObject jsObj = new JSONObject(result);
                result = getResultCode(jsObj);
            }
        } catch (RemoteException | JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Shared between deleteCardJs and its worker thread; it still holds the previous result when
     * the service is not bound.
     */
    private String resultJs = "";

    public String deleteCardJs() {
        WalletLogger.debug(TAG, "deleteCardJs==");
        if (mIMiService == null) {
            return resultJs;
        }

        SettableFutureTask<Integer> futureTask = new SettableFutureTask<>();
        // Cleared before the worker starts, so a failed delete returns "" rather than an older
        // code.
        resultJs = "";
        ThreadUtils.execute(() -> {
            Map map = getMapParam();
            try {
                String resultSn = mIMiService.deleteCard(map);
                if (!TextUtils.isEmpty(resultSn)) {
                    JSONObject result1 = new JSONObject(resultSn);
                    resultJs = getResultCode(result1);
                }
            } catch (RemoteException | JSONException e) {
                e.printStackTrace();
            } finally {
                // Set in finally so the waiting caller is released even when the call or the
                // parsing fails.
                futureTask.set(1);
            }
        });
        try {
            // Waits with no timeout, blocking the calling thread for as long as the remote call
            // takes.
            futureTask.get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
        return resultJs;
    }

    /**
     * Adds spToken to the shared map and returns the raw reply unparsed; an unbound service, an
     * empty token or a RemoteException gives "".
     */
    public String issueCard(String spToken) {
        WalletLogger.debug(TAG, "issueCard==");
        if (mIMiService == null || TextUtils.isEmpty(spToken)) {
            return "";
        }
        Map map = getMapParam();
        map.put("spToken", spToken);
        String result = "";
        try {
            result = mIMiService.issueCard(map);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }
}
