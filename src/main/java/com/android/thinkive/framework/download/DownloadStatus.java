package com.android.thinkive.framework.download;

/**
 * 下载任务状态
 */
public class DownloadStatus {
    /**
     * These values double as the event codes given to DownloadManager.post; -1 is kept for resume.
     */
    public static final int STATUS_WAITING = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_PAUSED = 2;
    public static final int STATUS_FINISHED = 3;
    public static final int STATUS_FAILED = 4;
    public static final int STATUS_CANCELED = 5;
}
