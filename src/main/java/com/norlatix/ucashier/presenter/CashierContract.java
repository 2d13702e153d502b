/*
 * Defines the contract between the cashier screen and its presenter. The view shows an order,
 * toasts, titled messages and step progress, and launches fragments from a supplied Function. The
 * presenter supplies order data, payment selection, the pay amount and bind ids, and receives
 * activity results.
 */
package com.norlatix.ucashier.presenter;

import android.app.Fragment;
import android.content.Intent;

import com.norlatix.channel.Function;
import com.norlatix.sdk.common.base.IHandleProgress;
import com.norlatix.sdk.common.base.IPresenter;
import com.norlatix.sdk.common.base.IView;
import com.norlatix.ucashier.data.IntPair;
import com.norlatix.ucashier.data.Order;
import com.norlatix.ucashier.data.PayType;

public interface CashierContract {

    public interface CashierView extends IView, IHandleProgress {
        void showCashier(Order order);
        void start(Function<Fragment> start);
        void showToast(String message);
        void showMessage(int action, String title, String message);

        void updateProgress(long currentStep, long totalSteps);
    }

    public interface CashierPresenter extends IPresenter {
        void setCashierInfo(IntPair param);
        Order getCashierData();
        void onActivityResult(int requestCode, int resultCode, Intent data);
        void setPayList(PayType payType);
        void selectCard(int index);
        long getPayAmount();
        String[] getBindIds();
    }

    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;

    /**
     * These request codes come back through onActivityResult; distinct values let the presenter
     * tell pay results apart from bind-card results.
     */
    public static final int REQUEST_CODE_PAY = 1001;
    public static final int REQUEST_CODE_BIND_CARD = 2001;
}
