/*
 * Defines the contract for the installment selection screen. The view shows pay types with
 * coupons, a FAQ link and bind-card dialog info, and starts the checkout counter. The presenter
 * accepts installment data as a string, records the user's pay-type choice and refreshes. The two
 * request codes label bind-card and pay results.
 */
package com.norlatix.installment.pay;

import android.os.Bundle;

import com.norlatix.common.base.ActivityHost;
import com.norlatix.common.base.PresentedView;
import com.norlatix.common.base.Presenter;
import com.norlatix.common.base.ProgressHandler;
import com.norlatix.counter.model.Coupon;
import com.norlatix.installment.order.InstallmentPayType;
import com.norlatix.wallet.dialog2.DialogHelper;

import java.util.List;

public class InstallmentContract {
    public static final int REQUEST_CODE_BIND_CARD = 1001;
    public static final int REQUEST_CODE_PAY = 1002;

    public interface InstallmentView extends PresentedView, ProgressHandler, ActivityHost {
        void showPayTypes(List<InstallmentPayType> payTypes, List<Coupon> coupons, int defaultPos);

        void showFaqUrl(String url);

        void showBindCardInfo(DialogHelper.DialogInfo dialogInfo);

        /**
         * bindAgain is true on the bind-card path and false on the direct-pay path.
         */
        void startCounter(boolean bindAgain, Bundle bundle);
    }

    public interface InstallmentPresenter extends Presenter {
        /**
         * Takes the order info as a JSON string and redraws the pay-type list from it.
         */
        void onInstallmentData(String message);

        void selectPayType(InstallmentPayType payType);

        void refresh();
    }
}
