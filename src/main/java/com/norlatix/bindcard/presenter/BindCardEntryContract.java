/*
 * Declares the entry view, which handles progress and errors and receives the arguments for the
 * bind flow through onEntryReady.
 */
package com.norlatix.bindcard.presenter;

import android.os.Bundle;

import com.norlatix.common.base.ErrorHandler;
import com.norlatix.common.base.PresentedView;
import com.norlatix.common.base.ProgressHandler;

public class BindCardEntryContract {
    public interface EntryView extends PresentedView,
            ProgressHandler, ErrorHandler {
        void onEntryReady(Bundle args);
    }
}
