package com.norlatix.facelive.entry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norlatix.common.entry.EntryProvider;
import com.norlatix.facelive.ui.FaceLiveActivity;

/**
 * Entry "norlatix.faceLive" (registered by ralbetec.ModuleExtension): starts the liveness screen
 * with the caller's arguments, which carry "face_flag" and the liveness parameters.
 */
public class FaceLiveLocalEntry implements EntryProvider {
    public static final String ID = "norlatix.faceLive";

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public boolean available(Context context) {
        // Always offered; no device check is made here.
        return true;
    }

    @Override
    public void enterForResult(ResultLauncher launcher, Bundle args, int requestCode) {
        Intent intent = new Intent(launcher.getContext(), FaceLiveActivity.class);
        // With null args the screen starts with no extras; otherwise every key of the bundle is
        // copied.
        if (args != null) {
            intent.putExtras(args);
        }
        // The result comes back to the launcher under the caller's requestCode.
        launcher.startActivityForResult(intent, requestCode);
    }
}
