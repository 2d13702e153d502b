package com.syvonix.lib.applet.model;

/**
 * The attributes a page gives its camera component: mode ("normal" or "scanCode"), which camera
 * (devicePosition "back"/"front"), flash ("auto"/"on"/"off"/"torch"), the frame size of frame
 * listening ("small"/"medium"/"large") and the resolution ("low"/"medium"/"high").
 */
public final class CameraParams {
    private String mode = "normal";
    private String devicePosition = "back";
    private String flash = "auto";
    private String frameSize = "";
    private String resolution = "medium";

    public boolean isScanCodeMode() {
        return "scanCode".equals(mode);
    }

    public String getDevicePosition() {
        return devicePosition == null ? "back" : devicePosition;
    }

    public String getFlash() {
        return flash == null ? "auto" : flash;
    }

    public String getFrameSize() {
        return frameSize == null ? "" : frameSize;
    }

    public String getResolution() {
        return resolution;
    }
}
