/*
 * Registers an entry under the id "norlatix.idNfc" that starts NfcIDActivity for a result, naming
 * NfcIDFragment_SDK in the "fragment" extra and copying the caller's bundle into the intent; it
 * reports itself available on every device.
 */
package com.norlatix.idnfc.entry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norlatix.common.entry.EntryProvider;
import com.norlatix.idnfc.ui.NfcIDActivity;
import com.norlatix.idnfc.ui.NfcIDFragment_SDK;

import entry.router.annotation.RegisterEntry;

@RegisterEntry(id = IdNFCLocalEntry.PLUGIN_ID)
public class IdNFCLocalEntry implements EntryProvider {
    public static final String PLUGIN_ID = "norlatix.idNfc";

    @Override
    public void enterForResult(EntryProvider.ResultLauncher launcher, Bundle bundle, int requestCode) {
        Intent intent = new Intent(launcher.getContext(), NfcIDActivity.class);
        intent.putExtra("fragment", NfcIDFragment_SDK.class.getName());
        // The bundle is merged after the "fragment" extra, so a "fragment" key in the caller's
        // bundle would replace the fragment class name.
        intent.putExtras(bundle);
        launcher.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean available(Context context) {
        return true;
    }

    @Override
    public String getId() {
        return PLUGIN_ID;
    }

}
