/*
 * Wraps the platform fingerprint manager so callers need not check whether it is available. When
 * the service could not be obtained, each query returns false or an empty list and authenticate
 * does nothing. Two acquired-message codes and the enrolled-fingerprint list are read by
 * reflection on the manager class, and each list entry is wrapped in a FingerprintInfo.
 */
package fingerprint;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.util.Log;

import com.norlatix.fingerprint.sdk.common.ReflectUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintHelper {

    private FingerprintManager manager;
    /**
     * Must stay declared above the two code constants: static fields initialize in textual order,
     * so readStaticInt would otherwise look up its fields while this reference is still null.
     */
    private static Class<?> FINGERPRINT_MANAGER_CLASS = ReflectUtils
            .getClassFromName("android.hardware.fingerprint.FingerprintManager");

    /**
     * vendor base acquired code: FINGERPRINT_ACQUIRED_VENDOR_BASE
     */
    public static final int ACQUIRED_VENDOR_BASE = readStaticInt("FINGERPRINT_ACQUIRED_VENDOR_BASE");
    /**
     * too fast action code: ACQUIRED_TOO_FAST
     */
    public static final int ACQUIRED_TOO_FAST = readStaticInt("FINGERPRINT_ACQUIRED_TOO_FAST");

    public FingerprintHelper(Context context) {
        manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        Log.d("Norlatix_Fingerprint", "FingerprintManager create "
                + (manager == null ? "failed" : "success"));
    }

    /**
     * Looks up a static field of the manager class by name and unboxes it to an int.
     */
    private static int readStaticInt(String fieldName) {
        Object object = ReflectUtils.getMember(FINGERPRINT_MANAGER_CLASS, null, fieldName);
        // fallback when the field can't be read
        return object == null ? 10 : (Integer) object;
    }

    public boolean hasEnrolledFingerprints() {
        return manager == null ? false : manager.hasEnrolledFingerprints();
    }
    public boolean checkHardwareDetected() throws SecurityException {
        return manager == null ? false : manager.isHardwareDetected();
    }
    public List<FingerprintInfo> listFingerprints() {
        List<FingerprintInfo> infos = new ArrayList<FingerprintInfo>();
        if (manager == null) {
            return infos;
        }
        // The method is looked up on every call; a null result from invoke leaves the list empty
        // rather than failing.
        Method method = ReflectUtils.getMethod(FINGERPRINT_MANAGER_CLASS,
                "getEnrolledFingerprints");
        List fingerprintList = (List) ReflectUtils.invoke(method, manager);
        if (fingerprintList != null) {
            for (Object object : fingerprintList) {
                FingerprintInfo info = new FingerprintInfo(object);
                infos.add(info);
            }
        }
        return infos;
    }

    /**
     * this function calls FingerprintManager#authenticate
     */
    public void authenticate(FingerprintManager.CryptoObject crypto, CancellationSignal cancel,
                             int flags, FingerprintManager.AuthenticationCallback callback,
                             Handler handler) throws SecurityException {
        // Without a manager the call returns silently and the callback is never invoked, so a
        // caller waiting on it gets neither a result nor an error.
        if (manager == null) {
            return;
        }

        manager.authenticate(crypto, cancel, flags, callback, handler);
    }

}
