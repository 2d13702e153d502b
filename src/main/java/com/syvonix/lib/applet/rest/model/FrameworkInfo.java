package com.syvonix.lib.applet.rest.model;

/** A version of the applet framework (the runtime the applets run on) and where to get it. */
public class FrameworkInfo {

    private String version;
    /**
     * An int, so a sequence missing from the answer reads as 0.
     */
    private int sequence;
    private String downUrl;
    /**
     * The md5 of the archive at downUrl.
     */
    private String downMd5;

    public FrameworkInfo(String version, int sequence, String downUrl, String downMd5) {
        this.version = version;
        this.sequence = sequence;
        this.downUrl = downUrl;
        this.downMd5 = downMd5;
    }

    public String getVersion() {
        return version;
    }

    public int getSequence() {
        return sequence;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public String getDownMd5() {
        return downMd5;
    }
}
