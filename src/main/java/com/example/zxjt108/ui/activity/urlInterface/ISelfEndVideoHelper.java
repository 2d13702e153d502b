/*
 * Holds one shared ISelfEndVideo listener in a static field, and each set replaces the last one.
 */
package com.example.zxjt108.ui.activity.urlInterface;

/**
 * 是否自行结束视频语音页面通知发送管理器
 */

public class ISelfEndVideoHelper {
    public static ISelfEndVideo iSelfEndVideo;

    public static void setiSelfEndVideoListener(ISelfEndVideo selfEndVideo) {
        iSelfEndVideo = selfEndVideo;
    }
}
