/*
 * Serves TidaBackend calls by reflection on the class miui.security.Tida. create calls that
 * class's static getInstance and returns a backend only when it gets a non-null object, returning
 * null otherwise so the factory can report no backend. Each method looks up the method of the same
 * name on TIDA_CLASS, invokes it on the stored object and casts the result. That object sits in a
 * static field shared by all instances and is replaced by each successful create. getFpIds refuses
 * on some hardware, and removeAllKey never calls Tida.
 */
package com.norlatix.fingerprint.tida;

import android.util.Log;

import com.norlatix.fingerprint.sdk.common.DeviceUtils;
import com.norlatix.fingerprint.sdk.common.ReflectUtils;

import java.lang.reflect.Method;
import java.security.KeyPair;

public class MiuiTidaBackend implements TidaBackend {
    private static Object instance;
    /**
     * Resolved once when the class loads; every reflective lookup below uses it.
     */
    private static Class<?> TIDA_CLASS = ReflectUtils.getClassFromName("miui.security.Tida");

    private MiuiTidaBackend(Object instance) {
        MiuiTidaBackend.instance = instance;
    }

    public static TidaBackend create() {
        // The receiver is null because getInstance is invoked as a static method.
        Object instance = ReflectUtils.invoke(ReflectUtils.getMethod(TIDA_CLASS, "getInstance", new Class[0]), null, new Object[0]);
        Log.d("Norlatix_Fingerprint", "MiuiTida getInstance" + (instance != null ? " success" : " failed"));
        return instance != null ? new MiuiTidaBackend(instance) : null;
    }

    public void signUpdate(byte[] input, int offset, int len) {
        Log.d("Norlatix_Fingerprint", "MiuiTida signUpdate");
        // offset and len are boxed to match the int parameters given by Integer.TYPE.
        ReflectUtils.invoke(ReflectUtils.getMethod(TIDA_CLASS, "signUpdate", byte[].class, Integer.TYPE, Integer.TYPE), instance, input, Integer.valueOf(offset), Integer.valueOf(len));
    }

    public KeyPair generateKeyPair(String alias, String algorithm) {
        Log.d("Norlatix_Fingerprint", "MiuiTida generateKeyPair");
        // The result is cast straight to KeyPair with no result code to check, unlike
        // NativeTidaBackend.
        return (KeyPair) ReflectUtils.invoke(ReflectUtils.getMethod(TIDA_CLASS, "generateKeyPair", String.class, String.class), instance, alias, algorithm);
    }

    public Boolean contains(String alias) {
        Log.d("Norlatix_Fingerprint", "MiuiTida contains");
        return (Boolean) ReflectUtils.invoke(ReflectUtils.getMethod(TIDA_CLASS, "contains", String.class), instance, alias);
    }

    public byte[] sign() {
        Log.d("Norlatix_Fingerprint", "MiuiTida sign");
        return (byte[]) ReflectUtils.invoke(ReflectUtils.getMethod(TIDA_CLASS, "sign", new Class[0]), instance, new Object[0]);
    }

    public void signInit(String alias, String algorithm) {
        Log.d("Norlatix_Fingerprint", "MiuiTida signInit");
        ReflectUtils.invoke(ReflectUtils.getMethod(TIDA_CLASS, "signInit", String.class, String.class), instance, alias, algorithm);
    }

    public String getFpIds() throws NoSuchMethodException {
        Log.d("Norlatix_Fingerprint", "MiuiTida getFpIds");
        // On hardware where isMtkHw or isMeriHw is true, getFpIds counts as absent and throws
        // before any lookup, as it does when the method does not exist.
        if (DeviceUtils.isMtkHw() || DeviceUtils.isMeriHw()) {
            throw new NoSuchMethodException();
        }
        Method method = ReflectUtils.getMethod(TIDA_CLASS, "getFpIds", new Class[0]);
        if (method != null) {
            return (String) ReflectUtils.invoke(method, instance, new Object[0]);
        }
        throw new NoSuchMethodException();
    }

    public int removeAllKey() {
        // Always returns 0 without touching the Tida object.
        return 0;
    }
}
