package com.syvonix.lib.applet.db.filestore;

import android.content.Context;

import com.syvonix.lib.applet.db.entity.RenderingCache;

/**
 * A page's initial rendering data, one file per cache id.
 */
public final class RenderingCacheStore extends FileStore<RenderingCache> {

    public RenderingCacheStore(Context context) {
        super(context);
    }

    @Override
    public String getRoot() {
        // One file per cache id under files/finapplet/renderingcache. Saving the same id again
        // overwrites that file.
        return "/renderingcache";
    }

    @Override
    public String resolveId(RenderingCache entity) {
        return entity.getId();
    }

    @Override
    public RenderingCache convert2Model(String content) {
        return getGson().fromJson(content, RenderingCache.class);
    }

    @Override
    public String convert2String(RenderingCache entity) {
        // Gson writes both id and data, so convert2Model gets the id back from the content as
        // well.
        return getGson().toJson(entity);
    }
}
