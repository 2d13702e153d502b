package com.norlatix.common.data;

import android.net.Uri;
import android.util.Log;
import android.util.Pair;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.norlatix.common.data.track.TrackingUtils;
import m.l.o;

/**
 * Pre-resolves hostnames and keeps successful lookups in a process-wide map.
 */
public class DnsCache {
    private static final String TAG = "DnsCache";

    /**
     * A plain HashMap: read in the filter on the worker scheduler and written in the subscriber on
     * the Android main thread.
     */
    private static final Map<String, InetAddress> resolvedHosts = new HashMap<String, InetAddress>();

    public static void resolveHosts(List<String> urls) {
        m.b_2.d(urls)
                .d(m.q.e_2.c())
                .p(new o<String, String>() {
                    @Override
                    public String call(String url) {
                        return Uri.parse(url).getHost();
                    }
                })
                .f()
                .j(new o<String, Boolean>() {
                    @Override
                    public Boolean call(String host) {
                        // This check runs before results are stored, so concurrent calls can
                        // resolve the same host twice.
                        return !resolvedHosts.containsKey(host);
                    }
                })
                .p(new o<String, Pair<String, InetAddress>>() {
                    @Override
                    public Pair<String, InetAddress> call(String host) {
                        long start = System.currentTimeMillis();
                        InetAddress ipAddress = null;
                        try {
                            // Blocking lookup; it runs off the main thread because of the
                            // scheduler chosen above.
                            ipAddress = InetAddress.getByName(host);
                        } catch (UnknownHostException e) {
                            Log.d(TAG, "can't resolve host", e);
                        }
                        long stop = System.currentTimeMillis();
                        Map<String, String> dimensions = new HashMap<String, String>();
                        dimensions.put("host", host);
                        // Lookup time is recorded even when resolution fails.
                        TrackingUtils.recordCalculateEvent("dns_lookup", stop - start, dimensions);
                        return new Pair<String, InetAddress>(host, ipAddress);
                    }
                })
                .a(rx.android.d.a.a())
                .b(new m.l.b_2<Pair<String, InetAddress>>() {
                    public void call(Pair<String, InetAddress> hostInfo) {
                        // Failed lookups are not cached, so a later call tries them again.
                        if (hostInfo.second != null) {
                            resolvedHosts.put(hostInfo.first, hostInfo.second);
                        }
                    }
                }, new m.l.b_2<Throwable>() {
                    public void call(Throwable error) {
                        Log.d(TAG, "can't resolve host", error);
                    }
                });
    }
}
