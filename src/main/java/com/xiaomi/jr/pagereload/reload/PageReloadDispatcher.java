/*
 * Keeps a static list of weakly held reload handlers and, on each dispatch, sets a ReloadState on
 * the handlers that match the given id. It walks the list from its end toward its start and stops
 * early at a matching tag.
 */
package com.xiaomi.jr.pagereload.reload;

import android.text.TextUtils;

import com.xiaomi.jr.common.utils.Utils;
import com.xiaomi.jr.common.utils.WeakReferences;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PageReloadDispatcher {

    private static List<WeakReference<PageReloadHandler>> handlers = new ArrayList<>();

    public static void register(PageReloadHandler pageReloadHandler) {
        WeakReferences.addWeak(handlers, pageReloadHandler);
    }

    public static void unregister(PageReloadHandler pageReloadHandler) {
        WeakReferences.removeWeak(handlers, pageReloadHandler);
    }

    public static void dispatch(PageReloadHandler pageReloadHandler, boolean needReload, String tag, int id) {
        Utils.ensureOnMainThread();

        PageReloadHandler reloadHandler;
        for (int i = handlers.size() - 1; i >= 0; i--) {
            reloadHandler = handlers.get(i).get();
            if (reloadHandler == null) {
                // A cleared reference is skipped, so older handlers below it are still reached.
                continue;
            }

            // An id of -1 matches every handler; any other id leaves handlers with a different id
            // untouched.
            if (id != -1 && id != reloadHandler.getId()) {
                continue;
            }

            // With needReload false every visited handler gets NOT_RELOAD. Otherwise the
            // requesting handler gets DELAY_RELOAD instead of RELOAD, so it only counts as
            // reloading after resumeReload.
            reloadHandler.setState(!needReload ? PageReloadHandler.ReloadState.NOT_RELOAD
                    : reloadHandler == pageReloadHandler ? PageReloadHandler.ReloadState.DELAY_RELOAD : PageReloadHandler.ReloadState.RELOAD);

            String handlerTag = reloadHandler.getTag();
            // The walk stops right after setting the state of the first handler whose non-empty
            // tag equals tag, so handlers earlier in the list keep their state; a null or empty
            // tag never stops it.
            if (!TextUtils.isEmpty(handlerTag) && handlerTag.equals(tag)) {
                break;
            }
        }
    }
}
