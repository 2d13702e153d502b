// Stand-in for the NFC ID-card reader SDK's version query. Not the vendor's code.
package com.veltefen.idocr.sdk;

public class VelteFenSESDK {
    public static String getSDKVersion() {
        return "stand-in";
    }
}
