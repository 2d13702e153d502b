package com.syvonix.lib.applet.db.entity;

/**
 * When an applet was last used and how often.
 */
public class UsedApplet implements java.io.Serializable {

    /**
     * All fields are final. Recording another use needs a new instance with the new time and
     * count.
     */
    private final String id;
    private final long timeLastUsed;
    private final int numberUsed;

    public UsedApplet(String id, long timeLastUsed, int numberUsed) {
        this.id = id;
        this.timeLastUsed = timeLastUsed;
        this.numberUsed = numberUsed;
    }

    public String getId() {
        return id;
    }

    public long getTimeLastUsed() {
        return timeLastUsed;
    }

    public int getNumberUsed() {
        return numberUsed;
    }
}
