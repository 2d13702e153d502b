/*
 * Gathers identifiers and facts about the device, SIM, network, storage and OS. For most of them
 * it returns an empty string, 0 or the current memo until JalvirexInitializer reports that the
 * privacy agreement is signed. Many public getters share one shape: read a keyed value through
 * AppCacheUtils.readCache, call a private collector (usually the same name with a trailing digit)
 * only when that value is empty, and return whatever AppCacheUtils.witeCache gives back for the
 * result. getDeviceId sits on top of the others: it searches preferences and a JSON record on
 * shared storage, falls back to collecting hardware identifiers, and memoizes the outcome in a
 * static field. The public IP is fetched on a background thread into NETWORK_IP, which
 * getOperationInfo later joins with app, device and request data into one pipe-separated line.
 */
package com.android.jalvirex.framework.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.jalvirex.framework.config.ConfigManager;
import com.android.jalvirex.framework.network.RequestBean;
import com.android.thinkive.framework.storage.DatabaseStorage;
import com.jalvirex.framework.support.grand.TKPermission;
import com.jalvirex.framework.support.util.TKNetWorkUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取设备信息：设备品牌型号、系统名称及版本、内核版本、MIUI版本、基带版本等
 */
public class DeviceUtil {

    /**
     * Last fetched public IP. It starts empty and only the two fetch methods below overwrite it,
     * so readers such as getOperationInfo see whatever value is present at call time, which may
     * still be the initial empty string.
     */
    public static String NETWORK_IP = "";

    /**
     * Memo for getDeviceId. It stays null until the first call made after consent, and it is
     * rebuilt on any later call while it is still null or empty.
     */
    private static String sDeviceUniqueCode;

    /**
     * Map key under which getSDCardInfo stores the first volume path it finds.
     */
    private static String SDCARD_INTERNAL = "internal";

    /**
     * Map key under which getSDCardInfo stores the second volume path, when there is one.
     */
    private static String SDCARD_EXTERNAL = "external";

    /**
     * Once consent is given this returns a MAC-style string: the cached value, else one read from
     * the wlan0 interface via getMacAddress1, else a random one. Before consent it returns ""
     * without reading or writing the cache.
     */
    public static String getMacAddress() {
        if (JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            String macAddress = AppCacheUtils.readCache("tk_macaddress", "cacheMac", false);
            if (TextUtils.isEmpty(macAddress)) {
                macAddress = getMacAddress1();
            }

            // Placeholder addresses count as missing: "00:00:00:00:00:00", or any value containing
            // eight zeros in a row, such as a colonless "000000000000".
            if (!TextUtils.isEmpty(macAddress) && (macAddress.contains("00000000") || "00:00:00:00:00:00".equals(macAddress))) {
                macAddress = "";
            }

            if (TextUtils.isEmpty(macAddress)) {
                // 取不到有效的mac地址时，用随机数生成一个mac格式的标识
                String str = UUID.randomUUID().toString().replace("-", "");
                // Takes the first 12 uppercase hex digits of a dashless random UUID. Each insert
                // position counts the colons already added, so 2, 5, 8, 11 and 14 turn
                // "0A1B2C3D4E5F" into "0A:1B:2C:3D:4E:5F", which is 17 characters like a real
                // address.
                str = str.toUpperCase().substring(0, 12);
                StringBuffer sb = new StringBuffer(str);
                sb.insert(2, ":");
                sb.insert(5, ":");
                sb.insert(8, ":");
                sb.insert(11, ":");
                sb.insert(14, ":");
                macAddress = sb.toString();
                // The generated value goes through the same cache write as a real address would,
                // under the same keys.
                return AppCacheUtils.witeCache("tk_macaddress", "cacheMac", macAddress, false);
            }
            return AppCacheUtils.witeCache("tk_macaddress", "cacheMac", macAddress, false);
        }
        return "";
    }

    /*** 鸿蒙系统构建信息 */
    private static ConcurrentHashMap<String, String> harmonyOSInfos = new ConcurrentHashMap<>();

    /**
     * 获取MEID，国内电信手机，ID
     */
    public static String getMEID(Context activity) {
        String meid = AppCacheUtils.readCache("tk_getMEID", "key_getMEID", true);
        if (TextUtils.isEmpty(meid)) {
            meid = getMEID1(activity);
        }
        return AppCacheUtils.witeCache("tk_getMEID", "key_getMEID", meid, true);
    }

