/*
 * Runs a traceroute-like probe toward a host by pinging it with TTL 1, 2, 3 and so on, turning
 * each reply into a hop address, and records a round-trip time per hop until the host itself
 * answers or TTL 255 is passed. parseTraceRoute drives the loop and parseHop reads a single ping's
 * output.
 */
package com.xiaomi.jr.http.gslb;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class TraceRouteParser {

    private static final String TRACE_END_MARKER = "trace_end";
    private static final String WILDCARD_HOP = "*";

    public static Map<String, Float> parseTraceRoute(String host) throws Throwable{
        // Keyed by hop address in first-seen order; a repeated address, including every unanswered
        // "*" hop, keeps one entry whose value is the last RTT stored.
        Map<String, Float> traceResult = new LinkedHashMap<>();
        int ttl = 1;
        String hop;
        while (ttl <= 255) { // IP TTL is an 8-bit field
            hop = parseHop(host, ttl);
            if (TextUtils.equals(hop, TRACE_END_MARKER)) {
                break;
            }
            // A null hop, meaning the ping gave no output, adds nothing, but the TTL still
            // advances.
            if (hop != null) {
                if (TextUtils.equals(hop, WILDCARD_HOP)) {
                    traceResult.put(hop, 0f); // 不测RTT
                } else {
                    traceResult.put(hop, TraceExecutor.measurePing(hop, 3, 60).rtt);
                }
            }
            ttl++;
        }
        return traceResult;
    }

    /**
     * Parse the hop address with specified ttl,
     * if destination host reached, the hop marker marks TRACE_END
     * if the output names no hop, the hop marker marks wildcard
     * otherwise, the hop marker is the hop address;
     * returns null when the ping gives no output
     */
    private static String parseHop(String host, int ttl) throws Throwable {
        String output = TraceExecutor.ping(host, 1, 1, ttl, null, 1);
        String icmpReplyQueryQuotedIndicator = "bytes from " + host;
        if (output != null) {
            if (output.startsWith("From ")) {
                String rlt = output.substring(5, output.indexOf(' ', 5));
                return rlt.endsWith(":") ? rlt.substring(0, rlt.length() - 1) : rlt;
            } else if (output.contains(icmpReplyQueryQuotedIndicator)) {
                return TRACE_END_MARKER;
            } else {
                return WILDCARD_HOP;
            }
        }
        return null;
    }
}
