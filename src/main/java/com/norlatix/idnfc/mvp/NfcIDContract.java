package com.norlatix.idnfc.mvp;

import com.norlatix.common.base.PresentedView;

public interface NfcIDContract {
    interface NfcIDView extends PresentedView {
        /** The card data was accepted; the screen returns "suc" with the process id. */
        void gotoResult();

        /** A server error code with its message; deepLink may be null. */
        void onError(int code, String errMsg, String deepLink);

        /** The request did not reach the server; the screen offers a reload. */
        void onReload(String reason);
    }

    interface NfcIDPresenter {
        /**
         * handleCardData sends whatever process id the store holds, so running this first lets the
         * server's id replace the caller's.
         */
        void startProcess();

        void handleCardData();

        /**
         * Takes a JSON object string such as a tracking point; anything else is dropped.
         */
        void sendAnalytics(String dotJson);
    }
}
