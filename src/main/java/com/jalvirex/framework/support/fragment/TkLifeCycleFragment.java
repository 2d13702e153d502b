/*
 * Base fragment that implements ITkBaseFragment by handing view creation, state queries and most
 * hooks to one TkLifeCycleFragmentProxy, created lazily and kept for the fragment's life. The
 * lifecycle callbacks overridden here call the superclass first, then the proxy, and then report
 * the event to the Sensors Data fragment tracker. buildLayoutInflater, onMyCreateView and
 * onAfterCreateView return null or false, and fragmentOnResume and fragmentOnPause do nothing,
 * leaving them for subclasses.
 */
package com.jalvirex.framework.support.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;

import org.json.JSONObject;

public abstract class TkLifeCycleFragment extends Fragment implements ITkBaseFragment {

    /**
     * Created on the first getProxy call, so every delegating method can be the one that creates
     * it.
     */
    private TkLifeCycleFragmentProxy mFragmentProxy;

    /**
     * Stays "independent" until setChildFragmentRelation is called; the setter does not check the
     * value against the two constants.
     */
    private String childFragmentRelation = CHILD_FRAGMENT_RELATION_INDEPENDENT;

    public TkLifeCycleFragment() {
    }

    @Override
    public TkLifeCycleFragmentProxy getProxy() {
        // The proxy is created once and then reused, so state it holds lasts as long as this
        // fragment object.
        if (mFragmentProxy == null) {
            mFragmentProxy = new TkLifeCycleFragmentProxy(this);
        }
        return mFragmentProxy;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The proxy builds and returns the root view; this class keeps no view of its own.
        return getProxy().onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public LayoutInflater buildLayoutInflater() {
        // The default returns null; subclasses that need a custom inflater override it.
        return null;
    }

    @Override
    public boolean onMyCreateView(@NonNull LayoutInflater inflater, View view, Bundle savedInstanceState) {
        return false;
    }

    @Override
    public boolean onAfterCreateView(@NonNull LayoutInflater inflater, View view, Bundle savedInstanceState) {
        return false;
    }

    @Override
    public LayoutInflater getMyLayoutInflater() {
        return getProxy().getMyLayoutInflater();
    }

    @Override
    public View getRoot() {
        return getProxy().getRoot();
    }

    @Override
    public final <T extends View> T findViewById(@IdRes int id) {
        return getProxy().findViewById(id);
    }

    @Override
    public void setChildFragmentRelation(String relation) {
        this.childFragmentRelation = relation;
    }

    @Override
    public String getChildFragmentRelation() {
        return childFragmentRelation;
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The Fragment's own hint is updated first, so the proxy and the tracker see the new
        // state.
        super.setUserVisibleHint(isVisibleToUser);
        getProxy().setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    @Override
    public boolean isVisibleToUser() {
        return getProxy().isVisibleToUser();
    }

    @Override
    public boolean isOnCreateView() {
        return getProxy().isOnCreateView();
    }

    @Override
    public boolean isFragmentOnResume() {
        return getProxy().isFragmentOnResume();
    }

    @Override
    public boolean isFragmentOnPause() {
        return getProxy().isFragmentOnPause();
    }

    @Override
    public boolean isSelected() {
        return getProxy().isSelected();
    }

    @Override
    public void fragmentOnRefresh() {
        getProxy().fragmentOnRefresh();
    }

    @Override
    public void fragmentOnResume() {
    }

    @Override
    public void fragmentOnPause() {
    }

    @Override
    public void fragmentOnScrollIn() {
        getProxy().fragmentOnScrollIn();
    }

    @Override
    public View createCacheView(@NonNull LayoutInflater inflater, ViewGroup container) {
        // Only the inflater is passed on; the container argument is ignored.
        return getProxy().createCacheView(inflater);
    }

    @Override
    public void fragmentOnRelease() {
        getProxy().fragmentOnRelease();
    }

    @Override
    public boolean isFragmentOnReset() {
        return getProxy().isFragmentOnReset();
    }

    @Override
    public void fragmentOnReset() {
        getProxy().fragmentOnReset();
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        getProxy().onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this,hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onPause() {
        // Same order as the other callbacks: superclass, then proxy, then tracker.
        super.onPause();
        getProxy().onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        getProxy().onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void onSettingConfigChanaged(JSONObject remoteDataObject) {
        // Passes the changed setting data straight to the proxy.
        getProxy().onSettingConfigChanaged(remoteDataObject);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Only reports to the tracker; the proxy is not called here.
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }
}
