package com.norlatix.ucashier.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norlatix.common.base.pub.BaseActivity;
import com.norlatix.common.data.SessionManager;
import com.norlatix.sdk.common.base.IPresenter;
import com.norlatix.sdk.common.base.IPresenterFactory;
import com.norlatix.sdk.common.base.IView;
import com.norlatix.sdk.common.base.TaskManager;
import com.norlatix.sdk.common.base.TaskManagerImpl;
import com.norlatix.sdk.common.data.PermissionUtils;
import com.norlatix.sdk.common.decorator.AutoSaveUtil;

/**
 * Base of the cashier page. It is a framework (android.app) fragment, the kind the pay channels
 * are handed to start their pages from. It runs the sdk presenter through the fragment's life
 * (init with the state it saved, attach while started, release with the page), turns the
 * lifecycle into do* steps, opens sub-pages in a container activity whose result comes back to
 * doFragmentResult, and asks for the permissions a pay type needs before paying.
 */
public abstract class BaseUCashierFragment extends Fragment implements IPresenterFactory, IView {
    private static final int REQUEST_CODE_PERMISSIONS = 3001;
    private static final String KEY_PRESENTER_STATE = "presenterState";

    /**
     * One task manager per fragment instance, made with it.
     */
    private final TaskManager taskManager = new TaskManagerImpl();
    private IPresenter presenter;
    /**
     * Stays RESULT_CANCELED until setResult is called, so finishing without a result reports a
     * cancel.
     */
    private int resultCode = Activity.RESULT_CANCELED;
    private Bundle resultData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Reads back what AutoSaveUtil.save wrote in onSaveInstanceState.
            AutoSaveUtil.restore(this, savedInstanceState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return doInflateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        doActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The presenter holds the view only between onStart and onStop; it is detached in onStop.
        if (getPresenter() != null) {
            getPresenter().attach(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // doResume and doPause read the field, so unlike getPresenter they never create a
        // presenter.
        doResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        doPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getPresenter() != null) {
            getPresenter().detach();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        doDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        doDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AutoSaveUtil.save(this, outState);
        // Saved under KEY_PRESENTER_STATE, which doActivityCreated hands back to init.
        if (presenter != null) {
            Bundle state = new Bundle();
            presenter.save(state);
            outState.putBundle(KEY_PRESENTER_STATE, state);
        }
    }

    /** A sub-page's result carries the page's result bundle; any other result is the activity's. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no data, or data without the fragment result key, goes to
        // doActivityResult.
        if (data != null && data.hasExtra(BaseActivity.KEY_FRAGMENT_RESULT)) {
            doFragmentResult(requestCode, resultCode, data.getBundleExtra(BaseActivity.KEY_FRAGMENT_RESULT));
        } else {
            doActivityResult(requestCode, resultCode, data);
        }
    }

    public View doInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** The presenter starts here with the host's session, the page's arguments and its saved state. */
    public void doActivityCreated(Bundle savedInstanceState) {
        IPresenter presenter = getPresenter();
        if (presenter != null) {
            Activity activity = getActivity();
            // The host's own session when it is a BaseActivity that has one, else the
            // SessionManager's; saved state is null on a first start.
            presenter.init(activity, activity instanceof BaseActivity && ((BaseActivity) activity).hasSession()
                            ? ((BaseActivity) activity).getSession() : SessionManager.getSession(activity),
                    getArguments(), savedInstanceState == null ? null : savedInstanceState.getBundle(KEY_PRESENTER_STATE));
        }
    }

    public void doResume() {
        if (presenter != null) {
            presenter.resume(this);
        }
    }

    public void doPause() {
        if (presenter != null) {
            presenter.pause();
        }
    }

    public void doDestroyView() {
    }

    public void doDestroy() {
        if (presenter != null) {
            // Cleared after release, so a later getPresenter would make a new presenter.
            presenter.release();
            presenter = null;
        }
    }

    public void doActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void doFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    /** Back leaves the page with the result set so far, cancelled by default. */
    public void doBackPressed() {
        finish();
    }

    /** Hands the page's result to the caller of its activity and closes it. */
    public void finish() {
        Activity activity = getActivity();
        // With no activity, as after detaching, nothing is sent and the result is dropped.
        if (activity != null) {
            // The caller always gets an Intent, empty when no result data was set.
            Intent data = new Intent();
            if (resultData != null) {
                data.putExtras(resultData);
            }
            activity.setResult(resultCode, data);
            activity.finish();
        }
    }

    public void setResult(int resultCode, Bundle data) {
        this.resultCode = resultCode;
        this.resultData = data;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Bundle getResultData() {
        return resultData;
    }

    /** Opens the page in a new container activity; its result comes back to doFragmentResult. */
    public void startFragmentForResult(Class<?> fragment, Bundle args, int requestCode, String title,
                                       Class<? extends Activity> containerClz) {
        Intent intent = new Intent(getActivity(), containerClz);
        // The fragment goes by class name; the request code also travels in the intent.
        intent.putExtra(BaseActivity.KEY_FRAGMENT, fragment.getName());
        intent.putExtra(BaseActivity.KEY_FRAGMENT_ARGUMENTS, args);
        intent.putExtra(BaseActivity.KEY_FRAGMENT_TITLE, title);
        intent.putExtra(BaseActivity.KEY_FRAGMENT_REQUEST_CODE, requestCode);
        startActivityForResult(intent, requestCode);
    }

    /** Made once, on first use, and kept until the page is destroyed. */
    public final IPresenter getPresenter() {
        // While onCreatePresenter returns null, every call tries again and returns null.
        if (presenter == null) {
            presenter = onCreatePresenter();
        }
        return presenter;
    }

    @Override
    public IPresenter onCreatePresenter() {
        return null;
    }

    public final TaskManager getTaskManager() {
        return taskManager;
    }

    /**
     * No permissions, or all of them already granted, counts as granted at once.
     */
    protected void requestPermissions(String[] permissions) {
        String[] missing = PermissionUtils.getUngrantedPermissions(getActivity(), permissions);
        // A null array means nothing is missing.
        if (missing == null) {
            onPermissionGranted();
        } else {
            // The answer comes back through onRequestPermissionsResult with
            // REQUEST_CODE_PERMISSIONS.
            requestPermissions(missing, REQUEST_CODE_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Answers to other request codes are left to whoever asked.
        if (requestCode != REQUEST_CODE_PERMISSIONS) {
            return;
        }
        if (PermissionUtils.isAllGranted(grantResults)) {
            onPermissionGranted();
        } else {
            onPermissionDenied();
        }
    }

    protected void onPermissionGranted() {
    }

    protected void onPermissionDenied() {
    }

    protected void releaseDialog(Dialog dialog) {
        // Null and already dismissed dialogs are skipped.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
