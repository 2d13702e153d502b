/*
 * Exposes a "Scan" hybrid method that starts a code scanner for a web request. startScan reads
 * caller charge types from the request and builds a callback that later sends either the scan
 * result or a failure message as the response. It then routes ScannerManager.startScan through
 * PermissionAspect, using the NeedPermission annotation found on that method. StartScanClosure
 * carries the arguments back to startScanBody.
 */
package com.xiaomi.jr.feature.scan;

import android.app.Activity;

import com.xiaomi.jr.hybrid.HybridPlugin;
import com.xiaomi.jr.hybrid.HybridRequest;
import com.xiaomi.jr.hybrid.HybridResponse;
import com.xiaomi.jr.hybrid.HybridUtils;
import com.xiaomi.jr.hybrid.annotation.HybridFeature2;
import com.xiaomi.jr.hybrid.annotation.HybridMethod;
import com.xiaomi.jr.permission.GrantState;
import com.xiaomi.jr.permission.NeedPermission;
import com.xiaomi.jr.permission.PermissionAspect;
import com.xiaomi.jr.qrcodescanner.ScannerManager;

import java.lang.annotation.Annotation;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

@HybridFeature2("Scan")
public class Scan extends HybridPlugin {
    /**
     * This caches the NeedPermission annotation of ScannerManager.startScan and is shared by all
     * Scan instances.
     */
    private static Annotation ajc$anno$0;
    private static JoinPoint.StaticPart ajc$tjp_0;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("Scan.java", Scan.class);
        ajc$tjp_0 = factory.makeSJP("method-call", factory.makeMethodSig("89", "start", "com.xiaomi.jr.qrcodescanner.ScannerManager", "android.app.Activity:[I:com.xiaomi.jr.qrcodescanner.ScannerManager$ScanCallback:[Lcom.xiaomi.jr.permission.GrantState;", "activity:callerChargeTypes:callback:weavingResult", "", "void"), 18);
    }

    /**
     * This is called from StartScanClosure.run and forwards its arguments unchanged to the
     * scanner.
     */
    static final void startScanBody(Scan ajc$this, Activity activity, int[] data, ScannerManager.ScanCallback callback, GrantState[] grantResults, JoinPoint ajc$tjp_0) {
        ScannerManager.startScan(activity, data, callback, grantResults);
    }

    @HybridMethod(paramClazz = int[].class)
    public HybridResponse startScan(final HybridRequest<int[]> request) throws NoSuchMethodException {
        Activity activity = HybridUtils.getActivity(request);
        int[] callerChargeTypes = request.getData();
        Scan ajc$this = this;
        // The callback captures the request, so the responses can be sent after this method has
        // already returned.
        ScannerManager.ScanCallback callback = new ScannerManager.ScanCallback() {
            @Override
            public void onResult(ScannerManager.ScanResult result) {
                HybridUtils.sendResponse(request, new HybridResponse(result));
            }

            @Override
            public void onFailure(String msg) {
                HybridUtils.sendResponse(request, new HybridResponse.ExceptionResponse(request, msg));
            }
        };
        // An empty GrantState array is passed as the fourth argument of startScan.
        GrantState[] grantResults = new GrantState[0];
        // The state order must match the casts in StartScanClosure.run: this, activity, charge
        // types, callback, grant array, and finally the join point.
        ProceedingJoinPoint joinPoint = new StartScanClosure(new Object[]{ajc$this, activity, callerChargeTypes, callback, grantResults, Factory.makeJP(ajc$tjp_0, ajc$this, null, new Object[]{activity, callerChargeTypes, callback, grantResults})}).linkClosureAndJoinPoint(4096);
        // The permission annotation of the scanner's start method is looked up once and cached
        Annotation annotation = ajc$anno$0;
        // If the method carries no NeedPermission annotation, the cached value stays null and the
        // reflective lookup repeats on every call.
        if (annotation == null) {
            annotation = ScannerManager.class
                    .getDeclaredMethod("startScan", Activity.class, int[].class, ScannerManager.ScanCallback.class, GrantState[].class)
                    .getAnnotation(NeedPermission.class);
            ajc$anno$0 = annotation;
        }
        // The advice's return value is discarded, because startScan is void.
        PermissionAspect.aspectOf().aroundCallNeedPermissionMethod(joinPoint, (NeedPermission) annotation);
        // The real answer arrives asynchronously through the callback, so no synchronous response
        // is returned.
        return HybridResponse.NO_RESPONSE;
    }
}
