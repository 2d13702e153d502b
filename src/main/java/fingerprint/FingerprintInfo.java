/*
 * Holds one fingerprint object taken from the manager's enrolled list and reads its finger id by
 * reflection.
 */
package fingerprint;

import com.norlatix.fingerprint.sdk.common.ReflectUtils;

import java.lang.reflect.Method;

public class FingerprintInfo {

    private static Class<?> FINGERPRINT_CLASS = ReflectUtils
            .getClassFromName("android.hardware.fingerprint.Fingerprint");
    private Object fingerprint;

    /**
     * this object is hidden class Fingerprint
     */
    public FingerprintInfo(Object object) {
        this.fingerprint = object;
    }

    /**
     * getFingerId is looked up again on each call, and whatever invoke returns is cast straight to
     * Integer.
     */
    public Integer getFingerId() {
        Method method = ReflectUtils.getMethod(FINGERPRINT_CLASS, "getFingerId");
        return (Integer) ReflectUtils.invoke(method, fingerprint);
    }
}
