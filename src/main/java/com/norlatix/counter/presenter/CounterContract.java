/*
 * Holds the shared vocabulary of the cash checkout page: mode flags, request codes for screens
 * started for a result, and the two interfaces that split page rendering from the payment logic
 * behind it. The presenter drives the page through View calls, and the page reports user actions
 * back through Presenter.
 */
package com.norlatix.counter.presenter;

import android.os.Bundle;

import com.norlatix.counter.checkout.PayDisplayInfo;
import com.norlatix.counter.model.Agreement;
import com.norlatix.counter.model.RetainActivityInfo;
import com.norlatix.counter.viewmodel.order.CounterPageState;
import com.norlatix.fingerprint.common.FingerprintState;

import java.util.List;

/**
 * 现金收银台约定类
 */
public class CounterContract {

  /**
   * Modes are bit flags, so they can be combined with OR and tested with AND; for example
   * MODE_PASSWORD | MODE_FINGERPRINT is 3, and 3 & MODE_FINGERPRINT is nonzero.
   */
  public static final int MODE_PASSWORD       = 1;
  public static final int MODE_FINGERPRINT    = 1 << 1;

  /**
   * Request codes run from 101 to 111 and must stay distinct, since a returned result is matched
   * back to its screen by this value alone.
   */
  public static final int REQUEST_CARD_LIST = 101;
  public static final int REQUEST_ADD_CARD  = 102;
  public static final int REQUEST_SELECT_CARD  = 103;
  public static final int REQUEST_PAY_PASSWORD = 104;
  public static final int REQUEST_PAY_SMS = 105;
  public static final int REQUEST_PAY_RESULT = 106;
  public static final int REQUEST_SUB_RESULT = 107;
  public static final int REQUEST_SWITCH = 108;
  public static final int REQUEST_FINGERPRINT = 109;
  public static final int REQUEST_AGREEMENT = 110;
  public static final int REQUEST_RESULT_EXTRA = 111;
  /**
   * 只包含展示相关的能力交互
   */
  public interface View extends com.norlatix.counter.presenter.BaseView {
    void showTitle(String text);

    void showTip(String tip);

    void restoreState(Bundle args);

    void showOrder(CounterPageState pageState);

    void showPayChannel(PayDisplayInfo paymentInfo);

    void showCards(List<Agreement> cardList);

    void showCountdown(long description);

    void showMessage(String errorCodeDesc, String desc);

    void showHint(String desc);

    void showNotice(String description);

    void showUrl(String desc);

    void setLoading(boolean isLoading);
		void setPayEnabled(boolean enable);

    void setBackEnabled(boolean isEnable);

    void showFingerprint(FingerprintState fullAuthCode);

    void showBottomSheet();

    void showPayResult(RetainActivityInfo resultUrl);
	}
	
  /**
   * 逻辑层为页面提供的能力
   */
  public interface Presenter extends com.norlatix.common.base.Presenter {

    void onPayConfirm(String bankAgreementId, String verificationInfo, String payType);

    boolean isPasswordRequired();

    boolean isSwitchable();

    void onCardSelected(String bankAgreementId);
		
		void onFingerprintInvalid();
	
    String getPayType();

    boolean isFingerprintReady();

    void onBackPressed();
	}
}
