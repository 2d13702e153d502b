/*
 * Base fragment that ties a presenter, background tasks, a session and navigation-bar updates to
 * the lifecycle callbacks of DecoratableFragment. Presenters live in the owning BaseActivity's
 * mPresenters map, keyed by a per-view UUID that is saved and restored with instance state, so a
 * recreated fragment finds the same presenter. getPresenter creates one lazily, first through a
 * global factory and then through onCreatePresenter. Call order matters: doAttach caches the
 * activity that getPresenter needs, doCreate sets the UUID and session, doActivityCreated attaches
 * and initialises the presenter, start and stop attach and detach it, and doDestroy releases it
 * and removes it from the map.
 */
package com.norlatix.common.base.pub;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.norlatix.common.base.PresentedView;
import com.norlatix.common.base.Presenter;
import com.norlatix.common.base.PresenterFactory;
import com.norlatix.common.base.TaskHolder;
import com.norlatix.common.base.TaskManager;
import com.norlatix.common.component.ComponentRegistry;
import com.norlatix.common.data.DeviceInfo;
import com.norlatix.common.data.Session;
import com.norlatix.common.util.AppUtils;
import com.norlatix.sdk.common.decorator.AutoSaveUtil;
import com.norlatix.common.util.WalletLogger;
import com.xiaomi.jr.common.utils.NavigationBarUtils;

import java.util.UUID;

public abstract class BaseFragment extends DecoratableFragment implements PresenterFactory, PresentedView {
    private static final String TAG = "BaseFragment";

    /**
     * These are the bundle keys for the view UUID and for the presenter's own saved sub-bundle.
     */
    private static final String KEY_SAVE_VIEW_UUID = "SAVE_VIEW_UUID";
    private static final String KEY_SAVE_PRESENTER_DATA = "SAVE_PRESENTER_DATA";
    protected BaseActivity mActivity;
    private final TaskHolder mTaskHolder = new TaskHolder();

    private Session mSession;
    private boolean mInDialog = false;
    private boolean mIsPaused;

    /**
     * Key into mActivity.mPresenters; it is restored from saved state so the presenter outlives
     * fragment recreation.
     */
    private String mViewUuid;

    /**
     * Prevents the tasks from starting twice when doStart repeats without a doStop in between.
     */
    private boolean mTasksStarted;

    private boolean mCanBack;

    /**
     * A static factory, so it applies to every BaseFragment and is consulted before each
     * fragment's own onCreatePresenter.
     */
    private static PresenterFactory sPresenterFactory;

    public final static void attachPresenterFactory(PresenterFactory factory) {
        sPresenterFactory = factory;
    }
    {
        // Back navigation is allowed unless setCanBack(false) is called.
        mCanBack = true;
    }

    /**
     * Acts only while the fragment is added. The nav-bar flag is true only when
     * isTransNavSupported holds and the keyboard is hidden.
     */
    private ComponentRegistry.KeyboardVisibilityListener mSafeKeyboardVisibilityListener =
            visible -> {
                if (isAdded()) {
                    NavigationBarUtils.updateActivityNavBar(getActivity(), isTransNavSupported() && !visible);
                    onSafeKeyboardVisibilityChanged(visible);
                }
            };

    private void updateNavigationBar() {
        NavigationBarUtils.updateActivityNavBar(getActivity(), isTransNavSupported());
    }

    protected void onSafeKeyboardVisibilityChanged(boolean visible) {
    }

    protected boolean isTransNavSupported() {
        return true;
    }

    public final boolean canBack() {
        return mCanBack;
    }

