/*
 * Callback that receives the string map EventReporter builds for each event.
 */
package com.xiaomi.jr.stats;

import java.util.Map;

public interface EventSender {
    public void send(Map<String, String> data);
}
