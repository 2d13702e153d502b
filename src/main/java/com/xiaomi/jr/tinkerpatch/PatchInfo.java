/*
 * Read-only holder for one patch entry that Gson fills from JSON: each @SerializedName key sets a
 * private field, and with no setters the values can only be read through the getters.
 */
package com.xiaomi.jr.tinkerpatch;

import com.google.gson.annotations.SerializedName;

public class PatchInfo {

    @SerializedName("notifyMsg")
    private String notifyMsg;

    @SerializedName("patchId")
    private int patchId;

    /**
     * Filled from the JSON key url, not patchUrl.
     */
    @SerializedName("url")
    private String patchUrl;

    @SerializedName("md5")
    private String md5;

    public String getNotifyMsg() {
        return notifyMsg;
    }

    public int getPatchId() {
        return patchId;
    }

    public String getPatchUrl() {
        return patchUrl;
    }

    public String getMd5() {
        return md5;
    }
}
