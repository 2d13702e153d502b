/*
 * Combines the presented-view, activity-host and progress contracts into one view that also
 * accepts fragment navigation actions.
 */
package com.norlatix.counter.presenter;

import com.norlatix.common.base.ActivityHost;
import com.norlatix.common.base.PresentedView;
import com.norlatix.common.base.ProgressHandler;
import com.norlatix.counter.checkout.FragmentAction;

public interface BaseView extends PresentedView, ActivityHost, ProgressHandler {
    void acceptNavigation(FragmentAction action);
}
