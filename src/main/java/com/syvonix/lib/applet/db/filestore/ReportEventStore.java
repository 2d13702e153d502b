package com.syvonix.lib.applet.db.filestore;

import android.content.Context;

import com.syvonix.lib.applet.db.entity.ReportEvent;

import java.util.List;

/**
 * APM events waiting to be reported to one server (by host), oldest first.
 */
public final class ReportEventStore extends ListCache<ReportEvent> {

    private final String host;

    public ReportEventStore(Context context, String host) {
        super(context);
        this.host = host;
    }

    @Override
    public String getRoot() {
        // One directory per host; for example, host "h" gives files/finapplet/reportevent/h.
        return "/reportevent/" + host;
    }

    @Override
    public String getEntityId(ReportEvent entity) {
        return entity.getId();
    }

    @Override
    public ReportEvent resolvePath(String content) {
        return getGson().fromJson(content, ReportEvent.class);
    }

    public void save(ReportEvent event) {
        // Uses append, not the update that AppletStore.save uses.
        append(event);
    }

    public List<ReportEvent> loadAll() {
        return load();
    }

    public void delete(List<? extends ReportEvent> events) {
        deleteList(events);
    }
}
