package com.xiaomi.passport.ui.page;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.xiaomi.passport.accountmanager.XiaomiAccountManager;
import com.xiaomi.passport.ui.internal.LayoutWrapperActivity;

import java.util.UUID;

/* Stand-in for the Xiaomi passport SDK's login page: a form for an account id and a password.
 * Logging in makes the entered account the app's (in-app) account and returns RESULT_OK; there
 * is no account server to check the password against. */
public class AccountLoginActivity extends LayoutWrapperActivity implements BaseLoginFragment.LoginUIAction {
    EditText accountView;
    EditText passwordView;
    Button loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showInputForm();
    }

    private void showInputForm() {
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        accountView = new EditText(this);
        accountView.setHint("Account");
        passwordView = new EditText(this);
        passwordView.setHint("Password");
        passwordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        loginButton = new Button(this);
        loginButton.setText("Log in");
        loginButton.setOnClickListener(v -> login());
        form.addView(accountView);
        form.addView(passwordView);
        form.addView(loginButton);
        content.removeAllViews();
        content.addView(form);
    }

    void login() {
        String account = accountView.getText().toString().trim();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(passwordView.getText())) {
            accountView.setError("Enter the account and the password");
            return;
        }
        XiaomiAccountManager.setup(this, false).addAccountEntered(account, UUID.randomUUID().toString());
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void gotoFragment(LoginFragmentType type, Bundle args, boolean addToBackStack) {
        if (type == LoginFragmentType.INPUT_PHONE_NUMBER) {
            getSupportFragmentManager().popBackStackImmediate();
            showInputForm();
        }
    }

    @Override
    public void showSNSLoginFragment(boolean show) {
    }
}
