/*
 * Action names the queue flow sends to the page; ACTION_Queue equals the videoQueue command that
 * OpenWidgetUtils dispatches.
 */
package com.example.zxjt108.ui.activity.queue;

public class QueueConfig {
    /**
     * 排队相关
     */
    public static final String ACTION_Queue = "videoQueue";
    public static final String ACTION_Queue_ENTER_ROOM = "videoQueue_enterRoom";
}
