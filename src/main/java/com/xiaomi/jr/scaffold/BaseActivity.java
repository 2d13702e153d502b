/*
 * Base activity for app pages that adds page reload handling, redirect-on-finish, hybrid
 * activity-result dispatch, page tracking and a retained StateFragment for main-thread posting.
 * onCreate registers the reload handler with PageReloadDispatcher and onDestroy unregisters it.
 * onResume applies a pending reload through reloadPage and then resets the state. finish,
 * startActivity and startActivityForResult each build an AspectJ join point from static parts made
 * in the static initializer, and hand it to SideBarAspect in a finally block, so the aspect runs
 * even if the super call throws. Runnables posted through the state fragment go to a
 * PausableHandler that the fragment pauses, resumes and discards with its own lifecycle.
 */
package com.xiaomi.jr.scaffold;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.miui.supportlite.app.Activity;
import com.miui.supportlite.app.sidebar.SideBarAspect;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;
import com.xiaomi.jr.base.AppHost;
import com.xiaomi.jr.base.BaseFragmentHelper;
import com.xiaomi.jr.base.FragmentHost;
import com.xiaomi.jr.base.settings.AppSettings;
import com.xiaomi.jr.deeplink.DeeplinkUtils;
import com.xiaomi.jr.hybrid.ActivityResultDispatcher;
import com.xiaomi.jr.pagereload.reload.PageReloadHandler;
import com.xiaomi.jr.pagereload.reload.PageReloadDispatcher;
import com.xiaomi.jr.pagereload.reload.PageReloadHandlerImpl;
import com.xiaomi.jr.scaffold.app.MiFiAppDelegate;
import com.xiaomi.jr.scaffold.helpers.NativeBridge;
import com.xiaomi.jr.scaffold.helpers.PausableHandler;
import com.xiaomi.jr.scaffold.helpers.UrlConstants;
import com.xiaomi.jr.stats.EventTracker;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public abstract class BaseActivity extends Activity implements FragmentHost {

    /**
     * Static join point parts are created once in initJoinPoints and reused to build a fresh join
     * point on every call.
     */
    private static JoinPoint.StaticPart finishJoinPoint;
    private static JoinPoint.StaticPart startActivityForResultJoinPoint;
    private static JoinPoint.StaticPart startActivityJoinPoint;
    protected boolean invertNavigationBarStyle;
    /**
     * Set together with redirectUrl by setFinishRedirect; when true, finish opens redirectUrl
     * before closing the page.
     */
    protected boolean redirectOnFinish;
    protected String redirectUrl;

    /**
     * One handler per activity; the dispatcher holds it from onCreate until onDestroy.
     */
    private PageReloadHandler reloadState = new PageReloadHandlerImpl();

    /**
     * A null url falls back to the app home URL, and a url that is not yet a deeplink is converted
     * first. The result is then opened with this activity as the context.
     */
    private void openDeeplink(String url) {
        if (url == null) {
            url = UrlConstants.APP_HOME_URL;
        } else if (!NativeBridge.isDeeplink(url)) {
            url = NativeBridge.toDeeplink(url, false);
        }

        DeeplinkUtils.openDeeplink(BaseActivity.this, null, url);
    }

    @Override
    public AppHost getAppHost() {
        return MiFiAppDelegate.get();
    }

    /**
     * If no fragment with the state tag is found, for example before the transaction committed in
     * onCreate has run, the runnable is dropped without error.
     */
    public void postToStateFragment(Runnable runnable) {
        StateFragment sf = (StateFragment) getSupportFragmentManager().findFragmentByTag(StateFragment.FRAGMENT_TAG);
        if (sf != null) {
            sf.postToMainHandler(runnable);
        }
    }

    public void goBack() {
        onBackPressed();
    }

    @Override
    public void finish() {
        // Built before the try block so the finally block can report the same join point to the
        // sidebar aspect.
        JoinPoint joinPoint = Factory.makeJP(finishJoinPoint, this, this);
        try {
            if (redirectOnFinish) {
                openDeeplink(redirectUrl);
            }

            // Extras are null when the intent carries none, which the check below guards against.
            Bundle extras = getIntent().getExtras();
            // Android 5.0 remove task
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    && extras != null
                    && extras.getBoolean("start_from_entry")) {
                // On API 21 and later, an activity launched with start_from_entry set to true also
                // removes its task, instead of only finishing itself.
                super.finishAndRemoveTask();
            } else {
                super.finish();
            }
        } finally {
            SideBarAspect.aspectOf().afterFinishActivity(joinPoint);
        }
    }

    /**
     * True when ActivityStack never recorded this activity, as happens in debug mode before any
     * app activity has been pushed.
     */
    public boolean isUntracked() {
        return !ActivityStack.getInstance().isTracked(this);
    }

    @Override
    public void onBackPressed() {
        // Back goes straight through finish, so redirect and task removal apply on back as well.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate, so the dispatcher can flag this page for reload
        // throughout its lifetime.
        PageReloadDispatcher.register(reloadState);
        // Read before super.onCreate, so the value is already set while the superclass creates the
        // page.
        invertNavigationBarStyle = AppSettings.getInvertNavigationBarStyle(getApplicationContext());
        super.onCreate(savedInstanceState);

        // Only added on first creation: a recreated activity gets the retained fragment back under
        // the same tag, and adding another would create a duplicate.
        if (savedInstanceState == null) {
            // 为了对这个 Activity 下所有 Fragment 发送的 runnable 生效，此处设置针对整个 Activity 的生命周期
            StateFragment sf = new StateFragment();
            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            t.add(sf, StateFragment.FRAGMENT_TAG);
            t.commit();
        }
    }

    @Override
    protected void onDestroy() {
        PageReloadDispatcher.unregister(reloadState);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent makes later getIntent calls, including the start_from_entry check
        // in finish, see the newest intent.
        setIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A hybrid feature started the activity with its callback id as the request code.
        if (!ActivityResultDispatcher.dispatch(requestCode, resultCode, data)) {
            // Normal result handling runs only when ActivityResultDispatcher did not consume the
            // result.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onPause() {
        EventTracker.onPagePause(this, "");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        EventTracker.onPageResume(this, "");

        // A reload this page asked for itself is delayed until it is shown again.
        reloadState.resumeReload();

        // If a reload is pending, reloadPage runs once and the state is reset to NOT_RELOAD, so
        // the next resume does not reload again.
        if (reloadState.isReload()) {
            reloadPage();
            // 标记不需要重新加载页面
            reloadState.setState(PageReloadHandler.ReloadState.NOT_RELOAD);
        }

    }

    @Override
    public PageReloadHandler getPageReloadHandler() {
        return reloadState;
    }

    @Override
    public void startActivity(Intent intent) {
        JoinPoint joinPoint = Factory.makeJP(startActivityJoinPoint, this, this, intent);
        try {
            super.startActivity(intent);
        } finally {
            SideBarAspect.aspectOf().afterStartActivity(joinPoint);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        JoinPoint joinPoint = Factory.makeJP(startActivityForResultJoinPoint, this, this, intent, Conversions.intObject(requestCode));
        try {
            super.startActivityForResult(intent, requestCode);
        } finally {
            SideBarAspect.aspectOf().afterStartActivityForResult(joinPoint);
        }
    }

    /**
     * 重载这个以实现在页面需要重新加载时的自定义动作
     */
    public void reloadPage() {
    }

    /**
     * Same lookup as postToStateFragment; without the fragment, the runnable is dropped.
     */
    public void postDelayedToStateFragment(Runnable runnable, long delayMillis) {
        StateFragment sf = (StateFragment) getSupportFragmentManager().findFragmentByTag(StateFragment.FRAGMENT_TAG);
        if (sf != null) {
            sf.postDelayedToMainHandler(runnable, delayMillis);
        }
    }

    /**
     * Enabling redirect with a null url makes finish open the app home page.
     */
    protected void setFinishRedirect(boolean redirect, String url) {
        redirectOnFinish = redirect;
        redirectUrl = url;
    }

    @Override
    public void addFragment(Fragment fragment) {
        reloadPage();
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallow) {
        BaseFragmentHelper.setDisallowIntercept(this, disallow);
    }

    @Override
    public boolean isInterceptEnabled() {
        return BaseFragmentHelper.isHostBusy(this);
    }

    /**
     * Headless fragment that lives as long as the activity, so work posted through it follows the
     * page's lifecycle instead of any single content fragment's.
     */
    public static final class StateFragment extends Fragment {
        private static final String FRAGMENT_TAG = "State";

        private PausableHandler mainHandler = new PausableHandler(Looper.getMainLooper());

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retained instances survive configuration changes, so the handler and its queued work
            // carry over to the recreated activity.
            setRetainInstance(true);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // A retained fragment is destroyed only when its activity really goes away, and
            // pending runnables are discarded at that point.
            mainHandler.discardPending();
        }

        @Override
        @SensorsDataInstrumented
        public void onPause() {
            super.onPause();
            // The handler is paused and resumed in step with this fragment.
            mainHandler.pause();

            FragmentTrackHelper.trackFragmentPause(this);
        }

        @Override
        @SensorsDataInstrumented
        public void onResume() {
            super.onResume();
            mainHandler.resume();

            FragmentTrackHelper.trackFragmentResume(this);
        }

        public void postToMainHandler(Runnable runnable) {
            mainHandler.post(runnable);
        }

        public void postDelayedToMainHandler(Runnable runnable, long delayMillis) {
            mainHandler.postDelayed(runnable, delayMillis);
        }

        @Override
        @SensorsDataInstrumented
        public void onHiddenChanged(boolean hidden) {
            super.onHiddenChanged(hidden);

            FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
        }

        @Override
        @SensorsDataInstrumented
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
        }

        @Override
        @SensorsDataInstrumented
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);

            FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
        }
    }

    static {
        // Runs once at class load, so the join point parts exist before any instance can call
        // finish or start an activity.
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("BaseActivity.java", BaseActivity.class);
        // Each signature gives the method name, declaring class, parameter types and names, and
        // return type of the matching override above.
        finishJoinPoint = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "finish", "com.xiaomi.jr.scaffold.BaseActivity", "", "", "", "void"), 141);
        startActivityJoinPoint = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "startActivity", "com.xiaomi.jr.scaffold.BaseActivity", "android.content.Intent", "intent", "", "void"), 204);
        startActivityForResultJoinPoint = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "startActivityForResult", "com.xiaomi.jr.scaffold.BaseActivity", "android.content.Intent:int", "intent:requestCode", "", "void"), 210);
    }
}
