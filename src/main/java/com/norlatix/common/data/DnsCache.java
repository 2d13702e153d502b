/*
 * Resolves the hosts of a list of URLs on an IO thread and keeps each successfully resolved
 * address in a static map. The map is written only on the main thread. Each lookup's duration is
 * recorded as a "dns_lookup" tracking event tagged with the host. Hosts are de-duplicated within a
 * call and skipped when already cached, so repeated calls only look up new or previously failed
 * hosts.
 */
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
import rx.functions.Func1;

public class DnsCache {
    private static final String TAG = "DnsCache";

    /**
     * Read by the filter on the IO thread and written by the subscriber on the main thread.
     */
    private static final Map<String, InetAddress> resolvedHosts = new HashMap<String, InetAddress>();

    public static void resolveHosts(List<String> urls) {
        rx.Observable.from(urls)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String url) {
                        return Uri.parse(url).getHost();
                    }
                })
                .distinct()
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String host) {
                        return !resolvedHosts.containsKey(host);
                    }
                })
                .map(new Func1<String, Pair<String, InetAddress>>() {
                    @Override
                    public Pair<String, InetAddress> call(String host) {
                        long start = System.currentTimeMillis();
                        InetAddress ipAddress = null;
                        try {
                            ipAddress = InetAddress.getByName(host);
                        } catch (UnknownHostException e) {
                            // A failed lookup still yields a pair and a timing event, but with a
                            // null address, so the host is not cached and the next call tries it
                            // again.
                            Log.d(TAG, "can't resolve host", e);
                        }
                        long stop = System.currentTimeMillis();
                        Map<String, String> dimensions = new HashMap<String, String>();
                        dimensions.put("host", host);
                        TrackingUtils.recordCalculateEvent("dns_lookup", stop - start, dimensions);
                        return new Pair<String, InetAddress>(host, ipAddress);
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<Pair<String, InetAddress>>() {
                    public void call(Pair<String, InetAddress> hostInfo) {
                        if (hostInfo.second != null) {
                            // Runs on the main thread because of the observeOn step above.
                            resolvedHosts.put(hostInfo.first, hostInfo.second);
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    // An error ends the stream, so hosts still queued behind it in this call are
                    // not resolved.
                    public void call(Throwable error) {
                        Log.d(TAG, "can't resolve host", error);
                    }
                });
    }
}
