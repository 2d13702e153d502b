/*
 * Base fragment that reports view creation, resume, pause, hide/show and user-visible-hint changes
 * to an analytics tracking helper. Each override calls super first, so the tracker sees the state
 * the framework has already applied. Async work is not scheduled here; it is passed up to the
 * hosting TKFragmentActivity's startTask.
 */
package com.android.jalvirex.framework.compatible;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;

/**
 * 本地和H5使用的Fragment基类
 */
public abstract class TKFragment extends Fragment {

    protected abstract void findViews();

    protected abstract void initViews();

    protected abstract void initData();

    protected abstract void setListeners();

    /**
     * 用来开启一个异步任务
     * @param callBack 通过回调接口发布异步任务
     */
    public void startTask(CallBack.SchedulerCallBack callBack) {
        // Only a TKFragmentActivity host can schedule the callback. When the fragment is detached
        // (the activity is null) or hosted by any other activity, the callback is dropped without
        // an error or a notice.
        FragmentActivity activity = getActivity();
        if(activity instanceof TKFragmentActivity) {
            ((TKFragmentActivity)activity).startTask(callBack);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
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
