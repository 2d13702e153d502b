/*
 * Exposes device system information under two event names: "getSystemInfo" answers through a
 * callback, and "getSystemInfoSync" returns a string. Both ask one handler, built from the context
 * in the constructor, for a JSON object. The async path cancels on a null result, while the sync
 * path stamps an errMsg field onto the object before turning it into text.
 */
package com.syvonix.lib.applet.api.device;

import android.content.Context;

import com.syvonix.lib.applet.api.SyncApi;
import com.syvonix.lib.applet.interfaces.ICallback;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import org.json.JSONObject;

public final class SystemInfoModule extends SyncApi {
    private final SystemInfoHandler systemInfoHandler;

    /**
     * Exactly one callback fires per call: onCancel for a null result, or onSuccess with the
     * handler's object passed on unchanged.
     */
    private void sendSystemInfo(ICallback callback) {
        JSONObject resp = systemInfoHandler.getSystemInfo();
        if (resp == null) {
            callback.onCancel();
        } else {
            callback.onSuccess(resp);
        }
    }

    public SystemInfoModule(@NotNull Context context) {
        super(context);
        this.systemInfoHandler = new SystemInfoHandler(context);
    }

    @NotNull
    @Override
    public String[] apis() {
        return new String[]{
                "getSystemInfo",
                "getSystemInfoSync"
        };
    }


    @Override
    public void invoke(@NotNull String event, @NotNull JSONObject param, @NotNull ICallback callback) {
        // Only "getSystemInfo" is served here; any other event, including "getSystemInfoSync",
        // fires no callback at all.
        switch (event) {
            case "getSystemInfo": {
                sendSystemInfo(callback);
                break;
            }
            default: {
                break;
            }
        }
    }

    @Nullable
    @Override
    public String invoke(@NotNull String event, @NotNull JSONObject param) {
        // Any event other than "getSystemInfoSync" returns a real null.
        switch (event) {
            case "getSystemInfoSync": {
                return getSystemInfoSyncResult();
            }
            default: {
                return null;
            }
        }
    }

    // Yields the text "null" when no system info is available
    private String getSystemInfoSyncResult() {
        try {
            JSONObject resp = systemInfoHandler.getSystemInfo();
            // JSONObject.put changes the handler's object and returns that same object, so the
            // text carries errMsg alongside the handler's fields.
            return String.valueOf(resp != null ? resp.put("errMsg", "getSystemInfoSync:ok") : null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
