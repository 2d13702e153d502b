package com.jalvirex.framework.support.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * Lifecycle contract for pager fragments. LifeCacheFragmentPagerAdapter calls fragmentOnRelease
 * when it reuses an attached fragment, and posts fragmentOnReset when the fragment was already
 * added.
 */
public interface ITkBaseFragment {

    /**
     * 抽象方法 返回LayoutId
     * @return
     */
    int obtainLayoutId();

    /**
     * 返回LayoutInflater
     * @return
     */
    LayoutInflater buildLayoutInflater();

    /**
     * 返回LayoutInflater
     * @return
     */
    LayoutInflater getMyLayoutInflater();

    /**
     * 返回 Root View
     * @return
     */
    View getRoot();

    /**
     * 查找 View
     * @param id
     * @param <T>
     * @return
     */
    <T extends View> T findViewById(@IdRes int id);

    /**
     * 是否选中
     * @return
     */
    boolean isSelected();

    /**
     * 是否可见
     * @return
     */
    boolean isVisibleToUser();

    /**
     * 是否调用过 onCreateView 方法
     * @return
     */
    boolean isOnCreateView();

    /**
     * onResume 方法是否执行过
     * @return
     */
    boolean isFragmentOnResume();

    /**
     * 随父View滚动显示时 刷新数据
     */
    void fragmentOnScrollIn();

    /**
     * onPause方法是否执行过
     * @return
     */
    boolean isFragmentOnPause();

    /**
     * 释放资源
     */
    void fragmentOnRelease();

    /**
     * 配置切换时 执行的方法
     */
    void fragmentOnRefresh();

    /**
     * 是否执行过重置
     * @return
     */
    boolean isFragmentOnReset();

    /**
     * 主要为了重置需要恢复的数据
     */
    void fragmentOnReset();

    /**
     * 重新定制getProxy()
     * @return
     */
    TkLifeCycleFragmentProxy getProxy();

    /**
     * 设置缓存模式是“mutex" 还是 "independent"
     */
    void setChildFragmentRelation(String relation);

    /**
     * 获取Tab化child Fragment之间关系：独立或者具有关联关系
     * @return
     */
    String getChildFragmentRelation();

    /**
     * 一个壳子fragmnet中嵌入Tab 里面具有关联关系
     */
    String CHILD_FRAGMENT_RELATION_MUTEX = "mutex";

    /**
     * 整个Fragment中独立存在 之间没有关联关系
     */
    String CHILD_FRAGMENT_RELATION_INDEPENDENT = "independent";

    /**
     * 初始化 view 如 setContentView， 获取View 设置属性或者初始化View
     */
    void initViews();

    /**
     * 对原有数据进行复原操作
     */
    void initData();

    /**
     * Not implemented by TkLifeCycleFragment; each subclass provides it.
     */
    void findViews();

    /**
     * OnClickListener onScrollListener等一些监听事件
     */
    void setListeners();

    /**
     * onMyCreateView 加载对象
     */
    void initObject();

    /**
     * onCreateView 加载View
     * @param inflater
     * @param container
     * @return
     */
    View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState);

    /**
     * Same signature as the Fragment method, so a Fragment subclass already satisfies it, as with
     * onPause, onResume and setUserVisibleHint.
     */
    void onHiddenChanged(boolean hidden);

    /**
     * @param inflater
     * @param view
     * @param savedInstanceState
     * @return
     */
    boolean onMyCreateView(@NonNull LayoutInflater inflater, View view, Bundle savedInstanceState);

    /**
     * TkLifeCycleFragment returns false here by default.
     */
    boolean onAfterCreateView(@NonNull LayoutInflater inflater, View view, Bundle savedInstanceState);

    /**
     * ViewPager + lifeCachePagerAdapter 缓存View
     * @param inflater
     * @param container
     * @return View
     */
    View createCacheView(@NonNull LayoutInflater inflater, ViewGroup container);

    /**
     * The pager adapter sets true on the newly selected page and false on the previous one. It
     * also sets false on a newly added, non-primary page that has no view yet.
     */
    void setUserVisibleHint(boolean isVisibleToUser);

    /**
     * ViewPager + LifeCachePagerAdapter 情况下
     * 1. isVisibleToUser = false时 调用 onPause
     * 2. isVisibleToUser = true时 调用 onResume
     */
    void fragmentOnPause();

    void onPause();

    /**
     * ViewPager + LifeCachePagerAdapter 情况下
     * 1. 调用onResume方法
     * 2. 更新小红点
     */
    void fragmentOnResume();

    void onResume();

    /**
     * 刷新，处理onResume时要做的事情
     */
    void onRefresh();

    /**
     * 当Setting配置文件改变时执行此方法
     * @param remoteDataObject
     */
    void onSettingConfigChanaged(JSONObject remoteDataObject);
}
