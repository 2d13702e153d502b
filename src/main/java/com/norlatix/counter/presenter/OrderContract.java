/*
 * Declares the order screen contract: the presenter exposes a process ID, and the view handles
 * errors and opens the pay page from a bundle.
 */
package com.norlatix.counter.presenter;

import android.os.Bundle;

import com.norlatix.common.base.ErrorHandler;
import com.norlatix.common.base.PresentedView;

public class OrderContract{

    public interface Presenter extends com.norlatix.common.base.Presenter {
        String getProcessId();
    }

    public interface View extends PresentedView, ErrorHandler {
        void showPayPage(Bundle args);

    }
}
