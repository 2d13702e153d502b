/*
 * Media controller that tells a listener when it is shown or hidden and replaces the platform's
 * seek bar with the app's own layout. setAnchorView locates the stock SeekBar inside the private
 * mRoot view, swaps in the inflated bar and rewires the private progress and seek-listener fields
 * to it, so the stock controller logic drives the new bar. Touches keep it visible while pressed
 * and for 3000 ms after release.
 */
package com.jalvirex.account.v4.android.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.jalvirex.mobile.account.R;

import java.lang.reflect.Field;

public class MediaController extends android.widget.MediaController {
	
	private Activity    mActivity;
	/**
	 * Single listener; null means show and hide events go unreported.
	 */
	private MediaControllerListener listener ;
	
	public MediaController(Activity act) {
		super(act);
		this.mActivity = act;
	}
	
	/**
	 * At each level, a SeekBar found as a direct child stops the loop. Otherwise every child
	 * ViewGroup is searched in turn, and p keeps the result of the last one searched, which may be
	 * null.
	 */
	private ViewGroup findSeekBarParent(ViewGroup parent){
		ViewGroup p = null;
		for(int i = 0 , len = parent.getChildCount() ; i < len ; i++){
			View view = parent.getChildAt(i);
			if (view instanceof SeekBar) {
				p = (ViewGroup) view.getParent();
				break;
			}else if(view instanceof ViewGroup){
				p = findSeekBarParent((ViewGroup)view);
			}
		}
		
		return p;
	}
	
	@Override
	public void hide() {
		super.hide();
		if(listener != null)
			listener.onHide();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A timeout of 0 keeps the controller visible until hide is called. Every touch is
		// consumed, since true is returned for all actions.
		switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                show(0);
                break;
            case MotionEvent.ACTION_UP:
                show(3000);
                break;
            case MotionEvent.ACTION_CANCEL:
                hide();
                break;
        } 
		return true;
	}
	
	// Swaps the framework's seek bar for the custom layout via reflection
	@Override
	public void setAnchorView(View view) {
		super.setAnchorView(view);
		try {
			SeekBar v = (SeekBar) LayoutInflater.from(getContext()).inflate(R.layout.fxc_kh_video_seekbar, null);
			// mRoot is a private field of the platform MediaController, so it is read by
			// reflection after super.setAnchorView.
			Field f_mRoot = android.widget.MediaController.class.getDeclaredField("mRoot");
			f_mRoot.setAccessible(true);
			ViewGroup root = findSeekBarParent((ViewGroup)f_mRoot.get(this));
			
			// If root has no SeekBar child, the view at position 1 is replaced.
			int index = 1;
			for(int i=0; i < root.getChildCount(); i++){
				if(root.getChildAt(i) instanceof SeekBar){
					index = i;
					break;
				}
			}
			
			root.removeViewAt(index);
			// A weight of 1 lets the new bar take the width left over in the row.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        params.weight = 1.0f;
			root.addView(v, index, params);
			// Pointing mProgress at the new bar lets the controller's own progress updates move
			// it.
			Field field1 = android.widget.MediaController.class.getDeclaredField("mProgress");
			field1.setAccessible(true);
			field1.set(this, v);
			
			// Reusing the platform's seek listener makes dragging the new bar seek the player the
			// same way the stock bar did.
			Field field2 = android.widget.MediaController.class.getDeclaredField("mSeekListener");
			field2.setAccessible(true);
			v.setOnSeekBarChangeListener((SeekBar.OnSeekBarChangeListener) field2.get(this));
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setMediaControllerListener(MediaControllerListener listener){
		this.listener = listener ;
	}

	public static interface MediaControllerListener{
		public void onShow();
		public void onHide();
	}
	
	/**
	 * Every show, whether from touches or from the platform, notifies the listener after the
	 * controller is displayed.
	 */
	@Override
	public void show(int timeout) {
		super.show(timeout);
		if(listener != null){
			listener.onShow();
		}
	}

}
