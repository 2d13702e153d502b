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
}
