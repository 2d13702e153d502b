/*
 * Pairs a card-validity view, set up once through initView, with a presenter that submits the
 * entered values.
 */
package com.norlatix.counter.presenter;

public class CvvContract {
  public interface View extends BaseView {
    void initView();
  }

  public interface Presenter extends com.norlatix.common.base.Presenter {
    void submit(String expireDate, String exModel, String smsCaptcha);
  }
}
