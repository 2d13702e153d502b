/*
 * Links the eID view to EidPresenter: the five request methods report back through gotoResult with
 * a type tag, a status and optional data.
 */
package com.norlatix.eid.presenter;

import com.norlatix.common.base.PresentedView;
import com.norlatix.eid.data.EidData;

public interface EidContract {
    interface EidView extends PresentedView {
        void gotoResult(String type, int status, EidData mEidData);
    }

    interface Presenter {
        void getQrCode();

        void openStep1(String ph1Packet);

        void openStep2(String ph2Packet);

        void queryToken();

        void revokeEID();

        void sendAnalytics(String info);

    }
}
