/*
 * Groups the presenter and view interfaces of the info screen. The presenter loads wallet and NFC
 * data and exposes the last wallet result. The view renders each result or error and forwards a
 * result code to its host.
 */
package com.norlatix.info.presenter;

import com.norlatix.common.base.PresentedView;
import com.norlatix.info.model.UserWalletInfo;
import com.norlatix.info.model.NfcCardInfo;

import java.util.List;

public class NorlatixInfoContract {
    public static final int REQUEST_CODE = 2001;

    public interface Presenter {
        void reload();
        UserWalletInfo getWalletInfo();
        boolean hasExtraInfo();
    }

    public interface NorlatixInfoView extends PresentedView {
        void showWalletInfo(UserWalletInfo info);

        void showWalletError(int code, String desc);

        void showNfcCards(List<NfcCardInfo> cards);

        void showNfcError(int code);

        void initView();

        void showUnsupported();

        void setResult(int resultCode);
    }

}
