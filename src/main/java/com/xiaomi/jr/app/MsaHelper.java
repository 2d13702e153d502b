/*
 * Obtains the device's OAID through MdidSdkHelper and keeps it in memory and in SharedPreferences,
 * using one instance built at class load. initCertAndSdk initializes the SDK certificate from a
 * file named after the package, retrying it on each call until it succeeds. It starts the SDK only
 * while no OAID is known, and the SDK callback then fills and persists the oaid field. getOaid
 * serves the cached or stored value. Log calls go through the MifiLog aspect via the closure
 * classes.
 */
package com.xiaomi.jr.app;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.xiaomi.jr.common.utils.FileUtils;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.MifiLogAspect;
import com.xiaomi.jr.common.utils.SharedPrefsUtils;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public final class MsaHelper {

    static {
        // Log sites are built before the instance and the library load. A failing library load is
        // only printed, so class loading still succeeds.
        initLogSites();
        INSTANCE = new MsaHelper();
        try {
            System.loadLibrary("msaoaidsec");
        } catch (RuntimeException | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    /**
     * Becomes true only after a successful InitCert, so a failed attempt is retried on the next
     * initCertAndSdk call.
     */
    private boolean certInitialized = false;
    private String oaid = "";
    private static final MsaHelper INSTANCE;

    public static final String HUAWEI = "huawei";
    public static final String XIAOMI = "xiaomi";
    public static final String VIVO = "vivo";
    public static final String OPPO = "oppo";
    public static final String LENOVO = "lenovo";
    public static final String SAMSUNG = "samsung";
    public static final String MEIZU = "meizu";
    private static final String PREF_KEY_DEVICE_ID = "deviceId";
    private static final String OAID_KEY = "oaid";

    private MsaHelper() {
    }

    public static MsaHelper getInstance() {
        return INSTANCE;
    }

    public void initCertAndSdk(Context context) {
        try {
            // Unsupported devices return before any certificate or SDK work, leaving oaid
            // untouched.
            if (!isSupportedDevice()) {
                return;
            }
            if (!certInitialized) {
                String cert = FileUtils.readText(context, context.getPackageName()
                    + ".cert.pem");
                certInitialized = MdidSdkHelper.InitCert(context, cert);
                if (!certInitialized) {
                    String[] options = new String[0];
                    JoinPoint joinPoint = Factory.makeJP(LOG_WARN_SITE, this, null, "cert init failed", options);
                    MifiLogAspect aspect = MifiLogAspect.aspectOf();
                    Object[] state = {this, "cert init failed", options, joinPoint};
                    aspect.aroundCallAutoTaggedMifiLog(new MsaWarnLogCall(state).linkClosureAndJoinPoint(4096));
                    return;
                }
            }
            // Refreshes oaid from memory or preferences; a non-empty value ends the call, so the
            // SDK is started only while no OAID is known.
            if (!TextUtils.isEmpty(oaid = getOaid(context))) {
                return;
            }
            try {
                String result = "MdidSdkHelper.initSdk result "
                    + initMdidSdk(context);
                String[] options = new String[0];
                JoinPoint joinPoint = Factory.makeJP(LOG_DEBUG_SITE, this, null, result, options);
                MifiLogAspect aspect = MifiLogAspect.aspectOf();
                Object[] state = {this, result, options, joinPoint};
                aspect.aroundCallAutoTaggedMifiLog(new MsaDebugLogCall(state).linkClosureAndJoinPoint(4096));
            } catch (Exception e) {
                String msg = "Exception thrown when MdidSdkHelper.initSdk. " + e;
                String[] options = new String[0];
                JoinPoint joinPoint = Factory.makeJP(LOG_ERROR_SITE, this, null, msg, options);
                MifiLogAspect aspect = MifiLogAspect.aspectOf();
                Object[] state = {this, msg, options, joinPoint};
                aspect.aroundCallAutoTaggedMifiLog(new MsaErrorLogCall(state).linkClosureAndJoinPoint(4096));
            }
        } catch (Throwable t) {
            // Any other throwable, including ones from the aspect, is rethrown unchanged.
            throw sneakyThrow(t);
        }
    }

    public String getOaid(Context context) {
        // Example: with oaid empty and a stored value present, the stored value is read, cached in
        // the field and returned; later calls return the field directly.
        if (!TextUtils.isEmpty(oaid)) {
            return oaid;
        }
        //如果记过本地存储 沿用之前结果
        oaid = SharedPrefsUtils.getString(context, PREF_KEY_DEVICE_ID, OAID_KEY);
        return oaid;
    }

    private int initMdidSdk(Context context) {

        // Returns the SDK's init code, which the caller only logs. The callback leaves oaid
        // unchanged for a null, unsupported or limited supplier. Otherwise it takes getOAID,
        // stores a non-empty value in preferences and turns null or empty into an empty string.
        return MdidSdkHelper.InitSdk(context, true, idSupplier -> {
            if (idSupplier == null) {
                return;
            }
            if (!idSupplier.isSupported()) {
                return;
            }
            if (idSupplier.isLimited()) {
                return;
            }
            //只要 SharedPreferences 并一直使用
            oaid = idSupplier.getOAID();
            if (!TextUtils.isEmpty(oaid)) {
                SharedPrefsUtils.putString(context, PREF_KEY_DEVICE_ID, OAID_KEY, oaid);
            } else {
                oaid = "";
            }
        });
    }

    /**
     * 判断是否属于支持的设备 目前是使用systemVersion判断
     */
    private boolean isSupportedDevice() {
        // Example: a MANUFACTURER of "Xiaomi" lowercases to xiaomi and needs API 21. "samsung",
        // "meizu" and any other maker match no case and need API 29. An empty or null maker is
        // unsupported.
        String manufacturer = Build.MANUFACTURER;
        if (TextUtils.isEmpty(manufacturer)) {
            return false;
        }
        manufacturer = manufacturer.toLowerCase();
        final int sdkVersion = android.os.Build.VERSION.SDK_INT;
        switch (manufacturer) {
            case HUAWEI:
            case VIVO:
            case OPPO:
            case LENOVO:
            case XIAOMI:
                return sdkVersion >= 21;
        }
        return sdkVersion >= 29;
    }

    private static void initLogSites() {
        Factory factory = new Factory("MsaHelper.java", MsaHelper.class);
        // Static parts describing calls to MifiLog.w, d and e with (String, String[]), handed to
        // the aspect through the join points built in initCertAndSdk.
        LOG_WARN_SITE = factory.makeSJP("method-call", factory.makeMethodSig("89", "w", "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 58);
        LOG_DEBUG_SITE = factory.makeSJP("method-call", factory.makeMethodSig("89", "d", "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 68);
        LOG_ERROR_SITE = factory.makeSJP("method-call", factory.makeMethodSig("89", "e", "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 70);
    }

    private static JoinPoint.StaticPart LOG_WARN_SITE;
    private static JoinPoint.StaticPart LOG_DEBUG_SITE;
    private static JoinPoint.StaticPart LOG_ERROR_SITE;

    /**
     * Targets of the closures' run; helper and join point are ignored and only message and options
     * reach MifiLog.
     */
    static final void logWarn(MsaHelper helper, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.w(message, options);
    }
    static final void logDebug(MsaHelper helper, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }
    static final void logError(MsaHelper helper, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.e(message, options);
    }

    //原样抛出日志切面声明的受检异常
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast lets a checked throwable escape without wrapping.
        throw (T) thrown;
    }
}
