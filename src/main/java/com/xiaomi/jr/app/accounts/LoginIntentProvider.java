/*
 * Picks the login screen that the passport UI should open. When a system account exists and
 * auth-dialog mode is off, it sets the account helper to system mode and returns the
 * add-system-account activity. Otherwise it sets the helper to local mode and returns the in-app
 * login activity. That login intent carries agreement and privacy links built from the app's
 * package name.
 */
package com.xiaomi.jr.app.accounts;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.xiaomi.jr.account.AccountManager2;
import com.xiaomi.passport.ui.internal.AuthenticatorIntent;
import com.xiaomi.passport.ui.license.LoginAgreementAndPrivacy;
import com.xiaomi.passport.ui.page.AccountLoginActivity;

class LoginIntentProvider extends AuthenticatorIntent {

    public static String loginPageName = "mifi_login_page";
    public static String authDialogPageName = "mifi_login_page_auth_dialog";
    public static String localPageName = "mifi_login_page_local";

    /**
     * Set once by the constructor. A true value forces the local login path even when a system
     * account is present.
     */
    private boolean useAuthDialog = false;

    public LoginIntentProvider(boolean useAuthDialog) {
        this.useAuthDialog = useAuthDialog;
    }

    public static Intent buildAddAccountIntent(Context context) {
        return new Intent(context, MiFiAddSystemAccountActivity.class);
    }

    @NonNull
    public static Intent buildLoginIntent(Context context) {
        String packageName = context.getPackageName();
        // Both URLs take the app package name and the fixed source "account_login" as query
        // values. For example, package "com.example" yields app=com.example and
        // from=account_login.
        LoginAgreementAndPrivacy loginAgreementAndPrivacy = new LoginAgreementAndPrivacy.Builder(LoginAgreementAndPrivacy.Type.APP_JOIN)
                .setTripartiteAppAgreementUrl(String.format("https://agreements.example/uc/s/app_setting/agreements/agreement_latest.html?app=%s&_external=true&from=%s", packageName, "account_login"))
                .setTripartiteAppPrivacyUrl(String.format("https://agreements.example/uc/s/app_setting/agreements/privacy_latest.html?app=%s&_external=true&from=%s", packageName, "account_login"))
                .setIsShowClinkLineUnderLine(false)
                .build();
        Intent intent = new Intent(context, AccountLoginActivity.class);
        intent.putExtra("login_agreement_and_privacy", loginAgreementAndPrivacy);
        return intent;
    }

    @Override
    public Intent getAccountLoginActivityIntentImpl(Context context) {
        Intent intent = buildAddAccountIntent(context);
        Account account = AccountManager2.getSystemAccount(context);
        // buildAddAccountIntent always constructs an intent, so this branch actually depends on
        // useAuthDialog and whether a system account exists.
        if (intent != null && !useAuthDialog && account != null) {
            XiaomiAccountHelper.setupManager(context, true);
            return intent;
        }

        //更新一下系统帐号管理器，之后走本地登陆
        if (account != null) {
            Log.d("[mifi-login]", "system account has login but no auth page found!");
        }
        // This path is also reached when a system account exists but auth-dialog mode is on. The
        // helper is switched to local mode before the in-app login intent is returned.
        XiaomiAccountHelper.setupManager(context, false);
        return buildLoginIntent(context);
    }
}
