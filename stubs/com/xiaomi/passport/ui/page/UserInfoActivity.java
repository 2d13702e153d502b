package com.xiaomi.passport.ui.page;

import android.accounts.Account;
import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.xiaomi.passport.accountmanager.XiaomiAccountManager;

/* Stand-in for the Xiaomi passport SDK's user-info page: shows the logged-in account. */
public class UserInfoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        Account account = XiaomiAccountManager.get(this).getXiaomiAccount();
        view.setText(account != null ? account.name : "");
        setContentView(view);
    }
}
