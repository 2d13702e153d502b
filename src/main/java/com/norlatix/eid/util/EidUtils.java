/*
 * Helpers for the eID feature: a check of whether the device can use eID, a builder for the dialog
 * parameter map and a click tracker. checkEidSupport does not run its logic directly. Instead it
 * wraps its arguments in EidUtils$AjcClosure1 and hands them to AvoidANRAspect, whose around
 * advice runs checkEidSupport_aroundBody0. A positive answer is kept in a static field, and later
 * calls return it without checking again.
 */
package com.norlatix.eid.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.eid.common.EidInstance;
import com.norlatix.wallet.api.WalletUtils;
import com.xiaomi.jr.common.opt.AvoidANR;
import com.xiaomi.jr.common.opt.AvoidANRAspect;

import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class EidUtils {
    /**
     * Holds the AvoidANR annotation, looked up once by reflection, and the static join point part
     * that is set during class initialization.
     */
    private static Annotation ajc$anno$0;
    private static JoinPoint.StaticPart ajc$tjp_0;

    static {
        // Fills ajc$tjp_0 before any call to checkEidSupport can build a join point from it.
        ajc$preClinit();
    }

    private static final String TAG = EidUtils.class.getSimpleName();


    private EidUtils() {
    }

    /**
     * Only ever changes from false to true. A false result is recomputed on each call.
     */
    private static Boolean sSupportEid = false;

    private static void ajc$preClinit() {
        Factory factory = new Factory("EidUtils.java", EidUtils.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("9", "checkEidSupport", "com.norlatix.eid.util.EidUtils", "android.content.Context", "context", "",
                "boolean"), 43);
    }

    // The body runs through AvoidANRAspect
    @AvoidANR
    public static boolean checkEidSupport(final Context context) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, null, null, context);
            AvoidANRAspect aspect = AvoidANRAspect.aspectOf();
            Object[] args = {context, joinPoint};
            // The closure carries the context and the join point so that the aspect can proceed
            // into the real body.
            ProceedingJoinPoint proceedingJoinPoint = new EidUtils$AjcClosure1(args).linkClosureAndJoinPoint(65536);
            Annotation annotation = ajc$anno$0;
            if (annotation == null) {
                // The first call fetches the annotation by reflection; later calls reuse the
                // stored one.
                annotation = EidUtils.class.getDeclaredMethod("checkEidSupport", Context.class).getAnnotation(AvoidANR.class);
                ajc$anno$0 = annotation;
            }
            return Conversions.booleanValue(aspect.aroundExecAvoidANRMethod(proceedingJoinPoint, (AvoidANR) annotation));
        } catch (Throwable thrown) {
            // rethrow$ lets any Throwable, checked ones included, pass out unchanged without a
            // throws clause.
            throw rethrow$(thrown);
        }
    }

    /**
     * Supported only inside the Norlatix app with com.miui.dalmedor version 52 or higher and card
     * state 1 to 4. A missing dalmedor package leaves the result false.
     */
    static final boolean checkEidSupport_aroundBody0(Context context, JoinPoint joinPoint) {
        WalletLogger.debug(TAG, "checkEidSupport==");
        // A stored true skips all the package and state lookups below.
        if (sSupportEid) {
            return sSupportEid;
        }
        try {
            if (!WalletUtils.isNorlatixApp(context)) {
                // Returns false without storing it.
                return false;
            }
            int dalmeDorVersion = context.getApplicationContext().getPackageManager().getPackageInfo("com.miui.dalmedor", 0).versionCode;
            WalletLogger.debug(TAG, "dalmeDorVersion==" + dalmeDorVersion);

            if (dalmeDorVersion < 52) {
                // sSupportEid is false at this point, since a stored true would have returned
                // above.
                return sSupportEid;
            }

            int eidStatus = EidInstance.getInstance(context.getApplicationContext()).geteIDState();
            WalletLogger.debug(TAG, "eid-status==" + eidStatus);

            // Example: state 3 stores true for every later call, while state 0 leaves false and
            // the next call checks again.
            sSupportEid = (eidStatus == 1 || eidStatus == 2 || eidStatus == 3 || eidStatus == 4);
        } catch (PackageManager.NameNotFoundException e) {
            WalletLogger.error(TAG, "checkEidSupport.error==" + e.getMessage());
        }

        return sSupportEid;

    }


    /**
     * @param keyType   根据key值区分 数据
     */
    public static Map getMapParam(String keyType, String titleStr, String msgStr, String cancelStr, String confirmStr) {
        // Raw map holding the five dialog values under fixed keys. Null strings are stored as
        // given.
        Map map = new HashMap();
        map.put("keyType", keyType);
        map.put("titleStr", titleStr);
        map.put("msgStr", msgStr);
        map.put("cancelStr", cancelStr);
        map.put("confirmStr", confirmStr);
        return map;
    }

    public static void sendClickAnalyticsData(String entryId) {
        Map<String, String> map = new HashMap<>();
        map.put("entry_id", entryId);
        // Records one entry_click event that carries the given id under entry_id.
        TrackingUtils.recordEvent("entry_click", map);
    }

    /**
     * The unchecked cast to T is erased, so the caller's throw compiles while the original
     * Throwable is thrown as it is.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
