package com.syvonix.lib.applet.model;

/**
 * One JS API call of the applet's service: the API's name, its parameters as JSON text and, for an
 * asynchronous call, the id the answer is handed back under.
 */
public class Event {

    private final String name;
    private final String params;
    private final String callbackId;

    public Event(String name, String params, String callbackId) {
        this.name = name;
        this.params = params;
        this.callbackId = callbackId;
    }

    /**
     * A call with no callback id, so there is no id to hand an answer back under.
     */
    public Event(String name, String params) {
        this(name, params, null);
    }

    public String getName() {
        return name;
    }

    public String getParams() {
        return params;
    }

    public String getCallbackId() {
        return callbackId;
    }

    /** The parameters as a JSON object; empty when there are none or they are no JSON object. */
    public org.json.JSONObject getParam() {
        try {
            // A new object on each call, so changes to it never reach params. Null or blank text
            // like "  " gives {}.
            return params == null || params.trim().isEmpty() ? new org.json.JSONObject() : new org.json.JSONObject(params);
        } catch (org.json.JSONException e) {
            // Text that is malformed or not an object, such as "[1]", also gives {} rather than an
            // error.
            return new org.json.JSONObject();
        }
    }
}
