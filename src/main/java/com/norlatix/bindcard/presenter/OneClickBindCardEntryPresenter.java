/*
 * Decides at entry whether a card can be bound with one click or must fall back to normal binding.
 * Starting from the bindKey and sign arguments, it chains three asynchronous steps: create a
 * BINDCARD process, fetch the prefilled card from the server, then check that card number. Each
 * step starts only from the previous step's success callback, and each step after the first reads
 * the processId stored by the first. Any failure after the process exists sends the view to normal
 * binding with that processId; a process creation error is instead handed to the view's error
 * handler.
 */
package com.norlatix.bindcard.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import com.norlatix.bindcard.api.BindCardApi;
import com.norlatix.bindcard.model.CheckBankCardResult;
import com.norlatix.bindcard.model.FetchBankCardInfoResult;
import com.norlatix.bindcard.model2.CheckBankCardNumModel;
import com.norlatix.common.autosave.AutoSaveMarkers;
import com.norlatix.common.base.BasePresenter;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.http.ServiceCache;
import com.norlatix.common.task.RxUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.wallet.api.ProcessInfo;
import com.norlatix.wallet.service.PlatformApiUtil;

public class OneClickBindCardEntryPresenter
        extends BasePresenter<OneClickBindCardContract.OneClickBindCardView> implements AutoSaveMarkers {

    private static final String LOG_TAG = "OneClickBindCardEntryPre";

    /**
     * Used as the referrer when the arguments carry an empty miref, so both the process creation
     * and the card fetch get a non-empty value.
     */
    private static final String DEFAULT_REF = "defaultRef";

    /**
     * The only mOneClickFlag value that continues the one-click path; any other value goes to
     * normal binding.
     */
    private static final int ONE_CLICK_FLAG = 1;

    /**
     * The four fields are marked for auto-save; when savedState is present onInit returns early
     * and neither re-reads them from the arguments nor starts any request.
     */
    @AutoSaveMarkers.AutoSave
    private String miref;
    @AutoSaveMarkers.AutoSave
    private String bindKey;
    @AutoSaveMarkers.AutoSave
    private String sign;
    @AutoSaveMarkers.AutoSave
    private String processId;

    public OneClickBindCardEntryPresenter() {
        super(OneClickBindCardContract.OneClickBindCardView.class);
    }

    @Override
    protected void onInit(Bundle savedState) {
        super.onInit(savedState);
        if (savedState != null) {
            WalletLogger.debug(LOG_TAG, "init savedState not null");
            return;
        }

        Bundle args = getArguments();
        if (args != null) {
            miref = args.getString("miref");
            bindKey = args.getString("bindKey");
            sign = args.getString("sign");
            // Both bindKey and sign are sent to the card fetch; without either one no process is
            // created and normal binding starts with a null processId.
            if (!TextUtils.isEmpty(bindKey) && !TextUtils.isEmpty(sign)) {
                if (TextUtils.isEmpty(miref)) {
                    miref = DEFAULT_REF;
                }
                createBindProcess(miref);
            } else {
                WalletLogger.debug(LOG_TAG, "key is null ? " + TextUtils.isEmpty(bindKey)
                        + " ; sign is null ? " + TextUtils.isEmpty(sign) + " ; go to normal bind");
                getView().goToNormalBind(null);
            }
        } else {
            WalletLogger.debug(LOG_TAG, "args is null, go to normal bind");
            getView().goToNormalBind(null);
        }

    }

    /**
     * Shows loading before the request; the success path stores processId before calling
     * fetchBankCardInfo, which needs it for its normal-bind fall-backs and for the card check.
     */
    private void createBindProcess(String miref) {
        WalletLogger.debug(LOG_TAG, "start creating process");
        getView().showLoading();
        PlatformApiUtil.startDefaultProcess(getSession(),
                "BINDCARD", miref, new ApiCallback<ProcessInfo>(getContext()) {
                    @Override
                    protected void handleSuccess(ProcessInfo result) {
                        super.handleSuccess(result);
                        WalletLogger.debug(LOG_TAG, "create process success");
                        processId = result.mProcessId;
                        fetchBankCardInfo();
                    }

                    @Override
                    protected void handleError(int code, String error, Throwable e) {
                        super.handleError(code, error, e);
                        WalletLogger.debug(LOG_TAG, "get process error : " + code + " ; desc : "
                                + error, e);
                        // Unlike the later failures, this does not fall back to normal binding: no
                        // processId exists yet to pass on.
                        getView().handleError(code, error, e);
                    }
                });
    }

    /**
     * Sends bindKey, sign and miref to the one-click card endpoint; only a result with
     * mOneClickFlag equal to ONE_CLICK_FLAG and a non-empty mOneClickBankCardNo moves on to the
     * card check. Example: flag 1 with an empty card number, or flag 0 with any number, both call
     * goToNormalBind(processId).
     */
    private void fetchBankCardInfo() {
        WalletLogger.debug(LOG_TAG, "start fetch bank card info");
        RxUtils.executeCall(
                ServiceCache.getInstance(BindCardApi.class).bindOneClickCard(bindKey, sign, miref),
                new ApiCallback<FetchBankCardInfoResult>(getContext()) {
                    @Override
                    protected void handleSuccess(final FetchBankCardInfoResult result) {
                        super.handleSuccess(result);
                        WalletLogger.debug(LOG_TAG, "fetch bank card info success");
                        if (ONE_CLICK_FLAG == result.mOneClickFlag) {
                            if (!TextUtils.isEmpty(result.mOneClickBankCardNo)) {
                                checkCardNumber(result);
                            } else {
                                WalletLogger.debug(LOG_TAG, "card num is null, go to normal bind");
                                getView().goToNormalBind(processId);
                            }

                        } else {
                            WalletLogger.debug(LOG_TAG, "unknown flag, go to normal bind : " + result.mOneClickFlag);
                            getView().goToNormalBind(processId);
                        }
                    }

                    @Override
                    protected void handleError(int code, String error, Throwable e) {
                        super.handleError(code, error, e);
                        WalletLogger.debug(LOG_TAG, "fetch bank card info failed : " + code + " ; errDesc : " + error, e);
                        getView().goToNormalBind(processId);
                    }
                });
    }

    /**
     * Checks the prefilled card number against the current process with an empty third argument.
     * On success the view gets the presenter's own processId, not the callback's same-named
     * parameter, together with the check result and the fetched card info.
     */
    private void checkCardNumber(final FetchBankCardInfoResult result) {
        WalletLogger.debug(LOG_TAG, "check card num");
        CheckBankCardNumModel checkBankCardNumModel = new CheckBankCardNumModel(getSession());
        checkBankCardNumModel.checkBankCardNum(processId, result.mOneClickBankCardNo, "",
                new CheckBankCardNumModel.CheckBankCardNumCallback() {
                    @Override
                    public void onError(int code, String description, Throwable t) {
                        WalletLogger.debug(LOG_TAG, "check card num failed");
                        getView().goToNormalBind(processId);
                    }

                    @Override
                    public void onSuccess(String processId, CheckBankCardResult checkResult) {
                        WalletLogger.debug(LOG_TAG, "check card num success");
                        getView().showOneClickBindCard(OneClickBindCardEntryPresenter.this.processId, checkResult, result);
                    }
                });

    }
}
