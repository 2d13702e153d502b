/*
 * Installs ACTIVITY_FILTER, a lifecycle check that sends any activity to the splash screen while
 * CTA consent is neither passed nor forced. The filter returns true only when it has started
 * SplashActivity and finished the activity. Entry and visitor activities, and splash hosts that
 * may skip the splash, are let through. Once consent has passed, every non-splash activity seen
 * triggers onPostCTA. The redirect's log line goes through the MifiLog aspect via CtaLogCall,
 * which lands in logInfo.
 */
package com.xiaomi.jr.app;

import android.content.Intent;

import com.norlatix.common.util.MiuiUtils;
import com.norlatix.tsm.NorlatixCTADialogEntryActivity;
import com.xiaomi.jr.app.splash.SplashActivity;
import com.xiaomi.jr.app.splash.SplashHost;
import com.xiaomi.jr.app.visitor.MiFiVisitorActivity;
import com.xiaomi.jr.app.visitor.VisitorDescActivity;
import com.xiaomi.jr.common.lifecycle.ActivityLifecycleListener;
import com.xiaomi.jr.common.utils.MifiLogAspect;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.scaffold.app.MiFiAppLifecycle;
import com.xiaomi.jr.scaffold.cta.CtaPrefs;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class AppCtaManager extends CtaPrefs {

    static {
        initLogSite();
        // Checks run in order: exempt classes, forced flag, passed flag, skippable splash. The
        // first match returns false and leaves the activity alone.
        ACTIVITY_FILTER = (activity, outState) -> {
            try {
                if (activity instanceof com.norlatix.wallet.ui.BaseEntryActivity
                    || activity instanceof NorlatixCTADialogEntryActivity
                    || activity instanceof MiFiVisitorActivity
                    || activity instanceof VisitorDescActivity) {
                    return false;
                }
                if (CtaPrefs.getForced()) {
                    return false;
                }
                if (CtaPrefs.getPassed()) {
                    if (!(activity instanceof SplashHost)) {
                        MiFiAppLifecycle.get().onPostCTA();
                    }
                    return false;
                }
                if (activity instanceof SplashHost
                    && ((SplashHost) activity).canSkipSplash()) {
                    return false;
                }
                Intent intent = new Intent(activity, SplashActivity.class);
                intent.putExtra(AppCtaManager.EXTRA_BY_CTA_INTERCEPT, true);
                // Saved before the freeform check, which reads it, so the intent of the latest
                // intercepted activity is kept; each interception overwrites it.
                lastIntent = activity.getIntent();
                if (!MiuiUtils.isFreeformWindow(AppCtaManager.lastIntent)) {
                    String[] options = new String[0];
                    // Builds the join point for a MifiLog.i call and lets the aspect wrap it; the
                    // closure's run calls logInfo with the same message and options.
                    JoinPoint joinPoint = Factory.makeJP(AppCtaManager.LOG_SITE, null, null, "is not splitStyle activity,add FLAG_ACTIVITY_NEW_TASK", options);
                    MifiLogAspect aspect = MifiLogAspect.aspectOf();
                    Object[] state = {"is not splitStyle activity,add FLAG_ACTIVITY_NEW_TASK", options, joinPoint};
                    aspect.aroundCallAutoTaggedMifiLog(new CtaLogCall(state).linkClosureAndJoinPoint(0));
                    // Outside freeform windows the splash opens in a new, separate task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                }
                activity.startActivity(intent);
                activity.finish();
                return true;
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        };
    }

    public static final String EXTRA_BY_CTA_INTERCEPT = "by_cta_intercept";

    public static Intent lastIntent;

    //未通过CTA时拦截页面并跳转闪屏页
    public static final ActivityLifecycleListener ACTIVITY_FILTER;

    private static void initLogSite() {
        Factory factory = new Factory("AppCTAManager.java", AppCtaManager.class);
        LOG_SITE = factory.makeSJP("method-call", factory.makeMethodSig("89", "i", "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 54);
    }
    private static JoinPoint.StaticPart LOG_SITE;
    static final void logInfo(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.i(message, options);
    }

    //原样抛出日志切面声明的受检异常
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the throwable leaves unchanged and unwrapped; callers write
        // throw sneakyThrow(t) only to satisfy the compiler.
        throw (T) thrown;
    }
}
