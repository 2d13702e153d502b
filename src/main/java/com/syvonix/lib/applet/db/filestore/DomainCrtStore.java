package com.syvonix.lib.applet.db.filestore;

import android.content.Context;

import com.syvonix.lib.applet.db.entity.DomainCrt;

import java.util.List;

/**
 * The domain certificates of one organisation, by domain.
 */
public final class DomainCrtStore extends ListCache<DomainCrt> {

    private final String organId;

    public DomainCrtStore(Context context, String organId) {
        super(context);
        this.organId = organId;
    }

    @Override
    public String getRoot() {
        // One directory per organisation. A null organId is joined as the text "null".
        return "/domaincrt/" + organId;
    }

    @Override
    public String getEntityId(DomainCrt entity) {
        // String.valueOf turns a null domain into "null", so all certificates without a domain
        // share that key.
        return String.valueOf(entity.getDomain());
    }

    @Override
    public DomainCrt resolvePath(String content) {
        return getGson().fromJson(content, DomainCrt.class);
    }

    public List<DomainCrt> getCrts() {
        return load();
    }
}
