/*
 * Checks a remote endpoint for a newer SDK package, downloads it, and hands the verified file to a
 * listener. checkUpdate stores the target path and queues checkTask on TaskRunner. checkTask sends
 * a signed GET query, parses the JSON reply, saves the next allowed check time in
 * SharedPreferences and, when a URL and version name come back, queues downloadTask. downloadTask
 * fetches the bytes, compares their MD5 when one was given, writes a temporary file and checks its
 * signatures before moving it to apkPath and notifying the listener. The singleton's fields carry
 * state from the check to the download, so downloadTask relies on checkTask having set them first.
 */
package com.xiaomi.analytics.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.analytics.Analytics;
import com.xiaomi.analytics.update.utils.AndroidUtils;
import com.xiaomi.analytics.update.utils.AppUtils;
import com.xiaomi.analytics.update.utils.DeviceUtils;
import com.xiaomi.analytics.update.utils.HashUtils;
import com.xiaomi.analytics.update.utils.IOUtils;
import com.xiaomi.analytics.update.utils.Logger;
import com.xiaomi.analytics.update.utils.SignatureVerifier;
import com.xiaomi.analytics.update.utils.SystemUtils;
import com.xiaomi.analytics.update.utils.TaskRunner;
import com.xiaomi.analytics.update.utils.TimeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Random;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

/**
 * One process-wide instance, reached through getInstance; its mutable fields are shared by
 * checkTask and downloadTask.
 */
class UpdateManager {

    private static final String TAG = "UpdateManager";
    /**
     * volatile, but creation is also guarded by the synchronized getInstance, so at most one
     * instance is ever built.
     */
    private static volatile UpdateManager INSTANCE = null;

    private static final String CHECK_UPDATE_URL = "https://sdkconfig.ad.vendor.example/api/checkupdate/lastusefulversion2?";
    private static final String CHECK_UPDATE_URL_INTL = "https://sdkconfig.ad.intl.vendor.example/api/checkupdate/lastusefulversion2?";
    /**
     * Only appended to the string that is hashed into the sign parameter; it never appears in the
     * query itself.
     */
    private static final String SIGN_SECRET = "SIGN_SECRET_PLACEHOLDER";
    private static final String PREFS_NAME = "analytics_updater";
    private static final String KEY_UPDATE_TIME = "updateTime";
    private static final String NONCE_KEY = "nonce";
    /**
     * The same short keys name the query parameters and prefix the values in the signed string, so
     * a key change affects both.
     */
    private static final String PARAM_APP_VERSION = "av";
    private static final String PARAM_CLIENT_VERSION = "cv";
    private static final String PARAM_PACKAGE = "p";
    private static final String PARAM_DEVICE_ID = "i";
    private static final String PARAM_REGION = "r";
    private static final String PARAM_MODEL = "m";
    private static final String PARAM_DEVICE = "d";
    private static final String PARAM_VERSION_CODE = "n";
    private static final String PARAM_SDK_VERSION = "v";
    private static final String PARAM_FIRMWARE = "f";
    private static final String PARAM_TIMESTAMP = "ts";
    /**
     * Bounds for the server-supplied delay; every saved next-check time lies between now +
     * MIN_CHECK_DELAY and now + MAX_CHECK_DELAY.
     */
    private static final long MIN_CHECK_DELAY = TimeUtils.ONE_HOUR;
    private static final long MAX_CHECK_DELAY = TimeUtils.ONE_DAY * 30L;

    /**
     * downloadUrl and expectedMd5 are written by checkTask just before downloadTask is queued;
     * apkPath is written by checkUpdate. Empty expectedMd5 means the hash check is skipped.
     */
    private String downloadUrl = "", apkPath, expectedMd5 = "";
    private Context context;
    /**
     * Set from the reply's force field; the listener is told true only when it is exactly 1.
     */
    private int forceUpdate; // 0 is false
    private UpdateListener listener;

    interface UpdateListener {
        void onUpdate(String apkPath, boolean isForceUpdate);
    }

    /**
     * Keeps whatever AndroidUtils.getApplicationContext returns for the first caller's context,
     * for the life of the singleton.
     */
    private UpdateManager(Context context){
        this.context = AndroidUtils.getApplicationContext(context);
    }

