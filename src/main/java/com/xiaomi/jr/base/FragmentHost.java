package com.xiaomi.jr.base;

import androidx.fragment.app.Fragment;

import com.xiaomi.jr.pagereload.reload.PageReloadHandler;

/**
 * Host that can provide a few common features for a BaseFragment.
 */
public interface FragmentHost {
    /**
     * A host is the activity holding BaseFragment pages; it hands them app services and the reload
     * handler.
     */
    AppHost getAppHost();

    void addFragment(Fragment fragment);

    /**
     * BaseFragment resets this before starting another activity.
     */
    PageReloadHandler getPageReloadHandler();

    void requestDisallowInterceptTouchEvent(boolean disallowIntercept);

    boolean isInterceptEnabled();
}
