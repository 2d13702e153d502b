/*
 * Describes one bank service in a service group: a main name, a secondary name, the Entry that
 * opens it, and a flag recording whether the server sent an entry. isAvailable decides whether the
 * service can be shown on this device.
 */
package com.norlatix.cardlist.data;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.norlatix.common.entry.Entry;
import com.norlatix.common.util.AppUtils;

public class BankServiceItem {
    private String serviceName;
    private String serviceSubName;
    private boolean entryPresent;
    private Entry entry;

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getServiceSubName() {
        return serviceSubName;
    }

    public boolean isEntryPresent() {
        return entryPresent;
    }

    public void setEntryPresent(boolean entryPresent) {
        this.entryPresent = entryPresent;
    }

    public void setServiceSubName(String serviceSubName) {
        this.serviceSubName = serviceSubName;
    }

    public Entry getEntry() {
        return entry;
    }

    public void setEntry(Entry entry) {
        this.entry = entry;
    }

    /**
     * A missing entry is never available, and any entry that is not an APP entry is always
     * available. An APP entry counts only if its intent URI parses to an Intent that some
     * installed activity resolves through the PackageManager.
     */
    public boolean isAvailable(Context context) {
        if (null == entry) {
            return false;
        }

        if (entry.mType != Entry.EntryType.APP) {
            return true;
        }

        String intentUri = entry.mIntentUri;

        Intent intent = new Intent(AppUtils.parseIntentUri(intentUri));
        // 检查有没有组件能够处理此intent
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }
}
