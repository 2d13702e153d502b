// Stand-in for the OneTrack SDK's internal upload scheduler (obfuscated name m): a(slot, now)
// marks an upload slot as due.
package com.xiaomi.onetrack.c;

public class m_2 {
    private static final m_2 INSTANCE = new m_2();
    private final boolean[] due = new boolean[2];

    public static m_2 a() {
        return INSTANCE;
    }

    public synchronized void a(int slot, boolean now) {
        if (slot >= 0 && slot < due.length) {
            due[slot] = now;
        }
    }
}
