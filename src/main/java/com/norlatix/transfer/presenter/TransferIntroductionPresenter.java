/*
 * Fetches the list of recent transfer recipients and passes it to the view. validate() sends one
 * queryRecentUsers request, and the ApiCallback routes the reply: a success goes to
 * onTransferResult and a general error goes to onTransferError. One specific error code that
 * carries response data is also delivered as a result.
 */
package com.norlatix.transfer.presenter;

import com.norlatix.common.base.BasePresenter;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.http.ServiceCache;
import com.norlatix.common.task.RxUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.transfer.VerifyContract;
import com.norlatix.transfer.api.TransferApi;
import com.norlatix.transfer.model.TransferRecentUserList;

public class TransferIntroductionPresenter extends BasePresenter<VerifyContract.VerifyView> implements VerifyContract.VerifyPresenter {
    private static final String LOG_TAG = "TransferIntroductionPre";
    public TransferIntroductionPresenter() {
        super(VerifyContract.VerifyView.class);
    }

    @Override
    public void validate() {
        boolean renderContactsItem = true;
        // The request runs asynchronously through RxUtils.executeCall. The callback methods run
        // when the reply arrives, so getView() is read at that point rather than when validate()
        // is called.
        RxUtils.executeCall(ServiceCache.getInstance(TransferApi.class).queryRecentUsers(renderContactsItem),
                new ApiCallback<TransferRecentUserList>(getContext()) {
                    @Override
                    protected void handleSuccess(TransferRecentUserList transferRecentUserList) {
                        // super.handleSuccess runs first, so the base callback's own handling is
                        // done before the view is updated.
                        super.handleSuccess(transferRecentUserList);
                        WalletLogger.debug(LOG_TAG, "getTransferRecentUser handleSuccess called!");
                        getView().onTransferResult(transferRecentUserList);
                    }

                    @Override
                    protected void handleError(int errorCode, String errorDesc, Throwable throwable) {
                        // The base handling runs before logging and before the view is told, the
                        // same order as the success path.
                        super.handleError(errorCode, errorDesc, throwable);
                        WalletLogger.error(LOG_TAG, "getTransferRecentUser handleError called." +
                                "code:" + errorCode + ", desc:" + errorDesc, throwable);
                        getView().onTransferError(errorCode, errorDesc, throwable);
                    }

                    // This four-argument overload decides for each error code whether the error is
                    // consumed. For 1010012 it passes the accompanying data to onTransferResult,
                    // as on success, and returns true. Any other code is left to the base class's
                    // decision.
                    @Override
                    protected boolean handleError(int errorCode, String errorDesc, Throwable t, TransferRecentUserList data) {
                        if (errorCode == 1010012) { // 显示对话框
                            WalletLogger.warn(LOG_TAG, "getTransferRecentUser need dialog");
                            getView().onTransferResult(data);
                            return true;
                        }
                        return super.handleError(errorCode, errorDesc, t, data);
                    }
                });
    }
}
