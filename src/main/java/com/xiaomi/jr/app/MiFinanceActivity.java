/*
 * Runs the app's entry screen: a splash fragment is shown first, then the activity swaps in a
 * Flutter fragment that loads a URL taken from the launching Intent. onCreate rewrites the
 * Intent's "url" extra and sets the environment source, and adds the splash. The splash host
 * callbacks finishSplash and onSplashDone then create the Flutter page and switch the containers
 * with switchToFlutter. switchToFlutter also schedules initRunnable after INIT_DELAY and starts
 * the login or child-account flow. Later intents, back presses, memory trims and leave hints go to
 * the Flutter fragment, and logging runs through AspectJ join points built once in the static
 * initializer.
 */
package com.xiaomi.jr.app;

import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.HardwareRenderer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.norlatix.wallet.api.WalletUtils;
import com.miui.supportlite.app.Activity;
import com.miui.supportlite.app.sidebar.SideBarAspect;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.xiaomi.jr.account.AccountCallbacks;
import com.xiaomi.jr.account.AccountManager2;
import com.xiaomi.jr.account.LoginResultCallback;
import com.xiaomi.jr.ad.AdManager;
import com.xiaomi.jr.app.apkdist.ApkDistHelper;
import com.xiaomi.jr.app.apkdist.AppUrlConfig;
import com.xiaomi.jr.app.flutter.AppLifecycleChannel;
import com.xiaomi.jr.app.flutter.MiFiFlutterFragment;
import com.xiaomi.jr.app.flutter.NavigateBridge;
import com.xiaomi.jr.app.flutter.ReloadBridge;
import com.xiaomi.jr.app.mipush.PushHookRegistry;
import com.xiaomi.jr.app.screenshot.ScreenShotMonitor;
import com.xiaomi.jr.app.splash.SplashFragment;
import com.xiaomi.jr.app.splash.SplashHost;
import com.xiaomi.jr.appupdate.UpdateManager;
import com.xiaomi.jr.common.Environment;
import com.xiaomi.jr.common.HandlerRegistry;
import com.xiaomi.jr.common.activity.ActivityStateChecker;
import com.xiaomi.jr.common.opt.UncheckedException;
import com.xiaomi.jr.common.opt.UncheckedExceptionAspect;
import com.xiaomi.jr.common.utils.AppInfoUtils2;
import com.xiaomi.jr.common.utils.DeviceUtils2;
import com.xiaomi.jr.common.utils.FragmentHelper;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.MifiLogAspect;
import com.xiaomi.jr.common.utils.ReflectUtils;
import com.xiaomi.jr.common.utils.SharedPrefsUtils;
import com.xiaomi.jr.common.utils.StringUtils;
import com.xiaomi.jr.common.utils.ThreadUtils;
import com.xiaomi.jr.common.utils.UrlConverter;
import com.xiaomi.jr.common.utils.Utils;
import com.xiaomi.jr.deeplink.DeeplinkUtils;
import com.xiaomi.jr.guard.GuardManager;
import com.xiaomi.jr.permission.PermissionUtils;
import com.xiaomi.jr.scaffold.ActivityStack;
import com.xiaomi.jr.scaffold.BaseActivity;
import com.xiaomi.jr.scaffold.account.ChildAccountDialogHelper;
import com.xiaomi.jr.scaffold.app.MiFiAppDelegate;
import com.xiaomi.jr.scaffold.helpers.DialogHelper;
import com.xiaomi.jr.scaffold.helpers.UrlConstants;
import com.xiaomi.jr.tinkerpatch.TinkerPatchManager;
import com.xiaomi.jr.web.archive.ArchiveOperations;

import java.lang.reflect.Field;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * Entry activity of the app. It shows the splash first and then switches to the
 * flutter page. It handles the initial incoming Intent.
 */
