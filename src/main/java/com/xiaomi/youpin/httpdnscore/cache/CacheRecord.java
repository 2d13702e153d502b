package com.xiaomi.youpin.httpdnscore.cache;

import java.util.ArrayList;
import java.util.List;

/**
 * One cached host resolution: host, carrier (sp), time, the cache key of the network it was made
 * on, and its IPv4 / IPv6 records.
 */
public class CacheRecord {
    public long id;
    public String host;
    public String sp;
    public String time;
    public String extra;
    public String cacheKey;
    /**
     * Both lists start empty rather than null, so DbHelper can loop over them without a check.
     */
    public List<IpRecord> ips = new ArrayList<>();
    public List<IpRecord> ipv6 = new ArrayList<>();
}
