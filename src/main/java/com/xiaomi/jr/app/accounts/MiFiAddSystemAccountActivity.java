/*
 * Hosts the MiFiAddSystemAccountFragment bottom sheet that offers login with the device's system
 * account, and reports the outcome both to the accountAuthenticatorResponse in its intent and
 * through setResult. onCreate, onResume and onNewIntent each check that a system account still
 * exists and cancel when it does not. The fragment's listener callbacks end the activity: confirm
 * returns RESULT_OK with the account name, cancel or back returns RESULT_CANCELED, and
 * start-sign-in hands back a login intent.
 */
package com.xiaomi.jr.app.accounts;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.xiaomi.accountsdk.utils.ParcelableAttackGuardian;
import com.xiaomi.passport.accountmanager.IXiaomiAccountManager;
import com.xiaomi.passport.utils.AccountHelper;

public final class MiFiAddSystemAccountActivity extends AppCompatActivity implements MiFiAddSystemAccountFragment.LoginActionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ParcelableAttackGuardian guardian = new ParcelableAttackGuardian();
        // finish() does not return, so this call returns right after it.
        if (!guardian.safeCheck(this)) {
            finish();
            return;
        }
        // A missing system account ends the activity before any sheet is shown.
        if (resetIfAccountMissing()) {
            return;
        }
        // A sheet restored with the activity is shown already and picks the activity up as its
        // listener.
        if (getSupportFragmentManager().findFragmentByTag("add_system_account") != null) {
            return;
        }
        MiFiAddSystemAccountFragment fragment = new MiFiAddSystemAccountFragment();
        fragment.setArguments(getIntent().getExtras());
        fragment.setListener(this);
        fragment.show(getSupportFragmentManager(), "add_system_account");
    }

    /**
     * Returns true after answering the response with RESULT_CANCELED when the system manager finds
     * no account; callers stop their own work on true.
     */
    private boolean resetIfAccountMissing() {
        Account account = XiaomiAccountHelper.setupManager(getApplicationContext(), true).getXiaomiAccount();
        if (account == null) {
            finishWithAuthResult(RESULT_CANCELED, null, null);
            resetAccountManager();
            return true;
        }
        return false;
    }

    /**
     * Selects the system manager again in XiaomiAccountHelper after a cancel.
     */
    private void resetAccountManager() {
        Log.d("[mifi-login]", "reset accountManager.");
        Context context = getApplicationContext();
        XiaomiAccountHelper.setupManager(context, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resetIfAccountMissing();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        resetIfAccountMissing();
    }

    @Override
    public void onCancel() {
        finishWithAuthResult(RESULT_CANCELED, null, null);
        resetAccountManager();

    }

    @Override
    public void onBackPressed() {
        finishWithAuthResult(RESULT_CANCELED, null, null);
        resetAccountManager();
    }

    @Override
    public void onSystemLoginConfirmed() {
        Context applicationContext = getApplicationContext();
        IXiaomiAccountManager manager = XiaomiAccountHelper.setupManager(applicationContext, true);
        Account account = manager.getXiaomiAccount();
        if (account != null) {
            finishWithAuthResult(RESULT_OK, account.name, null);
        }
    }

    @Override
    public void onStartSignIn() {
        Context applicationContext = getApplicationContext();
        XiaomiAccountHelper.setupManager(applicationContext, false);
        Intent intent = LoginIntentProvider.buildLoginIntent(applicationContext);
        intent.putExtra("service_id", "passportapi");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        setResult(RESULT_CANCELED, new Intent().putExtra("intent", intent));

        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK from a started activity finishes this one without answering the
        // authenticator response.
        if (resultCode == RESULT_OK) {
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The authenticator response is answered on every call, but setResult and finish run only
     * while not yet finishing, so a second call does not overwrite the first result code.
     */
    private void finishWithAuthResult(int code, String accountName, String message) {
        // setup authenticator response
        Intent intent = getIntent();
        Parcelable response = intent.getParcelableExtra("accountAuthenticatorResponse");
        Bundle result = AccountHelper.getAccountAuthenticatorResponseResult(code, accountName, message);

        IXiaomiAccountManager manager = XiaomiAccountHelper.getManager(getApplicationContext());
        manager.handleAccountAuthenticatorResponse(response, result);
        if (!isFinishing()) {
            setResult(code);
            finish();
        }
    }
}
