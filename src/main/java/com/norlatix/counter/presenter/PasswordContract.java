/*
 * Defines the password page contract: the view renders the page, agreement state and password
 * errors; the presenter handles input, agreement clicks and switch events and reports whether back
 * or submit is allowed.
 */
package com.norlatix.counter.presenter;

import com.norlatix.counter.model.PayGuide;

public class PasswordContract {
  public interface View extends com.norlatix.counter.presenter.BaseView {
    void showAgreementState(String title, String protocolUrl, boolean isGuideSwitch);
    void showPasswordPage(String processId, PayGuide guideInfo);
    void onPasswordError();
  }

  public interface Presenter extends com.norlatix.common.base.Presenter {
    boolean isBackEnabled();
    boolean canSubmit();
    void onPasswordInput(String password);
    void onAgreementClick();
    void onSwitch(boolean isOpen);
    void onSwitchDismiss();
  }
}
