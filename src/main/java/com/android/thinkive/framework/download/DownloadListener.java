package com.android.thinkive.framework.download;

/**
 * 下载任务进度回调，在主线程调用
 */
public interface DownloadListener {
    /**
     * All callbacks arrive through the main looper; the item passed is the live shared object.
     */
    void onDownloadStarted(DownloadItemBean item);

    void onProgressUpdate(DownloadItemBean item);

    void onDownLoadFinished(DownloadItemBean item);

    /**
     * msg may be null when the failing exception carries no message.
     */
    void onDownloadFailed(DownloadItemBean item, String msg);

    void onDownloadCanceled(DownloadItemBean item);

    void onDownloadPaused(DownloadItemBean item);

    void onDownloadResumed(DownloadItemBean item);
}
