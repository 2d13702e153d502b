/*
 * Decides where and whether an incoming push message is shown. Two lookups classify a
 * window-position string as a top or a bottom window. canShowOnlineMessage checks the current top
 * activity against a fixed set of pages and returns false on those. Each refusal is logged through
 * MifiLogAspect with a static join-point part built in the static initializer.
 */
package com.xiaomi.jr.app.mipush;

import com.norlatix.codepay.ui.CodePayActivity;
import com.xiaomi.jr.app.splash.SplashActivity;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.MifiLogAspect;
import com.xiaomi.jr.facepp.LivenessDetectionActivity;
import com.xiaomi.jr.guard.GuardActivity;
import com.xiaomi.jr.idcardverifier.IDCardVerifyActivity;
import com.xiaomi.jr.permission.PermissionActivity;
import com.xiaomi.jr.qrcodescanner.activity.ScanEntryActivity;
import com.xiaomi.jr.scaffold.app.MiFiAppLifecycle;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 推送工具
 */
public class PushUtils {

    public static final String TOP_WINDOW = "top";
    public static final String OL_TOP_LEFT = "ol_top_left";
    public static final String OL_TOP = "ol_top";

    public static final String OL_BOTTOM_LEFT_BTN = "ol_bottom_left_btn";
    public static final String OL_BOTTOM = "ol_bottom";
    public static final String OL_BOTTOM_LEFT = "ol_bottom_left";
    public static final String OL_BOTTOM_BTN = "ol_bottom_btn";

    /**
     * The two sets share no value, so a string is at most one of top or bottom; unknown strings
     * are neither.
     */
    private static final String[] topWindowNames = {TOP_WINDOW, OL_TOP_LEFT, OL_TOP};
    private static final String[] bottomWindowNames = {OL_BOTTOM_BTN, OL_BOTTOM, OL_BOTTOM_LEFT, OL_BOTTOM_LEFT_BTN};

    /**
     * 判断是否为顶部通知
     */
    public static boolean isTopWindow(String windows) {
        // Exact, case-sensitive match; equals is called on the array item, so a null argument
        // returns false instead of throwing.
        for (String item : topWindowNames) {
            if (item.equals(windows)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 判断是否为底部通知
     */
    public static boolean isBottomWindow(String windows) {
        // Same matching rules as isTopWindow, applied to the four bottom names.
        for (String item : bottomWindowNames) {
            if (item.equals(windows)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 判断小米 push 在线消息当前是否可以展示给用户
     * <p>仅有限的几个页面不弹出消息，其他页面都可以展示给用户</p>
     */
    public static boolean canShowOnlineMessage() throws Throwable {
        String activityName = MiFiAppLifecycle.get().getTopActivityName();

        if (activityName == null) {
            // 取不到顶部页面时允许展示
            return true;
        }

        // webank 和阿里人脸按包名判断
        if (activityName.contains(ScanEntryActivity.class.getSimpleName()) ||   // 扫码
                activityName.contains("com.webank.facelight.ui") ||           // webank
                activityName.contains("com.aliyun.aliyunface.ui") ||          // aliyun
                activityName.contains("VerifierActivity") ||
                activityName.contains(PermissionActivity.class.getSimpleName()) ||     // 权限申请
                activityName.contains(GuardActivity.class.getSimpleName()) ||
                activityName.contains(LivenessDetectionActivity.class.getSimpleName()) ||  // 人脸
                activityName.contains("GuideActivity") ||
                activityName.contains(SplashActivity.class.getSimpleName()) ||  // 闪屏页
                activityName.contains(IDCardVerifyActivity.class.getSimpleName()) ||  // 身份证
                activityName.contains(CodePayActivity.class.getSimpleName()))   // 支付页面
        {
            // Matching is by substring of the full activity name, e.g. a.b.SplashActivity contains
            // SplashActivity, so any name that contains one of the listed fragments is blocked
            // too.
            String[] options = new String[0];
            JoinPoint joinPoint = Factory.makeJP(CAN_NOT_SHOW_LOG_POINT, null, null, "can not show online message.", options);
            MifiLogAspect aspect = MifiLogAspect.aspectOf();
            // The refusal is logged before returning; anything the advice throws leaves through
            // the throws Throwable clause.
            aspect.aroundCallAutoTaggedMifiLog(new PushUtilsLogClosure(new Object[]{"can not show online message.", options, joinPoint}).linkClosureAndJoinPoint(0));
            return false;
        }

        // Every page not on the list may show the message.
        return true;
    }

    /**
     * Body run by PushUtilsLogClosure; only message and options reach MifiLog.d.
     */
    static final void logDebug(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    /**
     * The class holds only static members, and the private constructor keeps it from being
     * instantiated outside the class.
     */
    private PushUtils() {

    }



    /**
     * Set once in the static initializer, before canShowOnlineMessage can run.
     */
    private static JoinPoint.StaticPart CAN_NOT_SHOW_LOG_POINT;

    private static void initLogPoints() {
        Factory factory = new Factory("PushUtils.java", PushUtils.class);
        CAN_NOT_SHOW_LOG_POINT = factory.makeSJP("method-call", factory.makeMethodSig("89", "d", "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 81);
    }

    static {
        initLogPoints();
    }
}
