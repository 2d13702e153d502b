/*
 * Contract for a page that can ask for reloads and be marked for one, carrying the ReloadState and
 * the tag and id that dispatch uses to pick handlers.
 */
package com.xiaomi.jr.pagereload.reload;

/**
 * @describe 用于页面中执行页面刷新
 */
public interface PageReloadHandler {

    void requestReload(boolean reload);

    /**
     * 根据页面唯一tag以及id来发出刷新页面请求
     */
    void requestReload(boolean reload, String tag, int id);

    void setState(ReloadState state);

    /**
     * 页面恢复时，将延迟刷新的状态置为刷新
     */
    void resumeReload();

    String getTag();

    boolean isReload();

    int getId();

    void setId(int id);

    void setTag(String tag);

    enum ReloadState {
        RELOAD,
        NOT_RELOAD,
        DELAY_RELOAD
    }

}
