/*
 * Pairs the presenter and view interfaces for the contact selection screen. The presenter only
 * receives a selection mode. The view is told about loading, activity results, a chosen
 * PhoneNumberInfo with its arguments, lists of contacts, errors, hints and info bundles.
 */
package com.norlatix.transfer;

import android.os.Bundle;

import com.norlatix.common.base.Presenter;
import com.norlatix.common.base.PresentedView;
import com.norlatix.transfer.model.PhoneNumberInfo;

import java.util.ArrayList;

public interface SelectContactContract {
    public interface SelectContactPresenter extends Presenter {
        void setSelectMode(int mode);
    }

    public interface SelectContactView extends PresentedView {
        void hideLoading();

        void onResult(int requestCode, int resultCode, Bundle data);

        void onSelected(Bundle args, PhoneNumberInfo phoneNumberInfo);

        /**
         * Passes the contacts as strings together with a position in that list.
         */
        void showContacts(ArrayList<String> contacts, int position);

        void showErrorTip(int code, String message);

        void showHint(String hint);

        void showInfo(Bundle info);

        void showLoading();
    }
}
