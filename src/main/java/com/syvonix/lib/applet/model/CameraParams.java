package com.syvonix.lib.applet.model;

/**
 * The attributes a page gives its camera component: mode ("normal" or "scanCode"), which camera
 * (devicePosition "back"/"front"), flash ("auto"/"on"/"off"/"torch"), the frame size of frame
 * listening ("small"/"medium"/"large") and the resolution ("low"/"medium"/"high"); and where it
 * sits: the id of the camera, the webview it belongs to and its box in dp.
 */
public final class CameraParams {
    /**
     * Defaults for attributes the page leaves out.
     */
    private String mode = "normal";
    private String devicePosition = "back";
    private String flash = "auto";
    private String frameSize = "";
    private String resolution = "medium";
    private String cameraId;
    private int webviewId;
    private Position position = new Position();

    public boolean isScanCodeMode() {
        // A null mode is not scanCode mode.
        return "scanCode".equals(mode);
    }

    /**
     * The getters give the default when a field is null, except getResolution.
     */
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

    public String getCameraId() {
        return cameraId;
    }

    public int getWebviewId() {
        return webviewId;
    }

    /**
     * A null position yields a fresh empty Position each call; it is not stored.
     */
    public Position getPosition() {
        return position == null ? new Position() : position;
    }

    /** The camera's box in dp; an absent value is null. */
    public static final class Position {
        private Float width;
        private Float height;
        private Float left;
        private Float top;

        public Float getWidth() {
            return width;
        }

        public Float getHeight() {
            return height;
        }

        public Float getLeft() {
            return left;
        }

        public Float getTop() {
            return top;
        }
    }
}
