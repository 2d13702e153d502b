/*
 * Offline account-info source, instantiated reflectively by configured class name, so subclasses
 * need a public no-argument constructor.
 */
package com.syvonix.lib.applet.api.account_info;

import com.syvonix.lib.applet.client.FinAppInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import org.json.JSONObject;

public abstract class OfflineAccountInfoProvider {

    /**
     * Returning null, or omitting keys, yields empty strings.
     */
    @Nullable
    public abstract JSONObject queryAccountInfo(@NotNull FinAppInfo finAppInfo);

}
