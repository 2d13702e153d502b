/*
 * Defines the contract between the recharge presenter and its view, plus the codes passed to
 * handleError and handleProgress. Error codes 1 to 4 and progress codes 101 to 104 pair up by
 * step: process, pay types, identity and order creation.
 */
package recharge.contract;

import android.os.Bundle;

import com.norlatix.common.base.ErrorHandler;
import com.norlatix.common.base.Presenter;
import com.norlatix.common.base.PresentedView;
import com.norlatix.common.base.ProgressHandler;

public interface RechargeContract {

  int ERROR_PROCESS = 1;
  int ERROR_PAY_TYPE = 2;
  int ERROR_IDENTITY = 3;
  int ERROR_CREATE = 4;
  int PROGRESS_PROCESS = 101;
  int PROGRESS_PAY_TYPE = 102;
  int PROGRESS_IDENTITY = 103;
  int PROGRESS_CREATE = 104;

  interface RechargePresenterContract extends Presenter {
    long getOnceLimit();
    long getAmount();
    void setAmount(long amount);
    void recheckIdentity();
    void retryLoad();
  }

  interface RechargeView extends PresentedView, ProgressHandler, ErrorHandler {
    void showNeedVerify(String processId, boolean needCheckPassword, boolean needSms, String realName, String idCard);
    void showIdentityFailure(String processId, String encode, String message);
    void showPayLimitHint(String hint);
    void navigateToCounter(Bundle args);
  }
}
