/*
 * Wraps a host Fragment and turns the host's forwarded Android callbacks (onCreateView, onResume,
 * onPause, onHiddenChanged, setUserVisibleHint) into the hook calls of ITkBaseFragment, which it
 * delegates back to the host. It keeps its own flags for selected, visible, paused, resumed, reset
 * and view-created, and uses them so that a pause or resume hook fires only when this fragment and
 * its parent are both shown. Show and hide changes, and visible-hint changes, are pushed
 * recursively through the child fragment manager, where a "mutex" relation limits them to the
 * selected child. onCreateView must finish first; before that, hidden and hint changes only update
 * flags.
 */
package com.jalvirex.framework.support.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import org.json.JSONObject;

/**
 * 支持与Fragment 各个生命周期回调对应的Fragment代理实现类
 * 具体的回调由持有本代理的 {@link ITkBaseFragment} 实现
 */
public class TkLifeCycleFragmentProxy {

	/**
	 * Set only when the host implements ITkBaseFragment; every delegating method below
	 * dereferences it, so those methods require such a host.
	 */
	private ITkBaseFragment mTkBaseFragment;

	private Fragment mParentFragment;

	private LayoutInflater myLayoutInflater ;

	/**
	 * These two type codes choose the branch used in notifyChildFragmentResumePause, because hint
	 * changes and show/hide changes affect children differently.
	 */
	private final int TYPE_SET_USER_VISIBLE_HINT = 1;

	private final int TYPE_ON_HIDDEN_CHANGED = 2;

	/**
	 * Becomes true only at the end of onCreateView; onHiddenChanged and setUserVisibleHint check
	 * it before they run any hooks.
	 */
	private boolean isOnCreateView = false;
	/**
	 * Fragment是否选中标记标志
	 * 本参数不建议在子类中调用。在子类中 isSelected() 与  isFragmentOnResume() 的值是一样的，建议调用后者。
	 * childFragment是否已经显示标记。与父类联动的情况下 isSelected() 与 父类的
	 * isSelected() 判断是一样的。 不与父类联动的情况 与  FragmentUserVisible 一样。
	 */
	private boolean isSelected;

	/**
	 * 父Viewpager 滑动 或者  显示的Fragment使用hide/show 切换
	 * 其子Fragment的用户是否可见的准确判断标志 (已经与父Fragment的切换联动,故不需要判断父Fragment的是否选中)
	 *
	 * 用户可见标志 是对 setUserVisibleHint()以及 onHiddenChanged() 的重新判断
	 * 注意父viewpager的切换 和Fragment的显示隐藏切换是使用hide/show 两种方式
	 * 注意ViewPager Fragment的切换是先调用 fragment setUserVisibleHint()
	 * 然后才调用 onresume()与onpause() 而且没有onhidden 的回调。
	 * 而使用基于show/hide 的显示和隐藏是使用onHiddenChanged()回调
	 * 而且没有 onpause /onresume 和 setUserVisibleHint 的回调
	 * 需要针对主动调用onpause/onresume的时候对 onHiddenChanged 的change有影响
	 *
	 *
	 * 总结: 在listfragment 的pause与resume回调中 切换页面 该变量 没有任何变化
	 */
	private boolean isVisibleToUser = true;

	/**
	 * 标记 回调 {@link #onMyCreateView(LayoutInflater, View, Bundle)}
	 * 之后的  + {@link #onAfterCreateView(LayoutInflater, View, Bundle)}
	 * 并且在调用如下方法之后置为true
	 * 具体请参见 {@link #setFragmentOnResume(boolean)}
	 *
	 * {@link #fragmentOnPause()} + 显示/隐藏不是同时发生
	 * 具体请参见 {@link #setFragmentOnPause(boolean)} }
	 */
	private boolean isFragmentOnPause = true;

	/**
	 * @see #isFragmentOnPause
	 * 应该什么时候调用;
	 * 当前正在重新加载
	 * @see #setFragmentOnReset(boolean)
	 */
	private boolean isFragmentOnReset;
	/**
	 * @see #isFragmentOnPause
	 * 应该什么时候调用;
	 * 当使用FragmentManger.show() 恢复的适合
	 * 第一次创建 显示的时候也调用
	 * @see #setFragmentOnResume(boolean)
	 */
	private boolean isFragmentOnResume;


	/**
	 * 内存中的View 为创建View 使用系统官方的 Inflater 创建, 防止与系统的一些操作功能冲突
	 */
	private View root = null;

