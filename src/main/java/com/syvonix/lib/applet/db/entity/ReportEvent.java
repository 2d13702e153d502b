package com.syvonix.lib.applet.db.entity;

/**
 * One APM event stored for reporting: its id, the server it goes to, its type and its JSON payload.
 */
public class ReportEvent implements java.io.Serializable {

    /**
     * The key ReportEventStore gives this event.
     */
    private final String id;
    private final String apiUrl;
    private final String eventType;
    private final String payload;
    private final long timestamp;

    public ReportEvent(String id, String apiUrl, String eventType, String payload, long timestamp) {
        this.id = id;
        this.apiUrl = apiUrl;
        this.eventType = eventType;
        this.payload = payload;
        this.timestamp = timestamp;
    }

    public String getId() {
        return id;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public String getEventType() {
        return eventType;
    }

    public String getPayload() {
        return payload;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        // Payload and timestamp are left out, so a logged event doesn't print its JSON body.
        return "ReportEvent(id=" + id + ", apiUrl=" + apiUrl + ", eventType=" + eventType + ")";
    }
}
