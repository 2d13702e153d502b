package com.syvonix.lib.applet.api;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A module that also answers synchronous calls: invoke(event, param) returns the result JSON as
 * text, {"errMsg":"event:ok", ...} or {"errMsg":"event:fail reason"}.
 */
public abstract class SyncApi extends BaseApi {

    public SyncApi(Context context) {
        super(context);
    }

    /**
     * Overloads BaseApi.invoke. ApisManager calls this one for synchronous calls and turns a
     * thrown exception into a fail result.
     */
    public abstract String invoke(String event, JSONObject param) throws JSONException;

    /**
     * Returns the object rather than text, so callers can add result fields before calling
     * toString.
     */
    public JSONObject getSuccessRes(String event) {
        JSONObject res = new JSONObject();
        try {
            res.put("errMsg", event + ":ok");
        } catch (JSONException ignored) {
        }
        return res;
    }

    public String getFailureRes(String event, String msg) {
        JSONObject res = new JSONObject();
        try {
            // Same shape as apiFail: an empty or null msg leaves no trailing space.
            res.put("errMsg", msg == null || msg.isEmpty() ? event + ":fail" : event + ":fail " + msg);
        } catch (JSONException ignored) {
        }
        return res.toString();
    }
}
