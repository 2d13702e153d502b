/*
 * ViewPager with a switch that turns swiping off: while isCanScroll is false, it reports that it
 * cannot scroll horizontally and declines every touch event.
 */
package com.jalvirex.account.v4.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 通过注销 onTouchEvent 和 onInterceptTouchEvent 方法来控制 ViewPager 的滑动.
 */
public class BaseViewPager extends ViewPager{

	/**
	 * Starts true, so the pager behaves like a plain ViewPager until setCanScroll(false) is
	 * called.
	 */
	private boolean isCanScroll = true;
	
    public BaseViewPager(Context context) {
        super(context);
    }

    public BaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if(!isCanScroll){
            return false;
        }else{
            return super.canScrollHorizontally(direction);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Declining interception lets child views keep receiving the touch events.
        if(!isCanScroll){
            return false;
        }else{
            return super.onInterceptTouchEvent(event);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false does not consume the event, so it goes back to the parent view.
        if(!isCanScroll){
            return false;
        }else{
            return super.onTouchEvent(event);
        }
    }

    public void setCanScroll(boolean canScroll) {
        isCanScroll = canScroll;
    }

    public boolean isCanScroll() {
        return isCanScroll;
    }
    
}
