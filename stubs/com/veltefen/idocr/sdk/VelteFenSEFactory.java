// Stand-in for the NFC ID-card reader SDK's factory: hands the arguments on to the reader in the
// tree (com.veltefen.idocr.reader.EidReader). Not the vendor's code.
package com.veltefen.idocr.sdk;

import android.content.Context;
import android.os.Handler;

import com.veltefen.idocr.reader.EidReader;

public class VelteFenSEFactory {
    public static VelteFenSE getVelteFenSE(Handler handler, Context context, String appId,
            String host, int port, int maxPacketSize, int gateMsgFmt) throws Exception {
        return EidReader.init(handler, context, appId, host, port, maxPacketSize, gateMsgFmt);
    }
}
