package com.miui.supportlite.app;

import android.view.View;

import com.xiaomi.jr.common.utils.MifiLog;

import org.aspectj.lang.JoinPoint;

/**
 * The title bar of a supportlite Activity: the window's action bar, with access to its back
 * (home) button.
 */
public class SupportActionBar extends android.app.ActionBar {
    /**
     * Every ActionBar call below is forwarded to this bar unchanged. Titles, tabs, options and
     * visibility all live in mBar, so reading through either object gives the same values.
     */
    private final android.app.ActionBar mBar;
    private final android.app.Activity mActivity;

    /**
     * Activity.getActionBar creates it and always passes a bar it has already checked for null.
     */
    SupportActionBar(android.app.Activity activity, android.app.ActionBar bar) {
        mActivity = activity;
        mBar = bar;
    }

    /**
     * The back button of the bar, null when the bar shows none.
     */
    public View getBackButton() {
        // Searches the whole window's views, not mBar. The result is null if no view with the home
        // id exists, for example before the decor is built or while the bar shows no home.
        return mActivity.getWindow().getDecorView().findViewById(android.R.id.home);
    }

    // Body of the log call that the log aspect wraps.
    static final void aroundBody(SupportActionBar bar, String message, String[] options, JoinPoint joinPoint) {
        // Debug-level log of the message and options; the join point is not read.
        MifiLog.d(message, options);
    }

    /**
     * Each custom-view setter replaces whatever custom view mBar already holds.
     */
    @Override
    public void setCustomView(android.view.View a0) {
        mBar.setCustomView(a0);
    }

    @Override
    public void setCustomView(android.view.View a0, android.app.ActionBar.LayoutParams a1) {
        mBar.setCustomView(a0, a1);
    }

    @Override
    public void setCustomView(int a0) {
        mBar.setCustomView(a0);
    }

    @Override
    public void setIcon(int a0) {
        mBar.setIcon(a0);
    }

    @Override
    public void setIcon(android.graphics.drawable.Drawable a0) {
        mBar.setIcon(a0);
    }

    @Override
    public void setLogo(int a0) {
        mBar.setLogo(a0);
    }

    @Override
    public void setLogo(android.graphics.drawable.Drawable a0) {
        mBar.setLogo(a0);
    }

    @Override
    public void setListNavigationCallbacks(android.widget.SpinnerAdapter a0, android.app.ActionBar.OnNavigationListener a1) {
        mBar.setListNavigationCallbacks(a0, a1);
    }

    @Override
    public void setSelectedNavigationItem(int a0) {
        mBar.setSelectedNavigationItem(a0);
    }

    @Override
    public int getSelectedNavigationIndex() {
        return mBar.getSelectedNavigationIndex();
    }

    @Override
    public int getNavigationItemCount() {
        return mBar.getNavigationItemCount();
    }

    @Override
    public void setTitle(java.lang.CharSequence a0) {
        mBar.setTitle(a0);
    }

    @Override
    public void setTitle(int a0) {
        mBar.setTitle(a0);
    }

    @Override
    public void setSubtitle(java.lang.CharSequence a0) {
        mBar.setSubtitle(a0);
    }

    @Override
    public void setSubtitle(int a0) {
        mBar.setSubtitle(a0);
    }

    @Override
    public void setDisplayOptions(int a0) {
        mBar.setDisplayOptions(a0);
    }

    @Override
    public void setDisplayOptions(int a0, int a1) {
        mBar.setDisplayOptions(a0, a1);
    }

    @Override
    public void setDisplayUseLogoEnabled(boolean a0) {
        mBar.setDisplayUseLogoEnabled(a0);
    }

    @Override
    public void setDisplayShowHomeEnabled(boolean a0) {
        mBar.setDisplayShowHomeEnabled(a0);
    }

    @Override
    public void setDisplayHomeAsUpEnabled(boolean a0) {
        mBar.setDisplayHomeAsUpEnabled(a0);
    }

    @Override
    public void setDisplayShowTitleEnabled(boolean a0) {
        mBar.setDisplayShowTitleEnabled(a0);
    }

    @Override
    public void setDisplayShowCustomEnabled(boolean a0) {
        mBar.setDisplayShowCustomEnabled(a0);
    }

    @Override
    public void setBackgroundDrawable(android.graphics.drawable.Drawable a0) {
        mBar.setBackgroundDrawable(a0);
    }

    /**
     * Returns whatever mBar holds, including a view set on mBar directly rather than through this
     * wrapper.
     */
    @Override
    public android.view.View getCustomView() {
        return mBar.getCustomView();
    }

    @Override
    public java.lang.CharSequence getTitle() {
        return mBar.getTitle();
    }

    @Override
    public java.lang.CharSequence getSubtitle() {
        return mBar.getSubtitle();
    }

    @Override
    public int getNavigationMode() {
        return mBar.getNavigationMode();
    }

    @Override
    public void setNavigationMode(int a0) {
        // Navigation mode, list callbacks and tabs are all kept by mBar, so switching modes here
        // affects the same bar the activity shows.
        mBar.setNavigationMode(a0);
    }

    @Override
    public int getDisplayOptions() {
        return mBar.getDisplayOptions();
    }

    /**
     * Tabs are created by mBar, so they belong to it and can be added, selected and removed
     * through this wrapper.
     */
    @Override
    public android.app.ActionBar.Tab newTab() {
        return mBar.newTab();
    }

    @Override
    public void addTab(android.app.ActionBar.Tab a0) {
        mBar.addTab(a0);
    }

    @Override
    public void addTab(android.app.ActionBar.Tab a0, boolean a1) {
        mBar.addTab(a0, a1);
    }

    @Override
    public void addTab(android.app.ActionBar.Tab a0, int a1) {
        mBar.addTab(a0, a1);
    }

    @Override
    public void addTab(android.app.ActionBar.Tab a0, int a1, boolean a2) {
        mBar.addTab(a0, a1, a2);
    }

    @Override
    public void removeTab(android.app.ActionBar.Tab a0) {
        mBar.removeTab(a0);
    }

    @Override
    public void removeTabAt(int a0) {
        mBar.removeTabAt(a0);
    }

    @Override
    public void removeAllTabs() {
        mBar.removeAllTabs();
    }

    @Override
    public void selectTab(android.app.ActionBar.Tab a0) {
        mBar.selectTab(a0);
    }

    @Override
    public android.app.ActionBar.Tab getSelectedTab() {
        return mBar.getSelectedTab();
    }

    @Override
    public android.app.ActionBar.Tab getTabAt(int a0) {
        return mBar.getTabAt(a0);
    }

    @Override
    public int getTabCount() {
        return mBar.getTabCount();
    }

    @Override
    public int getHeight() {
        // The height of the underlying bar, as mBar reports it.
        return mBar.getHeight();
    }

    @Override
    public void show() {
        // show, hide and isShowing all act on mBar's own visibility.
        mBar.show();
    }

    @Override
    public void hide() {
        mBar.hide();
    }

    @Override
    public boolean isShowing() {
        return mBar.isShowing();
    }

    @Override
    public void addOnMenuVisibilityListener(android.app.ActionBar.OnMenuVisibilityListener a0) {
        mBar.addOnMenuVisibilityListener(a0);
    }

    @Override
    public void removeOnMenuVisibilityListener(android.app.ActionBar.OnMenuVisibilityListener a0) {
        mBar.removeOnMenuVisibilityListener(a0);
    }
}
