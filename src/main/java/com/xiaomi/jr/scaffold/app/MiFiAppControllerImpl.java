/*
 * Resets, restarts and exits the app. The public clear methods run resetStatus, which logs out
 * first if an account is signed in and then clears the cache. restartIntent finishes every
 * activity in ActivityStack and relaunches with CLEAR_TOP and NEW_TASK. clearDiskCache wipes two
 * preference files, web data and the cache directory, while forceClearAllCache deletes under the
 * cache directory's parent except lib; both keep the WebView cache directories on Android N and
 * above. Log lines go through MifiLogAspect, using closures and join-point descriptors prepared
 * once in the static initializer.
 */
package com.xiaomi.jr.scaffold.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.Keep;

import com.xiaomi.jr.account.AccountManager2;
import com.xiaomi.jr.common.utils.FileUtils;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.MifiLogAspect;
import com.xiaomi.jr.common.utils.SharedPrefsUtils;
import com.xiaomi.jr.scaffold.ActivityStack;
import com.xiaomi.jr.scaffold.cta.CtaPrefs;
import com.xiaomi.jr.web.utils.WebLinkUtils;

import java.io.File;
import java.util.HashSet;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

@Keep
public class MiFiAppControllerImpl {

    /**
     * Continuation handed to resetStatus and passed on to clearCache.
     */
    public interface ResetAction {
        void perform();
    }

    protected Application mApplication;

    public MiFiAppControllerImpl(Application application) {
        mApplication = application;
    }

    /**
     * 重置程序状态。如果用户已登录，则先登出，登出完成后清空缓存；如果用户未登录，则直接清空缓存
     */
    private void resetStatus(ResetAction callback) {
        // When signed in, clearing runs in logout's completion callback, so the account is signed
        // out before the cache is cleared.
        if (!AccountManager2.get().isLogin()) {
            // 没有登陆，直接清空缓存
            clearCache(mApplication, callback);
        } else {
            // 已登陆，先登出，再清空缓存
            AccountManager2.get().logout(mApplication, () -> clearCache(mApplication, callback));
        }
    }

    /**
     * 退出并重新启动应用
     */
    private void restartIntent(Intent intent) {
        // 结束栈内所有activity
        ActivityStack.getInstance().finishAll();

        // 重新启动应用
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Started from the Application context, which requires FLAG_ACTIVITY_NEW_TASK, added
        // above.
        mApplication.startActivity(intent);
    }

    /**
     * 公开接口:
     * 清空所有缓存，然后退出并重新启动应用
     */
    public void clearAndRestart(final Intent intent) {
        resetStatus(() -> restartIntent(intent));
    }

    /**
     * 公开接口:
     * 退出并重新启动应用
     */
    public void restart() {
        PackageManager packageManager = mApplication.getPackageManager();
        // getLaunchIntentForPackage gives the launcher intent for this package, so restart brings
        // up the app's entry screen.
        final Intent intent = packageManager.getLaunchIntentForPackage(mApplication.getPackageName());
        // 与clearAndRestart的区别只是跳过了resetStatus的步骤
        restartIntent(intent);
    }

    /**
     * 公开接口:
     * 清空所有缓存，然后退出并重新启动应用
     */
    public void clearAndRestart() {
        // Unlike clearAndRestart(Intent), this relaunches the package's own launch intent rather
        // than one supplied by the caller.
        resetStatus(this::restart);
    }

    /**
     * 公开接口
     * 清空所有缓存，然后退出应用
     */
    public void clearAndExit() {
        resetStatus(this::exit);
    }

    public void clearCache(Context context) {
        clearCache(context, null);
    }

