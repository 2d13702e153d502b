package com.norlatix.codepay.entry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norlatix.codepay.ui.CodePayActivity;
import com.norlatix.codepay.ui.CodePayConfirmFragment;
import com.norlatix.common.base.pub.BaseActivity;
import com.norlatix.common.entry.EntryProvider;

/**
 * Entry norlatix.codePay (bundle solnerio): opens CodePayActivity at its confirm step, the caller's
 * bundle ("params", the trade's TradeParams, and "processId") being the step's arguments; the
 * step opens the pay-method and SMS steps itself.
 */
public class CodePayLocalEntry implements EntryProvider {
    public static final String ENTRY_ID = "norlatix.codePay";

    @Override
    public void enterForResult(ResultLauncher launcher, Bundle bundle, int requestCode) {
        Intent intent = new Intent(launcher.getContext(), CodePayActivity.class);
        // The activity opens the fragment named here, and the caller's bundle becomes that
        // fragment's arguments.
        intent.putExtra(BaseActivity.KEY_FRAGMENT, CodePayConfirmFragment.class.getName());
        // With a null bundle no arguments extra is set, so the confirm step starts without params
        // or processId.
        if (bundle != null) {
            intent.putExtra(BaseActivity.KEY_FRAGMENT_ARGUMENTS, bundle);
        }
        launcher.startActivityForResult(intent, requestCode);
    }

    @Override
    public String getId() {
        return ENTRY_ID;
    }

    @Override
    public boolean available(Context context) {
        // Always offered, whatever the context.
        return true;
    }
}
