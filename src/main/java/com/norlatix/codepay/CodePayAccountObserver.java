/*
 * Holds one shared observer that, while registered on the event bus, deletes the stored code-pay
 * identifier whenever the account status changes.
 */
package com.norlatix.codepay;

import com.norlatix.common.eventbus.EventBusUtils;
import com.norlatix.core.runtime.BundleActivator;
import com.xiaomi.jr.account.StatusCode;
import com.xiaomi.jr.common.utils.SharedPrefsUtils;

import org.greenrobot.eventbus.Subscribe;

public class CodePayAccountObserver {
    private static final CodePayAccountObserver instance = new CodePayAccountObserver();

    private CodePayAccountObserver() {

    }

    public static CodePayAccountObserver getInstance() {
        return instance;
    }

    public void register() {
        EventBusUtils.register(this);
    }

    public void unregister() {
        EventBusUtils.unregister(this);
    }

    /**
     * Any StatusCode event triggers the removal, whatever its value, so a logout or account switch
     * both force a new identifier.
     */
    @Subscribe
    public void onAccountChange(StatusCode event) {
        SharedPrefsUtils.removeKey(BundleActivator.getAppContext(), "codepay", "codePayUuid");
    }
}
