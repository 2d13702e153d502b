package com.syvonix.lib.applet.db.filestore;

import android.content.Context;

import com.syvonix.lib.applet.db.entity.FinApplet;

import java.util.List;

/**
 * The applets downloaded to the device, by applet id.
 */
public final class AppletStore extends ListCache<FinApplet> {

    public AppletStore(Context context) {
        super(context);
    }

    @Override
    public String getRoot() {
        // Resolves to files/finapplet/applet in the app's files directory.
        return "/applet";
    }

    @Override
    public String getEntityId(FinApplet entity) {
        return entity.getId();
    }

    @Override
    public FinApplet resolvePath(String content) {
        return getGson().fromJson(content, FinApplet.class);
    }

    /** Stores the applet, replacing the one with the same id. */
    public void save(FinApplet applet) {
        update(applet);
    }

    /**
     * Scans every loaded applet and returns the first whose id matches. A null appId, or an empty
     * store, gives null.
     */
    public FinApplet getAppletById(String appId) {
        List<FinApplet> applets = load();
        if (applets != null && appId != null) {
            for (FinApplet applet : applets) {
                if (appId.equals(applet.getId())) {
                    return applet;
                }
            }
        }
        return null;
    }
}
