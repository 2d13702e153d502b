/*
 * Calls that pass events, parameters and results as strings between native code and web views,
 * with view ids given as a single string.
 */
package com.syvonix.lib.applet.interfaces;

import androidx.annotation.Nullable;

import org.json.JSONException;

public interface IBridge {

    void invoke(String event, String params, String callbackId);

    /**
     * Unlike the three-argument form, this one returns a nullable string and may throw
     * JSONException.
     */
    @Nullable
    String invoke(String event, String params) throws JSONException;

    void publish(String viewIds, String event, String params);

    void webInvoke(String viewIds, String event, String params);

    void webPublish(String viewIds, String event, String params);

    void callback(String callbackId, String params);

    void webCallback(String callbackId, String result);

}
