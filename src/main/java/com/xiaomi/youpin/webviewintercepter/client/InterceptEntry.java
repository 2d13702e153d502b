/*
 * Mutable record of what page script reported for one request: its callback key (kept in url),
 * mime override, body, and whether it is replayed.
 */
package com.xiaomi.youpin.webviewintercepter.client;

public class InterceptEntry {
    public String url;
    public String mimeType;
    public String body;
    public boolean enabled;

    public InterceptEntry(String url, String mimeType, String body, boolean enabled) {
        this.url = url;
        this.mimeType = mimeType;
        this.body = body;
        this.enabled = enabled;
    }
}
