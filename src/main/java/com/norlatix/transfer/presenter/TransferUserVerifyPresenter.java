/*
 * Looks up a transfer recipient by a phone number that is either typed or picked from the
 * contacts. checkPassword normalizes the number and, if at least six characters remain, starts a
 * "TRANSFER" process and verifies the recipient under the new process id. A successful lookup
 * becomes a Bundle passed to showInfo. handleResult reads a picked contact's number from the
 * contacts provider and feeds it into the same path, and passes the confirmation page's result to
 * showStep.
 */
package com.norlatix.transfer.presenter;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.norlatix.common.base.BasePresenter;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.http.ServiceCache;
import com.norlatix.common.task.RxUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.transfer.TransferInputContract;
import com.norlatix.transfer.api.TransferApi;
import com.norlatix.transfer.model.TransferVerifyUser;
import com.norlatix.wallet.api.ProcessInfo;
import com.norlatix.wallet.service.PlatformApiUtil;

public class TransferUserVerifyPresenter extends BasePresenter<TransferInputContract.TransferInputView> implements TransferInputContract.TransferInputPresenter {
    private static final String LOG_TAG = "TransferUserVerifyPrese";
    /**
     * 选择电话联系人
     */
    public static final int REQUEST_PICK_CONTACT = 1;
    /**
     * 确认信息页
     */
    public static final int REQUEST_VERIFY = 2;

    public TransferUserVerifyPresenter() {
        super(TransferInputContract.TransferInputView.class);
    }

    /**
     * Null passes through unchanged. Otherwise every run of whitespace and every hyphen is
     * removed, so "138 0013-8000" becomes "13800138000".
     */
    private String normalizePhone(String phoneNumber) {
        return phoneNumber == null ? null : phoneNumber.replaceAll("\\s+", "")
                .replaceAll("-", "");
    }

    /**
     * The new process id is not stored in a field; it is passed straight into queryTransferUser.
     */
    private void startProcess(final String phoneNumber) {
        getView().hideLoading();
        PlatformApiUtil.startDefaultProcess(getSession(), "TRANSFER", "",
                new ApiCallback<ProcessInfo>(getContext()) {
                    @Override
                    protected void handleSuccess(ProcessInfo processInfo) {
                        super.handleSuccess(processInfo);
                        WalletLogger.debug(LOG_TAG, "handleSuccess");
                        queryTransferUser(processInfo.mProcessId, phoneNumber);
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
        if (requestCode == REQUEST_PICK_CONTACT) {
            if (resultCode == Activity.RESULT_OK) {
                // Get the URI and query the content provider for the phone number
                Uri contactUri = data.getData();
                // These defaults remain when the contact cursor has no row, so hasPhoneNumber
                // stays 0 and no phone lookup runs.
                int hasPhoneNumber = 0;
                String contactId = "";
                String phone = "";
                Cursor cursor = null;
                // The contact row supplies _ID and HAS_PHONE_NUMBER. The cursor is closed in
                // finally even if reading fails.
                try {

                    String[] nameProjection = {ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER};
                    cursor = getContext().getContentResolver().query(contactUri, nameProjection, null, null, null);
                    if (cursor.moveToFirst()) {
                        contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                        hasPhoneNumber = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }


                // If the contact has a phone number, get it
                if (hasPhoneNumber == 1) {
                    // Queries the phone data table with contactId as the selection argument for
                    // Phone._ID, reading only NUMBER from the first row. This cursor is also
                    // closed in finally.
                    try {
                        String[] phoneProjection = {ContactsContract.CommonDataKinds.Phone.NUMBER};
                        cursor = getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phoneProjection, ContactsContract.CommonDataKinds.Phone._ID + " = ?", new String[]{contactId}, null);
                        if (cursor.moveToFirst()) {
                            phone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                    // If no phone row matched, phone stays empty, and checkPassword then only
                    // clears the input.
                    getView().showHint(phone);
                    // The raw number is passed on; checkPassword does the normalization and the
                    // length check.
                    checkPassword(phone);
                }
            }
        } else if (requestCode == REQUEST_VERIFY) {
            // The confirmation page's result code is forwarded unchanged to showStep.
            getView().showStep(resultCode);
        }
    }

    @Override
    public void checkPassword(String phoneNumber) {
        phoneNumber = normalizePhone(phoneNumber);
        // A null or empty number, or one shorter than six characters after normalizing, clears the
        // input without any request. For example, "12-34 5" becomes "12345", which has five
        // characters and is cleared.
        if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() < 6) {
            getView().clearInput();
        } else {
            startProcess(phoneNumber);
        }
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
    }

    private void queryTransferUser(final String processId, final String transferUserPhoneNumber) {
        RxUtils.<TransferVerifyUser>executeCall(ServiceCache.getInstance(TransferApi.class).verifyUser(processId, transferUserPhoneNumber, true),
                new ApiCallback<TransferVerifyUser>(getContext()) {
                    @Override
                    protected void handleSuccess(final TransferVerifyUser user) {
                        super.handleSuccess(user);
                        Log.d(LOG_TAG, "getTransferPhoneNumber handleSuccess called!");
                        getView().showLoading();
                        // processType is read from session memory storage under this processId,
                        // not from the verify reply.
                        String processType = (String) getSession().getMemoryStorage().get(processId, "processType");
                        // These keys match the ones TransferPresenter.onInit reads, which makes it
                        // require a non-empty transferUserId, userName and transferUserName.
                        Bundle args = new Bundle();
                        args.putString("processId", processId);
                        args.putString("processType", processType);
                        args.putString("transferUserId", user.mTransferUserId);
                        args.putString("userName", user.mUserName);
                        args.putString("transferUserName", user.mTransferUserName);
                        args.putString("selfPhotoUrl", user.mUserAvatar);
                        args.putString("photoUrl", user.mTransferUserAvatar);
                        args.putString("transferXiaomiId", user.mTransferXiaomiId);
                        args.putBoolean("isSetted", user.mIsSetted);
                        args.putString("transferNotice", user.mTransferNotice);
                        getView().showInfo(args);
                    }

                    @Override
                    protected void handleError(int errorCode, String errorDesc, Throwable throwable) {
                        super.handleError(errorCode, errorDesc, throwable);
                        Log.e(LOG_TAG, "getTransferPhoneNumber handleError called." +
                                "code:" + errorCode + ", desc:" + errorDesc, throwable);
                        getView().showLoading();
                        getView().showErrorTip(errorCode, errorDesc);
                    }

                    // The base overload runs first for every code, but its return value is not
                    // used. Codes 2040001 and 2040003 are re-sent to the three-argument
                    // handleError with REQUEST_VERIFY as the code, and 2040004 with 9, returning
                    // true. The view's error tip therefore receives the substituted code. Any
                    // other code returns false.
                    @Override
                    protected boolean handleError(int errorCode, String errorDesc, Throwable throwable, TransferVerifyUser data) {
                        super.handleError(errorCode, errorDesc, throwable, data);
                        if (errorCode == 2040001) {
                            handleError(REQUEST_VERIFY, errorDesc, throwable);
                            return true;
                        }

                        if (errorCode == 2040003) {
                            handleError(REQUEST_VERIFY, errorDesc, throwable);
                            return true;
                        }

                        if (errorCode == 2040004) {
                            handleError(9, errorDesc, throwable);
                            return true;
                        }

                        return false;
                    }
                });
    }
}
