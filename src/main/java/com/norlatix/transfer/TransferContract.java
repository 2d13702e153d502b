/*
 * Pairs the presenter and view interfaces for the transfer screen. The presenter loads data,
 * records a browse time, takes a transfer type and submits. The view receives loading state,
 * button enabling, alerts, a confirm dialog, contacts, option arrays, page switches and result,
 * title and transfer info updates.
 */
package com.norlatix.transfer;

import android.os.Bundle;

import com.norlatix.common.base.Presenter;
import com.norlatix.common.base.PresentedView;

import java.util.ArrayList;

public interface TransferContract {
    public interface TransferPresenter extends Presenter {
        void loadData();

        /**
         * Takes the time as a long, the same type TransferPreferences stores for the last browse
         * time.
         */
        void setLastBrowseTime(long time);

        void setTransferType(int type);

        void submit();
    }

    public interface TransferView extends PresentedView {
        void hideLoading();

        void setButtonEnabled(boolean enabled);

        void showAlert(String title, String message);

        /**
         * The two booleans and the positive and negative texts describe the dialog's options and
         * its button labels.
         */
        void showConfirmDialog(String message, boolean firstOption, boolean secondOption, String positiveText, String negativeText);

        void showContactList(ArrayList contacts);

        void showErrorTip(int code, String message);

        void showLoading();

        void showOptions(int[] options);

        void showPage(int page, Bundle args);

        void showResult(String title, String message, String detail);

        void showSubtitle(String subtitle);

        void showTitle(String title);

        void showTransferInfo(Bundle info);
    }
}
