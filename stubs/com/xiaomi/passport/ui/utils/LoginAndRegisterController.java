package com.xiaomi.passport.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.passport.accountmanager.XiaomiAccountManager;
import com.xiaomi.passport.callback.LoginPhoneAccountCallback;
import com.xiaomi.passport.callback.RegisterPhoneAccountCallback;
import com.xiaomi.passport.ui.data.PhoneAccount;
import com.xiaomi.passport.ui.license.LoginAgreementAndPrivacy;
import com.xiaomi.passport.uicontroller.SimpleFutureTask;
import com.xiaomi.passport.utils.XiaomiPassportExecutor;

import java.util.UUID;

/* Stand-in for the Xiaomi passport (sign-in) SDK class of the same name, which is not served:
 * only the members this project calls. Not the real SDK. */
public class LoginAndRegisterController {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** The account of the login becomes the app's (in-app) account. */
    public static void storePassToken(Context context, AccountInfo accountInfo) {
        XiaomiAccountManager.setup(context, false).addAccountEntered(accountInfo.userId, accountInfo.passToken);
    }

    public static void finishWithLoginResult(Activity activity, AccountInfo accountInfo, LoginAgreementAndPrivacy agreement) {
        if (activity != null) {
            activity.setResult(accountInfo != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
            activity.finish();
        }
    }

    /** Logs in the phone's account; with no account server the phone number is the account. */
    public static SimpleFutureTask<AccountInfo> loginPhoneAccount(Context context, final String sid,
            final PhoneAccount phoneAccount, final LoginPhoneAccountCallback callback) {
        SimpleFutureTask<AccountInfo> task = new SimpleFutureTask<>(() -> {
            final AccountInfo info = phoneAccountInfo(sid, phoneAccount);
            MAIN.post(() -> {
                if (info == null) {
                    callback.onLoginFailed(null);
                } else {
                    callback.onLoginSuccess(info);
                }
            });
            return info;
        });
        XiaomiPassportExecutor.getSingleton().execute(task);
        return task;
    }

    public static SimpleFutureTask<AccountInfo> registerPhoneAccount(Context context, final String sid,
            final PhoneAccount phoneAccount, final RegisterPhoneAccountCallback callback) {
        SimpleFutureTask<AccountInfo> task = new SimpleFutureTask<>(() -> {
            final AccountInfo info = phoneAccountInfo(sid, phoneAccount);
            MAIN.post(() -> {
                if (info == null) {
                    callback.onRegisterFailed(null);
                } else {
                    callback.onRegisterSuccess(info);
                }
            });
            return info;
        });
        XiaomiPassportExecutor.getSingleton().execute(task);
        return task;
    }

    private static AccountInfo phoneAccountInfo(String sid, PhoneAccount phoneAccount) {
        PhoneAccount.RegisterUserInfo user = phoneAccount.registerUserInfo;
        String userId = !TextUtils.isEmpty(user.userId) ? user.userId : user.phone;
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        return new AccountInfo(userId, sid, UUID.randomUUID().toString(), null, null);
    }
}