public class MiFinanceActivity extends BaseActivity implements SplashHost {
    /**
     * Preference key in "user_settings" that isFirstStartFromLauncher sets to true on the first
     * launcher start, so it reports true only once while that preference survives.
     */
    private static final String EVER_STARTED_KEY = "ever_started_from_launcher";
    /**
     * Boolean Intent extra; when true, switchToFlutter always starts the login flow instead of the
     * child-account dialog.
     */
    public static final String FORCE_LOGIN_KEY = "force_login";
    /**
     * Preference key holding the epoch millis of the last notification-permission reminder, used
     * to space reminders 30 days apart.
     */
    private static final String NOTIFICATION_TIME_KEY = "show_notification_dialog_time";
    /**
     * Query parameter name under which the first-launch tab ID is appended to the deep link.
     */
    private static final String ID_KEY = "id";
    /**
     * Delay before initRunnable runs after the Flutter page is shown, so update, patch, ad and
     * permission work waits 8 seconds after the page first appears.
     */
    public static final int INIT_DELAY = 8000; // ms

    // static join points of the woven MifiLog calls and method executions
    private static JoinPoint.StaticPart onCreateLogPart;
    /**
     * Execution join point for finish(), passed to the sidebar aspect's after-advice.
     */
    private static JoinPoint.StaticPart finishPart;
    private static JoinPoint.StaticPart onNewIntentLogPart;
    private static JoinPoint.StaticPart newIntentDeeplinkLogPart;
    private static JoinPoint.StaticPart trimMemoryLogPart;
    private static JoinPoint.StaticPart trimMemoryPart;
    private static JoinPoint.StaticPart apkDistWarnPart;

    static {
        // The static parts must exist before any method below builds a join point from them, so
        // they are created when the class loads.
        initJoinPoints();
    }

    /**
     * Loads a downloaded patch only when the patch check reports success; onDestroy nulls it and
     * clears the TinkerPatchManager callback so the finished activity is not kept.
     */
    private TinkerPatchManager.PatchCallback patchResultListener =
            (context, isSuccess, curVersion) -> {
                if (isSuccess) {
                    // The patch is loaded through the app-level TinkerPatchManager, a different
                    // class from the one imported for checkPatch.
                    com.xiaomi.jr.app.patch.TinkerPatchManager.getInstance().loadPatch(context, curVersion);
                }
            };