    protected void clearCache(Context context, ResetAction callback) {
        // CtaPrefs.loadPassed runs before the disk clear. Any Throwable from either call, checked
        // or not, is thrown on unchanged through rethrow.
        try {
            CtaPrefs.loadPassed(context);
            clearDiskCache(context);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Static descriptors set in initJoinPoints; Factory.makeJP pairs each one with this instance
     * and the log message at call time.
     */
    private static JoinPoint.StaticPart clearDiskCacheJoinPoint;
    private static JoinPoint.StaticPart forceClearJoinPoint;

    /**
     * 清空磁盘缓存，Android N及以上保留WebView缓存目录
     */
    private void clearDiskCache(Context context) throws Throwable {
        String[] options = new String[0];
        // The log call goes through the aspect's around advice; when the closure runs, it calls
        // clearDiskCacheBody with the state array.
        JoinPoint joinPoint = Factory.makeJP(clearDiskCacheJoinPoint, this, null, "clearDiskCache", options);
        MifiLogAspect aspect = MifiLogAspect.aspectOf();
        Object[] state = {this, "clearDiskCache", options, joinPoint};
        aspect.aroundCallAutoTaggedMifiLog(new ClearCacheLogCall(state).linkClosureAndJoinPoint(4096));
        try {
            // These two preference files are the ones MiFiAppDelegate's UserPreference and widget
            // settings would read, so user data is cleared here. Failures anywhere in this block
            // are swallowed.
            SharedPrefsUtils.clearPrefs(context, "user_profile");
            SharedPrefsUtils.clearPrefs(context, "user_profile_widget");

            WebLinkUtils.clearWebData(context);

            String cachePath = context.getCacheDir().getAbsolutePath();

            HashSet<String> excludedPath = null;
            // On N and above the two WebView cache directories under the cache directory are
            // excluded. Below N, excludedPath stays null and is passed to deleteExcept as is.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // WebView缓存目录需要保留
                excludedPath = new HashSet<>();
                excludedPath.add(new File(cachePath, "WebView").getCanonicalPath());
                excludedPath.add(new File(cachePath, "org.chromium.android_webview").getCanonicalPath());
            }

            // Example: on N and above, everything under the cache directory except cache/WebView
            // and cache/org.chromium.android_webview is handed to deleteExcept for deletion.
            FileUtils.deleteExcept(new File(cachePath), excludedPath);
        } catch (Exception e) {
            // 清理失败时忽略
        }
    }

    /**
     * Wider than clearDiskCache: web data is cleared first, outside the try, so exceptions from
     * that call reach the caller. Everything under the cache directory's parent is then deleted
     * except lib and, on N and above, the two WebView cache directories.
     */
    protected void forceClearAllCache() throws Throwable {
        String[] options = new String[0];
        JoinPoint joinPoint = Factory.makeJP(forceClearJoinPoint, this, null, "force Clear All Disk Cache", options);
        MifiLogAspect aspect = MifiLogAspect.aspectOf();
        Object[] state = {this, "force Clear All Disk Cache", options, joinPoint};
        aspect.aroundCallAutoTaggedMifiLog(new ForceClearLogCall(state).linkClosureAndJoinPoint(4096));
        WebLinkUtils.clearWebData(mApplication);
        try {
            String cachePath = mApplication.getCacheDir().getAbsolutePath();
            // The parent of the cache directory is the app's data directory, which holds cache,
            // lib and the other app folders.
            String filePath = mApplication.getCacheDir().getParent();
            HashSet<String> excludedPath = new HashSet<>();
            File libFile = new File(filePath, "lib");
            excludedPath.add(libFile.getCanonicalPath());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // WebView缓存目录需要保留
                excludedPath.add(new File(cachePath, "WebView").getCanonicalPath());
                excludedPath.add(new File(cachePath, "org.chromium.android_webview").getCanonicalPath());
            }
            FileUtils.deleteExcept(new File(filePath), excludedPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭程序
     */
    public void exit() {
        // Exit is handed to MiFiAppLifecycle's unInit; nothing is cleared here.
        MiFiAppLifecycle.get().unInit();
    }

    static {initJoinPoints();}

    /**
     * Runs once from the static initializer, before any instance exists, so both StaticParts are
     * set before either clear method builds a join point. The two descriptors share one method
     * signature and differ only in the final argument.
     */
    private static void initJoinPoints() {
	Factory factory = new Factory("MiFiAppControllerImpl.java", MiFiAppControllerImpl.class);
	clearDiskCacheJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("89","d","com.xiaomi.jr.common.utils.MifiLog","java.lang.String:[Ljava.lang.String;","message:options","","void"),79);
	forceClearJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("89","d","com.xiaomi.jr.common.utils.MifiLog","java.lang.String:[Ljava.lang.String;","message:options","","void"),131);
    }

    /**
     * Target of ClearCacheLogCall: forwards message and options to MifiLog.d; the instance and
     * join point are not used.
     */
    static final void clearDiskCacheBody(MiFiAppControllerImpl miFiAppController, String message, String[] options, JoinPoint joinPoint) {
	MifiLog.d(message, options);
    }

    /**
     * Target of ForceClearLogCall, with the same forwarding to MifiLog.d.
     */
    static final void forceClearAllCacheBody(MiFiAppControllerImpl miFiAppController, String message, String[] options, JoinPoint joinPoint) {
	MifiLog.d(message, options);
    }

    // 原样抛出受检异常，无需声明
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is erased, so the cast is unchecked and the original Throwable is thrown unchanged.
        // The method never returns normally; the RuntimeException return type only lets callers
        // write "throw rethrow(t)".
        throw (T) thrown;
    }
}
