/*
 * Pairs the presenter and view interfaces for transfer verification. validate starts the check,
 * and the view receives either a TransferRecentUserList or an error with a code, message and
 * Throwable.
 */
package com.norlatix.transfer;

import com.norlatix.common.base.Presenter;
import com.norlatix.common.base.PresentedView;
import com.norlatix.transfer.model.TransferRecentUserList;

public interface VerifyContract {
    public interface VerifyPresenter extends Presenter {
        void validate();
    }

    public interface VerifyView extends PresentedView {
        void onTransferError(int code, String message, Throwable error);

        void onTransferResult(TransferRecentUserList userList);
    }
}
