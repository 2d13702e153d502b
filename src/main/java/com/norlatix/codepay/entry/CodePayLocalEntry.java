package com.norlatix.codepay.entry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norlatix.codepay.ui.CodePayActivity;
import com.norlatix.common.entry.EntryProvider;

/**
 * Entry norlatix.codePay (bundle solnerio): opens CodePayActivity with the caller's bundle.
 */
public class CodePayLocalEntry implements EntryProvider {
    public static final String ENTRY_ID = "norlatix.codePay";

    @Override
    public void enterForResult(ResultLauncher launcher, Bundle bundle, int requestCode) {
        Intent intent = new Intent(launcher.getContext(), CodePayActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        launcher.startActivityForResult(intent, requestCode);
    }

    @Override
    public String getId() {
        return ENTRY_ID;
    }

    @Override
    public boolean available(Context context) {
        return true;
    }
}
