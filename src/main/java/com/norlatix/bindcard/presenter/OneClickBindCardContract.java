/*
 * Declares the view callbacks the one-click entry presenter drives: a loading state, the one-click
 * bind screen with its process id and two server results, or a fall-back to normal binding.
 */
package com.norlatix.bindcard.presenter;

import com.norlatix.bindcard.model.CheckBankCardResult;
import com.norlatix.bindcard.model.FetchBankCardInfoResult;
import com.norlatix.common.base.ErrorHandler;
import com.norlatix.common.base.PresentedView;

public class OneClickBindCardContract {

    public interface OneClickBindCardView extends PresentedView, ErrorHandler {

        /**
         * 显示一键绑卡
         */
        void showOneClickBindCard(String processId, CheckBankCardResult checkResult,
                FetchBankCardInfoResult cardResult);

        /**
         * 跳转到普通绑卡
         */
        void goToNormalBind(String processId);

        /**
         * 加载中
         */
        void showLoading();
    }
}
