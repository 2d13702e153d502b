/*
 * A ViewPager whose paging by touch can be switched off. When disabled, both touch hooks return
 * false without calling ViewPager, so it neither intercepts nor consumes the gesture. An
 * IllegalArgumentException thrown from ViewPager's touch handling is caught and reported as not
 * handled.
 */
package com.jalvirex.framework.support.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class TkScrollViewPager extends ViewPager {
    private boolean isEnableHorScroll = true;

    private ScrollDirection scrollDirection = ScrollDirection.NOR;
    private ScrollState scrollState = ScrollState.NOR;
    private int currentShowPosition;
    private int scrollToScreenPosition;

    public TkScrollViewPager(@NonNull Context context) {
        super(context);
    }

    public TkScrollViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void enableHorScroll(boolean isSupportHorScroll) {
        isEnableHorScroll = isSupportHorScroll;
    }

    public boolean isEnableHorScroll() {
        return isEnableHorScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // The flag is checked first, so the short-circuit keeps ViewPager from seeing any
            // events while paging is disabled.
            return isEnableHorScroll && super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException ex) {

            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return isEnableHorScroll && super.onTouchEvent(ev);
        } catch (IllegalArgumentException ex) {

            return false;
        }
    }

    public enum ScrollState {
        NOR,
        START_SCROLL,
        SCROLLING,
        END_SCROLL
    }

    public enum ScrollDirection {
        NOR,
        LEFT,
        RIGHT
    }
}
