/*
 * Keeps the provider's stored login state in step with login and logout events before passing them
 * on to AccountLifecycleBase. The state is written only when the registered provider is a
 * MiFiAccountProviderImpl.
 */
package com.xiaomi.jr.app.accounts;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.jr.account.AccountManagerApi;
import com.xiaomi.jr.scaffold.account.AccountProvider;

public class AccountStateLifecycle extends AccountLifecycleBase {
    @Override
    public void onLoginResult(Context context, int result) {
        boolean signedIn = result == Activity.RESULT_OK;
        AccountManagerApi account = AccountProvider.getAccount();

        // A result of -2 leaves the stored state untouched. Any other result stores RESULT_OK as
        // signed in and everything else as signed out. super runs for every result.
        if ((account instanceof MiFiAccountProviderImpl) && result != -2) {
            ((MiFiAccountProviderImpl)account).setAccountState(context, signedIn);
        }

        super.onLoginResult(context, result);

    }

    @Override
    public void onLogout(Context context) {
        AccountManagerApi account = AccountProvider.getAccount();
        if (account instanceof MiFiAccountProviderImpl) {
            ((MiFiAccountProviderImpl)account).setAccountState(context, false);
        }

        super.onLogout(context);
    }
}
