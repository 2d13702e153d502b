// Stand-in for the ID-card OCR SDK's error-code messages (not served). Not the vendor's code.
package com.pelrofen.idcardscan.sdk;

public class CommonUtil {
    public static String commentMsg(int code) {
        switch (code) {
            case 0:
                return "ok";
            case IDCardScanSDK.LICENCE_REFUSED:
                return "licence not granted";
            case IDCardScanSDK.NOT_INITIALISED:
                return "recogniser not initialised";
            default:
                return "error " + code;
        }
    }
}
