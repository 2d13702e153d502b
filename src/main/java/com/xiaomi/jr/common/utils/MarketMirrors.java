/*
 * Builds a download base URL by picking one entry of the static hosts list at random on each call
 * and appending "/download/".
 */
package com.xiaomi.jr.common.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MarketMirrors {
    private static final List<String> hosts = new ArrayList<>();
    private static final Random random = new Random();

    static {
        hosts.add("");
        hosts.add("");
        hosts.add("");
        hosts.add("");
        hosts.add("");

        hosts.add("https://f1.static.example");
        hosts.add("https://f2.static.example");
        hosts.add("https://f3.static.example");
        hosts.add("https://f4.static.example");
        hosts.add("https://f5.static.example");
    }

    public static String getDownloadUrl() {
        // nextInt(size) yields an index from 0 to size minus 1, so each of the ten entries has a
        // one-in-ten chance per call.
        return hosts.get(random.nextInt(hosts.size())) + "/download/";
    }
}
