// Stand-in for the ID-card OCR SDK's built-in UI texts (not served). Not the vendor's code.
package com.pelrofen.idcardscan.sdk.key;

public class Resource {
    /** The scan hint, for a bank card or an ID card. */
    public static String getTipsString(boolean bankCard) {
        return bankCard ? "Hold the bank card inside the frame"
                : "Hold the ID card inside the frame";
    }

    public static String getCameraErrorString() {
        return "The camera could not be opened";
    }
}
