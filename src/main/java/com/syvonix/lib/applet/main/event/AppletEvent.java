package com.syvonix.lib.applet.main.event;

/**
 * One step of an applet start ("start", "on_service_ready", "success", "failure", ...) with the
 * applet it belongs to and when it happened.
 */
public class AppletEvent {

    private final String appId;
    private final String eventType;
    private final long timestamp;

    /**
     * The values are kept exactly as given. Nothing is checked, so null strings are kept too.
     */
    public AppletEvent(String appId, String eventType, long timestamp) {
        this.appId = appId;
        this.eventType = eventType;
        this.timestamp = timestamp;
    }

    public String getAppId() {
        return appId;
    }

    public String getEventType() {
        return eventType;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
