/*
 * Shared string key constants for a video list and a video index.
 */
package com.xiaomi.jr.video;

public interface VideoExtras {
    String VIDEO_LIST_KEY = "com.xiaomi.jr.video_list";
    String VIDEO_INDEX_KEY = "com.xiaomi.jr.video_index";
}
