/*
 * Pages any number of positions with a small fixed set of fragments. Each position maps to the
 * cache slot position modulo the cache size, and the fragment in that slot of getFragments is
 * reused. instantiateItem releases a reused fragment that is already added, lets the subclass bind
 * it, and then onAfterInstantiateItem either adds it in a pending transaction or posts a reset.
 * finishUpdate commits that transaction, setPrimaryItem toggles user-visible hints, and
 * destroyItem removes nothing.
 */
package com.jalvirex.framework.support.fragment;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.android.thinkive.framework.JalvirexInitializer;

import java.util.HashMap;
import java.util.List;

/**
 * 缓存里面Item 嵌套的Fragment 如果设置的Fragment实现了 ITkBaseFragment 则会
 * 在Fragment生命周期内自动实现Fragment中onRelease和onReset的操作
 */
public abstract class LifeCacheFragmentPagerAdapter<T extends Fragment> extends PagerAdapter {

    /**
     * getFragments must hold at least this many entries, because instantiateItem indexes it by
     * position % size.
     */
    private int mMaxFragmentCacheSize = 3; // 默认缓存3个Item， 需要自己调用setMaxFragmentCachaSize

    private FragmentManager mFragmentManager;
    /**
     * One transaction per update pass: it is created on demand, then committed and nulled in
     * finishUpdate.
     */
    private FragmentTransaction mCurTransaction = null;

    /**
     * Maps each slot to its fragment, only for fragments implementing ITkBaseFragment; a put
     * replaces the slot's entry and nothing removes it.
     */
    private HashMap<Integer, ITkBaseFragment> mBaseFragmentMaps = new HashMap<>();

    private Fragment mCurrentPrimaryItem = null;
    /**
     * Set by instantiateItem before it calls onAfterInstantiateItem, which reads this field rather
     * than its currentFragment argument.
     */
    private Fragment mCurrentFragment = null;

    /**
     * 获取Fragment数据集
     * @return
     */
    public abstract List<T> getFragments();

    /**
     * 初始化当前选择的Item
     * @param container
     * @param currentFragment
     * @param position
     * @param cacheIndex
     */
    public abstract void onCurrentInstantiateItem(@NonNull ViewGroup container, Fragment currentFragment, int position, int cacheIndex);

    /**
     *
     * @param container
     * @param currentFragment
     * @param position
     * @param cacheIndex
     * @return Fragment
     */
    @SuppressLint("CommitTransaction")
    public Fragment onAfterInstantiateItem(@NonNull ViewGroup container, Fragment currentFragment, int position, int cacheIndex) {
        // A fragment not yet added is tagged by its slot; for example, position 4 with size 3 gets
        // "FRAGMENT_TAG_1".
        if (!mCurrentFragment.isAdded()) {
            if (mCurTransaction == null) {
                mCurTransaction = mFragmentManager.beginTransaction();
            }
            mCurTransaction.add(container.getId(), mCurrentFragment, "FRAGMENT_TAG_" + cacheIndex);
            // A fragment that is not primary and has not created its view yet is marked not
            // visible until setPrimaryItem selects it.
            if ((mCurrentFragment != mCurrentPrimaryItem) && (mBaseFragmentMaps.get(cacheIndex) != null && !mBaseFragmentMaps.get(cacheIndex).isOnCreateView())) {
                mCurrentFragment.setUserVisibleHint(false);
            }
        } else if (null != currentFragment) {
            // An already added fragment is being reused; its reset is posted to the handler, so it
            // runs after this pass rather than inside it.
            JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (mBaseFragmentMaps.get(cacheIndex) != null) {
                        mBaseFragmentMaps.get(cacheIndex).fragmentOnReset();    // 状态恢复
                    }
                }
            });
        }
        if (currentFragment instanceof ITkBaseFragment) {
            ITkBaseFragment baseFragment = (ITkBaseFragment) currentFragment;
            baseFragment.getProxy().setFragmentOnResume(false); // 设置不进入onResumt方法
            baseFragment.getProxy().setFragmentOnPause(true);   // 设置可以进入 onPause方法
        }
        return mCurrentFragment;
    }

    public LifeCacheFragmentPagerAdapter(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    @SuppressWarnings("unused")
    public void setMaxFragmentCachaSize(int maxSize) {
        // Values below 3 are raised to 3; for example, 2 becomes 3 and 5 stays 5.
        mMaxFragmentCacheSize = (maxSize < 3) ? 3 : maxSize;
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        super.finishUpdate(container);
        if (mCurTransaction != null) {
            // commitAllowingStateLoss lets the commit go ahead even after the manager has saved
            // state.
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
        }
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // object is the Fragment that instantiateItem returned.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {   // 设置Fragment可见能力
        // Acts only when the primary item changes, hiding the old one before showing the new one.
        if (object != mCurrentPrimaryItem) {
            Fragment fragment = (Fragment) object;  // 确认是 fragment
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            fragment.setUserVisibleHint(true);
            mCurrentPrimaryItem = fragment;
        }
    }

    @NonNull
    @Override
    public Fragment instantiateItem(@NonNull ViewGroup container, int position) {
        // With size 3, positions 0, 3 and 6 all share slot 0 and so the same fragment.
        int cacheIndex = position % mMaxFragmentCacheSize;
        if (getFragments() == null) {
            throw new RuntimeException("getFragments方法return的数据集不可为空!");
        }
        mCurrentFragment = getFragments().get(cacheIndex);

        // 如果fragment存在父类的onRelease方法
        if (mCurrentFragment instanceof ITkBaseFragment) {
            mBaseFragmentMaps.put(cacheIndex, ((ITkBaseFragment) mCurrentFragment));
        }
        // An added fragment here is being reused for a new position, so its earlier content is
        // released before the subclass rebinds it.
        if ((mBaseFragmentMaps.get(cacheIndex) != null) && mCurrentFragment.isAdded()) {
            mBaseFragmentMaps.get(cacheIndex).fragmentOnRelease();
        }

        onCurrentInstantiateItem(container, mCurrentFragment, position, cacheIndex);
        return onAfterInstantiateItem(container, mCurrentFragment, position, cacheIndex);
    }

    /**
     * Removes nothing, so cached fragments stay attached and are reused through their slot.
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
    }
}
