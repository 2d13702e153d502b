// Stand-in for the NFC ID-card reader SDK's native reader. Reading an ID card needs the vendor's
// decoding server, which this machine can't reach, so a read starts, checks that the tag speaks
// ISO-DEP, and then reports a failure to the handler. Not the vendor's code.
package com.veltefen.jni;

import android.content.Context;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Handler;

public class EIDReadCardJNI {
    public static final int READ_START = 10000001;
    public static final int READ_FAIL = 90000009;
    public static final int ERROR_NOT_ISO_DEP = -1;
    public static final int ERROR_NO_SERVER = -2;

    private final Handler handler;

    public EIDReadCardJNI(Context context, Handler handler, String host, int port, String key,
            int maxPacketSize, int gateMsgFmt) {
        this.handler = handler;
    }

    public void a(Tag tag) {
        handler.obtainMessage(READ_START).sendToTarget();
        int error = (tag == null || IsoDep.get(tag) == null) ? ERROR_NOT_ISO_DEP : ERROR_NO_SERVER;
        handler.obtainMessage(READ_FAIL, error, 0).sendToTarget();
    }
}
