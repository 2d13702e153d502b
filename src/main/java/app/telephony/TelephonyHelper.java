/*
 * Lazily created singleton that reads the device id from the system telephony service and keeps it
 * in memory. The constructor fetches the TelephonyManager through the current application's
 * context. On a lookup with nothing cached, getDeviceId packs the helper, the manager and a new
 * join point into a DeviceIdClosure. It passes that closure to the frequency-control aspect's
 * around advice, where running the closure calls callGetDeviceId. Whatever the advice returns is
 * stored as the cached id.
 */
package app.telephony;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.braneto.internal.util.PackageConstants;
import com.xiaomi.jr.common.utils.ApiFrequencyControlAspect;

import common.util.Singleton;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class TelephonyHelper {
    private TelephonyManager telephonyManager;
    private Context context;
    /**
     * This stays null until a lookup stores a non-null result, so a null result makes the next
     * call go through the aspect again.
     */
    private String cachedDeviceId;

    private static final Singleton<TelephonyHelper> instanceFactory = new Singleton<TelephonyHelper>() {
        @Override
        protected TelephonyHelper create() {
            return new TelephonyHelper();
        }
    };

    public static TelephonyHelper getInstance() {
        return instanceFactory.get();
    }

    public String getDeviceId() throws Throwable {
        if (cachedDeviceId != null) {
            return cachedDeviceId;
        }
        TelephonyHelper that = this;
        TelephonyManager telephonyManager = TelephonyHelper.this.telephonyManager;
        // The device id call is routed through the frequency-control aspect
        Object[] argsPlaceholder = new Object[] {that, telephonyManager, Factory.makeJP(joinPointStaticPart, that, telephonyManager)};
        cachedDeviceId = (String) ApiFrequencyControlAspect.aspectOf().aroundCallGetDeviceId(new DeviceIdClosure(argsPlaceholder).linkClosureAndJoinPoint(4112));
        return cachedDeviceId;
    }

    private TelephonyHelper() {
        context = PackageConstants.getCurrentApplication();
        this.telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
    }

    // The original call, run by the closure when the aspect proceeds
    final static String callGetDeviceId(TelephonyHelper that, TelephonyManager telephonyManager, JoinPoint this$aspect) {
        // The helper and join-point arguments are not used here; only the manager is queried.
        return telephonyManager.getDeviceId();
    }

    /**
     * Describes the getDeviceId call site. The static initializer sets it before any instance
     * exists, so it is ready before getDeviceId first builds a join point.
     */
    private static JoinPoint.StaticPart joinPointStaticPart;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit(){
        Factory instance = new Factory("TelephonyHelper.java", TelephonyHelper.class);
        joinPointStaticPart = instance.makeSJP("method-call", instance.makeMethodSig("1", "getDeviceId", "android.telephony.TelephonyManager", "", "", "", "java.lang.String"), 65);
    }
}