    /**
     * Deferred startup work posted by switchToFlutter; onDestroy nulls this field once the
     * activity is torn down.
     */
    private Runnable initRunnable = () -> {
        // skip post init if the activity is no longer alive
        if (!ActivityStateChecker.isActivityAlive(MiFinanceActivity.this)) {
            // The runnable can fire up to INIT_DELAY after the activity has finished, so it
            // returns without touching anything in that case.
            return;
        }

        // 不检查google渠道的版本更新
        if (!TextUtils.equals("google", (String) HandlerRegistry.invoke(101, MiFinanceActivity.this))) {
            // check updates only after startup-Activity creation
            UpdateManager.checkUpdate(MiFinanceActivity.this, MiFiAppDelegate.get(), 0);
            // The patch check runs only when the update check runs, both skipped when the
            // HandlerRegistry value above equals "google".
            TinkerPatchManager.checkPatch(getApplicationContext(),
                    UrlConstants.HOT_UPDATE_INFO_URL, patchResultListener);
        }
        HandlerRegistry.invoke(102, MiFinanceActivity.this);
        // 初始化开屏广告
        AdManager.getInstance().init(getApplicationContext(),
                AppUrlConfig.SPLASH_SCREEN_API_URL);

        // The push hook is optional; with none registered this step is skipped.
        PushHookRegistry.PushHook pushHook = PushHookRegistry.getHook();
        if (pushHook != null) {
            pushHook.onContextAttached(getApplicationContext());
        }

        // 恢复独立载体桌面图标
        WalletUtils.checkRestoreDesktopIcon(getApplicationContext());

        // request required permissions when needed
        PermissionUtils.requestRequiredPermissions(getApplicationContext());
    };
    /**
     * Non-null from onCreate until switchToFlutter removes the fragment; canSkipSplash,
     * isSplashAdShowing and focus forwarding all depend on this.
     */
    private SplashFragment splashFragment;
    /**
     * Set in onSplashDone and cleared in onDestroy; callers check isAdded before forwarding, since
     * the fragment may not be attached yet.
     */
    private MiFiFlutterFragment flutterFragment;
    /**
     * Kept as a marker: onDestroy unregisters reloadReceiver only when this is non-null, i.e. when
     * onCreate reached the registration.
     */
    private IntentFilter reloadFilter;
    /**
     * Local broadcast receiver that refreshes the Flutter page by calling its onResume when a
     * reload broadcast arrives.
     */
    private BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reports the received broadcast to the analytics helper before handling it.
            PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
            if (flutterFragment != null && flutterFragment.isAdded()) {
                flutterFragment.onResume();
            }
        }
    };

    /**
     * True only when this launch came from the launcher as task root and was the first such
     * launch; gates the tab ID and the apkdist deep link.
     */
    private boolean startedFromLauncher;

    /**
     * When login finishes, reloads the Flutter page through ReloadBridge so it reflects the new
     * account state.
     */
    private AccountCallbacks.LoginCallback loginListener = new LoginResultCallback() {
        @Override
        public void onLoginResult() {
            reloadPage();
        }
    };

    /**
     * Set just before finish() in onCreate's non-root path so finish skips the cleanup for an
     * activity that never showed a page; finish resets it afterwards.
     */
    private boolean skipFinishCleanup;

    /**
     * Body that the log aspect's closure runs: forwards to MifiLog.d and ignores the activity and
     * join point.
     */
    static final void logInfoSecondary(MiFinanceActivity activity, String message, String[] options,
            JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void logInfoTertiary(MiFinanceActivity activity, String message, String[] options,
            JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    /**
     * Logs at info level, not debug, despite the name.
     */
    static final void logDebugTagged(MiFinanceActivity activity, String message, String[] options,
            JoinPoint joinPoint) {
        MifiLog.i(message, options);
    }

    /**
     * Forwards to MifiLog.w; the warning closure built in onSplashDone wraps a call like this.
     */
    static final void logWarnOnSplashDone(MiFinanceActivity activity, String message, String[] options,
            JoinPoint joinPoint) {
        MifiLog.w(message, options);
    }

    static final void logDebugOnCreate(MiFinanceActivity activity, String message, String[] options,
            JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    /**
     * Body of trimMemory run inside UncheckedExceptionAspect's around-advice: it notifies Flutter
     * when the UI is hidden and trims the hardware renderer.
     */
    static final void trimMemoryAspect(MiFinanceActivity activity, int level, JoinPoint joinPoint)
            throws Throwable {
        // TRIM_MEMORY_UI_HIDDEN means the app's UI moved to the background, which Flutter is told
        // through the lifecycle channel.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            AppLifecycleChannel.sendUiHide();
        }
        // HardwareRenderer exists only from API 29, so older devices skip both the trim and the
        // log.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // trimMemory is invoked by reflection as a static method, hence the null target, with
            // the level boxed as its one int argument.
            ReflectUtils.invokeMethod(HardwareRenderer.class, "trimMemory", new Class[]{int.class}, null,
                    Integer.valueOf(level));
            // MifiLog.d("trimMemory: " + level), routed through MifiLogAspect
            String message = "trimMemory: " + level;
            String[] options = new String[0];
            // The join point records this activity, the message and the options; the state array
            // packs those with the join point so the closure can call the log body under the
            // aspect.
            JoinPoint logJoinPoint = Factory.makeJP(trimMemoryLogPart, activity, null, message, options);
            MifiLogAspect aspect = MifiLogAspect.aspectOf();
            Object[] state = {activity, message, options, logJoinPoint};
            aspect.aroundCallAutoTaggedMifiLog(new MiFinanceLogInfoAltClosure(state).linkClosureAndJoinPoint(4096));
        }
    }

    /**
     * Builds every static join-point part once; each describes either a MifiLog call or a method
     * execution that the matching method below wraps.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("MiFinanceActivity.java", MiFinanceActivity.class);
        // Describes a call to MifiLog.d(String, String[]); the same signature is reused for the
        // other debug log sites with different positions.
        onCreateLogPart = factory.makeSJP("method-call",
                factory.makeMethodSig("89", "d", "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;",
                        "message:options", "", "void"), 164);
        // Describes execution of finish(), used by finish() for the sidebar advice.
        finishPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "finish", "com.xiaomi.jr.app.MiFinanceActivity", "", "", "", "void"),
                241);
        onNewIntentLogPart = factory.makeSJP("method-call",
                factory.makeMethodSig("89", "i", "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;",
                        "message:options", "", "void"), 288);
        newIntentDeeplinkLogPart = factory.makeSJP("method-call",
                factory.makeMethodSig("89", "d", "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;",
                        "message:options", "", "void"), 292);
        trimMemoryLogPart = factory.makeSJP("method-call",
                factory.makeMethodSig("89", "d", "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;",
                        "message:options", "", "void"), 332);
        trimMemoryPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "trimMemory", "com.xiaomi.jr.app.MiFinanceActivity", "int", "level", "", "void"),
                324);
        apkDistWarnPart = factory.makeSJP("method-call",
                factory.makeMethodSig("89", "w", "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;",
                        "message:options", "", "void"), 445);
    }

    /**
     * Replaces the splash with the Flutter page and starts post-splash work; it must run on the
     * main thread after onSplashDone created the fragment, since it toggles views.
     */
    private void switchToFlutter() {
        FragmentHelper.removeFragment(getSupportFragmentManager(), splashFragment);
        // Clearing the field makes canSkipSplash false and stops focus changes reaching the
        // removed splash.
        splashFragment = null;
        findViewById(R.id.splash_container).setVisibility(View.GONE);
        findViewById(R.id.flutter_container).setVisibility(View.VISIBLE);
        // The concealer view is shown with the Flutter container; onConfigurationChanged keeps its
        // background color current.
        findViewById(R.id.flutter_container_concealer).setVisibility(View.VISIBLE);
        GuardManager.getInstance().onActivityResumed(this);
        ArchiveOperations.init(getApplicationContext());
        // May show the notification-permission dialog, at most once every 30 days.
        showNotificationPermissionRemind(this);
        ScreenShotMonitor.start(getApplicationContext());
        // Init work is delayed so it does not compete with the first Flutter frames.
        ThreadUtils.postDelayed(initRunnable, INIT_DELAY);
        PushHookRegistry.PushHook pushHook = PushHookRegistry.getHook();
        if (pushHook != null) {
            pushHook.onActivityAttached(this);
        }
        // The child-account dialog is shown unless login is forced. Without the force flag, login
        // starts only when LOGIN_ON_START is on, the device is a debug device, nobody is logged
        // in, a system account exists and the wallet check does not ask to skip. With
        // LOGIN_ON_START off, for example, the first disjunct holds and the dialog path runs.
        if (!getIntent().getBooleanExtra(FORCE_LOGIN_KEY, false)
                && (!AppConfig.LOGIN_ON_START || !DeviceUtils2.isDebugDevice()
                || AccountManager2.getInstance().isLogin()
                || AccountManager2.getSystemAccount(this) == null
                || WalletUtils.shouldSkipLogin(getApplicationContext()))) {
            ChildAccountDialogHelper.showChildAccountDialog(this);
        } else {
            AccountManager2.getInstance().login(this, loginListener);
        }
    }

    @Override
    public boolean isSplashAdShowing() {
        // Only true while the splash still exists and reports an ad.
        return splashFragment != null && splashFragment.isAdShown();
    }

    @Override
    public boolean canSkipSplash() {
        // Once switchToFlutter has removed the splash there is nothing left to skip.
        return splashFragment != null;
    }

    @Override
    public void finishSplash(boolean hasSplashAd) {
        // The switch waits 300 ms after a splash ad and 150 ms without one; the delayed call is
        // dropped if onDestroy clears the main handler first.
        if (hasSplashAd) {
            ThreadUtils.postDelayed(this::switchToFlutter, 300);
        } else {
            ThreadUtils.postDelayed(this::switchToFlutter, 150);
        }
    }

    @Override
    public void onSplashDone() {
        // Everything, checked exceptions included, is rethrown unchanged through sneakyThrow.
        try {
            String path = getIntent().getStringExtra("url");
            // An Intent without "url" falls back to the home page marked as a local start.
            if (TextUtils.isEmpty(path)) {
                Log.d(MiFinanceActivity.class.getSimpleName(), "deep link is empty");
                path = UrlConstants.APP_HOME_URL + "?from=local";
            }
            path = UrlConverter.convertUrl(path);
            // The app name is added as the "title" parameter of the URL passed to the Flutter
            // fragment.
            path = StringUtils.appendParam(path, "title", AppInfoUtils2.getAppName(this));
            flutterFragment = MiFiFlutterFragment.createInstance(this, path);
            FragmentHelper.replaceFragment(getSupportFragmentManager(), R.id.flutter_container,
                    flutterFragment, "flutter");

            // The apkdist deep link is opened only on the first launcher start, on top of the home
            // page just loaded.
            if (startedFromLauncher) {
                String apkDistUrl = ApkDistHelper.getUrl(this);
                if (!TextUtils.isEmpty(apkDistUrl)) {
                    // A configured link that points at the home page would only reopen it, so it
                    // is logged as a warning instead of opened; the comparison uses the converted
                    // home URL because apkdist URLs are compared in converted form.
                    if (apkDistUrl.startsWith(UrlConverter.convertUrl(UrlConstants.APP_HOME_URL))) {
                        // Does not care about obvious configuration error.
                        // MifiLog.w(...), routed through MifiLogAspect
                        String[] options = new String[0];
                        JoinPoint joinPoint = Factory.makeJP(apkDistWarnPart, this, null,
                                "Apkdist error: config url as app/home is invalid.", options);
                        MifiLogAspect aspect = MifiLogAspect.aspectOf();
                        Object[] state = {this, "Apkdist error: config url as app/home is invalid.", options,
                                joinPoint};
                        aspect.aroundCallAutoTaggedMifiLog(
                                new MiFinanceLogWarnClosure(state).linkClosureAndJoinPoint(4096));
                    } else {
                        DeeplinkUtils.openDeeplink(this, null, apkDistUrl);
                    }
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void finish() {
        // The join point is built before super.finish so the sidebar advice in the finally block
        // runs even if finishing throws.
        JoinPoint joinPoint = Factory.makeJP(finishPart, this, this);
        try {
            super.finish();
            // Normal finishes tell Flutter to clean up and drop this activity from the activity
            // stack; the early exit in onCreate skips both.
            if (!skipFinishCleanup) {
                AppLifecycleChannel.sendCleanUp();
                ActivityStack.getInstance().remove(this);
            }
            skipFinishCleanup = false;
        } finally {
            SideBarAspect.aspectOf().afterFinishActivity(joinPoint);
        }
    }

    /**
     * 执行页面刷新操作
     */
    @Override
    public void reloadPage() {
        // A null argument is passed to ReloadBridge.reload; loginListener reaches this after a
        // login result.
        ReloadBridge.reload(null);
    }

    @Override
    protected boolean shouldFitSystemWindows() {
        return false;
    }

    @Override
    public boolean isInterceptEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // While the Flutter page is attached it decides how back is handled; before that, the
        // default behavior finishes the activity.
        if (flutterFragment != null && flutterFragment.isAdded()) {
            flutterFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The concealer color is re-read from resources because configuration-dependent resource
        // values may change after a configuration change.
        findViewById(R.id.flutter_container_concealer)
                .setBackgroundColor(getResources().getColor(R.color.miuisupport_navigation_bar_color));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The theme is set before super.onCreate so the window is created with the fullscreen
            // style.
            setTheme(R.style.Mifi_Theme_Light_Fullscreen);
            // MifiLog.d("onCreate"), routed through MifiLogAspect
            String[] options = new String[0];
            JoinPoint joinPoint = Factory.makeJP(onCreateLogPart, this, null, "onCreate", options);
            MifiLogAspect aspect = MifiLogAspect.aspectOf();
            Object[] state = {this, "onCreate", options, joinPoint};
            aspect.aroundCallAutoTaggedMifiLog(new MiFinanceLogCreateClosure(state).linkClosureAndJoinPoint(4096));
            Intent startIntent = getIntent();
            String action = startIntent.getAction();
            // Only an ACTION_MAIN Intent with the launcher category counts as a launcher start;
            // deep links and notifications skip this block.
            boolean isMain = startIntent.hasCategory(Intent.CATEGORY_LAUNCHER)
                    && action != null && action.equals(Intent.ACTION_MAIN);

            if (isMain) {
                // A launcher Intent that lands on a task that already has other activities closes
                // this copy so the existing task is resumed unchanged.
                if (!isTaskRoot()) {
                    MifiLog.w("TestLaunch", "Main Activity is not the root.  Finishing Main " +
                            "Activity instead of launching.");
                    // super.onCreate must run before finish() even on this early path, since the
                    // activity lifecycle requires it.
                    super.onCreate(savedInstanceState);
                    skipFinishCleanup = true;
                    finish();
                    return;
                }

                // Launcher starts always open the home page, overwriting any "url" extra, so the
                // deep link checked below is never empty here.
                setLinkToHomepage(startIntent);
                startedFromLauncher = isFirstStartFromLauncher();

                // If application is launched from launcher and it's the first time, adds tab
                // ID into parameter of deep link. Otherwise just ignore the tab ID.
                if (startedFromLauncher) {
                    String tabId = ApkDistHelper.getTab(this);
                    if (!TextUtils.isEmpty(tabId)) {
                        String deeplink = startIntent.getStringExtra("url");
                        if (!TextUtils.isEmpty(deeplink)) {
                            // On the first launcher start a non-empty apkdist tab ID is added as
                            // the "id" query parameter of the home link.
                            deeplink = StringUtils.appendParam(deeplink, ID_KEY, tabId);
                            startIntent.putExtra("url", deeplink);
                        }
                    }
                }
            }

            // handleIntent runs before the splash is created so the "url" extra already carries
            // its source parameter when onSplashDone reads it.
            handleIntent(startIntent);

            splashFragment = new SplashFragment();
            // Saved state is discarded by passing null, so a recreated activity always starts
            // again from the splash instead of restoring old fragments.
            super.onCreate(null);
            setContentView(R.layout.mifinance_activity);
            FragmentHelper.addFragment(getSupportFragmentManager(), R.id.splash_container,
                    splashFragment, "splash");

            // in small-window mode the splash is treated as focused from the start
            if (Utils.isSmallWindow(this)) {
                // In small-window mode the splash is told it has focus immediately instead of
                // waiting for onWindowFocusChanged.
                splashFragment.onFocusChanged(true);
            }

            reloadFilter = new IntentFilter("com.xiaomi.jr.popup_dialog_reload");
            // Registered on the application context's local broadcast manager and removed in
            // onDestroy with the same instance.
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(reloadReceiver, reloadFilter);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    protected void onDestroy() {
        // Pending callbacks on the main handler, such as the delayed switchToFlutter or
        // initRunnable, are removed so none runs against a destroyed activity.
        ThreadUtils.getMainHandler().removeCallbacksAndMessages(null);
        initRunnable = null;
        patchResultListener = null;
        TinkerPatchManager.clearCallback();

        if (reloadFilter != null) {
            reloadFilter = null;
            // Unregistering happens only when onCreate completed the registration, which
            // reloadFilter marks.
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(reloadReceiver);
            reloadReceiver = null;
        }
        if (flutterFragment != null) {
            // The Flutter fragment decides itself whether to dispose, based on whether it is on
            // top, before the reference is dropped.
            flutterFragment.disposeIfNotTop();
            flutterFragment = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // MifiLog.i("onNewIntent"), routed through MifiLogAspect
            String[] options = new String[0];
            JoinPoint joinPoint = Factory.makeJP(onNewIntentLogPart, this, null, "onNewIntent", options);
            MifiLogAspect aspect = MifiLogAspect.aspectOf();
            Object[] state = {this, "onNewIntent", options, joinPoint};
            // Each log call is built as a join point plus closure and handed to MifiLogAspect,
            // which runs the matching log body with an automatic tag.
            aspect.aroundCallAutoTaggedMifiLog(new MiFinanceLogDebugClosure(state).linkClosureAndJoinPoint(4096));
            super.onNewIntent(intent);
            // A null Intent is still passed to super but nothing else happens.
            if (intent == null) {
                return;
            }
            String path = intent.getStringExtra("url");
            // MifiLog.d("flutter onNewIntent deeplink: " + path), routed through MifiLogAspect
            String message = "flutter onNewIntent deeplink: " + path;
            String[] deeplinkOptions = new String[0];
            JoinPoint deeplinkJoinPoint = Factory.makeJP(newIntentDeeplinkLogPart, this, null, message,
                    deeplinkOptions);
            MifiLogAspect deeplinkAspect = MifiLogAspect.aspectOf();
            Object[] deeplinkState = {this, message, deeplinkOptions, deeplinkJoinPoint};
            deeplinkAspect.aroundCallAutoTaggedMifiLog(
                    new MiFinanceLogInfoClosure(deeplinkState).linkClosureAndJoinPoint(4096));
            // A new deep link is sent to Flutter with a source parameter added and converted,
            // without recreating the page; no "url" extra means no navigation.
            if (path != null) {
                NavigateBridge.navigate(UrlConverter.convertUrl(
                        StringUtils.withSourceParam(path)));
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Trim requests go first to the Flutter fragment if attached, then to Glide's image cache,
        // and last to the aspect-wrapped trimMemory.
        if (flutterFragment != null && flutterFragment.isAdded()) {
            flutterFragment.onTrimMemory(level);
        }
        Glide.get(this)
                .onTrimMemory(level);
        trimMemory(level);
    }

    @UncheckedException
    private void trimMemory(int level) {
        // The level is boxed into the join point's arguments and again into the closure state so
        // the around-advice can replay the call with it.
        JoinPoint joinPoint = Factory.makeJP(trimMemoryPart, this, this, Conversions.intObject(level));
        UncheckedExceptionAspect aspect = UncheckedExceptionAspect.aspectOf();
        Object[] state = {this, Conversions.intObject(level), joinPoint};
        // The UncheckedExceptionAspect around-advice runs trimMemoryAspect through the closure, so
        // the actual trim logic lives in that static body.
        aspect.aroundExecUncheckedExceptionMethod(new MiFinanceTrimMemoryClosure(state).linkClosureAndJoinPoint(69648));
    }

    @Override
    protected void onUserLeaveHint() {
        // Leave hints go only to an attached Flutter fragment.
        if (flutterFragment != null && flutterFragment.isAdded()) {
            flutterFragment.onUserLeaveHint();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // the splash follows the window focus
        if (splashFragment != null) {
            // After switchToFlutter clears splashFragment, focus changes are no longer forwarded.
            splashFragment.onFocusChanged(hasFocus);
        }
    }

    private void handleIntent(Intent intent) {
        // A missing or empty "url" extra falls back to the bare home URL, without the
        // "?from=local" marker used elsewhere.
        String url = intent.getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            url = UrlConstants.APP_HOME_URL;
        }
        String source = StringUtils.extractSource(url);
        // When the URL carries no source, the sender package read by reflection from Intent's
        // private mSenderPackageName field is used with a "__" prefix.
        if (TextUtils.isEmpty(source)) {
            try {
                Field mSenderPackageName = ReflectUtils.getDeclaredField(Intent.class,
                        "mSenderPackageName");
                if (mSenderPackageName != null) {
                    // A failing lookup or a null field leaves source empty, and the environment
                    // becomes "local".
                    String deliverySource = (String) ReflectUtils.getFieldValue(mSenderPackageName, intent);
                    if (!TextUtils.isEmpty(deliverySource)) {
                        source = "__" + deliverySource;
                    }
                }
            } catch (Exception e) {
                // the sender package is optional
            }
        }
        Environment.setEnvironment(TextUtils.isEmpty(source) ? "local" : source);
        // The URL is written back with its source parameter so later readers of the "url" extra,
        // such as onSplashDone, get the updated value.
        url = StringUtils.withSourceParam(url);
        intent.putExtra("url", url);
    }

    public static void showNotificationPermissionRemind(Activity activity) {
        // The application context is kept for the click listener, which may run after the dialog's
        // activity state changes.
        final Context appContext = activity.getApplicationContext();
        long lastTime = SharedPrefsUtils.getLong3(appContext, "user_settings", NOTIFICATION_TIME_KEY,
                0L);
        long currentTime = System.currentTimeMillis();
        // The window is 30 days in millis: 30 * 24 * 60 * 60 * 1000 = 2,592,000,000, above
        // Integer.MAX_VALUE, so the L suffix keeps the product from overflowing. A stored value of
        // 0 on first run always passes.
        if (currentTime - lastTime < 30 * 24 * 60 * 60 * 1000L) {
            // not in period
            return;
        }

        if (PermissionUtils.isNotificationEnabled(appContext)) {
            // enabled
            return;
        }

        // The time is saved before the dialog is shown, so a dismissed or cancelled reminder also
        // waits another 30 days.
        SharedPrefsUtils.putLong(appContext, "user_settings", NOTIFICATION_TIME_KEY,
                currentTime);

        DialogHelper.showCancelableDialog(activity,
                activity.getString(R.string.notification_permission_remind_title),
                activity.getString(R.string.notification_permission_remind_description),
                false,
                activity.getString(R.string.notification_permission_remind_ok),
                activity.getString(R.string.notification_permission_remind_cancel),
                (dialog, which) -> {
                    // The confirm button opens the notification settings and reports the click to
                    // the analytics helper.
                    PermissionUtils.openNotificationSettings(appContext);
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                },
                null,
                "notification_permission_remind");
    }

    /**
     * 是否是刚刚安装后第一次从Laucher点击开启应用
     *
     * @return 是否是第一次启动
     */
    private boolean isFirstStartFromLauncher() {
        // Reading and then setting the flag makes this return true on the first call and false on
        // every later one; onCreate calls it only for launcher starts that are task root.
        boolean ever =
                SharedPrefsUtils.getBooleanOrFalse(this, "user_settings", EVER_STARTED_KEY);
        if (ever) {
            return false;
        } else {
            SharedPrefsUtils.putBoolean(this, "user_settings", EVER_STARTED_KEY, true);
            return true;
        }
    }

    /**
     * 如果是从桌面点击启动，在启动时拼接上主页链接
     *
     * @param intent 需要修改的目标intent
     */
    private void setLinkToHomepage(Intent intent) {
        // A "?from=local" marker is added to the home URL for launcher starts.
        intent.putExtra("url", UrlConstants.APP_HOME_URL + "?from=local");
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at call sites, so checked throwables are rethrown
        // without being declared; the return type only lets callers write throw.
        throw (T) thrown;
    }

    // Bodies of the log calls that the log aspect wraps.
    static final void errorLogAroundBody(MiFinanceActivity activity, String message, String[] options, org.aspectj.lang.JoinPoint joinPoint) {
        // Forwards to MifiLog.e; like the other bodies, the activity and join point are ignored.
        com.xiaomi.jr.common.utils.MifiLog.e(message, options);
    }

    /**
     * Debug-level body with the same shape as the ones above.
     */
    static final void logAroundBody(MiFinanceActivity activity, String message, String[] options, org.aspectj.lang.JoinPoint joinPoint) {
        com.xiaomi.jr.common.utils.MifiLog.d(message, options);
    }
}