	/**
	 * The host fragment is kept as mParentFragment; its child fragment manager is the source of
	 * every child notification.
	 */
	public TkLifeCycleFragmentProxy(Fragment parentFragment){
		mParentFragment = parentFragment;
		if(parentFragment instanceof ITkBaseFragment){
			mTkBaseFragment = (ITkBaseFragment)parentFragment;
		}
	}

	/**
	 * 通知子Fragment 恢复刷新
	 * @param fragment
	 */
	private void notifyChildFragmentOnRefresh(Fragment fragment){

		// A fragment with no Context is not attached, so its child manager is not queried; the
		// same guard starts each notify method.
		Context context = fragment.getContext();
		if(context == null){
			return;
		}
		/**
		 * 1  ViewPager 加载 每隔一个tab子view 在初始化的实话
		 * 调用系统的 setUserVisibleHint(true) 导致 泪飞了一地有木有
		 * 改方法肯定oncreateview之前调用的。所以这里很多状态标志判断
		 * onCreteview之前必须看着设置好
		 *
		 * 2  ViewPager 显示的Fragment使用hide/show 切换不影响
		 *
		 */

		FragmentManager fragmentManager = fragment.getChildFragmentManager();
		List<Fragment> tmpChildFragmentList = fragmentManager.getFragments();

		ITkBaseFragment parentTkBaseFragment = null ;
		if(fragment instanceof  ITkBaseFragment){
			parentTkBaseFragment = (ITkBaseFragment)fragment ;
		}

		for(Fragment tmpChildFragment : tmpChildFragmentList){

			if(!(tmpChildFragment instanceof ITkBaseFragment)){
				continue;
			}

			ITkBaseFragment tmpChildBaseFragmentAbs = (ITkBaseFragment)tmpChildFragment;
			boolean isRefresh = true;

			// The mutex filter applies only when the parent is an ITkBaseFragment with more than
			// one child; a lone child is always refreshed. For example, with relation "mutex" and
			// children A (selected) and B, only A gets fragmentOnRefresh.
			if(parentTkBaseFragment != null && tmpChildFragmentList.size() > 1){
				String relation = parentTkBaseFragment.getChildFragmentRelation();
				if(!TextUtils.isEmpty(relation) && "mutex".equals(relation)){
					if(tmpChildBaseFragmentAbs.isSelected()){
						//刷新
						isRefresh = true;
					}else{
						isRefresh = false;
					}
				}
			}

			if(isRefresh){
				tmpChildBaseFragmentAbs.fragmentOnRefresh();
			}

		}
	}

	/**
	 * 通知子Fragment 释放数据
	 * @param fragment
	 */
	private void notifyChildFragmentOnRelease(Fragment fragment){


		Context context = fragment.getContext();
		if(context == null){
			return;
		}

		FragmentManager fragmentManager = fragment.getChildFragmentManager();
		List<Fragment> tmpChildFragmentList = fragmentManager.getFragments();

		// Every ITkBaseFragment child is released, whatever the relation; the cascade goes deeper
		// only if a child's own fragmentOnRelease forwards again.
		for(Fragment tmpChildFragment : tmpChildFragmentList){

			if(!(tmpChildFragment instanceof ITkBaseFragment)){
				continue;
			}

			ITkBaseFragment tmpChildBaseFragmentAbs = (ITkBaseFragment)tmpChildFragment;
			tmpChildBaseFragmentAbs.fragmentOnRelease();

		}
	}

	/**
	 * 父Fragment界面 fragmentOnReset 同步调用子Fragment初始化接口
	 * @param fragment
	 */
	private void notifyChildFragmentOnReset(Fragment fragment){

		Context context = fragment.getContext();
		if(context == null){
			return;
		}

		FragmentManager fragmentManager = fragment.getChildFragmentManager();
		List<Fragment> tmpChildFragmentList = fragmentManager.getFragments();

		// Reset reaches every ITkBaseFragment child with no mutex filter; a child built on this
		// proxy resets its own children in turn.
		for(Fragment tmpChildFragment : tmpChildFragmentList){

			if(!(tmpChildFragment instanceof ITkBaseFragment)){
				continue;
			}

			ITkBaseFragment tmpChildBaseFragmentAbs = (ITkBaseFragment)tmpChildFragment;
			tmpChildBaseFragmentAbs.fragmentOnReset();

		}
	}


