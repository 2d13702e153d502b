package com.norlatix.password.contract;

import com.norlatix.common.base.PresentedView;
import com.norlatix.common.base.Presenter;

/**
 * Changing the pay password: check the old one, then enter the new one twice and submit.
 */
public interface ModifyPasswordContract {
    interface ModifyPasswordView extends PresentedView {
        void showProgress(String message);

        void showCheckPasswordInput();

        void showConfirmProgress();

        void showNewPasswordInput();

        void onCheckPasswordError(int errorCode, String errorDesc, Throwable e);

        void showConfirmPasswordInput();

        void setConfirmEnabled(boolean enable);

        void showMessage(String message);

        void onPasswordMismatch();

        void startSubmitting();

        void onModifySuccess();

        void onModifyError(int errorCode, String errorDesc, Throwable e);

        void onProcessFailed(String errDesc);
    }

    interface ModifyPasswordPresenterContract extends Presenter {
        void startProcess();

        void onInputChanged(String result, boolean isComplete);

        void confirm();
    }
}
