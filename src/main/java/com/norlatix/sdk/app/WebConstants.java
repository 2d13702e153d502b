package com.norlatix.sdk.app;

/**
 * Settings and texts of the payment web page. The texts are kept here, not in resources, because
 * the SDK's web page brings no resources of its own for them.
 */
public final class WebConstants {
    public static final String KEY_URL = "url";

    /**
     * Compile-time constants: code guarded by them is left out of the build while they are false.
     */
    public static final boolean STAGING = false;
    public static final boolean TEST = false;

    public static final int ID_FACE_CAMERA_DENIED_TEXT = 1;
    public static final int ID_FACE_CAMERA_PERMANENTLY_DENIED_TEXT = 2;

    private WebConstants() {
    }

    public static String getString(int id) {
        switch (id) {
            case ID_FACE_CAMERA_DENIED_TEXT:
                return "Camera access is needed to verify your face";
            case ID_FACE_CAMERA_PERMANENTLY_DENIED_TEXT:
                return "Camera access is off; turn it on in Settings to verify your face";
            // Unknown ids give an empty string rather than null, so callers can show the text
            // without a check.
            default:
                return "";
        }
    }
}
