/*
 * Makes sure a bind-card process id exists before the flow continues. onInit does nothing on state
 * restore, passes the arguments straight to onEntryReady when they already hold a processId, and
 * otherwise starts a BINDCARD process on the server. On success the new process id is added to the
 * arguments, which the view receives through onEntryReady.
 */
package com.norlatix.bindcard.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import com.norlatix.common.base.BasePresenter;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.wallet.api.ProcessInfo;
import com.norlatix.wallet.service.PlatformApiUtil;

public class BindCardEntryPresenter extends BasePresenter<BindCardEntryContract.EntryView> {
    /**
     * Id passed with every handleProgress call, so the view can match the show and hide calls of
     * this request.
     */
    public static final int PROGRESS_ID = 101;
    private static final String BIZ_TYPE = "BINDCARD";
    private static final String TAG = "BindCardEntryPre";

    private String cardNo;
    private String miref;

    public BindCardEntryPresenter() {
        super(BindCardEntryContract.EntryView.class);
    }

    private void startBindCardProcess() {
        WalletLogger.debug(TAG, "startBindCardProcess");

        getView().handleProgress(PROGRESS_ID, true);
        // miref comes from the arguments and is null when there were none.
        PlatformApiUtil.startDefaultProcess(getSession(), BIZ_TYPE, miref,
                new ApiCallback<ProcessInfo>(getContext()) {
                    @Override
                    protected boolean handleError(int errorCode, String errorDesc,
                                                  Throwable throwable, ProcessInfo data) {
                        WalletLogger.debug(TAG, "handleError errorCode : " + errorCode
                                + " ; errorDesc : " + errorDesc, throwable);
                        BindCardEntryPresenter.this.getView().handleProgress(PROGRESS_ID, false);
                        BindCardEntryPresenter.this.getView().handleError(errorCode, errorDesc, throwable);
                        return true;
                    }

                    @Override
                    protected void handleSuccess(ProcessInfo processInfo) {
                        super.handleSuccess(processInfo);
                        WalletLogger.debug(TAG, "handleSuccess");
                        BindCardEntryPresenter.this.getView().handleProgress(PROGRESS_ID, false);
                        Bundle args = BindCardEntryPresenter.this.getArguments();
                        // When there were no arguments, a new bundle is created so the process id
                        // can still be passed on.
                        if (args == null) {
                            args = new Bundle();
                        }
                        args.putString("processId", processInfo.mProcessId);
                        BindCardEntryPresenter.this.getView().onEntryReady(args);
                    }
                });
    }

    @Override
    protected void onInit(Bundle savedState) {
        super.onInit(savedState);

        // A restored presenter does not start another process or call onEntryReady.
        if (savedState != null) {
            WalletLogger.debug(TAG, "onInit savedState not null");
            return;
        }

        Bundle args = getArguments();
        if (args != null) {
            cardNo = args.getString("cardNo");
            miref = args.getString("miref");
            // A process id that is already present skips the server call entirely.
            if (!TextUtils.isEmpty(args.getString("processId"))) {
                WalletLogger.debug(TAG, "onInit processId is null");
                getView().onEntryReady(args);
                return;
            }
        } else {
            WalletLogger.debug(TAG, "onInit arguments is null");
        }

        startBindCardProcess();
    }
}
