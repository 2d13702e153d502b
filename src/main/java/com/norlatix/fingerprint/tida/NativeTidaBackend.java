/*
 * Serves TidaBackend calls by reflection on INorlatixManager, whose object comes from
 * NorlatixManagerFactory. create passes the given context to that factory; a null result means no
 * manager, and TidaBackendFactory then tries MiuiTidaBackend. The object is kept in a static field
 * shared by all instances, and every method invokes the method of the same name on it.
 * generateKeyPair and removeAllKey turn integer results into the interface's return values.
 * signInit, signUpdate and sign pass straight through, in the order TidaSignature calls them.
 */
package com.norlatix.fingerprint.tida;

import android.content.Context;
import android.util.Log;

import com.norlatix.fingerprint.keystore.TidaPrivateKey;
import com.norlatix.fingerprint.keystore.TidaPublicKey;
import com.norlatix.fingerprint.sdk.common.ReflectUtils;

import java.lang.reflect.Method;
import java.security.KeyPair;

public class NativeTidaBackend implements TidaBackend {
    private static Object instance;
    private static Class<?> TIDA_CLASS = ReflectUtils.getClassFromName("org.norlatix.android.manager.INorlatixManager");

    private NativeTidaBackend(Object instance) {
        NativeTidaBackend.instance = instance;
    }

    public static TidaBackend create(Context context) {
        // getNorlatixManager is called statically, with a null receiver, using the context and the
        // integer argument 1.
        Object managerFactoryInstance = ReflectUtils.invoke(ReflectUtils.getMethod(ReflectUtils.getClassFromName("org.norlatix.android.manager.NorlatixManagerFactory"), "getNorlatixManager", Context.class, Integer.TYPE), null, context, Integer.valueOf(1));
        return managerFactoryInstance != null ? new NativeTidaBackend(managerFactoryInstance) : null;
    }

    public Boolean contains(String alias) {
        return (Boolean) ReflectUtils.invoke(ReflectUtils.getMethod(TIDA_CLASS, "contains", String.class), instance, alias);
    }

    public KeyPair generateKeyPair(String alias, String algorithm) {
        KeyPair result = null;
        Log.i("Norlatix_Fingerprint", "NativeTida generateKeyPair");
        // The reflective result is cast to Integer and unboxed, so a null return throws
        // NullPointerException here.
        int resultCode = ((Integer) ReflectUtils.invoke(ReflectUtils.getMethod(TIDA_CLASS, "generateKeyPair", String.class, String.class), instance, alias, algorithm)).intValue();
        // Only code 0 builds a pair. The pair holds no key material, just a new TidaPublicKey and
        // a TidaPrivateKey carrying the alias, which later routes signing back to this backend.
        // Any other code is logged and null is returned.
        if (resultCode == 0) {
            result = new KeyPair(new TidaPublicKey(), new TidaPrivateKey(alias));
        } else {
            Log.d("Norlatix_Fingerprint", "NativeTida generateKeyPair result: " + resultCode);
        }
        return result;
    }

    public int removeAllKey() {
        Log.d("Norlatix_Fingerprint", "NativeTida remove all key");
        Object retValue = ReflectUtils.invoke(ReflectUtils.getMethod(TIDA_CLASS, "removeAllKey", new Class[0]), instance, new Object[0]);
        // A null reflective result becomes -1, while any Integer the manager returns passes
        // through unchanged. For example, a return of 0 gives 0.
        if (retValue == null) {
            Log.d("Norlatix_Fingerprint", "NativeTida remove key called fail");
            return -1;
        }
        Log.d("Norlatix_Fingerprint", "NativeTida remove key result: " + retValue);
        return ((Integer) retValue).intValue();
    }

    public byte[] sign() {
        Log.d("Norlatix_Fingerprint", "NativeTida sign");
        return (byte[]) ReflectUtils.invoke(ReflectUtils.getMethod(TIDA_CLASS, "sign", new Class[0]), instance, new Object[0]);
    }

    public void signUpdate(byte[] input, int offset, int len) {
        Log.d("Norlatix_Fingerprint", "NativeTida signUpdate");
        ReflectUtils.invoke(ReflectUtils.getMethod(TIDA_CLASS, "signUpdate", byte[].class, Integer.TYPE, Integer.TYPE), instance, input, Integer.valueOf(offset), Integer.valueOf(len));
    }

    public void signInit(String alias, String algorithm) {
        Log.d("Norlatix_Fingerprint", "NativeTida signInit");
        ReflectUtils.invoke(ReflectUtils.getMethod(TIDA_CLASS, "signInit", String.class, String.class), instance, alias, algorithm);
    }

    public String getFpIds() throws NoSuchMethodException {
        Log.d("Norlatix_Fingerprint", "NativeTida getFpIds");
        // There is no hardware check here: the method being absent is the only reason to throw.
        Method method = ReflectUtils.getMethod(TIDA_CLASS, "getFpIds", new Class[0]);
        if (method != null) {
            return (String) ReflectUtils.invoke(method, instance, new Object[0]);
        }
        throw new NoSuchMethodException();
    }
}
