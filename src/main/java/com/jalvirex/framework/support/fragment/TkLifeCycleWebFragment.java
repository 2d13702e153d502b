/*
 * Abstract BaseWebFragment that implements ITkBaseFragment by forwarding each Android callback and
 * state query to a lazily created TkLifeCycleFragmentProxy, which calls back into the hook methods
 * here. The defaults make the proxy inflate nothing and skip its init chain: layout id 0,
 * onMyCreateView true, and empty pause and resume hooks. So onCreateView falls back to
 * BaseWebFragment's own view unless a subclass supplies a layout. Lifecycle overrides call super
 * first and the proxy second.
 */
package com.jalvirex.framework.support.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import com.android.thinkive.framework.fragment.BaseWebFragment;

import org.json.JSONObject;

public abstract class TkLifeCycleWebFragment extends BaseWebFragment implements ITkBaseFragment {
    /**
     * The default "independent" needs no handling; only "mutex" makes the proxy filter this
     * fragment's children by their selected flag.
     */
    private String childFragmentRelation = "independent" ;

    private TkLifeCycleFragmentProxy mFragmentProxy;

    @Override
    public LayoutInflater buildLayoutInflater(){
        // Returning null makes the proxy use the inflater the system passes to onCreateView.
        return null ;
    }

    /**
     * 只做缓存视图的创建，不做view的findview initview initlisterner
     * @param inflater
     * @param container
     * @return
     */
    @Override
    public View createCacheView(@NonNull LayoutInflater inflater, ViewGroup container) {
        return getProxy().createCacheView(inflater) ;
    }

    @Override
    public final <T extends View> T findViewById(@IdRes int id) {
        return getProxy().findViewById(id);
    }

    @Override
    public  int obtainLayoutId() {
        // Zero makes the proxy skip inflation and leave its cached root null.
        return 0;
    }

    @Override
    public boolean isFragmentOnReset() {
        return getProxy().isFragmentOnReset() ;
    }

    @Override
    public  boolean isFragmentOnResume() {
        return getProxy().isFragmentOnResume();
    }

    @Override
    public  boolean isFragmentOnPause() {
        return getProxy().isFragmentOnPause();
    }

    @Override
    public boolean onMyCreateView(@NonNull LayoutInflater inflater, View rootView, Bundle savedInstanceState) {
        // True tells the proxy that setup is done here, so it skips findViews, initObject,
        // initViews, initData and setListeners.
        return true ;
    }

    @Override
    public boolean onAfterCreateView(@NonNull LayoutInflater inflater, View rootView, Bundle savedInstanceState) {
        // The proxy ignores this return value.
        return  false ;
    }

    @Override
    public boolean isOnCreateView() {
        return getProxy().isOnCreateView();
    }

    @Override
    public  boolean isSelected() {
        return getProxy().isSelected() ;
    }

    @Override
    public boolean isVisibleToUser() {
        return getProxy().isVisibleToUser();
    }

    @Override
    public void fragmentOnPause() {

    }

    @Override
    public void fragmentOnRefresh() {
        getProxy().fragmentOnRefresh();
    }

    @Override
    public void fragmentOnRelease() {
        getProxy().fragmentOnRelease();
    }

    /**
     * 该方法调用之前view持有的显示状态,将在下次显示之后全部被清除,
     */
    @Override
    public void fragmentOnReset() {
        getProxy().fragmentOnReset();
    }

    @Override
    public void fragmentOnResume() {

    }

    @Override
    public void fragmentOnScrollIn() {
        getProxy().fragmentOnScrollIn();
    }

    @Override
    public LayoutInflater getMyLayoutInflater() {
        return getProxy().getMyLayoutInflater();
    }

    @Override
    public TkLifeCycleFragmentProxy getProxy() {
        // Created on first use, so there is one proxy per fragment instance and every forwarding
        // method shares its state.
        if(mFragmentProxy == null){
            mFragmentProxy = new TkLifeCycleFragmentProxy(this);
        }
        return mFragmentProxy;
    }

    @Override
    public String getChildFragmentRelation(){
        return this.childFragmentRelation;
    }
    @Override
    public void setChildFragmentRelation(String relation){
        this.childFragmentRelation = relation ;
    }

    @Override
    public View getRoot() {
        return getProxy().getRoot();
    }

    @Override
    public void onSettingConfigChanaged(JSONObject jsonObject) {
        getProxy().onSettingConfigChanaged(jsonObject);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = getProxy().onCreateView(inflater,container,savedInstanceState) ;
        // A null proxy view, which the default layout id of 0 produces, hands view creation to
        // BaseWebFragment.
        if(rootView == null){
            rootView = super.onCreateView(inflater, container, savedInstanceState);
        }
        return rootView;
    }

    /**
     *针对 隐藏显示切换
     * @param hidden
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        // The superclass handles the change first; the proxy then updates its flags and notifies
        // children.
        super.onHiddenChanged(hidden);
        getProxy().onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        getProxy().onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        getProxy().onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The superclass records the hint before the proxy updates its flags and, once the view
        // exists, runs the resume or pause path.
        getProxy().setUserVisibleHint(isVisibleToUser);
    }
}
