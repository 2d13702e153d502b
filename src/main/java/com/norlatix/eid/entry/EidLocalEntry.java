/*
 * Router entry that launches EidActivity with EidDispatchFragment and forwards the caller's
 * arguments as extras. When appAuth equals "open", it sets EidBroadcast.isReady, starts in a
 * cleared task and fetches the carrier serial on a background thread.
 */
package com.norlatix.eid.entry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.telvotec.service.EidBroadcast;

import com.norlatix.common.entry.EntryProvider;
import com.norlatix.common.util.MiuiUtils;
import com.norlatix.eid.common.EidInstance;
import com.norlatix.eid.ui.EidActivity;
import com.norlatix.eid.ui.EidDispatchFragment;
import com.norlatix.eid.util.EidUtils;
import com.xiaomi.jr.common.utils.ThreadUtils;

import entry.router.annotation.RegisterEntry;

@RegisterEntry(id = EidLocalEntry.ID)
public class EidLocalEntry implements EntryProvider {
    public static final String ID = "norlatix.eID";

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public boolean available(Context context) {
        // Offered only when the platform check passes and EidUtils confirms eID support on this
        // device.
        return MiuiUtils.isMiui() && EidUtils.checkEidSupport(context);
    }

    @Override
    public void enterForResult(ResultLauncher launcher, Bundle arguments, int requestCode) {
        Intent intent = new Intent(launcher.getContext(), EidActivity.class);
        intent.putExtra("fragment", EidDispatchFragment.class.getName());
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Cleared on every launch so an earlier "open" entry cannot leave the flag set for a
        // normal one.
        EidBroadcast.isReady = false;
        if (arguments != null) {
            intent.putExtras(arguments);
            String mAccountFlag = arguments.getString("appAuth");
            if (TextUtils.equals("open", mAccountFlag)) {
                EidBroadcast.isReady = true;
                // setFlags replaces the SINGLE_TOP and CLEAR_TOP flags set above rather than
                // adding to them.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // The activity is started without waiting for this task to finish.
                ThreadUtils.execute(() -> {
                    EidInstance.getInstance(launcher.getContext()).geteIDcarrierSn();
                });
            }
        }
        launcher.startActivityForResult(intent, requestCode);
    }
}
