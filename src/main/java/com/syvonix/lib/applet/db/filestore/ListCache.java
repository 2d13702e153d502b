package com.syvonix.lib.applet.db.filestore;

import android.content.Context;

/**
 * A store that keeps all its entities in one file, one line each, and replaces an entity by its
 * id on update.
 */
public abstract class ListCache<T> extends SingleFileStore<T> {

    /**
     * Passes only the context on. Subclasses supply the root, the entity id and the parsing.
     */
    public ListCache(Context context) {
        super(context);
    }
}
