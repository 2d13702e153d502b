/*
 * Base fragment decorator: attach binds it to the decorated Fragment, attachActivity stores the
 * Activity separately, and the lifecycle callbacks are empty for subclasses to fill in.
 */
package com.norlatix.common.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Fragment装饰器的基类
 */
public class FragmentDecoratorBase extends BaseDecorator implements FragmentDecorator {
	/** 被装饰的fragment */
	protected Fragment fragment;
	protected Activity activity;
	
	@Override
	public void attach(Decorator decoratable) {
		// Anything that is not a Fragment is rejected before the cast.
		if (!(decoratable instanceof Fragment)) {
			throw new IllegalArgumentException("decoratable must be fragment");
		}
		
		this.fragment = (Fragment) decoratable;
	}

	@Override
	public void attachActivity(Activity activity) {
		// Set independently of attach, so activity stays null until attachActivity is called.
		this.activity = activity;
		
	}

	@Override
	public void onDetach() {
	}

	@Override
	public void onFragmentCreate(Bundle savedInstanceState) {
		
	}

	@Override
	public void onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
	}
}
