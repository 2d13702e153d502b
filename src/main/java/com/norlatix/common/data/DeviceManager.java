/*
 * Obtains a server-assigned device id by posting a large set of device, telephony, display, app,
 * Wi-Fi, CPU and uptime attributes to api/device, through two separate paths. The singleton path
 * (requestDeviceId, hasDeviceId, getDeviceId) keeps the id and its pending future in instance
 * fields under one lock and posts through a Retrofit interface. The static session path keeps the
 * id and the future in the session's storage group "groupGlobalSettings", guarded by
 * session.getLock(KEY_DEVICE_ID). uploadDeviceId starts the request and stores the future, and
 * ensureDeviceId later waits on that future and copies the id into storage. ensureDeviceId
 * therefore throws "deviceId is empty" unless an id is already stored or uploadDeviceId has been
 * called for that session.
 */
package com.norlatix.common.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.norlatix.common.account.AccountUtils;
import com.norlatix.common.base.SettableFutureTask;
import com.norlatix.common.error.PaymentException;
import com.norlatix.common.error.ServerException;
import com.norlatix.common.error.TokenExpiredError;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.http.ApiClient;
import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.common.task.BaseSubscriber;
import com.norlatix.common.task.RxUtils;
import com.norlatix.common.task.Task;
import com.norlatix.common.util.MiuiUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.core.runtime.BundleActivator;
import com.norlatix.sdk.common.data.CommonConstants;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceManager {
    private static final String TAG = "DeviceManager";

    /**
     * Keys inside the session storage group: one holds the id string, the other the pending
     * SettableFutureTask.
     */
    private static final String KEY_DEVICE_ID = "deviceId";
    private static final String KEY_DEVICE_ID_FUTURE = "deviceIdFuture";
    /**
     * Upper bound on how long hasDeviceId and ensureDeviceId block on a pending future before
     * giving up.
     */
    private static final int TIMEOUT_SECONDS = 30;

    private static DeviceManager instance;

    /**
     * Filled by a successful requestDeviceId or by setDeviceId; stays null until one of them runs.
     */
    private String deviceId;
    /**
     * Non-null from the start of a request onward. The error callback sets it back to null, and a
     * success leaves the completed future in place.
     */
    private SettableFutureTask<String> deviceIdFuture;

    /**
     * Instance lock for deviceId and deviceIdFuture. It is separate from the session locks used by
     * the static methods.
     */
    private final Object lock = new Object();

    private DeviceManager() {
    }

    /**
     * Creates the instance on first use. The second null check inside the class lock stops two
     * threads that both saw null from each creating one.
     */
    public static DeviceManager getInstance() {
        if (instance == null) {
            synchronized (DeviceManager.class) {
                if (instance == null) {
                    instance = new DeviceManager();
                }
            }
        }

        return instance;
    }

    /**
     * Returns a TreeMap, so the form fields are sent in alphabetical key order. Numeric values are
     * turned into strings with String.valueOf. The five MIUI keys are added only when
     * MiuiUtils.isMiui() is true.
     */
    private Map<String, String> collectDeviceInfo() {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("userId", AccountUtils.getAccountName());
        params.put("la", DeviceInfo.getLanguage());
        params.put("co", DeviceInfo.getCountry());
        final DeviceInfo.TelephonyInfo tel = DeviceInfo.getTelephonyInfo();
        params.put("carrier", tel.getCarrier());
        params.put("simOperatorName", tel.getSimOperatorName());
        params.put("simCountryIso", tel.getSimCountryIso());
        params.put("iccid", tel.getIccid());
        params.put("networkOperator", tel.getNetworkOperator());
        params.put("networkOperatorName", tel.getNetworkOperatorName());
        params.put("countryIso", tel.getCountryIso());
        params.put("phoneType", String.valueOf(tel.getPhoneType()));
        params.put("oaid", DeviceInfo.getOaid());
        params.put("imsi", tel.getImsi());
        params.put("cellLocation", tel.getCellLocation());
        params.put("deviceSoftwareVersion", tel.getDeviceSoftwareVersion());
        params.put("model", DeviceInfo.getModel());
        params.put("device", DeviceInfo.getDevice());
        params.put("product", DeviceInfo.getProduct());
        params.put("manufacturer", DeviceInfo.getManufacturer());
        params.put("brand", DeviceInfo.getBrand());
        params.put("buildType", DeviceInfo.getBuildType());
        params.put("sdk", String.valueOf(DeviceInfo.getSdkVersion()));
        params.put("systemVersion", DeviceInfo.getSystemVersion());
        params.put("systemRelease", DeviceInfo.getSystemRelease());
        params.put("os", DeviceInfo.getOs());
        params.put("platform", DeviceInfo.getPlatform());
        final DeviceInfo.DisplayInfo displayInfo = DeviceInfo.getDisplayInfo();
        params.put("displayResolution", displayInfo.getResolution());
        params.put("displayDensity", String.valueOf(displayInfo.getDensity()));
        params.put("screenSize", String.valueOf(displayInfo.getScreenSize()));
        final DeviceInfo.AppInfo appInfo = DeviceInfo.getAppInfo();
        params.put("version", appInfo.getVersionName());
        params.put("versionCode", String.valueOf(appInfo.getVersionCode()));
        params.put("package", appInfo.getPackageName());
        params.put("apkSign", appInfo.getApkSign());
        params.put("apkChannel", DeviceInfo.getApkChannel());
        params.put("romChannel", DeviceInfo.getRomChannel());
        final DeviceInfo.WifiInfo wifiInfo = DeviceInfo.getWifiInfo();
        params.put("mac", wifiInfo.getMac());
        params.put("wifiGateway", wifiInfo.getGateway());
        params.put("wifiSSID", wifiInfo.getSsid());
        params.put("wifiBSSID", wifiInfo.getBssid());
        params.put("androidId", DeviceInfo.getAndroidId());
        params.put("hardware", DeviceInfo.getHardware());
        params.put("buildDisplay", DeviceInfo.getBuildDisplay());
        params.put("buildTags", DeviceInfo.getBuildTags());
        params.put("buildHost", DeviceInfo.getBuildHost());
        params.put("deviceConfig", DeviceInfo.getDeviceConfig());
        params.put("sensorList", DeviceInfo.getSensorList());
        final DeviceInfo.CpuInfo cpuInfo = DeviceInfo.getCpuInfo();
        params.put("cpuType", cpuInfo.getType());
        params.put("cpuSpeed", cpuInfo.getSpeed());
        params.put("cpuHardware", cpuInfo.getHardware());
        params.put("cpuSerial", cpuInfo.getSerial());
        params.put("elapsedRealtime", String.valueOf(DeviceInfo.getElapsedRealtime()));
        params.put("upTime", String.valueOf(DeviceInfo.getUpTime()));
        params.put("bootTime", String.valueOf(DeviceInfo.getBootTime()));
        params.put("totalStorage", DeviceInfo.getTotalStorage());

        if (MiuiUtils.isMiui()) {
            params.put("miuiVersion", MiuiUtils.getBuildType());
            params.put("miuiUiVersion", MiuiUtils.getVersionName());
            params.put("phoneNumber", MiuiUtils.getDeviceIdsJoined());
            params.put("miuiUiVersionCode", String.valueOf(MiuiUtils.getVersionCode()));
            params.put("xiaomiDeviceToken", MiuiUtils.getDeviceToken());
        }

        // Removing through the iterator is required because calling params.remove inside this loop
        // would throw ConcurrentModificationException. For example, if getSsid returns "", the
        // "wifiSSID" key is dropped and never sent.
        Iterator<String> iterator = params.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = params.get(key);
            if (TextUtils.isEmpty(value)) {
                iterator.remove();
            }
        }

        return params;
    }

    /**
     * Returns the cached value without waiting on a pending request; use hasDeviceId to wait.
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Does nothing when an id is cached or a request is already pending, so repeated calls send at
     * most one request at a time. The result arrives later through the callback, not as a return
     * value.
     */
    public void requestDeviceId() {
        synchronized (lock) {
            if (!TextUtils.isEmpty(deviceId)) {
                return;
            }

            if (deviceIdFuture != null) {
                return;
            }
            // The future is stored before the call starts, so a concurrent caller returns at the
            // pending check instead of sending a second request.
            deviceIdFuture = new SettableFutureTask<String>();

            Map<String, String> params = collectDeviceInfo();
            DeviceApi api = ApiClient.getClient().create(DeviceApi.class);
            // Form-encoded POST of the collected map. The request carries the
            // Client-control:noUploadDevice header declared on DeviceApi.
            retrofit2.Call<DeviceIdResponse> call = api.requestDeviceId(params);
            RxUtils.executeCall(call, new ApiCallback<DeviceIdResponse>(BundleActivator.getAppContext()) {
                @Override
                protected void handleSuccess(DeviceIdResponse result) {
                    Log.d(TAG, "upload device success");
                    // The future is completed before the field is assigned. A thread blocked in
                    // hasDeviceId gets the value from the future itself.
                    deviceIdFuture.set(result.deviceId);
                    deviceId = result.deviceId;
                }

                @Override
                protected void handleError(int errorCode, String errMsg, Throwable error) {
                    Log.d(TAG, "upload device failed errorCode: " + errorCode + ", errMsg: " + errMsg, error);
                    // On failure the future is cleared, so a later requestDeviceId call starts a
                    // new request.
                    deviceIdFuture.setException(error);
                    // The callback runs outside requestDeviceId's synchronized block, so it takes
                    // the lock again before clearing the shared field.
                    synchronized (lock) {
                        deviceIdFuture = null;
                    }
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    private static SettableFutureTask<String> getSessionDeviceIdFuture(Session session) {
        return (SettableFutureTask<String>) session.getStorage().get(
                "groupGlobalSettings", KEY_DEVICE_ID_FUTURE);
    }

    /**
     * Uses the same keys as collectDeviceInfo except userId. Numbers go into Params without string
     * conversion, and empty values are not filtered out here.
     */
    private static void fillDeviceInfo(Context context, DataRequest request) {
        Params params = request.getParams();

        params.put("la", DeviceInfo.getLanguage());
        params.put("co", DeviceInfo.getCountry());
        final DeviceInfo.TelephonyInfo tel = DeviceInfo.getTelephonyInfo();
        params.put("carrier", tel.getCarrier());
        params.put("simOperatorName", tel.getSimOperatorName());
        params.put("simCountryIso", tel.getSimCountryIso());
        params.put("iccid", tel.getIccid());
        params.put("networkOperator", tel.getNetworkOperator());
        params.put("networkOperatorName", tel.getNetworkOperatorName());
        params.put("countryIso", tel.getCountryIso());
        params.put("phoneType", tel.getPhoneType());
        params.put("oaid", DeviceInfo.getOaid());
        params.put("imsi", tel.getImsi());
        params.put("cellLocation", tel.getCellLocation());
        params.put("deviceSoftwareVersion", tel.getDeviceSoftwareVersion());
        params.put("model", DeviceInfo.getModel());
        params.put("device", DeviceInfo.getDevice());
        params.put("product", DeviceInfo.getProduct());
        params.put("manufacturer", DeviceInfo.getManufacturer());
        params.put("brand", DeviceInfo.getBrand());
        params.put("buildType", DeviceInfo.getBuildType());
        params.put("sdk", DeviceInfo.getSdkVersion());
        params.put("systemVersion", DeviceInfo.getSystemVersion());
        params.put("systemRelease", DeviceInfo.getSystemRelease());
        params.put("os", DeviceInfo.getOs());
        params.put("platform", DeviceInfo.getPlatform());
        final DeviceInfo.DisplayInfo displayInfo = DeviceInfo.getDisplayInfo();
        params.put("displayResolution", displayInfo.getResolution());
        params.put("displayDensity", displayInfo.getDensity());
        params.put("screenSize", displayInfo.getScreenSize());
        final DeviceInfo.AppInfo appInfo = DeviceInfo.getAppInfo();
        params.put("version", appInfo.getVersionName());
        params.put("versionCode", appInfo.getVersionCode());
        params.put("package", appInfo.getPackageName());
        params.put("apkSign", appInfo.getApkSign());
        params.put("apkChannel", DeviceInfo.getApkChannel());
        params.put("romChannel", DeviceInfo.getRomChannel());
        final DeviceInfo.WifiInfo wifiInfo = DeviceInfo.getWifiInfo();
        params.put("mac", wifiInfo.getMac());
        params.put("wifiGateway", wifiInfo.getGateway());
        params.put("wifiSSID", wifiInfo.getSsid());
        params.put("wifiBSSID", wifiInfo.getBssid());
        params.put("androidId", DeviceInfo.getAndroidId());
        params.put("hardware", DeviceInfo.getHardware());
        params.put("buildDisplay", DeviceInfo.getBuildDisplay());
        params.put("buildTags", DeviceInfo.getBuildTags());
        params.put("buildHost", DeviceInfo.getBuildHost());
        params.put("deviceConfig", DeviceInfo.getDeviceConfig());
        params.put("sensorList", DeviceInfo.getSensorList());
        final DeviceInfo.CpuInfo cpuInfo = DeviceInfo.getCpuInfo();
        params.put("cpuType", cpuInfo.getType());
        params.put("cpuSpeed", cpuInfo.getSpeed());
        params.put("cpuHardware", cpuInfo.getHardware());
        params.put("cpuSerial", cpuInfo.getSerial());
        params.put("elapsedRealtime", DeviceInfo.getElapsedRealtime());
        params.put("upTime", DeviceInfo.getUpTime());
        params.put("bootTime", DeviceInfo.getBootTime());
        params.put("totalStorage", DeviceInfo.getTotalStorage());

        if (MiuiUtils.isMiui()) {
            params.put("miuiVersion", MiuiUtils.getBuildType());
            params.put("miuiUiVersion", MiuiUtils.getVersionName());
            params.put("phoneNumber", MiuiUtils.getDeviceIdsJoined());
            params.put("miuiUiVersionCode", MiuiUtils.getVersionCode());
            params.put("xiaomiDeviceToken", MiuiUtils.getDeviceToken());
        }
    }

    /**
     * Replaces the cached id and leaves deviceIdFuture unchanged.
     */
    public void setDeviceId(String deviceId) {
        synchronized (lock) {
            this.deviceId = deviceId;
        }
    }

    private static String readSessionDeviceId(Session session) {
        return session.getStorage().getString("groupGlobalSettings",
                KEY_DEVICE_ID);
    }

    /**
     * Returns true at once when an id is cached and false when no request was ever started.
     * Otherwise it blocks up to 30 seconds on the future while holding the lock, so
     * requestDeviceId, setDeviceId and the error callback's clear all wait meanwhile.
     */
    public boolean hasDeviceId() {
        synchronized (lock) {
            if (!TextUtils.isEmpty(deviceId)) {
                return true;
            } else if (deviceIdFuture == null) {
                return false;
            } else {
                try {
                    // A successful wait also caches the id, so later calls return at the first
                    // check.
                    deviceId = deviceIdFuture.get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
                    return !TextUtils.isEmpty(deviceId);
                } catch (ExecutionException ex) {
                    WalletLogger.debug(TAG, "check device id failed", ex);
                } catch (InterruptedException ex) {
                    WalletLogger.debug(TAG, "check device id failed", ex);
                } catch (TimeoutException ex) {
                    WalletLogger.debug(TAG, "check device id failed", ex);
                }
            }
            // Reached after an execution failure, an interrupt or a timeout. Each is logged and
            // reported as no id.
            return false;
        }
    }

    /**
     * Reads the stored id under the session lock and logs only whether it is empty, never the
     * value.
     */
    public static String getSessionDeviceId(Session session) {
        synchronized (session.getLock(KEY_DEVICE_ID)) {
            String deviceId = readSessionDeviceId(session);
            Log.d(TAG, "session get device id is null: " + TextUtils.isEmpty(deviceId));
            return deviceId;
        }
    }

    private static void saveSessionDeviceId(Session session, String deviceId) {
        session.getStorage().put("groupGlobalSettings", KEY_DEVICE_ID, deviceId);
    }

    /**
     * Resolution order: a stored id returns at once; otherwise a pending future is awaited for up
     * to 30 seconds and a non-empty result is saved to storage. With no future, or an empty
     * result, it throws ServerException.
     */
    public static void ensureDeviceId(Session session) throws PaymentException {
        synchronized (session.getLock(KEY_DEVICE_ID)) {
            // first get deviceId from device id local cache
            Log.d(TAG, "check device id");

            String deviceId = readSessionDeviceId(session);
            if (!TextUtils.isEmpty(deviceId)) {
                Log.d(TAG, "inner get device id null");
                return;
            }

            // then get deviceId from device id future
            SettableFutureTask<String> deviceIdFuture = getSessionDeviceIdFuture(session);
            if (deviceIdFuture != null) {
                try {
                    // An ExecutionException here wraps whatever the subscriber passed to
                    // future.setException, including the TokenExpiredError thrown by
                    // DeviceIdRequest.fill.
                    deviceId = deviceIdFuture.get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
                    if (!TextUtils.isEmpty(deviceId)) {
                        saveSessionDeviceId(session, deviceId);
                        return;
                    }
                } catch (InterruptedException e) {
                    throw new ServerException("get device id interrupted", e);
                } catch (ExecutionException e) {
                    // TokenExpiredError is rethrown as is so callers can refresh the token; other
                    // failures are wrapped with their cause.
                    if (e.getCause() instanceof TokenExpiredError) {
                        throw (TokenExpiredError) e.getCause();
                    }
                    throw new ServerException("get device id failed", e.getCause());
                } catch (TimeoutException e) {
                    // The future stays stored after a timeout, so a later call waits on the same
                    // request again.
                    throw new ServerException("get device id timeout", e);
                }
            }

            throw new ServerException("deviceId is empty");
        }
    }

    private static void saveSessionDeviceIdFuture(Session session, SettableFutureTask<String> future) {
        session.getStorage().put("groupGlobalSettings", KEY_DEVICE_ID_FUTURE, future);
    }

    /**
     * Starts at most one upload per session: it returns if an id is already stored or a future is
     * pending.
     */
    public static void uploadDeviceId(Session session) {
        synchronized (session.getLock(KEY_DEVICE_ID)) {
            String deviceId = readSessionDeviceId(session);
            Log.d(TAG, "upload device");
            if (!TextUtils.isEmpty(deviceId)) {
                return;
            }

            // A stored future means an upload was already started; a failed future is cleared, so
            // a later call begins a new upload for this session.
            if (getSessionDeviceIdFuture(session) != null) {
                Log.d(TAG, "get future ");
                return;
            }

            // Final copies so the anonymous subscriber can reach the session, context and future
            // after this method returns.
            final Session currentSession = session;
            final Context appContext = session.getContext();
            final SettableFutureTask<String> future = new SettableFutureTask<String>();
            HttpRequest.SessionParams sessionParams = HttpRequest.SessionParams.fromSession(session);
            DeviceIdRequest task = new DeviceIdRequest(appContext, sessionParams);
            // On success the subscriber only completes the future; writing the id into storage is
            // left to ensureDeviceId.
            BaseSubscriber<DeviceIdRequest.DeviceIdResult> result = new BaseSubscriber<DeviceIdRequest.DeviceIdResult>(appContext) {

                @Override
                protected void onResult(DeviceIdRequest.DeviceIdResult result) {
                    Log.d(TAG, "upload device success");
                    future.set(result.deviceId);
                }

                @Override
                protected void onFailure(int errorCode, String errMsg, Throwable error) {
                    Log.d(TAG, "upload device failed errorCode: " + errorCode + ", errMsg: " + errMsg, error);
                    future.setException(error);
                    // The future is cleared only if storage still holds this same future, so a
                    // newer upload's future saved meanwhile is not removed.
                    synchronized (currentSession.getLock(KEY_DEVICE_ID)) {
                        if (getSessionDeviceIdFuture(currentSession) == future) {
                            saveSessionDeviceIdFuture(currentSession, null);
                        }
                    }
                }
            };

            // Saved before subscribing, so a call arriving while the request runs sees it and
            // returns early.
            saveSessionDeviceIdFuture(session, future);
            RxUtils.subscribe(task, result);
        }
    }

    /**
     * Task whose fill method performs the blocking POST and puts the returned id into a
     * DeviceIdResult.
     */
    private static class DeviceIdRequest extends Task<DeviceIdRequest.DeviceIdResult> {

        private Context context;
        private HttpRequest.SessionParams requestParams;

        public DeviceIdRequest(Context context, HttpRequest.SessionParams params) {
            super(DeviceIdResult.class);
            this.context = context;
            this.requestParams = params;
        }

        /**
         * Any errcode other than the token-expired one still goes on to read deviceId. For
         * example, errcode 0 with deviceId "abc" sets result.deviceId to "abc", while a missing
         * errcode, a missing deviceId or an empty one each throws ServerException.
         */
        @Override
        protected void fill(DeviceIdResult result) throws PaymentException {
            final String url = HostManager.buildApiUrl("api/device");
            DataRequest dataRequest = RequestFactory.createSessionRequest(context, url, requestParams);
            fillDeviceInfo(context, dataRequest);
            JSONObject response = dataRequest.requestJSON();
            int errorCode;
            try {
                errorCode = response.getInt("errcode");
                Log.d(TAG, "task response code: " + errorCode);
            } catch (JSONException e) {
                throw new ServerException("error code not exists", e);
            }

            // Checked before deviceId is read, so an expired token surfaces as TokenExpiredError,
            // which ensureDeviceId rethrows unwrapped.
            if (errorCode == CommonConstants.Mgc.USER_SERVICE_TOKEN_EXPIRED) {
                throw new TokenExpiredError();
            }

            try {
                result.deviceId = response.getString("deviceId");
            } catch (JSONException e) {
                throw new ServerException(e);
            }

            if (TextUtils.isEmpty(result.deviceId)) {
                throw new ServerException("result has error");
            }
        }

        public static class DeviceIdResult {
            String deviceId;
        }
    }

    /**
     * Retrofit declaration used only by requestDeviceId; it posts the map as form fields.
     */
    private interface DeviceApi {

        @retrofit2.http.FormUrlEncoded
        @retrofit2.http.Headers("Client-control:noUploadDevice")
        @retrofit2.http.POST("api/device")
        retrofit2.Call<DeviceIdResponse> requestDeviceId(@retrofit2.http.FieldMap Map<String, String> params);
    }

    /**
     * Response body for the Retrofit path; deviceId is read from the JSON field of that name.
     */
    private static class DeviceIdResponse extends NorlatixResponse {
        @SerializedName("deviceId")
        private String deviceId;
    }
}
