package com.xiaomi.jr.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.passport.accountmanager.XiaomiAccountManager;
import com.xiaomi.passport.servicetoken.ServiceTokenResult;
import com.xiaomi.passport.ui.page.AccountLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

    /** The account system as the app wires it: the in-app Xiaomi account of the passport SDK. */
    private static class PassportAccounts implements AccountManagerApi {
        private final XiaomiAccountManager manager;

        PassportAccounts(Context context) {
            manager = XiaomiAccountManager.setup(context, false);
        }

        @Override
        public AccountManagerFuture<Bundle> addAccount(Activity activity, AccountManagerCallback<Bundle> callback) {
            return manager.addXiaomiAccount(null, activity, callback, null);
        }

        @Override
        public void removeAccount(Account account, AccountManagerCallback<Boolean> callback) {
            manager.removeXiaomiAccount(null, null);
        }

        @Override
        public boolean isUseSystem() {
            return false;
        }

        @Override
        public boolean isChildAccount(Context context) {
            return false;
        }

        @Override
        public String getCUserId() {
            return null;
        }

        @Override
        public Account getAccount() {
            return manager.getXiaomiAccount();
        }

        @Override
        public AccountManagerFuture<Bundle> getServiceToken(String serviceId) {
            final ServiceTokenResult token;
            try {
                token = manager.getServiceToken(getAccount(), serviceId, null).get(5, TimeUnit.SECONDS);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            final Bundle bundle = new Bundle();
            bundle.putString(SERVICE_TOKEN_KEY, token.serviceToken);
            bundle.putString(SECURITY_KEY, token.security);
            return new AccountManagerFuture<Bundle>() {
                public boolean cancel(boolean b) {
                    return false;
                }

                public boolean isCancelled() {
                    return false;
                }

                public boolean isDone() {
                    return true;
                }

                public Bundle getResult() {
                    return bundle;
                }

                public Bundle getResult(long timeout, TimeUnit unit) {
                    return bundle;
                }
            };
        }

        @Override
        public void invalidateServiceToken(Bundle serviceTokenBundle) {
        }

        @Override
        public boolean hasLogin() {
            return getAccount() != null;
        }

        @Override
        public void confirmCredentials(Account account, Bundle options, Activity activity,
                                       AccountManagerCallback<Bundle> callback, Handler handler) {
            manager.confirmCredentials(account, options, callback, handler);
        }
    }

    @Test
    public void loginThroughTheLoginPageYieldsTheEnteredAccountAndItsServiceToken() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AccountManager2.setAccountManagerApi(new PassportAccounts(activity));
        assertFalse(AccountManager2.getInstance().isLogin());

        final List<Integer> results = new ArrayList<>();
        AccountCallbacks.LoginCallback callback = results::add;
        AccountManager2.getInstance().login(activity, callback);
        shadowOf(Looper.getMainLooper()).idle();

        // the login page is run through AccountResultActivity, which reports its result
        Intent resultPage = shadowOf(activity).getNextStartedActivity();
        assertEquals(AccountResultActivity.class.getName(), resultPage.getComponent().getClassName());
        AccountResultActivity result = Robolectric.buildActivity(AccountResultActivity.class, resultPage).setup().get();
        Intent loginPage = shadowOf(result).getNextStartedActivityForResult().intent;
        assertEquals(AccountLoginActivity.class.getName(), loginPage.getComponent().getClassName());

        AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class, loginPage).setup().get();
        LoginForm.enter(login, "alice", "secret");
        assertTrue(login.isFinishing());
        shadowOf(result).receiveResult(loginPage, shadowOf(login).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[" + Activity.RESULT_OK + "]", results.toString());
        assertEquals("alice", AccountManager2.getUserId());
        AccountHint hint = AccountManager2.getInstance().getAccountHint(activity, "https://api.example.com/v1/x", "test");
        assertNotNull(hint.serviceToken);
        assertEquals("api.example.com", hint.serviceId);
        assertEquals("alice", hint.userId);
    }
}