    protected void checkToHideSoftInputMethod() {
        if (!isAdded()) {
            return;
        }
        View homeView = getView();
        View focus = homeView.findFocus();
        // Hides the keyboard unless focus is on a text editor. For example, a focused Button is
        // not an EditText and reports false from onCheckIsTextEditor, so the keyboard is hidden.
        if (focus == null || !(focus instanceof EditText) && !focus.onCheckIsTextEditor()) {
            AppUtils.showSoftKeyboard(getActivity(), homeView, false);
        }
    }

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);
        // The title is set to the app label; any failure is logged and ignored so that the rest of
        // setup still runs.
        try {
            PackageManager pm = getActivity().getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(getActivity().getPackageName(), 0);
            CharSequence appName = pm.getApplicationLabel(ai);
            getActivity().setTitle(appName);
        } catch (Exception e) {
            WalletLogger.error(TAG, "set title failed", e);
        }
        setHasOptionsMenu(true);

        mTaskHolder.onActivityCreated();
        Presenter presenter = getPresenter();
        if (presenter != null) {
            // This is the sub-bundle written by doSaveInstanceState, or null on a first creation.
            Bundle presenterData = savedInstanceState != null ? savedInstanceState
                    .getBundle(KEY_SAVE_PRESENTER_DATA) : null;
            // The view is attached before init receives the activity, session, arguments and saved
            // data.
            presenter.attach(this);
            presenter.init(getActivity(), mSession, getArguments(), presenterData);
        }
        // The listener is registered only when isTransNavSupported is true, but doDestroy
        // unregisters it in every case.
        if (isTransNavSupported()) {
            ComponentRegistry.register(mSafeKeyboardVisibilityListener);
            updateNavigationBar();
        }

    }

    @Override
    public void doActivityResult(int requestCode, int resultCode, Intent intent) {
        super.doActivityResult(requestCode, resultCode, intent);
        if (getPresenter() != null) {
            // A null intent is replaced by an empty one, so handleResult here never receives null.
            if (intent == null) {
                intent = new Intent();
            }
            getPresenter().handleResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void doAttach(Activity activity) {
        super.doAttach(activity);
        // A cast failure is logged and rethrown, so hosting this fragment in anything other than a
        // BaseActivity fails at attach.
        try {
            mActivity = (BaseActivity) getActivity();
        } catch (ClassCastException e) {
            Log.d("TAG", "BaseFragment should use within BaseActivity");
            throw e;
        }
        mInDialog = mActivity.isInDialog();
    }

    @Override
    public void doBackPressed() {
        Log.d(TAG, "do back pressed, canBack: " + mCanBack);
        // When mCanBack is false, the press is swallowed and nothing reaches the parent handler.
        if (mCanBack) {
            super.doBackPressed();
        }
    }

    @Override
    public void doCreate(Bundle savedInstanceState) {
        Log.d(TAG, getClass().getSimpleName() + " doCreate, saveInstance is null:" + String.valueOf(savedInstanceState == null));
        // A new UUID is made only on first creation. After recreation, the saved UUID and the
        // auto-saved fields are restored, so getPresenter finds the existing presenter.
        if (savedInstanceState == null) {
            mViewUuid = UUID.randomUUID().toString();
        } else {
            AutoSaveUtil.restore(this, savedInstanceState);
            mViewUuid = savedInstanceState.getString(KEY_SAVE_VIEW_UUID);
        }
        // mSession stays null when the activity has no session, and getSession then returns null.
        if (((BaseActivity)getActivity()).hasSession()) {
            mSession = ((BaseActivity)getActivity()).getSession();
        }
        handleArguments(getArguments());
        // The parent's create step runs only after the UUID, session and arguments are set.
        super.doCreate(savedInstanceState);
    }

    @Override
    public void doDestroy() {
        super.doDestroy();

        Log.d(TAG, getClass().getSimpleName() + " doDestroy");

        mTaskHolder.onDestroy();

        // The presenter is looked up directly rather than through getPresenter, which would create
        // a new one only to release it.
        Presenter presenter = mActivity.mPresenters.get(mViewUuid);
        if (presenter != null) {
            presenter.release();
            mActivity.mPresenters.remove(mViewUuid);
        }

        ComponentRegistry.unregister(mSafeKeyboardVisibilityListener);
    }

    @Override
    public void doFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.doFragmentResult(requestCode, resultCode, data);
        if (getPresenter() != null) {
            // The result bundle becomes the extras of a fresh Intent, so both result kinds reach
            // the presenter through one handleResult.
            Intent intent = new Intent();
            if (data != null) {
                intent.putExtras(data);
            }
            getPresenter().handleResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public boolean doOptionsItemSelected(MenuItem item) {
        // The toolbar home button acts like the back key and so also obeys canBack.
        if (item.getItemId() == android.R.id.home) {
            doBackPressed();
            return true;
        } else {
            return super.doOptionsItemSelected(item);
        }
    }

    @Override
    public void doPause() {
        super.doPause();

        mIsPaused = true;

        Presenter presenter = getPresenter();
        if (presenter != null) {
            presenter.pause();
        }
    }

    @Override
    public void doResume() {
        super.doResume();

        mIsPaused = false;

        Presenter presenter = getPresenter();
        if (presenter != null) {
            presenter.resume(this);
        }
        // The navigation bar is refreshed on every resume as well as on configuration changes.
        updateNavigationBar();
    }

    @Override
    public void doSaveInstanceState(Bundle outState) {
        super.doSaveInstanceState(outState);
        // The UUID is saved so that doCreate can reuse it after recreation.
        outState.putString(KEY_SAVE_VIEW_UUID, mViewUuid);
        AutoSaveUtil.save(this, outState);
        Presenter presenter = getPresenter();
        if (presenter != null) {
            Bundle data = new Bundle();
            // The presenter writes into its own bundle, which doActivityCreated later hands back
            // to init.
            presenter.save(data);
            outState.putBundle(KEY_SAVE_PRESENTER_DATA, data);
        }
    }

    @Override
    public void doStart() {
        super.doStart();

        // Tasks start once per start/stop cycle.
        if (!mTasksStarted) {
            mTasksStarted = true;

            mTaskHolder.startTasks();
        }

        Presenter presenter = getPresenter();
        if (presenter != null) {
            presenter.attach(this);
        }
    }

    @Override
    public void doStop() {
        super.doStop();

        if (mTasksStarted) {
            mTasksStarted = false;

            Activity activity = getActivity();
            // When tasks are preserved on stop, they are retained only during a configuration
            // change and are otherwise left as they are; when not preserved, they are stopped.
            if (DeviceInfo.isPreservingTasksOnStop()) {
                if (activity != null && activity.isChangingConfigurations()) {
                    mTaskHolder.retainTasks();
                }
            } else {
                mTaskHolder.stopTasks();
            }
        }

        Presenter presenter = getPresenter();
        if (presenter != null) {
            // The presenter detaches while the fragment is stopped, and doStart reattaches this
            // view.
            presenter.detach();
        }
    }

    protected ActionBar getActionBar() {
        // Returns null when the host is not an AppCompatActivity or the fragment is detached, so
        // callers must check for null.
        if (getActivity() instanceof AppCompatActivity) {
            return ((AppCompatActivity)getActivity()).getSupportActionBar();
        } else {
            return null;
        }
    }

    /**
     * Lookup order is the existing map entry, then the static factory, then onCreatePresenter, and
     * a non-null result is cached under mViewUuid. With no factory and the default
     * onCreatePresenter, the result is null and nothing is cached, so every call repeats the
     * lookup. mActivity must already be set by doAttach.
     */
    public final Presenter getPresenter() {
        Presenter presenter = mActivity.mPresenters.get(mViewUuid);
        if (presenter != null) {
            return presenter;
        }

        if (sPresenterFactory != null) {
            presenter = sPresenterFactory.onCreatePresenter();
        }

        if (presenter == null) {
            presenter = onCreatePresenter();
        }

        if (presenter != null) {
            mActivity.mPresenters.put(mViewUuid, presenter);
        }

        return presenter;
    }

    public final Session getSession() {
        return mSession;
    }

    public final TaskManager getTaskManager() {
        return mTaskHolder;
    }

    protected void hideActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    public final boolean isInDialog() {
        return mInDialog;
    }

    protected boolean isPaused() {
        return mIsPaused;
    }

    @Override
    public Presenter onCreatePresenter() {
        return null;
    }

    /**
     * Animation start and end are forwarded to the task holder.
     */
    @Override
    protected void onAnimationEnd() {
        mTaskHolder.onAnimationEnd();
    }

    @Override
    protected void onAnimationStart() {
        mTaskHolder.onAnimationStart();
    }

    /**
     * After the enter and back animations, the keyboard is hidden unless a text editor has focus.
     */
    @Override
    protected void onBackAnimationEnd() {
        checkToHideSoftInputMethod();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateNavigationBar();
    }

    @Override
    protected void onEnterAnimationEnd() {
        checkToHideSoftInputMethod();
    }

    public final void setCanBack(boolean canBack) {
        mCanBack = canBack;
    }

    protected void setTitle(String title) {
        if (getActivity() != null) {
            getActivity().setTitle(title);
        }
    }

    protected void setTitle(int resId) {
        // Needs the fragment attached for getResources, unlike the String overload, which checks
        // getActivity.
        setTitle(getResources().getString(resId));
    }

    protected String getName() {
        return "";
    }

    protected String getParentName() {
        return "";
    }

    /**
     * Called from doCreate before the parent's create step, with getArguments(), which may be
     * null; by default it ignores them.
     */
    protected void handleArguments(Bundle arguments) {

    }
}