    /**
     * Starts from TelephonyManager.getDeviceId when READ_PHONE_STATE is granted, then tries
     * getImei(int) by reflection for slots 0 and 1. An error inside the reflective step keeps the
     * earlier value. An error before it returns null. Before consent the method returns "".
     */
    private static String getMEID1(Context activity) {
        if (JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            TelephonyManager tm;
            String device_id = "";
            try {
                tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                if (TKPermission.isGranted(Manifest.permission.READ_PHONE_STATE, activity)) {
                    device_id = tm.getDeviceId();
                }

                try {
                    // getDeclaredMethod searches only the runtime class of tm and not its
                    // superclasses. When the lookup or invocation throws, device_id keeps the
                    // value set above.
                    Method method = tm.getClass().getDeclaredMethod("getImei", int.class);

                    String imei1 = (String) method.invoke(tm, 0);
                    String imei2 = (String) method.invoke(tm, 1);
                    // Slot 0 wins only if it is non-empty, all digits and free of ten zeros in a
                    // row. For example, "000000000000000" fails the zero-run test, so a slot 1
                    // value of "861234567890123" is taken instead.
                    if (!TextUtils.isEmpty(imei1) && TextUtils.isDigitsOnly(imei1) && !imei1.contains("0000000000")) {
                        device_id = imei1;
                    } else if (!TextUtils.isEmpty(imei2) && TextUtils.isDigitsOnly(imei2) && !imei2.contains("0000000000")) {
                        device_id = imei2;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return device_id;
        }
        return "";
    }

    /**
     * 获取当前版本的安卓id
     */
    public static String getAndroidId(Context activity) {
        String androidId = AppCacheUtils.readCache("tk_getAndroidId", "key_getAndroidId", true);
        if (TextUtils.isEmpty(androidId)) {
            androidId = getAndroidId1(activity);
        }
        return AppCacheUtils.witeCache("tk_getAndroidId", "key_getAndroidId", androidId, true);
    }

    /**
     * Reads Settings.Secure.ANDROID_ID through the context's content resolver. Before consent it
     * returns "" and never touches the resolver.
     */
    private static String getAndroidId1(Context activity) {
        //获取当前版本的安卓id
        if (JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            return Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        }
        return "";
    }

    /**
     * 获取当前生效的手机号码
     */
    public static String getActivePhoneNumber() {
        // This one is not cached through AppCacheUtils. Each call opens a DatabaseStorage and
        // reads "activePhone", then falls back to the "phone_number" preference with a default of
        // "", so it returns "" when neither is set or before consent.
        String strTel = "";
        if (JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            DatabaseStorage databaseStorage = new DatabaseStorage(
                JalvirexInitializer.getInstance().getContext());
            strTel = databaseStorage.loadData("activePhone");
            if (TextUtils.isEmpty(strTel)) {
                strTel = PreferencesUtil.getString(
                    JalvirexInitializer.getInstance().getContext(), "phone_number", "");
            }
        }
        return strTel;
    }

    /**
     * @return 获取设备名称 （品牌-机型）
     */
    public static String getDeviceBrandModel() {
        String deviceBrandModel = AppCacheUtils.readCache("tk_getDeviceBrandModel", "key_getDeviceBrandModel", true);
        if (TextUtils.isEmpty(deviceBrandModel)) {
            deviceBrandModel = getDeviceBrandModel1();
        }
        return AppCacheUtils.witeCache("tk_getDeviceBrandModel", "key_getDeviceBrandModel", deviceBrandModel, true);
    }

    /**
     * The value has the form Build.BRAND, a hyphen, then Build.MODEL, so the brand and model
     * strings are kept exactly as the platform reports them.
     */
    private static String getDeviceBrandModel1() {
        if (JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            return Build.BRAND + "-" + Build.MODEL;
        }
        return "";
    }

    /**
     * 获取设备的唯一标识，未同意隐私协议前不进行采集
     */
    public static String getDeviceId(Context context) {
        // The memo is rebuilt only when consent is given and the memo is empty. Before consent the
        // method returns the memo unchanged, which is null in a fresh process.
        if (JalvirexInitializer.getInstance().isSignPrivacyAgreement() && TextUtils.isEmpty(sDeviceUniqueCode)) {
            sDeviceUniqueCode = buildDeviceUniqueCode(context);
        }
        return sDeviceUniqueCode;
    }

    /**
     * 生成设备唯一标识，优先使用已缓存的值，并同步写入缓存
     */
    @SuppressLint("HardwareIds")
    private static String buildDeviceUniqueCode(Context context) {
        // Tries sources in this order: the "androidDeviceId" preference, the per-package
        // "DEVICE_ID_PERSISTENCE_CACHE_<package>" preference, the DEVICE_ID field of the
        // "tk_statistic" JSON record on shared storage, and finally fresh collection. The first
        // non-empty source wins.
        if (JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            String packageName = AppUtil.getPackageName(context);
            String cacheKey = "DEVICE_ID_PERSISTENCE_CACHE_" + packageName;
            // Whatever this preference holds is returned as the device id itself; it is not an
            // ANDROID_ID read from Settings here.
            String androidId = PreferencesUtil.getString(context, "androidDeviceId");
            if (TextUtils.isEmpty(androidId)) {
                androidId = PreferencesUtil.getString(context, cacheKey);
            }
            if (!TextUtils.isEmpty(androidId)) {
                // A hit from either preference is copied back under "androidDeviceId" and mirrored
                // to shared storage, so both stores agree before returning.
                PreferencesUtil.putString(context, "androidDeviceId", androidId);
                // The shared-storage record is a one-field JSON object, for example
                // {"DEVICE_ID":"abc123"}.
                JSONObject deviceIdObj = new JSONObject();
                try {
                    deviceIdObj.put("DEVICE_ID", androidId);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                AppCacheUtils.writeDeviceID2SDCard(context, "tk_statistic", deviceIdObj);
                return androidId;
            }
            String deviceId = null;
            // A malformed or empty record lands in the catch blocks or skips parsing and leaves
            // deviceId null, which sends control to fresh collection below.
            String cacheDeviceId = AppCacheUtils.readDeviceIDbySDCard(context, "tk_statistic");
            JSONObject object;
            try {
                if (!TextUtils.isEmpty(cacheDeviceId)) {
                    object = new JSONObject(cacheDeviceId);
                    deviceId = object.optString("DEVICE_ID");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (TextUtils.isEmpty(deviceId)) {
                deviceId = buildDeviceUniqueCodeWithoutCache(context);
                // For one fixed package name, a freshly collected id is replaced by its MD5 digest
                // via EncryptUtil. Ids read back from shared storage are returned as stored and
                // are not hashed again.
                if (("com.tfzq.gcs").equals(packageName)) {
                    deviceId = EncryptUtil.encryptToMD5(deviceId);
                }
            }

            // Only a non-empty id is persisted. An empty one is returned with no writes, so the
            // next call repeats the whole search.
            if (!TextUtils.isEmpty(deviceId)) {
                // Writing under the per-package key lets the next build find the id in
                // preferences, without reading shared storage again.
                PreferencesUtil.putString(context, cacheKey, deviceId);
                PreferencesUtil.putString(context, "androidDeviceId", androidId);
                JSONObject deviceIdObj = new JSONObject();
                try {
                    deviceIdObj.put("DEVICE_ID", deviceId);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                AppCacheUtils.writeDeviceID2SDCard(context, "tk_statistic", deviceIdObj);
            }
            return deviceId;
        }
        return "";
    }

    /**
     * 不使用缓存，直接采集设备标识
     */
    @SuppressLint("HardwareIds")
    private static String buildDeviceUniqueCodeWithoutCache(Context context) {
        // 依次尝试 MEID、mac地址、AndroidId、序列号，都无效时使用随机UUID
        String muuid = getMEID(context);
        // Each getter in this chain goes through its own cache, so calling them here also fills
        // those caches. A candidate is replaced only when checkValid rejects it. For example, an
        // ANDROID_ID of "0000000000000000" reduces to "" and falls through to Build.SERIAL.
        if (!checkValid(muuid)) {
            muuid = getMacAddress();
            if (!checkValid(muuid)) {
                muuid = getAndroidId(context);
                if (!checkValid(muuid)) {
                    muuid = Build.SERIAL;
                    if (!checkValid(muuid)) {
                        muuid = getUUID();
                    }
                }
            }
        }
        return muuid;
    }

    /**
     * 判断指定挂载点是否已挂载
     */
    public static boolean checkSDCardMount14(Context context, String mountPoint) {
        // Calls StorageManager.getVolumeState(String) reflectively and compares the result with
        // MEDIA_MOUNTED. A null mount point, a missing method or any invocation error all yield
        // false.
        if (mountPoint == null) {
            return false;
        }
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            Class<?>[] parameterTypes = new Class<?>[] {
                String.class
            };

            Object[] objects = new Object[] {
                mountPoint
            };

            Method method = storageManager.getClass().getMethod("getVolumeState", parameterTypes);
            String result = (String) method.invoke(storageManager, objects);
            return Environment.MEDIA_MOUNTED.equals(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 做一个检查 判断有效性
     */
    public static boolean checkValid(String uuid) {
        // "null".endsWith(uuid) is true for the suffixes "l", "ll", "ull" and "null", so those
        // four strings are rejected here, along with null and "".
        boolean valid = !TextUtils.isEmpty(uuid) && !"null".endsWith(uuid);
        if (valid) {
            // Nothing may remain once colons and zeros are removed. "00:00:00:00:00:00" becomes ""
            // and is invalid, while "02:00:00:00:00:00" becomes "2" and is valid.
            valid = !TextUtils.isEmpty(uuid.replace(":", "").replace("0", ""));
        }
        return valid;

    }

    /**
     * 拼接请求的操作信息（以 | 分隔）
     */
    public static String getOperationInfo(Context activity, RequestBean requestBean) {
        // Builds 15 pipe-separated fields: format "1", package, version name, version code, device
        // id, MAC, OS release, public IP, network agent code, network status type, time in
        // milliseconds, request sequence, request module, local IP, brand-model. Field positions
        // are the same whether or not consent is given.
        HashMap<String, String> header = requestBean.getHeader();
        StringBuilder operationInfo = new StringBuilder();
        //version
        operationInfo.append("1").append("|");

        // app info
        String packageName = AppUtil.getPackageName(activity);
        operationInfo.append(packageName).append("|");
        String appVersionName = AppUtil.getVersionName(activity);
        operationInfo.append(appVersionName).append("|");
        int appVersionCode = AppUtil.getVersionCode(activity);
        operationInfo.append(appVersionCode).append("|");

        // device info
        operationInfo.append(DeviceUtil.getDeviceId(activity)).append("|");
        operationInfo.append(DeviceUtil.getMacAddress()).append("|");
        operationInfo.append(DeviceUtil.getRelease()).append("|");

        // Uses NETWORK_IP as it stands. This method starts no fetch, so the field stays empty
        // until getNetWorkIpAddress has run and its thread has finished.
        operationInfo.append(NETWORK_IP).append("|");

        // network info
        if (JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            // With consent, fields nine and ten are the network agent code and status type from
            // TKNetWorkUtil, turned into text with String.valueOf.
            String netWorkAgentCodeValue = String.valueOf(TKNetWorkUtil.getNetWorkAgentCode(activity));
            operationInfo.append(netWorkAgentCodeValue).append("|");

            String netWorkStatusTypeValue = String.valueOf(TKNetWorkUtil.getNetWorkStatusTypeValue(activity));
            operationInfo.append(netWorkStatusTypeValue);
        } else {
            // Without consent this "|" plus the one appended next give "||", two empty fields, so
            // the field count matches the consent branch.
            operationInfo.append("|");
        }

        // parse field info
        operationInfo.append("|");
        operationInfo.append(System.currentTimeMillis()).append("|");
        operationInfo.append(requestBean.getSequence());

        // The header may be null. A missing or empty "reqModule" gives the literal "Nor" in field
        // thirteen.
        if (header != null && !TextUtils.isEmpty(header.get("reqModule"))) {
            operationInfo.append("|").append(header.get("reqModule"));
        } else {
            operationInfo.append("|").append("Nor");
        }

        operationInfo.append("|").append(DeviceUtil.getIpAddress(activity));
        operationInfo.append("|").append(DeviceUtil.getDeviceBrandModel());
        return operationInfo.toString();
    }

    /**
     * 外置存储可用空间的大小
     */
    public static long getAvailableExternalStorageSize() {
        // Free bytes are available blocks times block size. Both are held in long before
        // multiplying, so 2,000,000 blocks of 4096 bytes gives 8,192,000,000 without int overflow.
        // Returns -1 when external storage is not mounted.
        if (isExternalStorageAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return availableBlocks * blockSize;
        } else {
            return -1;
        }
    }

    /**
     * 内部存储可用空间的大小
     */
    public static long getAvailableInternalStorageSize() {
        // Uses the same arithmetic on the data directory. There is no availability check, so this
        // method has no -1 branch.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * 外置存储总空间的大小
     */
    public static long getTotalExternalStorageSize() {
        // Multiplies the total block count rather than the available count. Returns -1 when
        // external storage is not mounted.
        if (isExternalStorageAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            return totalBlocks * blockSize;
        } else {
            return -1;
        }
    }

    /**
     * 内部存储总空间的大小
     */
    public static long getTotalInternalStorageSize() {
        // Gives total bytes of the data directory as block count times block size, both held in
        // long.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    /**
     * 获取手机中各种SD卡的信息
     */
    public static HashMap<String, SDCardInfo> getSDCardInfo(Context context) {
        // Uses the hidden getVolumePaths method. The first path becomes the "internal" entry, the
        // second the "external" entry, and later paths are ignored; each entry's mounted flag
        // comes from checkSDCardMount14. If the service is missing, reflection fails or no paths
        // come back, the map is returned empty, never null.
        HashMap<String, SDCardInfo> sdCardInfo = new HashMap<String, SDCardInfo>();
        String[] mountPoint = null;
        try {
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            // 反射调用getVolumePaths
            Method mMethodGetPaths = null;
            if (storageManager != null) {
                mMethodGetPaths = storageManager.getClass().getMethod("getVolumePaths");
                mountPoint = (String[]) mMethodGetPaths.invoke(storageManager);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mountPoint != null && mountPoint.length > 0) {
            String internalPath = mountPoint[0];
            SDCardInfo internalInfo = new SDCardInfo();
            internalInfo.setMountPoint(internalPath);
            internalInfo.setMounted(checkSDCardMount14(context, internalPath));
            sdCardInfo.put(SDCARD_INTERNAL, internalInfo);
            if (mountPoint.length >= 2) {
                String externalPath = mountPoint[1];
                SDCardInfo externalInfo = new SDCardInfo();
                externalInfo.setMountPoint(mountPoint[1]);
                externalInfo.setMounted(checkSDCardMount14(context, externalPath));
                sdCardInfo.put(SDCARD_EXTERNAL, externalInfo);
            }
        }
        return sdCardInfo;
    }

    /**
     * 外部存储是否可用
     */
    public static boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * @return 网络出口IP
     */
    public static String getNetWorkIpAddress() {
        // Returns NETWORK_IP at once and refreshes it in the background, so a call sees the result
        // of an earlier fetch, which is typically "" on the first call. The fetch runs only with
        // consent and when the "isGetNetWorkIpAddress" config value is "true", which is also the
        // default. Each call that qualifies starts a new thread.
        if (JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            // 如果配置项为true才获取网络出口IP
            if ("true".equals(ConfigManager.getInstance().getSystemConfigValue("isGetNetWorkIpAddress", "true"))) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The second service runs only if NETWORK_IP is still empty afterwards.
                        // Once an earlier call has set the field, the fallback is skipped even
                        // when this first fetch fails.
                        initNetWorkIpAddress();
                        if (TextUtils.isEmpty(NETWORK_IP)) {
                            initNetWorkIpAddress2();
                        }
                    }
                }).start();
            }
        }
        return NETWORK_IP;
    }

    /**
     * Requests a public IP service with 6-second connect and read timeouts and reads the body as
     * UTF-8. It keeps the text from the first "{" through the first "}" and stores that object's
     * "cip" field. A non-200 response or any exception leaves NETWORK_IP unchanged.
     */
    private static void initNetWorkIpAddress() {
        try {
            URL url = new URL("https://pv.sohu.com/cityjson?ie=utf-8");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(6000);
            conn.setConnectTimeout(6000);

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is, "utf-8"));
                String str = null;
                StringBuilder sb = new StringBuilder();
                while ((str = br.readLine()) != null) {
                    sb.append(str + "\n");
                }
                is.close();
                // If the body has no "{", indexOf gives -1 and substring throws, which the silent
                // catch absorbs. Cutting at the first "}" means a nested object would be truncated
                // and fail to parse, which is absorbed the same way.
                String jsonStr = sb.substring(sb.indexOf("{"), sb.indexOf("}") + 1);
                JSONObject json = new JSONObject(jsonStr);
                NETWORK_IP = json.getString("cip");
            }
        } catch (Exception e) {
        }
    }


    /**
     * Has its own consent check, because it is public and callable on its own. It parses the same
     * way as initNetWorkIpAddress, but optString keeps the current NETWORK_IP when the "ip" key is
     * absent.
     */
    public static void initNetWorkIpAddress2() {
        if (JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            try {
                URL url = new URL("https://api.ipify.org/?format=json");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(6000);
                conn.setConnectTimeout(6000);

                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream is = conn.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(is, "utf-8"));
                    String str = null;
                    StringBuilder sb = new StringBuilder();
                    while ((str = br.readLine()) != null) {
                        sb.append(str + "\n");
                    }
                    is.close();
                    String jsonStr = sb.substring(sb.indexOf("{"), sb.indexOf("}") + 1);
                    JSONObject json = new JSONObject(jsonStr);
                    NETWORK_IP = json.optString("ip", NETWORK_IP);
                }
            } catch (Exception e) {
            }
        }
    }


    /**
     * Exceptions from opening or reading the file propagate to the caller. close runs once the
     * whole text has been read.
     */
    public static String loadFileAsString(String filepath) throws Exception {
        FileReader reader = new FileReader(filepath);
        String text = loadReaderAsString(reader);
        reader.close();
        return text;
    }

    /**
     * Appends exactly the count each read reports, so a short read never copies stale buffer
     * characters. The loop ends when read returns -1 at end of stream.
     */
    public static String loadReaderAsString(Reader reader) throws Exception {
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[4096];
        int readLength = reader.read(buffer);
        while (readLength >= 0) {
            builder.append(buffer, 0, readLength);
            readLength = reader.read(buffer);
        }
        return builder.toString();
    }

    /**
     * Holds a 32-character dashless random hex id. Its cache keys differ from getUUID1's, whose
     * value keeps the 36-character dashed form. Both values are random, so only their caches keep
     * them stable across calls.
     */
    public static String getUUID() {
        String uuid = AppCacheUtils.readCache("tk_getUUID", "key_getUUID", true);
        if (TextUtils.isEmpty(uuid)) {
            uuid = getUUID3();
        }
        return AppCacheUtils.witeCache("tk_getUUID", "key_getUUID", uuid, true);
    }

    public static String getUUID1() {
        String uuid = AppCacheUtils.readCache("tk_getUUID1", "key_getUUID1", true);
        if (TextUtils.isEmpty(uuid)) {
            uuid = getUUID2();
        }
        return AppCacheUtils.witeCache("tk_getUUID1", "key_getUUID1", uuid, true);
    }

    /**
     * Creates a random id only after consent. Before consent it returns "", and getUUID1 hands
     * that to its cache write.
     */
    private static String getUUID2() {
        if (JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            //返回最终的uuid
            return UUID.randomUUID().toString();
        }
        return "";
    }

    private static String getUUID3() {
        if (JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            return UUID.randomUUID().toString().replace("-", "");
        }
        return "";
    }

    /**
     * 获取 IMSI（国际移动用户识别码）
     */
    public static String getIMSI(Context context) {
        String imsi = AppCacheUtils.readCache("tk_getIMSI", "key_getIMSI", true);
        if (TextUtils.isEmpty(imsi)) {
            imsi = getIMSI1(context);
        }
        return AppCacheUtils.witeCache("tk_getIMSI", "key_getIMSI", imsi, true);
    }

    /**
     * The subscriber id is read only when READ_PHONE_STATE is granted. A missing service, an
     * exception, null or "null" in any case all yield "".
     */
    private static String getIMSI1(Context context) {
        if (JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            String imsi = "";
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    if (TKPermission.isGranted(Manifest.permission.READ_PHONE_STATE, context)) {
                        imsi = tm.getSubscriberId();
                    }
                }
            } catch (Exception e) {

            }
            if (imsi == null || "null".equalsIgnoreCase(imsi)) {
                imsi = "";
            }
            return imsi;
        }
        return "";
    }

    /**
     * 获取Linux内核版本号
     *
     * @return 内核版本号
     */
    public static String getLinuxCoreVersion() {
        String linuxCoreVersion = AppCacheUtils.readCache("tk_getLinuxCoreVersion", "key_getLinuxCoreVersion", true);
        if (TextUtils.isEmpty(linuxCoreVersion)) {
            linuxCoreVersion = getLinuxCoreVersion1();
        }
        return AppCacheUtils.witeCache("tk_getLinuxCoreVersion", "key_getLinuxCoreVersion", linuxCoreVersion, true);
    }

    /**
     * Runs "cat /proc/version" as a child process and appends every output line without a
     * separator. It then keeps the token that follows "version ". Any other failure is swallowed
     * and yields "".
     */
    private static String getLinuxCoreVersion1() {
        if (JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            String kernelVersion = "";
            InputStream inputStream = null;
            String procVersion = "";
            try {
                Process process = Runtime.getRuntime().exec("cat /proc/version");
                inputStream = process.getInputStream();
                InputStreamReader ir = new InputStreamReader(inputStream);
                BufferedReader br = new BufferedReader(ir, 8192);
                String line;
                try {
                    while ((line = br.readLine()) != null) {
                        procVersion += line;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    // This compares references, not contents. It is false only while procVersion is still
                    // the initial literal, that is, when nothing was read.
                    if (procVersion != "") {
                        // Trace: "Linux version 4.14.116-perf (build@host) ..." becomes
                        // "4.14.116-perf (build@host) ..." after the eight characters of "version
                        // ", and is then cut at the first space to give "4.14.116-perf".
                        int beginIndex = procVersion.indexOf("version ");
                        String endText = procVersion.substring(beginIndex + 8);
                        // When no space follows, endIndex is -1 and substring throws
                        // IndexOutOfBoundsException. That is caught, and kernelVersion stays "".
                        int endIndex = endText.indexOf(" ");
                        kernelVersion = endText.substring(0, endIndex);
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (Throwable e) {

            }
            return kernelVersion;
        }
        return "";
    }

    public static String getBasebandVersion() {
        // Not cached: each call with consent reads gsm.version.baseband through the hidden
        // SystemProperties class. Any reflection failure gives "".
        if (JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            String bbVersion = null;
            try {
                Class<?> clazz = Class.forName("android.os.SystemProperties");
                // get is static, so it is called without an instance, and the result is the system
                // property value, or "no message" when the property is unset.
                Object invoker = null;
                Method method = clazz.getMethod("get", new Class<?>[] {
                    String.class,
                    String.class
                });
                Object result = method.invoke(invoker, new Object[] {
                    "gsm.version.baseband",
                    "no message"
                });
                bbVersion = (String) result;
            } catch (Exception e) {
                bbVersion = "";
            }
            return bbVersion;
        }
        return "";
    }

    /**
     * 获取ICCID 标识（IC卡ID）
     */
    public static String getICCID(Context context) {
        String iccId = AppCacheUtils.readCache("tk_getICCID", "key_getICCID", true);
        if (TextUtils.isEmpty(iccId)) {
            iccId = getICCID1(context);
        }
        return AppCacheUtils.witeCache("tk_getICCID", "key_getICCID", iccId, true);
    }

    /**
     * Tries the ICCID from active subscriptions first via getSimICCID. If that is empty or "null",
     * it falls back to TelephonyManager.getSimSerialNumber under READ_PHONE_STATE, where null,
     * "null" or an exception yield "".
     */
    private static String getICCID1(Context context) {
        if (JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            String iccid = getSimICCID();
            if (!TextUtils.isEmpty(iccid) && !"null".equalsIgnoreCase(iccid)) {
                return iccid;
            }

            String iccId = "";
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    if (TKPermission.isGranted(Manifest.permission.READ_PHONE_STATE, context)) {
                        iccId = tm.getSimSerialNumber();
                    }
                }
            } catch (Exception e) {

            }
            if (iccId == null || "null".equalsIgnoreCase(iccId)) {
                iccId = "";
            }

            return iccId;
        }
        return "";
    }

    /**
     * @return 手机号
     */
    public static String getSimPhoneNumber(Context context) {
        String simPhoneNumber = AppCacheUtils.readCache("tk_getSimPhoneNumber", "key_getSimPhoneNumber", true);
        if (TextUtils.isEmpty(simPhoneNumber)) {
            simPhoneNumber = getSimPhoneNumber1(context);
        }
        return AppCacheUtils.witeCache("tk_getSimPhoneNumber", "key_getSimPhoneNumber", simPhoneNumber, true);
    }

    /**
     * Tries the number from active subscriptions first via getSimNumber. If that is empty or
     * "null", it falls back to TelephonyManager.getLine1Number under READ_PHONE_STATE, where null,
     * "null" or an exception yield "".
     */
    private static String getSimPhoneNumber1(Context context) {
        if (JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            String simNumber = getSimNumber();
            if (!TextUtils.isEmpty(simNumber) && !"null".equalsIgnoreCase(simNumber)) {
                return simNumber;
            }

            String phoneNumber = "";
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    if (TKPermission.isGranted(Manifest.permission.READ_PHONE_STATE, context)) {
                        phoneNumber = tm.getLine1Number();
                    }
                }
            } catch (Exception e) {

            }
            if (phoneNumber == null || "null".equalsIgnoreCase(phoneNumber)) {
                phoneNumber = "";
            }

            return phoneNumber;
        }
        return "";
    }

    /**
     * Answers from harmonyOSInfos when it holds a non-empty value. Otherwise it reflectively reads
     * every declared field of a vendor build class and caches the String-valued ones by field
     * name. A missing class or any other Throwable returns "".
     */
    public static String getHarmonyInfo(String key) {
        String val = harmonyOSInfos.get(key);
        if (!TextUtils.isEmpty(val)) {
            return val;
        }

        try {

            //利用反射的方式遍历出各个字段的值
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            Field[] tempArray = buildExClass.getDeclaredFields();
            for (int i = 0; i < tempArray.length; i++) {
                try {
                    Field filed = tempArray[i];
                    filed.setAccessible(true);
                    String fName = filed.getName();
                    // For a static field, Field.get ignores its argument, so passing the Class
                    // object reads the static value.
                    Object value = filed.get(buildExClass);
                    if (value instanceof String) {
                        harmonyOSInfos.put(fName, (String) value);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            // An unknown key returns null here, not "". A field cached with an empty value is
            // never served from the map, so asking for it rescans the class on every call.
            val = harmonyOSInfos.get(key);

        } catch (Throwable e) {
            return "";
        }

        return val;

    }

    /**
     * Calls the static getOsBrand reflectively; the Class passed as receiver is ignored for static
     * methods. It compares the brand with a fixed literal, ignoring case. A missing class, a null
     * brand or any other Throwable gives false. The result is not cached.
     */
    public static boolean isHarmonyOS() {

        boolean isHarmony = false;
        try {
            Class cls = Class.forName("com.huawei.system.BuildEx");

            Object osBrand = cls.getMethod("getOsBrand").invoke(cls);

            if ("harmony".equalsIgnoreCase(osBrand.toString())) {
                isHarmony = true;
            } else {
                isHarmony = false;
            }

        } catch (Throwable e) {
            isHarmony = false;
        }
        return isHarmony;
    }

    /**
     * 获取鸿蒙系统版本号
     */
    public static String getHarmonyVersion() {
        String harmonyVersion = AppCacheUtils.readCache("tk_getHarmonyVersion", "key_getHarmonyVersion", true);
        if (TextUtils.isEmpty(harmonyVersion)) {
            harmonyVersion = getHarmonyVersion1();
        }
        return AppCacheUtils.witeCache("tk_getHarmonyVersion", "key_getHarmonyVersion", harmonyVersion, true);
    }

    private static String getHarmonyVersion1() {
        String hmosVersion = "";
        try {
            String dis_name = getHarmonyInfo("DISPLAY");
            String[] names = dis_name.split(" ");
            if (names.length >= 2) {
                String[] subVersions = names[1].split("\\.");
                if (subVersions.length >= 3) {
                    hmosVersion = subVersions[0] + "." + subVersions[1] + "." + subVersions[2];
                }
            }
        } catch (Throwable e) {
            ;
        }
        return hmosVersion;
    }

    /**
     * Before consent it returns 0, which is below every real API level, so callers comparing
     * against a level see the oldest case.
     */
    public static int getSdkVersion() {
        if (JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            return Build.VERSION.SDK_INT;
        }
        return 0;
    }

    /**
     * @return 获取MIUI版本
     */
    public static String getMIUI_VerName() {
        // Runs only when Build.MANUFACTURER equals a fixed literal exactly, case included, and
        // then reads "ro.miui.ui.version.name" reflectively. Other manufacturers, reflection
        // failures and the time before consent all yield "". The result is not cached.
        if (JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            String mivName = "";
            try {
                if (!Build.MANUFACTURER.equals("Xiaomi")) {
                    return "";
                }
                Class<?> clazz = Class.forName("android.os.SystemProperties");
                Object invoker = null;
                Method method = clazz.getMethod("get", new Class<?>[] {
                    String.class,
                    String.class
                });
                Object result = method.invoke(invoker, new Object[] {
                    "ro.miui.ui.version.name",
                    "no message"
                });
                mivName = (String) result;
            } catch (Exception e) {
                mivName = "";
            }
            return mivName;
        }
        return "";
    }

    /**
     * @return 获取MIUI版本号
     */
    public static String getMIUI_VerCode() {
        // Same as getMIUI_VerName, but it reads "ro.miui.ui.version.code" instead.
        if (JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            String mivCode = "";
            try {
                if (!Build.MANUFACTURER.equals("Xiaomi")) {
                    return "";
                }

                Class<?> clazz = Class.forName("android.os.SystemProperties");
                Object invoker = null;
                Method method = clazz.getMethod("get", new Class<?>[] {
                    String.class,
                    String.class
                });
                Object result = method.invoke(invoker, new Object[] {
                    "ro.miui.ui.version.code",
                    "no message"
                });
                mivCode = (String) result;
            } catch (Exception e) {
                mivCode = "";
            }
            return mivCode;
        }
        return "";
    }

    @Deprecated
    private static String getMac1() {
        // Reads the wlan0 address by running cat as a child process. If that gives nothing, it
        // reads the eth0 address file, uppercases it and keeps 17 characters. Before consent it
        // returns "".
        if (JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            String macAccess = "";
            try {
                Process p = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
                InputStreamReader ir = new InputStreamReader(p.getInputStream());
                LineNumberReader input = new LineNumberReader(ir);
                String line = "";
                // The loop keeps only the first line: the break leaves on the first non-null line,
                // and a null first read ends the loop with macAccess still "".
                for (; null != line; ) {
                    line = input.readLine();
                    if (line != null) {
                        macAccess = line.trim();//去空格
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (macAccess == null || "".equals(macAccess)) {
                try {
                    // 17 is six two-digit hex groups plus five colons. Shorter content makes
                    // substring throw, which is caught, leaving macAccess "".
                    String macAaddress = loadFileAsString("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
                    macAccess = macAaddress;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return macAccess;
        }
        return "";
    }

    /**
     * @return mac 地址
     */
    @Deprecated
    public static String getMac() {
        // Uses cache keys separate from getMacAddress, so the two methods can hold different
        // values.
        String mac = AppCacheUtils.readCache("tk_macmac", "key_macmac", true);
        if (TextUtils.isEmpty(mac)) {
            mac = getMac1();
        }
        return AppCacheUtils.witeCache("tk_macmac", "key_macmac", mac, true);
    }

    @Deprecated
    public static String getMacAddress(Context context) {
        // The context argument is ignored.
        return getMacAddress();
    }

    /**
     * 获取设备的mac地址
     */
    public static String getMacAddress1() {
        //从缓存中读取
        String macAddress = AppCacheUtils.readCache("tk_macaddress", "cacheMac", false);
        //  如果缓存中没有（第一次获取的话），那么要开始拼装mac地址
        if (TextUtils.isEmpty(macAddress)) {
            // Has no consent check of its own. getMacAddress2 returns "" before consent, so in
            // that case only the cache is read.
            macAddress = getMacAddress2();
        }

        // Only a non-empty address is written to the cache. An empty one is returned as is, and
        // getMacAddress then falls through to random generation.
        if (!TextUtils.isEmpty(macAddress)) {
            return AppCacheUtils.witeCache("tk_macaddress", "cacheMac", macAddress, false);
        }
        return macAddress;
    }

    /**
     * 通过 wlan0 网卡获取 mac 地址
     *
     * @return mac 地址
     */
    private static String getMacAddress2() {
        // Looks for the interface named wlan0, ignoring case, and formats its hardware address. No
        // such interface, a null address or any exception yield "".
        if (JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            try {

                List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface nif : interfaces) {
                    if (!nif.getName().equalsIgnoreCase("wlan0")) { continue; }
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return "";
                    }
                    StringBuilder macAddress = new StringBuilder();
                    for (byte b : macBytes) {
                        // %02X on a byte prints its unsigned value, so (byte)0xAB, which is -85,
                        // prints "AB:". The trailing colon is removed next, giving "02:1A:AB:..."
                        // style output.
                        macAddress.append(String.format("%02X:", b));
                    }
                    if (macAddress.length() > 0) {
                        macAddress.deleteCharAt(macAddress.length() - 1);
                    }
                    return macAddress.toString();
                }

            } catch (Exception e) {
            }
        }
        return "";
    }

    public static String getOSName() {
        String osName = AppCacheUtils.readCache("tk_getOSName", "key_getOSName", true);
        if (TextUtils.isEmpty(osName)) {
            osName = getOSName1();
        }
        return AppCacheUtils.witeCache("tk_getOSName", "key_getOSName", osName, true);
    }

    private static String getOSName1() {
        if (JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            // Before consent this returns "", and getOSName passes that to its cache write.
            // Otherwise the choice between the two names rests entirely on isHarmonyOS.
            if (isHarmonyOS()) {
                return "Harmony";
            } else {
                return "Android";
            }
        }
        return "";
    }

    public static String getRelease() {
        String release = AppCacheUtils.readCache("tk_getRelease", "key_getRelease", true);
        if (TextUtils.isEmpty(release)) {
            release = getRelease1();
        }
        return AppCacheUtils.witeCache("tk_getRelease", "key_getRelease", release, true);
    }

    private static String getRelease1() {
        if (JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            // Build.VERSION.RELEASE is the user-visible OS version string. getRelease caches it
            // under its own keys.
            return Build.VERSION.RELEASE;
        }
        return "";
    }

    public static String getDeviceModel() {
        if (JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            // Returns Build.MODEL alone and is not cached. getDeviceBrandModel returns the cached
            // brand-model pair.
            return Build.MODEL;
        }
        return "";
    }

    public static String getInnerVersion() {
        if (JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            // Returns Build.DISPLAY, the build display string, and is not cached.
            return Build.DISPLAY;
        }
        return "";
    }

    private static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "."
            + (i >> 24 & 0xFF);
    }

    /**
     * 获取设备ip地址，优先返回ipv4地址
     *
     * @param context 上下文
     * @return 手机设备ip地址
     */
    public static String getIpAddress(Context context) {
        String ipAddress = AppCacheUtils.readCache("tk_getIpAddress", "key_getIpAddress", true);
        if (TextUtils.isEmpty(ipAddress)) {
            ipAddress = getIpAddress1(context);
        }
        return AppCacheUtils.witeCache("tk_getIpAddress", "key_getIpAddress", ipAddress, true);
    }

    /**
     * With Wi-Fi enabled, it returns the Wi-Fi address when that is non-zero. Otherwise it scans
     * every interface for non-loopback addresses. A null context or no consent gives "".
     */
    private static String getIpAddress1(Context context) {
        if (JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            if (context == null) {
                return "";
            }
            //获取wifi服务，wifi开启时优先取wifi分配的ip
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null && wifiManager.isWifiEnabled()) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                // A zero address means Wi-Fi has none assigned, so the interface scan below runs.
                int wifiIp = wifiInfo != null ? wifiInfo.getIpAddress() : 0;
                if (wifiIp != 0) {
                    return intToIp(wifiIp);
                }
            }

            String ipAddress = "";
            String ipv6Addr = "";
            try {
                Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
                InetAddress ia = null;
                while (nis.hasMoreElements()) {
                    NetworkInterface ni = nis.nextElement();

                    Enumeration<InetAddress> ias = ni.getInetAddresses();
                    while (ias.hasMoreElements()) {
                        // Each later match overwrites the earlier one, so the last non-loopback
                        // IPv4 and the last non-loopback IPv6 address seen are kept.
                        ia = ias.nextElement();
                        if (ia instanceof Inet6Address) {
                            if (!ia.isLoopbackAddress()) {
                                ipv6Addr = ia.getHostAddress();//返回ipv6
                            }
                        } else if (ia instanceof Inet4Address) {
                            if (!ia.isLoopbackAddress()) {
                                ipAddress = ia.getHostAddress();//返回ipv4
                            }
                        }
                    }
                }
            } catch (SocketException e) {
                e.printStackTrace();
            }
            // IPv4 is preferred. IPv6 is returned only when no IPv4 address was found, and "" when
            // neither was found.
            if (!TextUtils.isEmpty(ipAddress)) {
                return ipAddress;
            } else {
                return ipv6Addr;
            }
        }
        return "";

    }

    /**
     * Needs API level 22 or higher and READ_PHONE_STATE. It returns the first non-empty ICCID
     * among the active subscriptions, in list order, and "" otherwise.
     */
    private static String getSimICCID() {
        if (JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            String iccid = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
                && TKPermission.isGranted(Manifest.permission.READ_PHONE_STATE,
                JalvirexInitializer.getInstance().getContext())) {
                List<SubscriptionInfo> subscriptionInfoList =
                    SubscriptionManager.from(JalvirexInitializer.getInstance().getContext())
                        .getActiveSubscriptionInfoList();
                if (subscriptionInfoList != null) {
                    for (SubscriptionInfo subInfo : subscriptionInfoList) {
                        String number = subInfo.getNumber();
                        int slot = subInfo.getSimSlotIndex();
                        iccid = subInfo.getIccId();  //ICCID
                        if (!TextUtils.isEmpty(iccid)) {
                            return iccid;
                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * Has no consent check of its own; its only caller here, getSimPhoneNumber1, checks consent
     * first. It returns the first non-empty number among the active subscriptions, or "".
     */
    private static String getSimNumber() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
            && TKPermission.isGranted(Manifest.permission.READ_PHONE_STATE,
            JalvirexInitializer.getInstance().getContext())) {
            List<SubscriptionInfo> subscriptionInfoList =
                SubscriptionManager.from(JalvirexInitializer.getInstance().getContext())
                    .getActiveSubscriptionInfoList();
            if (subscriptionInfoList != null) {
                for (SubscriptionInfo subInfo : subscriptionInfoList) {
                    String number = subInfo.getNumber();
                    int slot = subInfo.getSimSlotIndex();
                    if (!TextUtils.isEmpty(number)) {
                        return number;
                    }
                }
            }
        }
        return "";
    }

}
