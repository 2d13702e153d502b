package com.xiaomi.jr.app.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.miui.supportlite.app.AlertDialog;
import com.xiaomi.jr.start.Touch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The system account: a child's account gets the warning on each page, as the start registers
 * it; adding the app account takes the system account once the user confirms it.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemAccountTest {

    @Test
    public void childAccountIsWarnedOnResumeAndAnAdultIsNot() {
        Application app = RuntimeEnvironment.getApplication();
        // An account alone is not a child's; the Settings.Global flag set below makes it one.
        shadowOf(AccountManager.get(app)).addAccount(new Account("kid", "com.xiaomi"));
        PackageInfo accounts = new PackageInfo();
        accounts.packageName = "com.xiaomi.account";
        // The account package is registered as installed, so the child check runs with it present.
        shadowOf(app.getPackageManager()).installPackage(accounts);

        FragmentActivity adult = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The hint is added through the main looper after resume, so the queue is drained before
        // the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(adult.getSupportFragmentManager().findFragmentByTag("child_account_hint"));

        // A value of 1 marks the account as a child's; the next activity's resume then shows the
        // hint dialog.
        Settings.Global.putInt(app.getContentResolver(), "xiaomi_account_is_child", 1);
        FragmentActivity child = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(child.getSupportFragmentManager().findFragmentByTag("child_account_hint") instanceof AlertDialog);
    }

    @Test
    public void addingTheAppAccountUsesTheSystemAccountOnceConfirmed() {
        Application app = RuntimeEnvironment.getApplication();
        // With no system account there is nothing to add, so the activity cancels at once.
        MiFiAddSystemAccountActivity none = Robolectric.buildActivity(MiFiAddSystemAccountActivity.class).setup().get();
        assertTrue(none.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());

        shadowOf(AccountManager.get(app)).addAccount(new Account("alice", "com.xiaomi"));
        MiFiAddSystemAccountActivity add = Robolectric.buildActivity(MiFiAddSystemAccountActivity.class).setup().get();
        View sheet = add.getSupportFragmentManager().findFragmentByTag("add_system_account").getView();
        // The user agreement box is ticked before the login button is pressed.
        Touch.tap(sheet.findViewById(com.xiaomi.jr.R.id.add_account_user_agreement_checkbox));
        Touch.tap(sheet.findViewById(com.xiaomi.jr.R.id.system_login_button));
        assertTrue(add.isFinishing());
        // RESULT_OK tells the caller the system account was taken.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
    }
}
