package com.xiaomi.youpin.httpdnscore.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DnsCacheTest {

    private static CacheRecord record(String host, String ip) {
        CacheRecord record = new CacheRecord();
        record.host = host;
        record.sp = "cmcc";
        record.cacheKey = DnsCache.getCacheKey();
        IpRecord ipRecord = new IpRecord();
        ipRecord.ip = ip;
        ipRecord.ttl = "60";
        record.ips.add(ipRecord);
        return record;
    }

    @Test
    public void storesLooksUpAndRemovesAResolution() {
        Context context = RuntimeEnvironment.getApplication();
        DnsCache.init(context);
        DnsCache.setFlags(true, true);
        DnsCache.insert(record("api.example.com", "10.0.0.1"));
        // a second insert for the same host and carrier replaces the first
        DnsCache.insert(record("api.example.com", "10.0.0.2"));

        CacheRecord found = DnsCache.lookup("api.example.com");
        assertEquals(1, DnsCache.getAllRecords().size());
        assertEquals("10.0.0.2", found.ips.get(0).ip);
        assertNull(DnsCache.lookup("other.example.com"));

        DnsCache.remove(found);
        assertNull(DnsCache.lookup("api.example.com"));
    }

    @Test
    public void aNewCarrierReplacesTheOldAddress() {
        DnsCache.init(RuntimeEnvironment.getApplication());
        DnsCache.setFlags(true, true);
        DnsCache.insert(record("c.example.com", "10.0.0.4"));
        CacheRecord moved = record("c.example.com", "10.0.0.5");
        moved.sp = "cucc";
        DnsCache.insert(moved);
        assertEquals("10.0.0.5", DnsCache.lookup("c.example.com").ips.get(0).ip);
    }

    @Test
    public void looksUpWhileReadableAndListsOnlyWhileWritable() {
        DnsCache.init(RuntimeEnvironment.getApplication());
        DnsCache.setFlags(true, true);
        DnsCache.insert(record("b.example.com", "10.0.0.3"));
        DnsCache.setFlags(false, true);
        assertEquals("10.0.0.3", DnsCache.lookup("b.example.com").ips.get(0).ip);
        assertEquals(0, DnsCache.getAllRecords().size());
        DnsCache.setFlags(true, false);
        assertNull(DnsCache.lookup("b.example.com"));
    }
}
