/*
 * Single-method callback that is handed one boolean flag through endVideoByself.
 */
package com.example.zxjt108.ui.activity.urlInterface;

/**
 * 是否自行结束视频语音页面
 */

public interface ISelfEndVideo {
    public void endVideoByself(boolean flag);
}
