/*
 * Resolves one or more phone numbers to transfer recipients and hands the chosen recipient to the
 * view. onInit reads the "phoneNumbers" argument, strips whitespace and hyphens, and on a fresh
 * start opens a "TRANSFER" process. When that succeeds, the process id and type are stored and
 * users are queried with the comma-joined numbers. The reply is kept in transferInfo, which
 * setSelectMode reads later, so a selection works only after a successful query. A single match is
 * selected automatically; several matches are shown for the user to pick.
 */
package com.norlatix.transfer.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.norlatix.common.base.BasePresenter;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.http.ServiceCache;
import com.norlatix.common.task.RxUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.transfer.SelectContactContract;
import com.norlatix.transfer.api.TransferApi;
import com.norlatix.transfer.model.PhoneNumberInfo;
import com.norlatix.transfer.model.PhoneUserInfo;
import com.norlatix.wallet.api.ProcessInfo;
import com.norlatix.wallet.service.PlatformApiUtil;

import java.util.ArrayList;

public class TransferPhoneNumberPresenter extends BasePresenter<SelectContactContract.SelectContactView> implements SelectContactContract.SelectContactPresenter {
    private static final String LOG_TAG = "TransferPhoneNumberPres";
    public static final int REQUEST_PICK_CONTACT = 1;
    /**
     * Holds the last queryUserByPhone reply. It is null until that request succeeds, and
     * setSelectMode dereferences it.
     */
    private PhoneUserInfo transferInfo;
    private String processId;
    private String processType;
    /**
     * Normalized copies of the argument numbers. queryTransferPhoneNumber joins them with commas,
     * so ["138 0000-1111", "139"] is sent as "13800001111,139".
     */
    private ArrayList<String> phoneNumbers;

    public TransferPhoneNumberPresenter() {
        super(SelectContactContract.SelectContactView.class);
    }

    private void queryTransferPhoneNumber() {
        // processId must already be set. startProcess's success callback calls initProcess before
        // calling this method.
        RxUtils.<PhoneUserInfo>executeCall(ServiceCache.getInstance(TransferApi.class).queryUserByPhone(processId, TextUtils.join(",", phoneNumbers)),
                new ApiCallback<PhoneUserInfo>(getContext()) {
                    @Override
                    protected void handleSuccess(final PhoneUserInfo phoneUserInfo) {
                        super.handleSuccess(phoneUserInfo);
                        Log.d(LOG_TAG, "getTransferPhoneNumber handleSuccess called!");
                        getView().showLoading();
                        transferInfo = phoneUserInfo;
                        // An empty user list only calls hideLoading. Exactly one user is selected
                        // as index 0 without asking. Two or more users pass the phone numbers and
                        // the count to showContacts.
                        if (transferInfo.mTransferUsers.isEmpty()) {
                            getView().hideLoading();
                        } else {
                            if (transferInfo.mTransferUsers.size() == 1) {
                                setSelectMode(0);
                            } else if (transferInfo.mTransferUsers.size() > 1) {
                                getView().showContacts(transferInfo.getPhoneNumbers(), transferInfo.mTransferUsers.size());
                            }
                        }
                    }

                    @Override
                    protected void handleError(int errorCode, String errorDesc, Throwable throwable) {
                        super.handleError(errorCode, errorDesc, throwable);
                        Log.e(LOG_TAG, "getTransferPhoneNumber handleError called." +
                                "code:" + errorCode + ", desc:" + errorDesc, throwable);
                        // The failure path calls showLoading, then shows an error tip with the
                        // server's own code and description.
                        getView().showLoading();
                        getView().showErrorTip(errorCode, errorDesc);
                    }

                });
    }

