package com.jalvirex.framework.support.upgrade;

/**
 * 描述：升级动作<br>
 * 作用：控制下载
 */
public interface UpgradeAction {
    /**
     * 开始下载
     */
    void startDownload();

    /**
     * 开始下载
     */
    void startDownload(boolean isDown);

    /**
     * 暂停下载
     */
    void pauseDownload();

    /**
     * 继续下载
     */
    void resumeDownload();

    /**
     * 取消下载
     */
    void cancelDownload();
}
