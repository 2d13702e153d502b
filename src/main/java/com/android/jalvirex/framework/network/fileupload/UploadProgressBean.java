/*
 * Snapshot of upload state: the total byte count, the bytes counted as sent, and the fraction
 * done. A bean with every field zero signals an upload that failed before any block was sent.
 */
package com.android.jalvirex.framework.network.fileupload;

public class UploadProgressBean {

    private long bytesTotal;
    /**
     * Counted in whole blocks and clamped to bytesTotal by callbackProgress.
     */
    private long bytesLoaded;
    private float progress;

    public long getBytesLoaded() {
        return bytesLoaded;
    }
    public long getBytesTotal() {
        return bytesTotal;
    }
    public float getProgress() {
        return progress;
    }
    public void setBytesLoaded(long bytesLoaded) {
        this.bytesLoaded = bytesLoaded;
    }
    public void setBytesTotal(long bytesTotal) {
        this.bytesTotal = bytesTotal;
    }
    public void setProgress(float progress) {
        this.progress = progress;
    }
}
