/*
 * Reports ad view or click events with their monitor URLs through an Analytics tracker.
 * doTrackAsync runs doTrack on ThreadUtils' executor. doTrack wraps the arguments and a join point
 * in an AdTrackInvoker for UncheckedExceptionAspect's around advice, whose run reaches
 * doTrackInternal. FlagSettings supplies both the tracker name and the debug switch.
 */
package com.xiaomi.jr.stats;

import android.content.Context;

import com.xiaomi.analytics.Actions;
import com.xiaomi.analytics.AdAction;
import com.xiaomi.analytics.Analytics;
import com.xiaomi.analytics.Tracker;
import com.xiaomi.jr.common.FlagSettings;
import com.xiaomi.jr.common.opt.UncheckedException;
import com.xiaomi.jr.common.opt.UncheckedExceptionAspect;
import com.xiaomi.jr.common.utils.ThreadUtils;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class MiuiAdSdk {
    public static final String VIEW_EVENT_TYPE = "VIEW";
    public static final String CLICK_EVENT_TYPE = "CLICK";
    private static final String MICO_APM_PACKAGE_NAME = "com.miui.systemAdSolution";
    // The staging tracker is used when either flag is set.
    private static String trackerName = (!FlagSettings.firstFlag && !FlagSettings.secondFlag) ? "systemadsolution_commonhttpsadevents" : "systemadsolution_commonhttpsadeventsstaging";
    /**
     * Set by initJoinPoints in the static block; doTrack depends on it being filled.
     */
    private static JoinPoint.StaticPart doTrackStaticPart;

    static {
        initJoinPoints();
    }

    /**
     * Private constructor, because the class is used only through its static members.
     */
    private MiuiAdSdk() {
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("MiuiAdSdk.java", MiuiAdSdk.class);
        JoinPoint.StaticPart staticPart = factory.makeSJP("method-execution", factory.makeMethodSig("a", "doTrack", "com.xiaomi.jr.stats.MiuiAdSdk", "android.content.Context:java.lang.String:java.lang.String:java.util.ArrayList", "context:eventType:ex:monitorUrls", "", "void"), 42);
        doTrackStaticPart = staticPart;
    }

    public static void doTrackAsync(Context context, String eventType, String ex, ArrayList<String> monitorUrls) {
        // Returns at once, and the tracking runs later on the executor with the same argument
        // references.
        ThreadUtils.execute(() -> doTrack(context, eventType, ex, monitorUrls));
    }

    @UncheckedException
    private static void doTrack(Context context, String eventType, String ex, ArrayList<String> monitorUrls) {
        JoinPoint factory = Factory.makeJP(doTrackStaticPart, null, null, new Object[]{context, eventType, ex, monitorUrls});
        // The state order context, eventType, ex, monitorUrls, join point must match the casts in
        // AdTrackInvoker.run.
        UncheckedExceptionAspect.aspectOf().aroundExecUncheckedExceptionMethod(new AdTrackInvoker(new Object[]{context, eventType, ex, monitorUrls, factory}).linkClosureAndJoinPoint(65536));
    }

    static final void doTrackInternal(Context context, String eventType, String ex, ArrayList monitorUrls, JoinPoint joinPoint) {
        Analytics analytics = Analytics.getInstance(context.getApplicationContext());
        // Debug output is turned on by the same two flags that select the staging tracker name.
        analytics.setDebugOn(FlagSettings.firstFlag || FlagSettings.secondFlag);

        Tracker tracker = analytics.getTracker(trackerName);
        // An unknown tracker name drops the event without any error.
        if (tracker == null) {
            return;
        }
        AdAction action = Actions.newAdAction(eventType);
        action.addAdMonitor(monitorUrls);
        action.addParam("ex", ex);
        // The action is sent under the package-name constant rather than the app's own package.
        tracker.track(MICO_APM_PACKAGE_NAME, action);
    }
}
