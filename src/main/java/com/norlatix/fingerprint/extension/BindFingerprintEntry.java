/*
 * Exposes fingerprint binding as a plugin entry with id norlatix.bindFingerprint. Launching it
 * opens TranslucentActivity, which hosts BindFingerprintConfirmFragment with the caller's
 * arguments, and the result comes back through the supplied launcher and request code. The entry
 * is offered only on MIUI devices whose fingerprint hardware is detected.
 */
package com.norlatix.fingerprint.extension;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norlatix.common.entry.EntryProvider;
import com.norlatix.common.ui.pub.TranslucentActivity;
import com.norlatix.common.util.MiuiUtils;
import com.norlatix.fingerprint.common.FingerprintUtils;
import com.norlatix.fingerprint.ui.BindFingerprintConfirmFragment;

import plugin.extension.annotation.Extension;

@Extension(id = BindFingerprintEntry.ENTRY_ID)
public class BindFingerprintEntry implements EntryProvider {

    public static final String ENTRY_ID = "norlatix.bindFingerprint";

    @Override
    public String getId() {
        return ENTRY_ID;
    }

    @Override
    public void enterForResult(ResultLauncher resultLauncher, Bundle args, int requestCode) {
        Intent intent = new Intent(resultLauncher.getContext(), TranslucentActivity.class);
        // The fragment is named by its class name, and the caller's Bundle is passed as is under
        // fragmentArguments.
        intent.putExtra("fragment", BindFingerprintConfirmFragment.class.getName());
        intent.putExtra("fragmentArguments", args);

        resultLauncher.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean available(Context context) {
        return MiuiUtils.isMiui()
                && FingerprintUtils.isHardwareDetected(context);
    }
}
