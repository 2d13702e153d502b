package com.syvonix.lib.applet.api;

import com.syvonix.lib.applet.interfaces.IBridge;
import com.syvonix.lib.applet.model.Event;

/** The JS API dispatch as an applet page hands it the calls of its web views (ApisManager is it). */
public interface ApiService {

    /** Answers an asynchronous call through bridge.callback(callbackId, result). */
    void invokeApi(Event event, IBridge bridge);

    /** Answers a synchronous call with the result JSON text. */
    String invokeSyncApi(Event event);
}
