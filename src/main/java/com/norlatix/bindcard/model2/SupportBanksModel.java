/*
 * Fetches one page of the banks supported for a process and card type. There is no encryption step
 * because every argument is sent as a plain request parameter. The call is built immediately,
 * executed by RxUtils, and the QuerySupportBanksResult or the error goes to the optional callback
 * after the base ApiCallback handling.
 */
package com.norlatix.bindcard.model2;

import com.norlatix.bindcard.api.BindCardApi;
import com.norlatix.bindcard.model.QuerySupportBanksResult;
import com.norlatix.common.base.PresenterBase;
import com.norlatix.common.data.Session;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.http.ServiceCache;
import com.norlatix.common.task.RxUtils;
import com.norlatix.common.util.WalletLogger;

/**
 * 查询支持的银行卡
 */
public class SupportBanksModel extends PresenterBase {

    private static final String LOG_TAG = "BindCardQuerySupportBanksModel";

    public SupportBanksModel(Session session) {
        super(session);
    }

    public interface SupportBanksCallback {
        /**
         * 查询成功
         */
        void onSuccess(QuerySupportBanksResult response);

        /**
         * 失败
         */
        void onFailed(int errorCode, String errorDesc, Throwable t);
    }

    /**
     * 查询支持的银行卡列表
     */
    public void querySupportBanks(
            final String processId,
            String bankCardType,
            String queryForCheckout,
            String queryForDebit,
            int page,
            final SupportBanksCallback callback) {
        WalletLogger.debug(LOG_TAG, "start query support banks");
        // page is forwarded untouched, so the caller drives paging. The two true literals are
        // fixed arguments of querySupportBanks.
        retrofit2.Call<QuerySupportBanksResult> call =
                ServiceCache.getInstance(BindCardApi.class)
                        .querySupportBanks(
                                processId, bankCardType, queryForCheckout, true, queryForDebit, page, true);
        RxUtils.executeCall(
                call,
                new ApiCallback<QuerySupportBanksResult>(getContext()) {

                    @Override
                    protected void handleSuccess(QuerySupportBanksResult result) {
                        super.handleSuccess(result);
                        WalletLogger.debug(LOG_TAG, "query support banks success");
                        if (callback != null) {
                            // The result is passed through as received. Whether more pages follow
                            // is left to the caller to read from it.
                            callback.onSuccess(result);
                        }
                    }

                    @Override
                    protected void handleError(int errorCode, String errorDesc, Throwable t) {
                        super.handleError(errorCode, errorDesc, t);
                        // Only the description and the cause are logged; the error code still
                        // reaches onFailed.
                        WalletLogger.debug(LOG_TAG, "query support banks failed : " + errorDesc, t);
                        if (callback != null) {
                            callback.onFailed(errorCode, errorDesc, t);
                        }
                    }
                });
    }

}
