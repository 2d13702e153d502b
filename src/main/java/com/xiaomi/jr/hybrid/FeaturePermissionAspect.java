/*
 * Wraps feature action methods that carry HybridParams so the listed permissions are requested
 * first; the caller gets NO_RESPONSE immediately, the real action runs later only from the granted
 * callback, and a denial sends a permission-denied response for the same request.
 */
package com.xiaomi.jr.hybrid;

import com.xiaomi.jr.common.utils.StringUtils;
import com.xiaomi.jr.hybrid.annotation.HybridParams;
import com.xiaomi.jr.permission.PermissionManager;
import com.xiaomi.jr.permission.PermissionRequest;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

/**
 * Requests the annotated permissions before a feature action runs; the action proceeds
 * only once they are granted, otherwise a permission-denied response is sent.
 */
@Aspect
public class FeaturePermissionAspect {
    @Pointcut("execution(@com.xiaomi.jr.hybrid.annotation.Action com.xiaomi.jr.hybrid.Response *(com.xiaomi.jr.hybrid.Request))")
    private void execFeatureNeedPermissionMethod() {
    }

    @Around("execFeatureNeedPermissionMethod() && @annotation(annotation)")
    public HybridResponse aroundExecFeatureNeedPermissionMethod(final ProceedingJoinPoint joinPoint,
                                                                HybridParams annotation) {
        // The arguments are captured up front so the callback can proceed with, or answer, the
        // same request after this method has returned.
        final Object[] args = joinPoint.getArgs();
        String[] permissions = annotation.value();
        // Assumes the single argument is a HybridRequest; its normalized page URL goes along with
        // the permission request.
        String feature = StringUtils.normalize(((HybridRequest) args[0]).getContext().getUrl());
        PermissionManager.requestWithOptions(PermissionManager.getContext(),
                permissions,
                null,
                feature,
                new PermissionRequest.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        try {
                            // The value proceed returns is ignored, since the caller already
                            // received NO_RESPONSE.
                            joinPoint.proceed(args);
                        } catch (Throwable throwable) {
                            // A failure in the action is only printed; no error response is sent.
                            throwable.printStackTrace();
                        }
                    }

                    @Override
                    public void onDenied(String[] perms) {
                        HybridRequest request = (HybridRequest) args[0];
                        HybridUtils.sendResponse(request, new HybridResponse.PermissionDeniedResponse(
                                HybridUtils.getContext(request), perms));
                    }
                });

        return HybridResponse.NO_RESPONSE;
    }
}
