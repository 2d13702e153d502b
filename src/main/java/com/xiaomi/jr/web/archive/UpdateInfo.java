package com.xiaomi.jr.web.archive;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to an offline-package update check: the package to fetch (url, md5) and the
 * timestamp it is stamped with; no url means the local package is current.
 */
public class UpdateInfo {
    /**
     * SerializedName fixes the JSON keys, so the Java fields can be renamed without changing the
     * wire format.
     */
    @SerializedName("url")
    public String url;

    @SerializedName("md5")
    public String md5;

    /**
     * A primitive, so it stays 0 when the answer has no timestamp key.
     */
    @SerializedName("timestamp")
    public long timestamp;
}