	/**
	 * 父Fragment fragmentOnScrollIn事件，同步调用子Fragment事件
	 * @param fragment
	 */
	private void notifyChildFragmentOnScrollIn(Fragment fragment){
		Context context = fragment.getContext();
		if(context == null){
			return;
		}

		FragmentManager fragmentManager = fragment.getChildFragmentManager();
		List<Fragment> tmpChildFragmentList = fragmentManager.getFragments();

		ITkBaseFragment parentTkBaseFragment = null ;
		if(fragment instanceof  ITkBaseFragment){
			parentTkBaseFragment = (ITkBaseFragment)fragment ;
		}

		for(Fragment tmpChildFragment : tmpChildFragmentList){

			if(!(tmpChildFragment instanceof ITkBaseFragment)){
				continue;
			}

			ITkBaseFragment tmpChildBaseFragmentAbs = (ITkBaseFragment)tmpChildFragment;
			// Scroll-in is sent to every ITkBaseFragment child, with no filter by relation or
			// selection.
			tmpChildBaseFragmentAbs.fragmentOnScrollIn();
		}
	}

	/**
	 * 父Fragment的 setUserHint/ OnHiddenChanger 同样会通知子fragment
	 *
	 * 子fragmengt有2种集中可能 一种是 跟父Fragment一致,另一种独立的隐藏显示 逻辑, 这里统一交给base fragment去处理
	 * 父Fragment 不是 ITkBaseFragment 时不通知子Fragment
	 * @param fragment
	 */
	private void notifyChildFragmentResumePause(int type, Fragment fragment, boolean isChildFragmentResume){

		Context context = fragment.getContext();
		if(context == null){
			return;
		}

		FragmentManager fragmentManager = fragment.getChildFragmentManager();
		List<Fragment> tmpChildFragmentList = fragmentManager.getFragments();

		ITkBaseFragment parentTkBaseFragment = null ;
		if(fragment instanceof  ITkBaseFragment){
			parentTkBaseFragment = (ITkBaseFragment)fragment ;
		}

		String relation = null  ;

		for(Fragment tmpChildFragment : tmpChildFragmentList){

			// When the fragment is not an ITkBaseFragment, every child is skipped, including the
			// recursive call below, so nothing under it is notified.
			if(!(tmpChildFragment instanceof ITkBaseFragment) || parentTkBaseFragment == null){
				continue;
			}

			ITkBaseFragment tmpChildBaseFragmentAbs = (ITkBaseFragment)tmpChildFragment;
			boolean isResume = true;
			//超出一个Fragment child显示的分两种情况分别处理
			//显示取决于互斥性
			if(type == TYPE_ON_HIDDEN_CHANGED){
				relation = parentTkBaseFragment.getChildFragmentRelation();
				if(tmpChildFragmentList.size() > 1){
					if(!TextUtils.isEmpty(relation) && "mutex".equals(relation)){
						if(tmpChildBaseFragmentAbs.isSelected()){
							//刷新
							isResume = true;
						}else{
							isResume = false;
						}
					}
				}else{
					//父Fragment的显示/隐藏直接影响子Fragment的 显示隐藏
					tmpChildBaseFragmentAbs.getProxy().setSelected(parentTkBaseFragment.isSelected());
				}

			}else if(type == TYPE_SET_USER_VISIBLE_HINT){
				//显示只要注意选中标记
				//显示 隐藏受 父类的影响动作一致
				relation = parentTkBaseFragment.getChildFragmentRelation();
				// For a hint change, the mutex rule is the same; in every other case the child's
				// selected flag is copied from the parent.
				if(tmpChildFragmentList.size() > 1 && !TextUtils.isEmpty(relation) && "mutex".equals(relation)){
					isResume = tmpChildBaseFragmentAbs.isSelected();
				}else{
					tmpChildBaseFragmentAbs.getProxy().setSelected(parentTkBaseFragment.isSelected());
				}
			}

			// The child's flags are written directly, not through its own onResume or onPause, so
			// the parent-selected and already-paused checks there cannot block the change. The
			// proxy's fragmentOnResume also marks the child selected.
			if(isResume){
				if(!isChildFragmentResume){
					tmpChildBaseFragmentAbs.getProxy().setVisibleToUser(false);
					tmpChildBaseFragmentAbs.getProxy().setFragmentOnResume(false);
					tmpChildBaseFragmentAbs.getProxy().setFragmentOnPause(true);
					tmpChildBaseFragmentAbs.getProxy().fragmentOnPause();
				}else{
					tmpChildBaseFragmentAbs.getProxy().setVisibleToUser(true);
					tmpChildBaseFragmentAbs.getProxy().setFragmentOnResume(true);
					tmpChildBaseFragmentAbs.getProxy().setFragmentOnPause(false);
					tmpChildBaseFragmentAbs.getProxy().fragmentOnResume();
				}
			}

			// The recursion into grandchildren runs even for a child that was skipped, with the
			// same direction. For example, hiding a parent pauses its selected mutex child and
			// then walks every grandchild under each child.
			notifyChildFragmentResumePause(type,tmpChildFragment,isChildFragmentResume);

		}

	}

