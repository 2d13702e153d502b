package com.xiaomi.jr.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.xiaomi.passport.ui.page.AccountLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Logging in through the passport SDK's login page yields the entered user id and a service token
 * for each host.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

    @Test
    public void loginThroughTheLoginPageYieldsTheEnteredAccountAndItsServiceToken() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The account API is set before getInstance is first used.
        AccountManager2.setAccountManagerApi(new PassportAccounts(activity));
        assertFalse(AccountManager2.getInstance().isLogin());

        final List<Integer> results = new ArrayList<>();
        AccountCallbacks.LoginCallback callback = results::add;
        AccountManager2.getInstance().login(activity, callback);
        // Lets login start its result screen.
        shadowOf(Looper.getMainLooper()).idle();

        // the login page is run through AccountResultActivity, which reports its result
        Intent resultPage = shadowOf(activity).getNextStartedActivity();
        assertEquals(AccountResultActivity.class.getName(), resultPage.getComponent().getClassName());
        AccountResultActivity result = Robolectric.buildActivity(AccountResultActivity.class, resultPage).setup().get();
        // The login page is started for a result. Robolectric does not deliver that result, so the
        // test hands it back to the result screen by hand below.
        Intent loginPage = shadowOf(result).getNextStartedActivityForResult().intent;
        assertEquals(AccountLoginActivity.class.getName(), loginPage.getComponent().getClassName());

        AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class, loginPage).setup().get();
        // Submitting the form finishes the login page.
        LoginForm.enter(login, "alice", "secret");
        assertTrue(login.isFinishing());
        // Passes the login page's own result code with no data intent.
        shadowOf(result).receiveResult(loginPage, shadowOf(login).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[" + Activity.RESULT_OK + "]", results.toString());
        assertEquals("alice", AccountManager2.getUserId());
        // The service id is taken from the URL's host.
        AccountHint hint = AccountManager2.getInstance().getAccountHint(activity, "https://api.example.com/v1/x", "test");
        assertNotNull(hint.serviceToken);
        assertEquals("api.example.com", hint.serviceId);
        assertEquals("alice", hint.userId);
    }
}
