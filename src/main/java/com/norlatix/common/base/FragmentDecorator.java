/*
 * Decorator contract for fragments: callbacks for creation, view creation and detach, plus a
 * separate step that hands the decorator its Activity.
 */
package com.norlatix.common.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Fragment装饰器通用接口
 */
public interface FragmentDecorator extends Decoratable {
	void onFragmentCreate(Bundle savedInstanceState);
	void onDetach();
	void attachActivity(Activity activity);
	void onCreateView(LayoutInflater inflater, ViewGroup container,
						     Bundle savedInstanceState);
}