	/**
	 * 根据Fragment是否Resume，统一处理对应逻辑
	 * 本方法是统一所有的 Activity/Viewpager切换/父Fragment显示隐藏切换/Activity_A进入Activity_B等
	 * @param isResume 是否Resume
	 */
	private void setFragmentResumePause(int type, Fragment fragment, boolean isResume){
		//同一处理所有的显示/隐藏不调用提前刷新
		if(!isResume){
			// This fragment's own flags and hook are updated before any child is walked, so
			// children handle the change after the parent.
			this.isFragmentOnPause = true;
			this.isFragmentOnResume = false;
			this.fragmentOnPause();
		}else{
			//只能控制显示到isFragmentResume 变化,
			//对于  父Fragment 切换为可见状态 但是 本Fragment在viewpager 不显示
			//还是要在子Fragment处理
			this.isFragmentOnResume = true;
			this.isFragmentOnPause = false;
			this.fragmentOnResume();
		}

		//父在一个Activity中每一个切换都得控制自Fragment
		//注意 隐藏 ----> 显示 通知解除隐藏
		notifyChildFragmentResumePause(type,fragment,isResume);
	}

	/**
	 * 子Fragment 默认实现
	 *
	 * @return
	 */
	public LayoutInflater buildLayoutInflater(){
		// A null result is allowed; createCacheView then falls back to the inflater the system
		// passed in.
		return mTkBaseFragment.buildLayoutInflater();
	}

	public final View createCacheView(@NonNull LayoutInflater inflater){

		//如果没有自定义Inflater，则使用父的
		if(myLayoutInflater == null){
			// The inflater is chosen only once and kept; later calls reuse myLayoutInflater even
			// if a different inflater is passed.
			myLayoutInflater =  buildLayoutInflater();
		}

		if(myLayoutInflater == null){
			myLayoutInflater = inflater ;
		}

		// The root is inflated once with no parent and cached. A layout id of 0 leaves root null,
		// and the caller must then supply its own view, as TkLifeCycleWebFragment does with its
		// superclass view.
		if(root == null && obtainLayoutId() != 0){
			root = myLayoutInflater.inflate(obtainLayoutId(),null) ;
		}

		return root;
	}

	/**
	 * 根据id 从缓存的视图中查找View
	 * @param id
	 * @return
	 */
	public final  <T extends View> T findViewById(@IdRes int id) {
		// The search covers only the cached root, so it returns null before createCacheView has
		// built one. The cast is unchecked, so a wrong T fails only where the caller uses the
		// result.
		if(root != null){
			return (T) root.findViewById(id);
		}
		return null;
	}

	/**
	 * 子Fragment 默认实现
	 */
	public void findViews(){
		mTkBaseFragment.findViews();
	}

	/**
	 * 子Fragment 默认实现
	 */
	public void fragmentOnPause(){
		mTkBaseFragment.fragmentOnPause();
	}
	/**
	 * 子Fragment
	 */
	public void fragmentOnRefresh() {
		// Refresh and release are only forwarded to children here; this fragment's own host hooks
		// are not called from these methods.
		notifyChildFragmentOnRefresh(mParentFragment);
	}

	/**
	 * 子Fragment
	 */
	public void fragmentOnRelease() {
		notifyChildFragmentOnRelease(mParentFragment);
	}

	/**
	 *
	 * 正真触发子Fragment 的fragmentOnReset() 就是当前父界面的fragmentOnReset() 调用之后
	 * 所以这里必须手动调用子Fragment初始化接口;
	 *
	 */
	public void fragmentOnReset() {
		// The reset flag is raised first and is cleared only by the next fragmentOnResume.
		// Children are reset before this fragment reruns initObject, initViews and initData;
		// findViews and setListeners are not rerun, so the cached views and their listeners are
		// kept.
		setFragmentOnReset(true);
		notifyChildFragmentOnReset(mParentFragment);
		initObject();
		initViews();
		initData();

	}

