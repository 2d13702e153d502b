/*
 * An AspectJ closure that lets PermissionAspect proceed to Scan.startScanBody. It casts the six
 * state slots in the order Scan.startScan stores them.
 */
package com.xiaomi.jr.feature.scan;

import android.app.Activity;

import com.xiaomi.jr.permission.GrantState;
import com.xiaomi.jr.qrcodescanner.ScannerManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class StartScanClosure extends AroundClosure {
    public StartScanClosure(Object[] objects) {
        super(objects);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        Scan.startScanBody((Scan) state[0], (Activity) state[1], (int[]) state[2], (ScannerManager.ScanCallback) state[3], (GrantState[]) state[4], (JoinPoint) state[5]);
        // startScanBody is void, so the closure returns null to the advice.
        return null;
    }
}
