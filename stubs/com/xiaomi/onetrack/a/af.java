// Stand-in for the OneTrack SDK's internal owner (obfuscated name af) of the upload trigger ag.
package com.xiaomi.onetrack.a;

class af {
    Runnable trigger() {
        return new ag(this);
    }
}