	/**
	 * 子Fragment 默认实现
	 */
	public void fragmentOnResume(){
		//setSelect() 为 onHiddenChanged 滞后回调 准备变量, 所以这里设置为true
		//onHiddeChanged/onhidden 都是基于显示隐藏 切换 Viewpager切换不存在此回调
		isSelected = true;
		// isSelected is set before the host hook runs, and the reset flag is cleared after it, so
		// the first resume after a reset still sees isFragmentOnReset as true.
		mTkBaseFragment.fragmentOnResume();
		setFragmentOnReset(false);
	}

	public void fragmentOnScrollIn(){
		notifyChildFragmentOnScrollIn(mParentFragment);
	}

	/**
	 * 子Fragment
	 * @return
	 */
	public LayoutInflater getMyLayoutInflater() {
		return myLayoutInflater;
	}

	public View getRoot() {
		return root;
	}

	/**
	 * 子Fragment 默认实现
	 */
	public void initData() {
		mTkBaseFragment.initData();
	}

	/**
	 * 子Fragment 默认实现
	 */
	public void initObject() {
		mTkBaseFragment.initObject();
	}

	/**
	 * 子Fragment 默认实现
	 */
	public void initViews(){
		mTkBaseFragment.initViews();
	}

	public boolean isFragmentOnPause() {
		return isFragmentOnPause;
	}

	public boolean isFragmentOnReset() {
		return isFragmentOnReset;
	}

	public boolean isFragmentOnResume() {
		return isFragmentOnResume;
	}

	public boolean isOnCreateView() {
		return isOnCreateView;
	}

	public boolean isSelected(){
		return isSelected;
	}

	public boolean isVisibleToUser() {
		return isVisibleToUser;
	}

	/**
	 * 子Fragment 默认实现
	 */
	public int obtainLayoutId(){
		return mTkBaseFragment.obtainLayoutId();
	}

	public boolean onAfterCreateView(@NonNull LayoutInflater inflater, View rootView, Bundle savedInstanceState){
		return mTkBaseFragment.onAfterCreateView(inflater,rootView,savedInstanceState);
	}

