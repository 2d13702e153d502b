/*
 * Pairs the face-auth view and presenter interfaces. Presenter methods start requests and results
 * come back through the View callbacks, each with an int status that FaceAuthPresenter sets to 200
 * on most successes and to the error code on failure.
 */
package com.norlatix.facelive.ui2;

import com.norlatix.common.base.PresentedView;

public class FaceContract {
    public interface View extends PresentedView {
        void onVerifyResult(int status, String data, String message);
        void onAuthResult(int status, String message,
                          String url,String isXiaomiMobile,String xiaomiCarrierSn);
        void onDataSourceResult(int status, String dataSource);
        void onStepResult(int status, String number);
    }
    public interface Presenter {
        void startFaceAuth(String operationType);
        void verifyFaceV2(String image,String imageEnv,String signEncrypted);
        void verifyFaceEid(String delta,String imageEnv,String video);
        void requestRoute(String partnerId);
        void requestProcessId(String partnerOrderId, String idCardNumber, String realName, String phoneNumber);
        void sendAnalytics(String detect);
    }
}
