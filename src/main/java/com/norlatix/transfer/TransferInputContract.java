/*
 * Pairs the presenter and view interfaces for the transfer input step. The presenter checks a
 * password. The view can clear input, show loading, errors, hints, an info bundle, and move to a
 * numbered step.
 */
package com.norlatix.transfer;

import android.os.Bundle;

import com.norlatix.common.base.Presenter;
import com.norlatix.common.base.PresentedView;

public interface TransferInputContract {
    public interface TransferInputPresenter extends Presenter {
        void checkPassword(String password);
    }

    public interface TransferInputView extends PresentedView {
        void clearInput();

        void hideLoading();

        void showErrorTip(int code, String message);

        void showHint(String hint);

        void showInfo(Bundle info);

        void showLoading();

        void showStep(int step);
    }
}
