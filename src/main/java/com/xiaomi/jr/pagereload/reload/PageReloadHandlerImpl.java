/*
 * Stores the state, tag and id set on it and forwards both requestReload forms to
 * PageReloadDispatcher, passing itself so its own state becomes DELAY_RELOAD rather than RELOAD.
 */
package com.xiaomi.jr.pagereload.reload;

public class PageReloadHandlerImpl implements PageReloadHandler {

    private ReloadState state;
    private String tag;
    private int id;

    @Override
    public void setState(ReloadState state) {
        this.state = state;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public boolean isReload() {
        // Only RELOAD reads true; DELAY_RELOAD reads false until resumeReload promotes it, and the
        // initial null state also reads false.
        return state == ReloadState.RELOAD;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public void resumeReload() {
        if (state == ReloadState.DELAY_RELOAD) {
            state = ReloadState.RELOAD;
        }
    }

    @Override
    public void requestReload(boolean reload) {
        // A null tag and id -1 reach every live handler without stopping early.
        PageReloadDispatcher.dispatch(this, reload, null, -1);
    }

    @Override
    public void requestReload(boolean reload, String tag, int id) {
        PageReloadDispatcher.dispatch(this, reload, tag, id);
    }
}