	/**
	 * 照抄官方流程,决定子fragment 还需要 给子 fragment 个说话的机会
	 * 所以正持有父Fragment的将创建权力交给子fragment
	 */
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState){
		createCacheView(inflater);

		// A false result from onMyCreateView means the host did not build its view itself, so the
		// default chain runs in this fixed order: views are found before objects, views and data
		// are initialised, and listeners are set last.
		if(!onMyCreateView(myLayoutInflater, root, savedInstanceState)){
			findViews();
			initObject();
			initViews();
			initData();
			setListeners();
		}

		// The boolean result of onAfterCreateView is ignored.
		onAfterCreateView(myLayoutInflater, root, savedInstanceState);

		// The flag is set only after the whole chain, so hidden or hint changes that arrive during
		// creation fire no hooks.
		isOnCreateView = true;

		return root;
	}

	/**
	 * 解决系统hide,show切换的 生命周期重新梳理
	 * @param hidden
	 */
	public final void onHiddenChanged(boolean hidden){
		//保证Fragment可见标志
		this.isVisibleToUser = !hidden;
		// Both flags follow the new state even before the view exists, so the first onResume after
		// creation respects an earlier hide.
		this.isSelected = !hidden;

		if(isOnCreateView){
			//如果能到这步就认为已经调用了oncreateview 了
			setFragmentResumePause(TYPE_ON_HIDDEN_CHANGED, mParentFragment, !hidden);
		}
	}

	public boolean onMyCreateView(@NonNull LayoutInflater inflater, View rootView, Bundle savedInstanceState){
		return mTkBaseFragment.onMyCreateView(inflater,rootView,savedInstanceState);
	}

	/**
	 * 不管怎么切换, 只要判断自己是否显示没有显示我不就调用你的onPause(). 参见 {@link ITkBaseFragment#fragmentOnPause()}
	 *
	 * 之所以控制 自己 是否可见  去调用你的onPause
	 * 1.viewpager 数量相对大于2页时有可能资源未被释放的问题
	 * 2.fragment 子fragment 自己已经选中,但是父在资源未被回收
	 * //--------------------------------------------------------------
	 * 这样切换父时,控制子Fragment 调 onPause()
	 */
	public void onPause() {
		//当前Fragment 的父Fragment
		//如果当前Fragemnt 不是被父Fragment 托管销毁管理, 其自己也有onpause 的时机
		Fragment parentFragment = mParentFragment.getParentFragment() ;
		// isParentSelect stays true when there is no parent or the parent is not an
		// ITkBaseFragment, so such a fragment is judged by its own flags alone.
		boolean isParentSelect = true  ;
		if(parentFragment != null && (parentFragment instanceof  ITkBaseFragment)){
			ITkBaseFragment parentTkFragment = (ITkBaseFragment) parentFragment ;
			isParentSelect = parentTkFragment.isSelected() ;
		}

		// All three conditions must hold. For example, after onHiddenChanged(true) has already
		// paused the fragment and cleared isVisibleToUser, a later system onPause fires no second
		// fragmentOnPause.
		if( !isFragmentOnPause && isVisibleToUser && isParentSelect){
			this.isFragmentOnPause = true ;
			this.isFragmentOnResume =false;
			this.fragmentOnPause();
		}
	}

	/**
	 * 不管怎么切换, 只要判断自己是否显示没有显示我不就调用你的onResume(). 参见 {@link ITkBaseFragment#fragmentOnResume()}
	 */
	public void onResume(){
		//当前Fragment 的父Fragment
		Fragment parentFragment = mParentFragment.getParentFragment() ;
		boolean isParentSelect = true ;
		boolean mParentFragmentOnResume = true ;
		if(parentFragment != null && (parentFragment instanceof  ITkBaseFragment)){
			ITkBaseFragment parentTkFragment = (ITkBaseFragment) parentFragment ;
			isParentSelect = parentTkFragment.isSelected() ;
			mParentFragmentOnResume =  parentTkFragment.isFragmentOnResume() ;
		}

		/**
		 * 这里同时判断自身和父Fragment 是否在可见的情况下
		 * ViewPager 产生一页后自动置为 可见状态
		 */
		if(  mParentFragmentOnResume && isVisibleToUser && isParentSelect){
			this.isFragmentOnResume = true ;
			this.isFragmentOnPause = false ;
			/**
			 * 当前Fragment标记为选中 (增加的子fragment 没有setUserVisibleHint触发)
			 */
			this.isSelected = true ;
			this.fragmentOnResume();
		}
	}

	/**
	 * 子Fragment
	 * @param params
	 */
	public void onSettingConfigChanaged(JSONObject params){
		// The reset defaults to true, so a null params object or a missing key reruns initViews
		// and initData; only an explicit false, as in {"isFragmentReset":false}, skips them.
		boolean isFragmentReset = true;

		if(params != null){
			if(params.has("isFragmentReset")){
				isFragmentReset = params.optBoolean("isFragmentReset");
			}
		}
		//配置事件回来之后，重新初始化页面刷新本地缓存版本的配置所引起的数据变化。
		if(isFragmentReset){
			initViews();
			initData();
		}
	}

	public void setFragmentOnPause(boolean isFragmentOnPause) {
		this.isFragmentOnPause = isFragmentOnPause;
	}

	public void setFragmentOnReset(boolean isFragmentOnReset) {
		this.isFragmentOnReset = isFragmentOnReset;
	}

	public void setFragmentOnResume(boolean isFragmentOnResume) {
		this.isFragmentOnResume = isFragmentOnResume;
	}

	/**
	 * 子Fragment
	 */
	public void setListeners() {
		mTkBaseFragment.setListeners();
	}

	/**
	 * Used by a parent's propagation to copy its own selected state into this child.
	 */
	public void setSelected(boolean selected){
		isSelected = selected;
	}

	public  final void setUserVisibleHint(boolean isVisibleToUser){

		//防止fragment 方法调用滞后
		//保证Fragment可见标志
		this.isVisibleToUser = isVisibleToUser ;

		// Treated like onHiddenChanged: visible and selected both follow the hint, and hooks run
		// only after the view has been created.
		this.isSelected = isVisibleToUser ;

		//可见 也有可能是父Fragment 不可见
		if(isOnCreateView){
			setFragmentResumePause(TYPE_SET_USER_VISIBLE_HINT,mParentFragment,isVisibleToUser);
		}
	}

	/**
	 * Written directly by a parent proxy during propagation, with no hook call.
	 */
	public void setVisibleToUser(boolean isVisibleToUser) {
		this.isVisibleToUser = isVisibleToUser;
	}
}