    private void startProcess(String processName) {
        // Shows a loading hint from the platform's string resources while the process is being
        // started.
        getView().showHint(getContext().getString(com.norlatix.wallet.platform.R.string.norlatix_handle_loading));
        PlatformApiUtil.startDefaultProcess(getSession(), processName, "",
                new ApiCallback<ProcessInfo>(getContext()) {
                    @Override
                    protected void handleSuccess(ProcessInfo processInfo) {
                        super.handleSuccess(processInfo);
                        WalletLogger.debug(LOG_TAG, "handleSuccess");
                        // initProcess throws IllegalArgumentException if the returned id or type
                        // is empty, so the query below runs only with a non-empty process.
                        initProcess(processInfo.mProcessId, processInfo.mProcessType);
                        Bundle bundle = new Bundle();
                        bundle.putString("processId", processInfo.mProcessId);
                        queryTransferPhoneNumber();
                    }

                    @Override
                    protected void handleError(int errorCode, String errorDesc, Throwable throwable) {
                        WalletLogger.debug(LOG_TAG, "handleError errorCode : " + errorCode + " ; errorDesc : " + errorDesc, throwable);
                        getView().showLoading();
                        getView().showErrorTip(errorCode, errorDesc);
                    }
                });
    }

    @Override
    public void handleResult(int requestCode, int resultCode, Intent data) {
        super.handleResult(requestCode, resultCode, data);
        // Forwards the Intent's extras to the view, or null when no Intent came back.
        getView().onResult(requestCode, resultCode, data != null ? data.getExtras() : null);
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        Bundle arguments = getArguments();
        // This is an unchecked cast, so the argument must be an ArrayList<String>. A null or empty
        // list makes onInit throw before any request is made.
        ArrayList<String> phoneNumbers = (ArrayList<String>) arguments.getSerializable("phoneNumbers");

        if (phoneNumbers == null || phoneNumbers.isEmpty()) {
            throw new IllegalArgumentException("phone number has error");
        }
        normalizePhoneNumbers(phoneNumbers);
        // When state is being restored (savedInstanceState non-null), no new process is started
        // here.
        if (savedInstanceState == null) {
            startProcess("TRANSFER");
        }
    }

    public void initProcess(String processId, String processType) {
        // Both values are checked before either field changes, so processId and processType are
        // set together or not at all.
        if (TextUtils.isEmpty(processId) || TextUtils.isEmpty(processType)) {
            throw new IllegalArgumentException("initProcess processId or processType is null");
        }
        this.processId = processId;
        this.processType = processType;
    }

    private void normalizePhoneNumbers(ArrayList<String> phoneNumbers) {
        this.phoneNumbers = new ArrayList<String>();
        for (String p : phoneNumbers) {
            // Removes every run of whitespace and every hyphen; other characters such as
            // parentheses or a leading plus are kept. For example, "+1 555-0100" becomes
            // "+15550100".
            this.phoneNumbers.add(p.replaceAll("\\s+", "").replace("-", ""));
        }
    }

    @Override
    public void setSelectMode(int index) {
        // An index outside the user list is ignored with no feedback. Otherwise the caller's own
        // name and avatar, plus the chosen recipient's fields, are packed under the same keys
        // TransferPresenter.onInit reads.
        if (index >= 0 && index < transferInfo.mTransferUsers.size()) {
            String userName = transferInfo.mUserName;
            String selfPhotoUrl = transferInfo.mUserAvatar;
            PhoneNumberInfo phoneNumberInfo = transferInfo.mTransferUsers.get(index);
            Bundle args = new Bundle();
            args.putString("processId", processId);
            args.putString("processType", processType);
            args.putString("userName", userName);
            args.putString("selfPhotoUrl", selfPhotoUrl);
            args.putString("transferUserId", phoneNumberInfo.transferUserId);
            args.putString("transferUserName", phoneNumberInfo.transferUserName);
            args.putString("photoUrl", phoneNumberInfo.photoUrl);
            args.putString("transferXiaomiId", phoneNumberInfo.transferXiaomiId);
            args.putBoolean("isSetted", phoneNumberInfo.isSetted);
            args.putString("transferNotice", phoneNumberInfo.transferNotice);
            // A recipient whose hasTransfer flag is true goes to showInfo. Any other recipient
            // goes to onSelected together with its PhoneNumberInfo.
            if (phoneNumberInfo.hasTransfer) {
                getView().showInfo(args);
            } else {
                getView().onSelected(args, phoneNumberInfo);
            }
        }
    }
}
