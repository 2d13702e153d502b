/*
 * Plain holder for one ip-table row: its row id, the owning host row's id, the address, and its
 * TTL kept as text.
 */
package com.xiaomi.youpin.httpdnscore.cache;

/**
 * Record for ip table
 */
public class IpRecord {
    public long recordId;
    public long hostId;
    public String ip;
    public String ttl;

    @Override
    public String toString() {
        // Yields one debug line such as "[IpRecord] id:1|host_id:2|ip:...|ttl:60|".
        StringBuilder builder = new StringBuilder(128);
        builder.append("[IpRecord] ");
        builder.append("id:").append(recordId).append("|");
        builder.append("host_id:").append(hostId).append("|");
        builder.append("ip:").append(ip).append("|");
        builder.append("ttl:").append(ttl).append("|");
        return builder.toString();
    }
}
