/*
 * Defines the SMS verification contract: the view shows the card tail number, countdown, errors,
 * expiry and confirm state, while the presenter resends codes and confirms an entered captcha.
 */
package com.norlatix.counter.presenter;

public class SmsContract {
  public interface View extends BaseView {
    void onSmsExpired();
    void showTailNumber(String tailNumber, int expiration);
    void startCountdown(int expiration);
    void showError(int code, String desc);
    void setConfirmEnabled(boolean isEnabled);
    void onResendSuccess();
  }

  public interface Presenter extends com.norlatix.common.base.Presenter {
    void resendSms();
    void confirmCaptcha(String smsCaptcha);
  }
}
