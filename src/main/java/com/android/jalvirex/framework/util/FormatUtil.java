package com.android.jalvirex.framework.util;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.android.jalvirex.framework.speed.SocketSpeedThread;
import com.android.jalvirex.framework.speed.SocketSpeedThread.SocketSpeedResponse;

/**
 * 地址与大小格式化。地址形如 "http://host:port/path" 或 "host:port"，多个地址以 "|" 分隔，
 * 地址后的 "@@" 之后为站点选择标记
 */
public class FormatUtil {
    public static ArrayList<String> getAddressList(String value) {
        ArrayList<String> list = new ArrayList<>();
        if (TextUtils.isEmpty(value)) return list;
        // split takes a regex, so the pipe is escaped. Entries are trimmed and blank ones dropped:
        // " a | |b" gives [a, b].
        for (String s : value.split("\\|")) {
            if (!TextUtils.isEmpty(s.trim())) list.add(s.trim());
        }
        return list;
    }

    public static String formatUrlToNoStationSelectFlag(String url) {
        if (url == null) return null;
        int i = url.indexOf("@@");
        // "h:80@@x" gives "h:80"; a url without the flag is returned unchanged.
        return i < 0 ? url : url.substring(0, i);
    }

    public static String getUrlProtocol(String url) {
        if (url == null) return "";
        int i = url.indexOf("://");
        return i < 0 ? "" : url.substring(0, i);
    }

    private static String hostPort(String url) {
        String s = formatUrlToNoStationSelectFlag(url);
        if (s == null) return "";
        int i = s.indexOf("://");
        // Strips the scheme, then everything from the first '/', leaving host:port.
        if (i >= 0) s = s.substring(i + 3);
        int slash = s.indexOf('/');
        return slash < 0 ? s : s.substring(0, slash);
    }

    public static String formatUrlToHost(String url) {
        String s = hostPort(url);
        // Only the last colon splits off the port.
        int i = s.lastIndexOf(':');
        return i < 0 ? s : s.substring(0, i);
    }

    public static int formatUrlToPort(String url) {
        String s = hostPort(url);
        int i = s.lastIndexOf(':');
        // Without a port, https gives 443 and anything else gives 80. A port that is not numeric
        // gives -1.
        if (i < 0) return "https".equals(getUrlProtocol(url)) ? 443 : 80;
        try {
            return Integer.parseInt(s.substring(i + 1));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static String getAppSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) return size + "B";
        // 1536 gives "1.50KB".
        if (size < 1024 * 1024) return df.format(size / 1024f) + "KB";
        if (size < 1024L * 1024 * 1024) return df.format(size / 1024f / 1024f) + "MB";
        return df.format(size / 1024f / 1024f / 1024f) + "GB";
    }

    /** 百分比文本，如 "45%" */
    public static String getPercent(long finished, long total) {
        // Integer division truncates: 2 of 3 gives "66%". A total of zero or less gives "0%".
        return (total <= 0 ? 0 : finished * 100 / total) + "%";
    }

    /** 去掉无效地址（测速结果不小于 INVALID_URL_SPEED_MILLIS），把可用地址以 "|" 连接返回 */
    public static String getSpeedValidAddressAndRemoveInvalid(List<SocketSpeedResponse> list) {
        StringBuilder sb = new StringBuilder();
        for (Iterator<SocketSpeedResponse> it = list.iterator(); it.hasNext(); ) {
            SocketSpeedResponse r = it.next();
            // Changes the caller's list in place: null entries and entries at or over the limit
            // are removed through the iterator.
            if (r == null || r.spentMillis >= SocketSpeedThread.INVALID_URL_SPEED_MILLIS) {
                it.remove();
                continue;
            }
            if (sb.length() > 0) sb.append('|');
            sb.append(r.urlAddress);
        }
        return sb.toString();
    }
}
