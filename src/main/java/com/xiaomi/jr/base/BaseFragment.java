/*
 * Base fragment that ties the page lifecycle to a NetworkLoadController and an optional host
 * activity. On create, initFragment runs once: it builds the controller, reads url, title, pageId
 * and the resume-intercept flag from the arguments, and then calls the subclass's initViews.
 * Resume and pause register and unregister the network listener and track the resumed flag.
 * Activity launches first clear the host's pending page reload. Lifecycle hooks also report to the
 * Sensors Analytics fragment tracker.
 */
package com.xiaomi.jr.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;
import com.xiaomi.jr.common.activity.ActivityStateChecker;
import com.xiaomi.jr.pagereload.reload.PageReloadHandler;

public abstract class BaseFragment extends Fragment implements NetworkLoadController.LoadListener {
    /**
     * Argument key. When it is true, onResume skips doResume, so the network listener is not
     * registered and resumed stays false until doResume is called some other way.
     */
    public static final String KEY_RESUME_INTERCEPTED = "onResumeIntercepted";
    public static final String KEY_PAGE_ID = "pageId";

    protected boolean resumed;//标记Fragment是否在resume状态下
    protected boolean initialized;//标记Fragment是否初始化过了，避免一个Fragment重复初始化。

    protected String url;//页面的URL
    protected String pageId;//页面ID
    public String title;//页面的标题
    protected boolean resumeIntercepted;//为true时onResume不调用doResume

    /**
     * Created only in initFragment. doPause and onDestroy use it without a null check, so they
     * need initFragment to have run first.
     */
    protected NetworkLoadController networkHelper;

    public FragmentHost fragmentHost;

    /**
     * Resets the host's reload handler to NOT_RELOAD before another activity is launched. Does
     * nothing when no FragmentHost is attached.
     */
    private void clearPendingReload() {
        FragmentHost fragmentHost = this.fragmentHost;
        if (fragmentHost != null) {
            fragmentHost.getPageReloadHandler().setState(PageReloadHandler.ReloadState.NOT_RELOAD);
        }
    }

    protected abstract void initViews();

    /**
     * resumed changes only after initialization, so a pause that comes before initFragment leaves
     * the flag untouched.
     */
    public void doPause() {
        if (initialized) {
            resumed = false;
        }
        networkHelper.unregisterNetworkReceiver();
    }

    public void doResume() {
        if (networkHelper != null) {
            networkHelper.registerNetworkReceiver();
        }
        if (initialized) {
            resumed = true;
        }
    }

    /**
     * 恢复Argument
     *
     * @param arguments Fragment的Arguments
     */
    protected void restoreArguments(Bundle arguments) {
        // A null bundle keeps the current values. This also runs from setArguments, so arguments
        // set after init update these fields without running initViews again.
        if (arguments != null) {
            url = arguments.getString("url");
            title = arguments.getString("title");
            pageId = arguments.getString(KEY_PAGE_ID);
            resumeIntercepted = arguments.getBoolean(KEY_RESUME_INTERCEPTED, false);
        }
    }

    /**
     * The initialized guard keeps re-creation from building a second controller. Arguments are
     * read before initViews so the views can use url, title and pageId.
     */
    public void initFragment() {
        if (!initialized) {
            networkHelper = new NetworkLoadController(getActivity(), this);
            networkHelper.initHandler();
            restoreArguments(getArguments());
            initViews();
            initialized = true;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Set only when the activity implements FragmentHost; otherwise it stays null. onDetach
        // clears it.
        if (getActivity() instanceof FragmentHost) {
            fragmentHost = (FragmentHost) getActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFragment();
    }

    @Override
    public void onDestroy() {
        networkHelper.releaseHandler();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        fragmentHost = null;
        super.onDetach();
    }

    @Override
    @SensorsDataInstrumented
    public void onPause() {
        doPause();
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        if (!resumeIntercepted) {
            doResume();
        }
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        restoreArguments(bundle);
    }

    @Override
    public void startActivity(Intent intent) {
        // The launch goes through the activity, not the fragment, and is dropped when the activity
        // is no longer alive.
        clearPendingReload();
        Activity activity = getActivity();
        if (ActivityStateChecker.isActivityAlive(activity)) {
            activity.startActivity(intent);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        clearPendingReload();
        Activity activity = getActivity();
        // Because the activity starts it, the result arrives at the activity's onActivityResult
        // rather than the fragment's.
        if (ActivityStateChecker.isActivityAlive(activity)) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 子类可覆盖该方法，默认返回false。
     *
     * @return true, 页面恢复由当前Fragment处理；false，由宿主处理。
     */
    public boolean shouldInterceptResume() {
        return false;
    }

    @SensorsDataInstrumented
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @SensorsDataInstrumented
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    public void onRefreshData() {
    }

    @SensorsDataInstrumented
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    public void onDataReady() {

    }
}