    /**
     * The context passed on later calls is ignored once the instance exists.
     */
    public static synchronized UpdateManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new UpdateManager(context);
        }
        return INSTANCE;
    }

    public void setListener(UpdateListener updateListener) {
        this.listener = updateListener;
    }

    /**
     * Returns at once, and the network work runs on TaskRunner. A second call overwrites apkPath,
     * which a pending download will then use.
     */
    public void checkUpdate(String apkPath) {
        if(SystemUtils.isUpdateRestricted(context, TAG)){
            return;
        }
        Logger.d(TAG, "checkUpdate ");
        this.apkPath = apkPath;
        TaskRunner.execute(checkTask);
    }

    private Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            // Both versions are read once and reused unchanged on the retry pass.
            AppVersion localVersion = UpdateConfig.version;
            AppVersion clientVersion = SdkManager.getInstance(context).getCurrentVersion();
            // The request timestamp is kept across passes and replaced only by the value parsed
            // after a code -8 reply.
            long ts = System.currentTimeMillis();
            // At most two passes. A second pass happens after a code -8 reply or after an
            // exception on the first pass. Any other reply ends the task with return.
            for (int i = 0; i < 2; i++) {
                try {
                    long nextCheckTimeDelay;
                    String device = DeviceUtils.getDevice();
                    String oaid = DeviceUtils.getFirmware();
                    String deviceId = DeviceUtils.getDeviceId(context);
                    String model = DeviceUtils.getModel();
                    int vc = AppUtils.getVersionCode(context);
                    // A fresh nonce per pass, so a retry never repeats the first request's query.
                    String nonce = generateNonce();
                    String pkg = context.getPackageName();
                    String region = DeviceUtils.getRegion();

                    String sdkv = DeviceUtils.getSdkVersion();
                    // The signed string joins each key directly to its value with no separators,
                    // in the same order as the query, e.g. "av" + localVersion + "cv" +
                    // clientVersion + … + "v" + sdkv, then SIGN_SECRET; its MD5 becomes sign.
                    StringBuilder requestBody = new StringBuilder();
                    requestBody.append(PARAM_APP_VERSION).append(localVersion);
                    requestBody.append(PARAM_CLIENT_VERSION).append(clientVersion);
                    requestBody.append(PARAM_DEVICE).append(device);
                    requestBody.append(PARAM_FIRMWARE).append(oaid);
                    // The device id is added only outside international mode; this check must stay
                    // matched with the one in the query below or sign will not cover the same
                    // fields.
                    if (!SystemUtils.isInternational()) {
                        requestBody.append(PARAM_DEVICE_ID).append(deviceId);
                    }
                    requestBody.append(PARAM_MODEL).append(model);
                    requestBody.append(PARAM_VERSION_CODE).append(vc);
                    requestBody.append(NONCE_KEY).append(nonce);
                    requestBody.append(PARAM_PACKAGE).append(pkg);
                    requestBody.append(PARAM_REGION).append(region);
                    requestBody.append(PARAM_TIMESTAMP).append(ts);
                    requestBody.append(PARAM_SDK_VERSION).append(sdkv);

                    requestBody.append(SIGN_SECRET);
                    String sign = HashUtils.md5(requestBody.toString());

                    String urlPattern = SystemUtils.isInternational() ? CHECK_UPDATE_URL_INTL : CHECK_UPDATE_URL;

                    // The base URL already ends in "?", so the first parameter goes without "&".
                    // Values are appended as-is, with no URL encoding.
                    StringBuilder url = new StringBuilder(urlPattern);
                    url.append(PARAM_APP_VERSION + "=" + localVersion);
                    url.append("&" + PARAM_CLIENT_VERSION + "=" + clientVersion);
                    url.append("&" + PARAM_DEVICE + "=" + device);
                    url.append("&" + PARAM_FIRMWARE + "=" + oaid);
                    if (!SystemUtils.isInternational()) {
                        url.append("&" + PARAM_DEVICE_ID + "=" + deviceId);
                    }
                    url.append("&" + PARAM_MODEL + "=" + model);
                    url.append("&" + PARAM_VERSION_CODE + "=" + vc);
                    url.append("&" + NONCE_KEY + "=" + nonce);
                    url.append("&" + PARAM_PACKAGE + "=" + pkg);
                    url.append("&" + PARAM_REGION + "=" + region);
                    url.append("&" + PARAM_TIMESTAMP + "=" + ts);
                    url.append("&" + PARAM_SDK_VERSION + "=" + sdkv);
                    url.append("&" + "sign" + "=" + sign);
                    Logger.d(TAG, url.toString());

                    URL realUrl = new URL(url.toString());
                    HttpsURLConnection conn = (HttpsURLConnection) realUrl.openConnection();
                    SSLSocketFactory sslSocketFactory = createSSLSocketFactory();
                    // If createSSLSocketFactory returned null, the connection keeps its default
                    // socket factory.
                    if (sslSocketFactory != null) {
                        conn.setSSLSocketFactory(sslSocketFactory);
                    }
                    // Returns false only if parsing the constant URLs throws; otherwise the
                    // platform default verifier decides.
                    conn.setHostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            try {
                                URL officialUrl = new URL(CHECK_UPDATE_URL);
                                URL intlUrl = new URL(CHECK_UPDATE_URL_INTL);
                                if (officialUrl.getHost().equals(hostname) || intlUrl.getHost().equals(hostname)) {
                                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                                } else {
                                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return false;
                        }
                    });
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(UpdateConfig.connectTimeout);
                    conn.connect();

                    InputStream in = conn.getInputStream();
                    // The whole body is buffered and decoded with the platform default charset.
                    String result = new String(IOUtils.toByteArray(in));
                    Logger.d(TAG, "result " + result);

                    JSONObject jsonObject = new JSONObject(result);
                    String updateUrl = jsonObject.optString("url");
                    // A missing code reads as 0, which is neither a download trigger nor a retry.
                    int requestCode = jsonObject.optInt("code", 0);
                    String name = jsonObject.optString("v");
                    forceUpdate = jsonObject.optInt("force", 0);
                    // delay is in seconds. Missing or 0 gives MIN_CHECK_DELAY. For example, 7200
                    // becomes 7,200,000 and is kept if it lies within the bounds; otherwise it is
                    // raised to MIN_CHECK_DELAY or lowered to MAX_CHECK_DELAY.
                    long nextTime = jsonObject.optInt("delay", 0);
                    if (nextTime == 0) {
                        nextCheckTimeDelay = MIN_CHECK_DELAY;
                    } else {
                        nextCheckTimeDelay = nextTime * 1000L;
                        if (nextCheckTimeDelay < MIN_CHECK_DELAY) {
                            nextCheckTimeDelay = MIN_CHECK_DELAY;
                        } else if (nextCheckTimeDelay > MAX_CHECK_DELAY) {
                            nextCheckTimeDelay = MAX_CHECK_DELAY;
                        }
                    }
                    long now = System.currentTimeMillis();
                    // Stores the absolute time of the next allowed check, not the time of this
                    // one; shouldCheckUpdate compares it with the clock. It is saved before any
                    // early return, so a skipped patch still waits out the delay.
                    setLastUpdateTime(now + nextCheckTimeDelay);
                    Logger.d(TAG, "saved, now=" + now + ", nextCheckTimeDelay=" + nextCheckTimeDelay);
                    // Both url and v must be present to download. A URL without a version name
                    // falls through to the code check.
                    if (!TextUtils.isEmpty(updateUrl) && !TextUtils.isEmpty(name)) {
                        AppVersion appVersion = new AppVersion(name);
                        // A nonzero patch component while patch updates are disallowed ends the
                        // task with no download.
                        if (!SystemUtils.isPatchUpdateAllowed() && appVersion.patch != 0) {
                            return;
                        }
                        // A reply without md5 leaves expectedMd5 empty, which turns off the hash
                        // comparison in downloadTask.
                        expectedMd5 = jsonObject.optString("md5");
                        downloadUrl = updateUrl;
                        // The fields are assigned before the task is queued, so downloadTask reads
                        // this reply's values.
                        TaskRunner.execute(downloadTask);
                        return;
                    }
                    // Code -8 replaces ts with the number parsed from failMsg and loops for a
                    // second pass. Any other code stops here.
                    if (requestCode == -8) {
                        // retry once more, using the timestamp carried in failMsg
                        String msg = jsonObject.optString("failMsg");
                        ts = parseRetryTime(msg);
                    } else {
                        return;
                    }
                } catch (Exception e) {
                    // Resetting the stored time to 0 makes shouldCheckUpdate true on its next
                    // call. The loop still runs its second pass if this was the first.
                    setLastUpdateTime(0);
                    Logger.e(TAG, "exception ", e);
                }
            }
        }
    };

    /**
     * Builds a TLS socket factory whose trust manager passes server checks to the platform default
     * X509TrustManager. Returns null if SSLContext setup throws.
     */
    private SSLSocketFactory createSSLSocketFactory() {
        SSLSocketFactory result = null;
        TrustManager[] trustManagers = new TrustManager[] { new X509TrustManager() {
            X509TrustManager delegate;
            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                // The delegate is looked up on the first server check and cached for the life of
                // this trust manager.
                if (delegate == null) {
                    try {
                        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                        factory.init((KeyStore) null);
                        // If several X509TrustManager entries exist, the last one found wins.
                        for (TrustManager trustManager : factory.getTrustManagers()) {
                            if (trustManager instanceof X509TrustManager) {
                                delegate = (X509TrustManager) trustManager;
                            }
                        }
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (KeyStoreException e) {
                        e.printStackTrace();
                    }
                }
                if (delegate != null) {
                    delegate.checkServerTrusted(chain, authType);
                } else {
                    // With no delegate available, every server chain is rejected.
                    throw new CertificateException("No default X509TrustManager available");
                }
            }
            // Client checks do nothing and no accepted issuers are reported; only server checks
            // are delegated.
            public void checkClientTrusted(X509Certificate[] certs, String authType) {}
            public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        } };
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, new SecureRandom());
            result = sslContext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Synchronized on the instance together with setLastUpdateTime. A missing value reads as 0,
     * which means a check is due.
     */
    private synchronized long getLastUpdateTime() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getLong(KEY_UPDATE_TIME, 0);
    }

    /**
     * True only when updates are not restricted, Analytics.isUpdateEnable() is true, and the saved
     * next-check time has passed. For example, a time saved as now + delay stays false until that
     * moment.
     */
    public boolean shouldCheckUpdate() {
        if(SystemUtils.isUpdateRestricted(context, TAG)){
            return false;
        }
        if (!Analytics.isUpdateEnable()) {
            Logger.d(TAG, "Updating is disabled.");
            return false;
        }
        long updateTime = getLastUpdateTime();
        return System.currentTimeMillis() > updateTime;
    }

    /**
     * Seeded from System.nanoTime and hashed with the package name. If that throws, the hash of
     * the random number alone is returned.
     */
    private String generateNonce() {
        Random random = new Random(System.nanoTime());
        try {
            return HashUtils.md5(context.getPackageName() + ":" + random.nextLong());
        } catch (Exception e) {
            return HashUtils.md5("" + random.nextLong());
        }
    }

    private Runnable downloadTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Uses the URL and expected hash that checkTask stored on the singleton.
                URL url = new URL(downloadUrl);
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                SSLSocketFactory sslSocketFactory = createSSLSocketFactory();
                if (sslSocketFactory != null) {
                    conn.setSSLSocketFactory(sslSocketFactory);
                }
                conn.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        // Both outcomes come from the platform default hostname verifier.
                        if (url.getHost().equals(hostname)) return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                });
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(UpdateConfig.connectTimeout);
                conn.connect();

                // Non-200 responses end the task with nothing written or reported. The body is
                // held entirely in memory.
                if (conn.getResponseCode() == HttpsURLConnection.HTTP_OK){
                    InputStream in = conn.getInputStream();
                    byte[] bytes = IOUtils.toByteArray(in);

                    if (!TextUtils.isEmpty(expectedMd5)) {
                        String md5 = HashUtils.md5OfBytes(bytes);
                        // The comparison ignores case. A mismatch discards the bytes, so nothing
                        // reaches disk.
                        if (!expectedMd5.equalsIgnoreCase(md5)) {
                            bytes = null;
                        }
                    }
                    if (bytes != null) {
                        Log.d(Logger.getTag(TAG), "download apk success.");
                        FileOutputStream fos = null;
                        // Writing to apkPath + ".tmp" keeps apkPath from holding a file whose
                        // signatures have not been checked.
                        File tmpFile = new File(apkPath + ".tmp");
                        try {
                            fos = new FileOutputStream(tmpFile);
                            fos.write(bytes);
                            fos.flush();
                            // The stream is closed before the signature read so the file is
                            // complete on disk. Nulling fos stops the finally block from closing
                            // it again.
                            fos.close();
                            fos = null;
                            // The listener is called only on this branch, after the temporary file
                            // is renamed to apkPath.
                            if (SignatureVerifier.isTrusted(AndroidUtils.getApkSignatures(UpdateManager.this.context, tmpFile))) {
                                Log.d(Logger.getTag(TAG), "verify signature success");
                                tmpFile.renameTo(new File(apkPath));
                                notifyListener();
                            } else {
                                Log.e(Logger.getTag(TAG), "verify signature failed");
                            }
                        } catch (Exception e) {
                            Log.e(Logger.getTag(TAG), "mDownloader e", e);
                        } finally {
                            IOUtils.closeQuietly(fos);
                        }
                    }
                }
            } catch (Exception e) {
                Log.w(Logger.getTag(TAG), "mDownloader exception", e);
            }
        }
    };

    /**
     * Runs on the download task's thread. Does nothing when no listener was set.
     */
    private void notifyListener() {
        if(listener != null){
            listener.onUpdate(apkPath, forceUpdate == 1);
        }
    }

    /**
     * apply() queues the write asynchronously, but the in-memory value is what getLastUpdateTime
     * reads next.
     */
    private synchronized void setLastUpdateTime(long time) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong(KEY_UPDATE_TIME, time);
        edit.apply();
    }

    /**
     * Takes the text after the first "-" as a long, e.g. "x-12345" gives 12345. A null message, no
     * dash, or a non-numeric part falls back to the current time.
     */
    private long parseRetryTime(String msg) {
        try {
            long stamp = Long.parseLong(msg.split("-")[1]);
            return stamp;
        } catch (Exception e) {
            return System.currentTimeMillis();
        }
    }
}
