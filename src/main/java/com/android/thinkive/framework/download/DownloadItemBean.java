package com.android.thinkive.framework.download;

/**
 * 一个下载任务：地址、保存路径、大小与状态（DownloadStatus）
 */
public class DownloadItemBean {
    /**
     * A plain holder: setters do no checks, so a null address or a finished size above the total
     * is stored as given.
     */
    private String url;
    private String savePath;
    private long totalSize;
    private long finishedSize;
    private int status;
    private boolean ignoreTotalSize;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getFinishedSize() {
        return finishedSize;
    }

    public void setFinishedSize(long finishedSize) {
        this.finishedSize = finishedSize;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isIgnoreTotalSize() {
        return ignoreTotalSize;
    }

    public void setIgnoreTotalSize(boolean ignoreTotalSize) {
        this.ignoreTotalSize = ignoreTotalSize;
    }

}
