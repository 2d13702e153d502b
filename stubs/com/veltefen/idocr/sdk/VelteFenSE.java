// Stand-in for the NFC ID-card reader SDK's reader interface. Not the vendor's code.
package com.veltefen.idocr.sdk;

import android.nfc.Tag;

public interface VelteFenSE {
    void readCard(Tag tag);

    void release();
}
