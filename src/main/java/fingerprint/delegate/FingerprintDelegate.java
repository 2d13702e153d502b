/*
 * Wraps a platform fingerprint delegate that is reached only through reflection. The delegate
 * class and its identify-callback interface are looked up by name when this class initialises.
 * getInstance obtains one delegate object through the platform's static factory, and each method
 * looks up its platform counterpart and invokes it on that shared object. startIdentify uses a
 * dynamic proxy to forward the platform callback to FingerprintCallbacks.IdentifyCallback.
 */
package fingerprint.delegate;

import android.content.Context;
import android.util.Log;

import com.norlatix.fingerprint.sdk.common.ReflectUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 指纹设备
 */
public class FingerprintDelegate {
    /**
     * Resolved once, at class initialisation, and shared by every call below.
     */
    private static Class<?> delegateClass=ReflectUtils.getClassFromName("android.app.fingerprint.FingerprintDelegate");
    private static Class<?>  callbackClass=ReflectUtils.getClassFromName("android.app.fingerprint.FingerprintInterface$IdentifyCallback");
    /**
     * Static, so every caller uses the single delegate created by the first getInstance call.
     */
    private static Object delegate;
    private static FingerprintDelegate instance = null;

    private void initDelegate(Context context) {
        Class<?>[] parameterTypes = {Context.class};
        Method method=ReflectUtils.getMethod(delegateClass,"getFingerprintDelegate",parameterTypes);
        // The receiver is null because getFingerprintDelegate is called as a static factory that
        // takes the context.
        delegate= ReflectUtils.invoke(method,null, context);
    }

    /**
     * Builds the singleton lazily. Only the context from the first call is used, and later
     * contexts are ignored.
     */
    public static FingerprintDelegate getInstance(Context context) {
        if (instance == null) {
            instance = new FingerprintDelegate();
            instance.initDelegate(context);
            Log.d("Norlatix_Fingerprint", "FingerprintDelegate created");
        }
        return instance;
    }

    public int[] getTemplateIds() {
        Method method=ReflectUtils.getMethod(delegateClass, "getTemplateIds");
        return (int[]) ReflectUtils.invoke(method, delegate);
    }


    public void startIdentify(final FingerprintCallbacks.IdentifyCallback callback, int[] ids) {

        // Forwards only onIdentified and onNoMatch. Any other method name on the proxy does
        // nothing and returns null.
        InvocationHandler handler = new InvocationHandler() {
            @Override
            public Object invoke(Object obj, Method method, Object[] args) throws Throwable {
                String methodName = method.getName();

                if (methodName.equals("onIdentified")) {
                    // The first argument is unboxed as the identified template id.
                    int id = (int) args[0];
                    if (callback != null) {
                        Log.d("Norlatix_Fingerprint", "FingerprintDelegate startIdentify onIdentified");
                        callback.onIdentified(id);
                    }
                } else if (methodName.equals("onNoMatch")) {
                    if (callback != null) {
                        Log.d("Norlatix_Fingerprint", "FingerprintDelegate startIdentify onNoMatch");
                        callback.onNoMatch();
                    }

                }
                return null;
            }
        };
        // The proxy implements only callbackClass and is defined with that class's loader, so the
        // platform can accept it as its callback type.
        Object proxy = Proxy.newProxyInstance(callbackClass.getClassLoader(), new Class[]{callbackClass}, handler);
        Log.d("Norlatix_Fingerprint", "FingerprintDelegate startIdentify");
        Class<?>[] parameterTypes = {callbackClass, int[].class};
        Method method=ReflectUtils.getMethod(delegateClass, "startIdentify",parameterTypes);
        ReflectUtils.invoke(method, delegate, proxy, ids);
    }

    public int[] getIds() {
        Method method=ReflectUtils.getMethod(delegateClass, "getIds");
        return (int[]) ReflectUtils.invoke(method, delegate);
    }

    public void cancelIdentify() {
        Log.d("Norlatix_Fingerprint", "FingerprintDelegate cancelIdentify");
        Method method=ReflectUtils.getMethod(delegateClass, "cancelIdentify");
        ReflectUtils.invoke(method, delegate);
    }
}
